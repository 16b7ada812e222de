/*
 * Group tab of the manage screen, which shows portfolio groups in a drag-and-drop list, lets the
 * user create, rename and delete groups, and sends the resulting order to the server.
 * onViewCreated builds the list and its header, then asks ManagePortfolioGroupPresenter to load
 * groups, and the presenter calls back into renderGroupList, addGroup, deleteGroup and
 * finishActivity. mGroupData is the list the adapter shows and whose order getIds sends, both on
 * pause and from done(). finishActivity broadcasts a local refresh intent and posts
 * EventPortfolioEditFinish, which the host fragment counts before it closes the activity.
 */
package com.sollenex.android.stock.managegroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.ThreadPools;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.BaseGroupInfo;
import com.sollenex.android.stock.SNBLengthFilter;
import com.sollenex.android.stock.base.MVPBaseFragment;
import com.sollenex.android.stock.view.PortfolioListView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import rx.functions.Action0;

public class ManagePortfolioGroupFragment extends MVPBaseFragment<ManagePortfolioGroupPresenter> implements ManageGroupInfoContract.View {

    private ManageGroupAdapter mGroupAdapter;

    private int mPortfolioCategory;

    public static final String EXTRA_PORTFOLIO_CATEGORY = "extra_portfolio_category";

    public static final int GROUP_TYPE_PORTFOLIO = 2;

    private PortfolioListView mPortfolioListView;

    /**
     * The list the adapter displays, and the only source of the ids and order sent by getIds.
     */
    private List<BaseGroupInfo> mGroupData = new ArrayList<>();

    private List<BaseGroupInfo>  mOriginGroupData = new ArrayList<>();

