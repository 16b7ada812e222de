/*
 * Builds the home screen's tab bar from two parallel lists, title string ids and fragment classes,
 * which the constructor fills. It switches each tab's fragment in main_content by showing or
 * hiding it rather than replacing it. onCreate inflates one TextView per entry and registers one
 * TabCallback per entry with a TabManager, each closing over its position. That position is the
 * shared key across titles, fragments, tabViews, the callbacks and the fragment tag "main_tab_"
 * plus index. Clicks go through selectTab, which marks the chosen view and reports to the
 * installed OnTabChangeListener; the callbacks add or show, hide, or refresh the fragment with
 * that tag.
 */
package com.sollenex.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.base.error.BaseFragment;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.UserInfoFragment;
import com.sollenex.android.common.ui.tab.OnTabChangeListener;
import com.sollenex.android.common.ui.tab.TabCallback;
import com.sollenex.android.common.ui.tab.TabHost;
import com.sollenex.android.common.ui.tab.TabManager;
import com.sollenex.android.stock.PortfolioFragment;
import com.sollenex.android.stock.quotecenter.fragment.QuotesCenterFragment;
import com.sollenex.android.trade.fragment.TradeHomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home shell: the main tabs, switched by hiding and showing their fragments. Choosing the
 * current tab again refreshes it.
 */
public class MainActivity extends ThemedActivity implements TabHost {

    /**
     * Parallel to fragments: entry i of each list belongs to tab i, so addTab must append to both
     * together.
     */
    private final List<Integer> titles = new ArrayList<>();
    private final List<Class<? extends Fragment>> fragments = new ArrayList<>();
    /**
     * Filled in onCreate in the same order as titles, so once onCreate has run its size equals the
     * tab count.
     */
    private final List<TextView> tabViews = new ArrayList<>();
    private OnTabChangeListener tabChangeListener;
    /**
     * -1 matches no tab, so the first selectTab call always reports same as false.
     */
    private int currentTab = -1;

    /**
     * Tabs are registered here, before onCreate reads the lists, and their order fixes each tab's
     * index and fragment tag; for example, the fourth addTab becomes index 3 with tag main_tab_3.
     */
    public MainActivity() {
        addTab(R.string.main_tab_portfolio, PortfolioFragment.class);
        addTab(R.string.main_tab_quotes, QuotesCenterFragment.class);
        addTab(R.string.main_tab_community, PublicTimelineFragment.class);
        addTab(R.string.main_tab_trade, TradeHomeFragment.class);
        addTab(R.string.main_tab_me, UserInfoFragment.class);
    }

    private void addTab(int title, Class<? extends Fragment> fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hideActionBar();

        TabManager tabManager = new TabManager(this);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < titles.size(); i++) {
            // Copied into a final local so each anonymous listener captures its own position
            // rather than the loop variable.
            final int index = i;
            // Inflated with attachToRoot false so the layout params come from tabBar, while the
            // view itself is added explicitly below.
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.main_tab_item, tabBar, false);
            tab.setText(titles.get(i));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabBar.addView(tab);
            tabViews.add(tab);
            // Each callback closes over index and acts only on the fragment tagged with that
            // position.
            tabManager.addTabCallback(new TabCallback() {
                @Override
                public void onTabChangedSelected() {
                    showTab(index);
                }

                @Override
                public void onTabChangedUnselected() {
                    hideTab(index);
                }

                @Override
                public void onSelectedSelf() {
                    Fragment fragment = findTab(index);
                    // Only fragments that implement DataRefreshable are refreshed; a tab whose
                    // fragment was never added yields null, which fails the instanceof check and
                    // is skipped.
                    if (fragment instanceof BaseFragment.DataRefreshable) {
                        ((BaseFragment.DataRefreshable) fragment).refreshData();
                    }
                }
            });
        }
        // Guarded so an empty tab list does not call selectTab(0), which would fail on
        // tabViews.get(0).
        if (!titles.isEmpty()) {
            selectTab(0);
        }
    }

    @Override
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * The index must be within the tab count, and the listener must already be set because it is
     * called directly. With currentTab 2, selectTab(2) reports same as true, while selectTab(1)
     * reports false and sets currentTab to 1.
     */
    public void selectTab(int index) {
        // Computed before currentTab is overwritten; reading it afterwards would always give true.
        boolean same = index == currentTab;
        currentTab = index;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == index);
        }
        tabChangeListener.onTabChanged(tabViews.get(index), getString(titles.get(index)), index, same);
    }

    private Fragment findTab(int index) {
        // The tag must match the one showTab passes to add, or an existing fragment would not be
        // found and a second copy would be added.
        return getSupportFragmentManager().findFragmentByTag("main_tab_" + index);
    }

    private void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = findTab(index);
        // No fragment with this tag exists yet, so one is created from the class name and added;
        // later selections only show it again, which keeps its state.
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragments.get(index).getName());
            transaction.add(R.id.main_content, fragment, "main_tab_" + index);
        } else {
            transaction.show(fragment);
        }
        // commitAllowingStateLoss lets the transaction run even after the activity's state has
        // been saved, at the cost that such a change may be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideTab(int index) {
        Fragment fragment = findTab(index);
        // A tab that was never shown has no fragment, so there is nothing to hide.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }
}
