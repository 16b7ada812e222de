/*
 * Base activity that places each subclass layout inside a shared root layout with its own title
 * bar, and turns a rightward fling into a back action through a gesture detector. It also forces a
 * process-wide locale and keep-screen-on setting onto new activities, and tracks through lifecycle
 * callbacks whether the page is active, whether fragment transactions may be committed, and which
 * instance is currently resumed. Subscriptions added while the page lives are released in
 * onDestroy, along with the loading dialog and any receiver handed to setReceiver. The static
 * setters setLocale and setScreenStatus only reach activities created after they are called,
 * because their values are read in attachBaseContext and onCreate.
 */
package com.sollenex.android.base.error;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.base.AppResources;
import com.sollenex.android.common.ui.widget.LoadingDialog;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.net.LifecycleHost;

import java.util.Locale;

import rx.internal.util.SubscriptionList;
import rx.Subscription;

/**
 * 封装了一些基础的方法
 */
public class BaseActivity extends android.support.v7.app.AppCompatActivity implements LifecycleHost, PageView,
        SwipeBackListener.SwipeBackCallback {
    /**
     * Intent extra key read by startActivity and startActivityForResult; when the extra is false
     * the slide transition is skipped, and when it is absent the transition runs.
     */
    public static final String SHOW_CUSTOM_ANIM = "show_custom_anim";
    private static final String TAG = "BaseActivity";
    /**
     * Read only in onCreate, so a change through setScreenStatus affects activities created
     * afterwards, not ones already on screen.
     */
    private static boolean sScreenStatus = false;
    /**
     * Locale applied to each activity's base context in attachBaseContext; null leaves the system
     * configuration as it is.
     */
    private static Locale sLocale = null;

    /**
     * Holds every subscription passed to addSubscription until onDestroy unsubscribes them all at
     * once.
     */
    private final SubscriptionList subscriptionList = new SubscriptionList();
    protected Dialog mProgressDialog;
    protected boolean mIsActive;// 处于onResume与onPause之间
    private BroadcastReceiver mReceiver;
    private View mRootView;
    private RelativeLayout mActionBar;
    private TextView mTitleView;
    private boolean mDestroyed = false;
    private boolean mShouldSwipe = true;
    private GestureDetector mGestureDetector;// 滑动返回
    /**
     * Set true in onCreate, onStart and onResume, and false in onPause, onStop and onDestroy, so
     * it is true only while the activity is started and not paused.
     */
    private boolean mCanCommitTransaction = false;
    /**
     * Assigned by subclasses; renderNetworkStateUI only toggles its visibility, and nothing is
     * shown while it is null.
     */
    public View mNetworkStateBar;// 网络连接状态条
    private NetworkState mNetworkStateManager;// 网络连接状态管理器
    /**
     * Last resumed instance; onPause clears it, so it stays null between one activity pausing and
     * the next one resuming.
     */
    private static BaseActivity sTopActivity;// Top Activity

    public static void setLocale(Locale locale) {
        BaseActivity.sLocale = locale;
    }

    /**
     * Only the receiver held here at destroy time is unregistered from LocalBroadcastManager in
     * onDestroy; registering it is left to the caller.
     */
    public void setReceiver(BroadcastReceiver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The hook runs before super.onCreate because a theme has to be set before the window
        // content is created.
        applyTheme();// apply theme first

        super.onCreate(savedInstanceState);

        // The platform action bar is hidden because the title bar comes from the inflated root
        // layout instead.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // 是否保持屏幕常亮
        if (sScreenStatus) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The root is inflated without a parent and becomes the window content only when
        // setContentView is called, so onCreate must run before either setContentView overload or
        // mRootView is still null.
        mRootView = LayoutInflater.from(this).inflate(AppResources.LayoutRes.common_root_layout, null, false);
        mTitleView = (TextView) mRootView.findViewById(AppResources.IdRes.common_action_bar_title);
        mActionBar = (RelativeLayout) mRootView.findViewById(AppResources.IdRes.common_action_bar);
        View backBtn = mRootView.findViewById(AppResources.IdRes.common_action_bar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });

        mNetworkStateManager = NetworkState.getInstance();

        mCanCommitTransaction = true;

        // The listener calls swipeBack on this activity when a fling passes its distance, angle
        // and speed checks.
        mGestureDetector = new GestureDetector(this, new SwipeBackListener(this));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (sLocale == null) {
            super.attachBaseContext(newBase);
        } else {
            Locale locale = sLocale;
            Resources resources = newBase.getResources();
            Configuration configuration = resources.getConfiguration();

            // On API 24 and later both the locale and a one-entry locale list are set, the process
            // default LocaleList is replaced, and a new configured context is built from a copy of
            // the configuration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(locale);
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                newBase = newBase.createConfigurationContext(configuration);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
                newBase = newBase.createConfigurationContext(configuration);

            } else {
                // Below API 17 there is no configuration context, so the shared Resources object
                // is changed in place.
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
            // Every branch with a locale hands the wrapped context to the platform; without a
            // locale the original context is attached unwrapped.
            super.attachBaseContext(new LocaleContextWrapper(newBase));
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The inflated layout is added to the content frame of the shared root, and the root is
        // set again; calling this twice leaves both layouts stacked in the frame.
        FrameLayout mContentLayout = (FrameLayout) mRootView.findViewById(AppResources.IdRes.common_content_layout);
        View curView = View.inflate(this, layoutResID, null);
        mContentLayout.addView(curView);
        super.setContentView(mRootView);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout mContentLayout = (FrameLayout) mRootView.findViewById(AppResources.IdRes.common_content_layout);
        mContentLayout.addView(view);
        super.setContentView(mRootView);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The text goes to the custom title view in the root layout, and nothing happens if called
        // before onCreate has inflated it.
        if (mTitleView != null)
            mTitleView.setText(title);
    }

    public RelativeLayout getSNBActionBar() {
        return mActionBar;
    }

    public void hideActionBar() {
        if (mActionBar != null)
            mActionBar.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        // The default close pairs push_left_in with push_right_out, the reverse of the slide used
        // when opening a page.
        finish(AppResources.AnimRes.push_left_in, AppResources.AnimRes.push_right_out);
    }

    public void finish(int anim1, int anim2) {
        // overridePendingTransition is called after finish, since the platform applies it to the
        // transition that call starts.
        super.finish();

        dismissProgressDialog();
        overridePendingTransition(anim1, anim2);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 仅当Swipe为true时才能滑动返回
        try {
            // The detector is fed only while both switches allow swipe back; when it reports a
            // fling, the event is consumed and no child view receives it.
            if (shouldSupportSwipeBack() && mShouldSwipe
                    && mGestureDetector.onTouchEvent(event)) {
                return true;
            }
            return super.dispatchTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
        } catch(IllegalStateException e){
        }
        // Reached only when dispatch threw IndexOutOfBoundsException or IllegalStateException; the
        // exception is dropped and the event reported as not handled.
        return false;
    }

    /**
     * Empty hook that subclasses override to set a theme before the window is built.
     */
    public void applyTheme() {
        // ignore default apply
    }

    /**
     * handle action items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves the same as the back key.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        mCanCommitTransaction = true;

        if (!FoundationManager.getInstance().debug)
            FoundationManager.getInstance().setDebug(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        mCanCommitTransaction = false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // 区分是否需要显示动画，默认显示
        boolean showCustomAnim = intent.getBooleanExtra(SHOW_CUSTOM_ANIM, true);
        if (showCustomAnim) {
            overridePendingTransition(AppResources.AnimRes.push_right_in, AppResources.AnimRes.push_left_out);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Requests without explicit animations use the same right-to-left slide as startActivity.
        startActivityForResult(intent, requestCode, AppResources.AnimRes.push_right_in,
                AppResources.AnimRes.push_left_out);
    }

    public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        super.startActivityForResult(intent, requestCode);

        // 区分是否需要显示动画，默认显示
        boolean showCustomAnim = intent.getBooleanExtra(SHOW_CUSTOM_ANIM, true);
        if (showCustomAnim) {
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Subclasses return false to turn swipe back off regardless of setSwipe; dispatchTouchEvent
     * checks this first.
     */
    public Boolean shouldSupportSwipeBack() {
        return true;
    }

    /**
     * Routed through onBackPressed so any subclass back handling also applies to the swipe
     * gesture.
     */
    @Override
    public void swipeBack() {
        // 返回
        this.onBackPressed();
    }

    /**
     * 显示ProgressDialog
     */
    public Dialog showProgressDialog() {
        return showProgressDialog(getString(AppResources.StringRes.requesting));
    }

    /**
     * 显示ProgressDialog
     */
    public Dialog showProgressDialog(String message) {
        // Returns null while the activity is finishing, so callers must handle a null dialog.
        if (isFinishing())
            return null;

        // Any earlier dialog is dismissed first so that only one LoadingDialog is tracked and
        // shown at a time.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new LoadingDialog(BaseActivity.this, message);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void dismissProgressDialog() {
        // A dialog that exists but is not showing is left in the field; if dismiss throws
        // IllegalArgumentException, the exception is ignored and the reference is kept.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * 添加订阅
     */
    public void addSubscription(Subscription subscription) {
        subscriptionList.add(subscription);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        mCanCommitTransaction = true;
        sTopActivity = this;

        // The shared state may have changed while the page was paused, so the bar is synced on
        // every resume.
        renderNetworkStateUI(mNetworkStateManager.connected);// update state ui on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;
        mCanCommitTransaction = false;
        sTopActivity = null;
    }

    public static BaseActivity getTopActivity() {
        return sTopActivity;
    }

    @Override
    public void onDestroy() {
        mCanCommitTransaction = false;
        // Subscriptions are released, the dialog dismissed and the receiver unregistered before
        // super.onDestroy runs.
        subscriptionList.unsubscribe();
        dismissProgressDialog();
        // Backs isDestroyed on platforms older than API 17, which lack the framework method.
        mDestroyed = true;

        try {
            if (mReceiver != null) {
                // Any exception from unregistering is printed and ignored so that super.onDestroy
                // still runs.
                android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return mDestroyed;
        } else {
            return super.isDestroyed();
        }
    }

    public void setSwipe(boolean swipe) {
        this.mShouldSwipe = swipe;
    }

    /**
     * 是否允许滑动返回
     */
    public boolean getSwipe() {
        return mShouldSwipe;
    }

    /**
     * 当前是否可以提交Fragment事务
     */
    public boolean canCommitTransaction() {
        // False after onPause, onStop or onDestroy until the next onStart or onResume.
        return mCanCommitTransaction;
    }

    /*
     * LifecycleHost
     */
    @Override
    public boolean isAlive() {
        // Stays true until onDestroy, through both the local flag and the platform method.
        return !isDestroyed();
    }

    public static void setScreenStatus(boolean status) {
        sScreenStatus = status;
    }

    /*
     * PageView
     */
    /**
     * 渲染网络状态UI，前 {@link #mNetworkStateBar} 需要非空
     */
    @Override
    public void renderNetworkStateUI(boolean connected) {
        // The bar is hidden while connected and shown while disconnected; with no bar assigned,
        // this does nothing.
        if (mNetworkStateBar != null) {
            mNetworkStateBar.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 刷新页面，主要用于网络状态UI渲染与异常页
     */
    @Override
    public void refreshPage() {

    }
}
