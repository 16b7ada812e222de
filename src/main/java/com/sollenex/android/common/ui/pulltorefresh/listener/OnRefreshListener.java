package com.sollenex.android.common.ui.pulltorefresh.listener;

/**
 * Called when the user pulls far enough and releases, or when a refresh is started in code.
 */
public interface OnRefreshListener {
    void onRefresh();
}
