/*
 * Fragment counterpart of BaseActivity: the action bar and title calls pass through to the host
 * only when the host is a BaseActivity, and do nothing otherwise. Activity launches apply the
 * slide animation on the host right after starting, and a single loading dialog plus a
 * subscription list are tracked here, the list being released in onDestroy. Liveness and dialog
 * display are tied to the fragment still having a view, and the network state bar is synced from
 * the shared NetworkState on each resume.
 */
package com.sollenex.android.base.error;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sollenex.android.base.AppResources;
import com.sollenex.android.common.ui.widget.LoadingDialog;
import com.sollenex.android.net.LifecycleHost;

import rx.internal.util.SubscriptionList;
import rx.Subscription;

/**
 * 封装一些通用的方法
 */
public class BaseFragment extends Fragment implements LifecycleHost, PageView {

    /**
     * Filled by addSubscription and unsubscribed in onDestroy, not when the view is destroyed.
     */
    private final SubscriptionList subscriptionList = new SubscriptionList();
    protected Dialog mProgressDialog;
    public View mNetworkStateBar;// 网络连接状态条

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connection flag may have changed while the fragment was paused, so the bar is
        // refreshed on each resume.
        renderNetworkStateUI(NetworkState.getInstance().connected);// update state ui on resume
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    protected Application getApplication() {
        if (getActivity() != null)
            return getActivity().getApplication();
        else
            return null;
    }

    /**
     * Looks up views in this fragment's own view; before onCreateView returns or after the view is
     * destroyed it returns null.
     */
    public View findViewById(int id) {
        if (getView() != null)
            return getView().findViewById(id);
        else
            return null;
    }

    protected RelativeLayout getSNBActionBar() {
        // Null when the host is not a BaseActivity, or when getActivity is null, since instanceof
        // fails on null.
        if (getActivity() instanceof BaseActivity)
            return ((BaseActivity) getActivity()).getSNBActionBar();
        return null;
    }

    public void hideActionBar() {
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).hideActionBar();
    }

    public void setTitle(CharSequence title) {
        // BaseActivity.setTitle writes to its custom title view, so only that host type is
        // updated.
        if (getActivity() instanceof BaseActivity)
            getActivity().setTitle(title);
    }

    public void setTitle(int title) {
        setTitle(getString(title));
    }

    @Override
    public void startActivity(Intent intent) {
        // Same default slide pair as BaseActivity uses for opening pages.
        startActivity(intent, AppResources.AnimRes.push_right_in, AppResources.AnimRes.push_left_out);
    }

    public void startActivity(Intent intent, int enterAnimId, int leaveAnimId) {
        super.startActivity(intent);
        // The transition is always overridden here, with no SHOW_CUSTOM_ANIM check.
        getActivity().overridePendingTransition(enterAnimId, leaveAnimId);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, AppResources.AnimRes.push_right_in,
                AppResources.AnimRes.push_left_out);
    }

    public void startActivityForResult(Intent intent, int requestCode, int enterAnimId, int leaveAnimId) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(enterAnimId, leaveAnimId);
    }

    /**
     * 是否自行处理返回键按钮响应
     */
    public boolean onBackPressed() {
        // Subclasses return true to report that they handled the back key; this default reports it
        // as not handled.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 添加订阅
     */
    public void addSubscription(Subscription subscription) {
        subscriptionList.add(subscription);
    }

    /**
     * 显示ProgressDialog
     */
    public Dialog showProgressDialog() {
        // Returns null once the view is gone, so callers must handle a null dialog.
        if (getView() == null)// 视图已销毁时不显示progressDialog
            return null;
        return showProgressDialog(getString(AppResources.StringRes.requesting));
    }

    /**
     * 显示ProgressDialog
     */
    public Dialog showProgressDialog(String message) {
        if (getView() == null)// 视图已销毁时不显示progressDialog
            return null;
        // Replaces any earlier dialog so that at most one is tracked.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // The dialog is built on the fragment's context.
        mProgressDialog = new LoadingDialog(getContext(), message);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * True only while a tracked dialog is actually on screen.
     */
    public boolean isShowingProgress() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * Subscriptions are released when the fragment is destroyed, not when its view is, so they can
     * outlive the view while isAlive already returns false.
     */
    @Override
    public void onDestroy() {
        // 删除所有的订阅
        subscriptionList.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean isAlive() {
        // Tied to the view rather than the fragment: false before onCreateView returns and after
        // the view is destroyed.
        return getView() != null;
    }

    @Override
    public void renderNetworkStateUI(boolean connected) {
        // Skipped while the fragment is not added, as well as when no bar is assigned.
        if (isAdded() && mNetworkStateBar != null) {
            mNetworkStateBar.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void refreshPage() {

    }

    /**
     * Swipe back is reported as supported unless a subclass overrides this to return false.
     */
    public Boolean shouldSupportSwipeBack() {
        return true;
    }

    public interface DataRefreshable {
        void refreshData();
    }
}
