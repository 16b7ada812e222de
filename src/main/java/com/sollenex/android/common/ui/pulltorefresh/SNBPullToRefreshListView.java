/*
 * Adds list footers for an empty state and a load-more row, tracking which empty view is attached
 * so each add is matched by one remove. One scroll listener on the inner list passes events to
 * every listener added through addScrollListener. Every refresh, by pull or in code, calls the
 * refresh listener and then the event listener through the overridden callRefreshListener. Taps on
 * the load-more row go to the listener set with setOnMoreClickListener, read at tap time.
 */
package com.sollenex.android.common.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sollenex.android.common.ui.ResIds;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnPullToRefreshEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list with an empty state and a "load more" row, both shown as list footers so
 * header views stay visible. The default empty view is a text with an optional image above it; a
 * customer empty view replaces it.
 */
public class SNBPullToRefreshListView extends PullToRefreshListView {
    private TextView defaultEmptyView;
    private View customerEmptyView;
    private View shownEmptyView;
    private TextView loadMoreView;
    private boolean loadMoreShown;
    private View.OnClickListener moreClickListener;
    private OnPullToRefreshEventListener eventListener;
    private PullToRefreshListeners.OnHeaderScrollListener headerScrollListener;
    private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();

    public SNBPullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public SNBPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 24 dp in pixels, for example 48 at density 2.0: the empty view gets it above and below
        // and half of it between image and text; the load-more row gets half above and below.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        defaultEmptyView = new TextView(context);
        defaultEmptyView.setGravity(Gravity.CENTER);
        defaultEmptyView.setPadding(0, padding, 0, padding);
        defaultEmptyView.setCompoundDrawablePadding(padding / 2);
        loadMoreView = new TextView(context);
        loadMoreView.setGravity(Gravity.CENTER);
        loadMoreView.setPadding(0, padding / 2, 0, padding / 2);
        loadMoreView.setText(ResIds.string.pull_to_refresh_load_more);
        // The listener is read on each click, so it may be set before or after the row is shown;
        // with none set, clicks are ignored.
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onClick(v);
                }
            }
        });
        // Takes the inner list's single OnScrollListener slot; a listener set directly on the list
        // would replace this dispatcher.
        refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (AbsListView.OnScrollListener l : scrollListeners) {
                    l.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                for (AbsListView.OnScrollListener l : scrollListeners) {
                    l.onScroll(view, first, visible, total);
                }
            }
        });
    }

    /** Refreshes without pulling the label into sight. */
    public void onRefresh() {
        // Calls the listeners only: the state stays as it is, so isRefreshing remains false and a
        // later onRefreshComplete does nothing unless a refresh was already running.
        callRefreshListener();
    }

    /** Shows the refreshing label and refreshes. */
    public void manualRefreshing() {
        // Does nothing if a refresh is already running.
        setRefreshing(true);
    }

    @Override
    protected void callRefreshListener() {
        // The OnRefreshListener runs first, then the event listener.
        super.callRefreshListener();
        if (eventListener != null) {
            eventListener.onEvent();
        }
    }

    public void setOnPullToRefreshEventListener(OnPullToRefreshEventListener listener) {
        eventListener = listener;
    }

    public void setOnHeaderScrollListener(PullToRefreshListeners.OnHeaderScrollListener listener) {
        headerScrollListener = listener;
    }

    public void addScrollListener(AbsListView.OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        moreClickListener = listener;
    }

    public void setCustomerEmptyView(View view) {
        // Remembers whether an empty view was showing so the new one is shown in its place;
        // passing null returns to the default view.
        boolean showing = isShowingEmptyView();
        removeEmptyView();
        customerEmptyView = view;
        if (showing) {
            showEmptyView();
        }
    }

    public void setEmptyView(View view) {
        // The view becomes a footer only through showEmptyView; an empty adapter alone does not
        // show it.
        setCustomerEmptyView(view);
    }

    public void setEmptyViewImage(int resId) {
        // Puts the image above the text; an id of 0 removes it.
        defaultEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void showEmptyView() {
        // The text is reset on each call, so a failure text set earlier does not linger.
        defaultEmptyView.setText(ResIds.string.pull_to_refresh_empty);
        View view = customerEmptyView != null ? customerEmptyView : defaultEmptyView;
        // Showing the same view again adds no second footer.
        if (shownEmptyView != view) {
            removeEmptyView();
            // Added as a non-selectable footer after any footers already present, such as the
            // load-more row.
            refreshableView.addFooterView(view, null, false);
            shownEmptyView = view;
        }
    }

    /** Shows the empty state with the failure text, or the customer empty view if set. */
    public void showRequestFailedState(Throwable error) {
        showEmptyView();
        // Set after showing and only on the default view, so a customer empty view looks the same
        // for failure and for empty; error is not read.
        defaultEmptyView.setText(ResIds.string.pull_to_refresh_failed);
    }

    public void removeEmptyView() {
        if (shownEmptyView != null) {
            refreshableView.removeFooterView(shownEmptyView);
            shownEmptyView = null;
        }
    }

    public boolean isShowingEmptyView() {
        return shownEmptyView != null;
    }

    public void showLoadMoreView() {
        // The flag keeps the row from being added twice and makes removal a no-op when it is
        // absent.
        if (!loadMoreShown) {
            refreshableView.addFooterView(loadMoreView, null, false);
            loadMoreShown = true;
        }
    }

    public void removeLoadMoreView() {
        if (loadMoreShown) {
            refreshableView.removeFooterView(loadMoreView);
            loadMoreShown = false;
        }
    }

    public boolean hasLoadMoreAction() {
        return loadMoreShown;
    }
}
