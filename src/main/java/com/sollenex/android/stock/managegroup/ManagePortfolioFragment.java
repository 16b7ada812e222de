/*
 * Hosts a two-tab screen for editing portfolios, with a list tab (ManagePortfolioListFragment) and
 * a group tab (ManagePortfolioGroupFragment) swapped by hide and show transactions on the
 * activity's fragment manager. onViewCreated reads the arguments, reuses child fragments found
 * under their class-name tag or creates them with forwarded arguments, and then shows the first
 * tab. The close button calls done() on both children, and the activity finishes when the second
 * EventPortfolioEditFinish arrives over EventBus. EventBus registration happens in onViewCreated
 * and is undone in onDestroyView.
 */
package com.sollenex.android.stock.managegroup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.error.BaseFragment;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.model.Portfolio;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the tab indicator's click listener, so a tab index maps straight to a slot in fragments.
 */
public class ManagePortfolioFragment extends ModuleBaseFragment implements SimpleTabIndicator.OnTabClickListener {

    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_PORTFOLIO = "extra_portfolio";
    public static final String EXTRA_GROUP_NAME = "extra_group_name";
    public static final String EXTRA_USER_ID = "extra_user_id";
    private int category;
    private Portfolio portfolio;
    private SimpleTabIndicator mSimpleTabIndicator;
    /**
     * Slot 0 holds the list tab and slot 1 the group tab, matching the order of the indicator
     * titles.
     */
    private BaseFragment[] fragments = new BaseFragment[2];
    ManagePortfolioListFragment portfolioListFragment;
    ManagePortfolioGroupFragment portfolioGroupFragment;
    private long mUserId;
    private String groupName;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portflio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideActionBar();
        // Registering here pairs with the unregister in onDestroyView, so finish events are only
        // received while the view exists.
        EventBus.getDefault().register(this);
        category = getArguments().getInt(EXTRA_CATEGORY);
        portfolio = getArguments().getParcelable(EXTRA_PORTFOLIO);
        groupName = getArguments().getString(EXTRA_GROUP_NAME);
        // mUserId is -1 when the caller passed no user id, and that -1 is forwarded to both
        // children.
        mUserId = getArguments().getLong(EXTRA_USER_ID, -1);
        mSimpleTabIndicator = (SimpleTabIndicator) findViewById(R.id.indicatorTabLayout);
        mSimpleTabIndicator.setTitles(
                new String[]{getResources().getString(R.string.tab_manage_stocks),
                        getResources().getString(R.string.tab_manage_group)
                });
        mSimpleTabIndicator.setOnTabClickListener(this);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The lookup tag is the class name, the same tag switchFragment uses when adding, so a
        // child that is already attached to the activity is reused instead of duplicated.
        portfolioListFragment = (ManagePortfolioListFragment) fragmentManager
                .findFragmentByTag(ManagePortfolioListFragment.class.getName());
        portfolioGroupFragment = (ManagePortfolioGroupFragment) fragmentManager
                .findFragmentByTag(ManagePortfolioGroupFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CATEGORY, category);
        bundle.putParcelable(EXTRA_PORTFOLIO, portfolio);
        bundle.putString(EXTRA_GROUP_NAME, groupName);
        bundle.putLong(EXTRA_USER_ID, mUserId);
        // Arguments are set only on newly created children, and a reused child keeps the arguments
        // it was first given.
        if (portfolioListFragment == null) {
            portfolioListFragment = new ManagePortfolioListFragment();
            portfolioListFragment.setArguments(bundle);
        }
        Bundle bundle2 = new Bundle();
        // The group tab reads its category from EXTRA_PORTFOLIO_CATEGORY rather than
        // EXTRA_CATEGORY, so the category is copied under that key.
        bundle2.putInt(ManagePortfolioGroupFragment.EXTRA_PORTFOLIO_CATEGORY, category);
        bundle2.putLong(EXTRA_USER_ID, mUserId);
        if (portfolioGroupFragment == null) {
            portfolioGroupFragment = new ManagePortfolioGroupFragment();
            portfolioGroupFragment.setArguments(bundle2);
        }
        fragments[0] = portfolioListFragment;
        fragments[1] = portfolioGroupFragment;
        // The list tab in slot 0 is shown first.
        switchFragment(0);

        findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each child's done() leads to a finish event, and the activity closes only once
                // the count in receiveEditFinishEvent reaches two.
                portfolioListFragment.done();
                portfolioGroupFragment.done();
            }
        });
    }

    /**
     * Hides every added child except the target, then shows the target if it is added or adds it
     * with its class-name tag. Example: switching to 1 while only slot 0 is added hides slot 0 and
     * adds slot 1, and switching back hides slot 1 and shows slot 0.
     */
    private void switchFragment(int position) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        BaseFragment addFragment = fragments[position];
        for (int i = 0; i < fragments.length; i++) {
            BaseFragment fragment = fragments[i];
            if (fragment.isAdded() && fragment != addFragment) {
                transaction.hide(fragment);
            }
        }
        if (addFragment.isAdded()) {
            transaction.show(addFragment);
        } else {
            transaction.add(R.id.portfolio_manager_container, addFragment, addFragment.getClass().getName());
        }
        transaction.commit();
    }

    @Override
    public void onTabClick(SimpleTabIndicator simpleTabIndicator, String title, int index, boolean fromClick) {
        switchFragment(index);
    }

    /**
     * Counts finish events from the children and is never reset.
     */
    private int finishEventCount = 0;

    @Subscribe
    public void receiveEditFinishEvent(EventPortfolioEditFinish event) {
        finishEventCount++;
        // The activity finishes only on the second event, not on the first or on any later one.
        if (finishEventCount == 2) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Carries no data, and only its arrival is counted.
     */
    public static class EventPortfolioEditFinish {

    }
}
