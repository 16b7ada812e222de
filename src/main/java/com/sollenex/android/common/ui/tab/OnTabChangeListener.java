package com.sollenex.android.common.ui.tab;

import android.view.View;

/**
 * Receives tab changes. isSameView is true when the current tab is chosen again.
 */
public interface OnTabChangeListener {
    /**
     * @param view       新的tab view
     * @param tabName    新的tab名称
     * @param tabIndex   新的tab索引
     * @param isSameView 是否不是真正切换
     */
    public void onTabChanged(View view, String tabName, int tabIndex, boolean isSameView);

}
