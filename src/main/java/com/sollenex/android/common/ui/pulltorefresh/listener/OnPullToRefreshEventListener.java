package com.sollenex.android.common.ui.pulltorefresh.listener;

/**
 * Called on each refresh of an SNBPullToRefreshListView, next to its OnRefreshListener.
 */
public interface OnPullToRefreshEventListener {
    void onEvent();
}