    private long mUserId;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_manage_portfolio_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The category defaults to 1 when the argument is absent, and the user id defaults to -1.
        mPortfolioCategory = getArguments().getInt(EXTRA_PORTFOLIO_CATEGORY, 1);
        mUserId = getArguments().getLong(ManagePortfolioFragment.EXTRA_USER_ID, -1);
        ensureUi();
        // The load needs ensureUi to have run first, because renderGroupList writes into
        // mGroupAdapter.
        mPresenter.loadPortfolioGroups(mUserId, mPortfolioCategory);
    }

    @Override
    public ManagePortfolioGroupPresenter createPresenter() {
        return new ManagePortfolioGroupPresenter(this);
    }

    private void ensureUi() {
        mPortfolioListView = (PortfolioListView) findViewById(R.id.portfolio_list);
        mPortfolioListView.setPullToRefreshEnabled(false);
        DynamicListView refreshableView = (DynamicListView) mPortfolioListView.getRefreshableView();
        refreshableView.setDivider(null);
        refreshableView.enableDragAndDrop();
        // Every row may be dragged at any position.
        refreshableView.setDraggableManager((view, position, x, y) -> true);
        mGroupAdapter = new ManageGroupAdapter(getActivity());
        mGroupAdapter.setGroupInfos(mGroupData);
        mGroupAdapter.setOnInteractionListener(new ManageGroupAdapter.OnInteractionListener() {
            @Override
            public void remove(int index) {
                // The index comes from the adapter and is used directly as an index into
                // mGroupData.
                final BaseGroupInfo group = mGroupData.get(index);
                if (group == null) {
                    return;
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(getString(R.string.tip_remove_group_title))
                        .content(getString(R.string.tip_remove_group_content)).positiveText()
                        .negativeText()
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Deletion is requested only after the user confirms, and the row is
                        // removed later by deleteGroup once the server reports success.
                        mPresenter.deletePortfolioGroup(group);
                    }
                }).show();
            }

            @Override
            public void update(int index,String groupName) {
                 final BaseGroupInfo group = mGroupData.get(index);
                if (group == null) {
                    return;
                }
                mPresenter.updatePortfolioGroup(group, groupName);
            }
        });
        refreshableView.setAdapter(mGroupAdapter);
        // The header row is added after the adapter is set and is not part of mGroupData.
        addHeaderView(refreshableView);
    }

    private void addHeaderView(DynamicListView listView){
        ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_manage_portfolio_header, listView, false);
        TextView btAdd = (TextView) header.findViewById(R.id.add_item);
        btAdd.setText(getString(R.string.new_group));
        listView.addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For an anonymous user, tapping "new group" broadcasts the anonymous-login route
                // and closes, instead of opening the create dialog.
                if (FoundationManager.getInstance().isAnonymous) {
                    Router.getInstance().broadcast("router://anonymous_to_login");
                    finishActivity();
                } else {
                    showCreateGroupDialog();
                }
            }
        });
    }

    /**
     * Rejects a name that exactly equals an existing group name or any entry in the fixed list of
     * reserved labels, and the comparison is case-sensitive. Example: with an existing group
     * "Tech", the name "Tech" is rejected but "tech" is accepted, and "ALL" is always rejected.
     */
    private boolean isValidGroupName(String name) {
        boolean r = true;
        for (BaseGroupInfo info : mGroupData) {
            if (name.equals(info.mName)) {
                r = false;
            }
        }

        for (String s : Arrays.asList("只看沪深", "只看港股", "只看美股",
                        "全部", "沪深", "港股", "美股", "全部",
                        "滬深", "港股", "美股", "CN", "HK", "ALL", "US")) {
            if (name.equals(s)) {
                r = false;
            }
        }

        return r;
    }

    private void showCreateGroupDialog() {
        final InputSettingDialog dialog = new InputSettingDialog(getActivity());
        dialog.setTitle(getString(R.string.new_group));
        dialog.setHint(getString(R.string.new_group_placeholder));
        // A length filter with the limit 16 is applied to the input field.
        dialog.setFilters(new InputFilter[]{new SNBLengthFilter(16)});
        dialog.setLeftBt(getString(R.string.cancel));
        dialog.setRight(getString(R.string.confirm));
        dialog.hideUnit();
        dialog.setInputTextType(InputType.TYPE_CLASS_TEXT);
        dialog.setListener(new InputSettingDialog.DialogListener() {
            @Override
            public void onBtLeft() {
                dialog.dismiss();
                hideKeyboard();
            }

            @Override
            public void onBtRight(String s) {
                if (s != null && s.length() != 0) {
                    // The pattern allows only ASCII letters, digits, the CJK ideograph range,
                    // underscore and hyphen. Example: "my group" fails because of the space, while
                    // "my_group" passes.
                    boolean r = s != null && Pattern.matches("[a-zA-Z0-9一-龥_-]*", s);
                    if (!r) {
                        ErrorHandler.showToast("分组名称不能包含特殊字符");
                    } else if (!isValidGroupName(s)) {
                        ErrorHandler.showToast("分组名重复");
                    } else {
                        dialog.dismiss();
                        // The new group is not added locally here, and it appears only when the
                        // presenter calls addGroup with the server's reply.
                        mPresenter.createPortfolioGroup(mPortfolioCategory, Arrays.asList(new String[]{s}));
                        hideKeyboard();
                    }
                } else {
                    ErrorHandler.showToast("分组名称不能为空");
                }
            }

            @Override
            public boolean isValid(String text) {
                return true;
            }

            @Override
            public boolean canInputMore(String text) {
                return true;
            }
        });
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPortfolioListView.clearFocus();
        // The current order of mGroupData is sent every time the fragment pauses.
        mPresenter.modifyPortfolioGroupOrder(getIds(), mPortfolioCategory);
    }

    /**
     * Copies the ids in the current order of mGroupData. Example: groups with ids 7, 3 and 9 shown
     * in that order produce [7, 3, 9].
     */
    private long[] getIds() {
        int size = mGroupData.size();
        long ids[] = new long[size];
        for (int i = 0; i < size; i++) {
            ids[i] = mGroupData.get(i).mId;
        }
        return ids;
    }

    private int[] getOrders() {
        int size = mOriginGroupData.size();
        int ids[] = new int[size];
        for (int i = 0; i < size; i++) {
            ids[i] = mOriginGroupData.get(i).mOrderId;
        }
        return ids;
    }

    @Override
    public void renderGroupList(List<BaseGroupInfo> list) {
        // The presenter's list replaces mGroupData, so later adds and deletes change that same
        // list object.
        mGroupData = list;
        mGroupAdapter.setGroupInfos(mGroupData);
        mGroupAdapter.notifyDataSetChanged();
        for (BaseGroupInfo info : list) {
            mOriginGroupData.add(info);
        }
    }

    @Override
    public void deleteGroup(BaseGroupInfo portfolio) {
        // The remove runs only when the group is still present, so a second delete reply for the
        // same group changes nothing.
        if (mGroupData.contains(portfolio)) {
            mGroupData.remove(portfolio);
            mOriginGroupData.remove(portfolio);
            mGroupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addGroup(BaseGroupInfo group) {
        mGroupData.add(group);
        mOriginGroupData.add(group);
        mGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateGroup(BaseGroupInfo group) {
    }


    public void done() {
        try {
            mPortfolioListView.clearFocus();
            // On success this does not post the finish event itself, because the presenter's
            // callback reaches finishActivity, which posts it.
            mPresenter.modifyPortfolioGroupOrder(getIds(), mPortfolioCategory);
        } catch (Exception e) {
            // If the save cannot even be started, the event is posted here so that the host's
            // count still advances.
            EventBus.getDefault().post(new ManagePortfolioFragment.EventPortfolioEditFinish());
        }
    }

    @Override
    public void finishActivity() {
        // A local broadcast carries the category so that receivers can refresh that portfolio
        // list.
        Intent action = new Intent("com.sollenex.android.action.refreshPortfolio");
        action.putExtra(EXTRA_PORTFOLIO_CATEGORY, mPortfolioCategory);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(action);
        EventBus.getDefault().post(new ManagePortfolioFragment.EventPortfolioEditFinish());
    }

    public void hideKeyboard() {
        // Runs 100 ms later on the main-thread worker, and getActivity() is read only when the
        // task runs.
        ThreadPools.MAIN_THREAD_WORKER.schedule(new Action0() {
            @Override
            public void call() {
                View v = getActivity().getWindow().peekDecorView();
                // peekDecorView can return null when the window has no decor yet, and in that case
                // nothing is hidden.
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }
}
