package com.sollenex.android.common.ui.pulltorefresh;

/**
 * Listener types of the pull-to-refresh lists.
 */
public final class PullToRefreshListeners {

    public interface OnRefreshListener extends com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener {
    }

    /** Set on an SNBPullToRefreshListView; it declares no callbacks. */
    public interface OnHeaderScrollListener {
    }
}
