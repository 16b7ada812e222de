/*
 * Hooks a tab page receives when it is selected, deselected or reselected.
 */
package com.sollenex.android.common.ui.tab;

public interface TabCallback {

    public void onTabChangedSelected();

    public void onTabChangedUnselected();

    /**
     * 选择自己
     */
    public void onSelectedSelf();


}
