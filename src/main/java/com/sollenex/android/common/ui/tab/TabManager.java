/*
 * Routes tab change events from a TabHost to per-tab TabCallback objects matched by position, then
 * to an optional external listener. The constructor installs its own listener on the host.
 * Callbacks registered through addTabCallback map to tab indexes in the order they were added. On
 * a real switch, every callback gets onTabChangedUnselected and then the one at the new index gets
 * onTabChangedSelected. Reselecting the current tab calls only onSelectedSelf on that callback.
 */
package com.sollenex.android.common.ui.tab;

import android.view.View;

import java.util.ArrayList;

public final class TabManager {

    private TabHost tabHost;
    /**
     * Package-visible and never assigned in this class, so it stays null unless set from elsewhere
     * in the package.
     */
    OnTabChangeListener externalListener;
    ArrayList<TabCallback> tabCallbacks;

    OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
        @Override
        public void onTabChanged(View view, String tabName, int index, boolean isSameTab) {
            // With no callbacks registered this returns early, after notifying externalListener.
            if (tabCallbacks == null || tabCallbacks.isEmpty()) {
                if (externalListener != null) {
                    externalListener.onTabChanged(view, tabName, index, isSameTab);
                }
                return;
            }
            if (!isSameTab) {
                // tab切换
                for (TabCallback callback : tabCallbacks) {
                    // Every callback is unselected, including the one about to be selected, so
                    // that callback receives unselected before selected.
                    callback.onTabChangedUnselected();
                }
                // With fewer callbacks than tabs, the higher indexes get no selected call; null
                // entries are skipped.
                if (index >= 0 && index < tabCallbacks.size() && tabCallbacks.get(index) != null) {
                    tabCallbacks.get(index).onTabChangedSelected();
                }
            } else {
                // tab选择自己
                if (index >= 0 && index < tabCallbacks.size() && tabCallbacks.get(index) != null) {
                    tabCallbacks.get(index).onSelectedSelf();
                }
            }
            if (externalListener != null) {
                externalListener.onTabChanged(view, tabName, index, isSameTab);
            }
        }
    };

    public TabManager(TabHost tabHost) {
        this.tabHost = tabHost;
        this.tabHost.setOnTabChangeListener(tabChangeListener);
    }

    public final void addTabCallback(TabCallback callback) {
        if (tabCallbacks == null) {
            tabCallbacks = new ArrayList<TabCallback>();
        }
        // Order matters: the first callback added serves tab 0, the second serves tab 1, and so
        // on. Duplicates are not filtered out.
        tabCallbacks.add(callback);
    }

}
