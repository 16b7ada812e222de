package com.sollenex.android.common.ui.pulltorefresh;

/**
 * Holds the refresh listener type under the name some screens import.
 */
public final class PullToRefreshView {

    public interface OnRefreshListener extends com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener {
    }
}
