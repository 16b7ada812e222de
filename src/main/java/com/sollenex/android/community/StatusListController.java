package com.sollenex.android.community;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshListeners;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;

import java.util.ArrayList;

/**
 * Drives a pull-to-refresh list of statuses: a pull or refresh asks the callback for the first
 * page, the load-more row for the next one; a page is appended, and the load-more row stays only
 * while pages come back full. One request runs at a time.
 */
public final class StatusListController {
    /** A full page; the screen sets the count it asks for. */
    public int pageSize = 20;

    public final SNBPullToRefreshListView refreshListView;
    /** The same list as refreshListView. */
    public final SNBPullToRefreshListView pullToRefreshListView;
    public BaseListAdapter<Status> adapter;
    /** The same adapter as adapter. */
    public BaseListAdapter<Status> listAdapter;
    public RequestHandle<ArrayList<Status>> currentRequest;
    public boolean loadMoreEnabled = true;
    private final PagedListContract.PagedListCallback<Status> callback;
    private final View emptyView;

    public StatusListController(SNBPullToRefreshListView list, PagedListContract.PagedListCallback<Status> callback) {
        this(list, callback, null);
    }

    public StatusListController(SNBPullToRefreshListView list, PagedListContract.PagedListCallback<Status> callback, View emptyView) {
        this.refreshListView = list;
        this.pullToRefreshListView = list;
        this.callback = callback;
        this.emptyView = emptyView;
        initialize();
    }

    /** Hooks the pull and the load-more row to the loads; calling it again changes nothing. */
    public void initialize() {
        refreshListView.setOnRefreshListener(new PullToRefreshListeners.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        refreshListView.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
        if (emptyView != null) {
            refreshListView.setCustomerEmptyView(emptyView);
        }
    }

    public void setAdapter(BaseListAdapter<Status> adapter) {
        this.adapter = adapter;
        this.listAdapter = adapter;
        refreshListView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getListView().setOnItemClickListener(listener);
    }

    public ListView getListView() {
        return refreshListView.getRefreshableView();
    }

    public int getPageSize() {
        return pageSize;
    }

    /** Reloads the first page, showing the refresh header when asked. */
    public void refresh(boolean showIndicator) {
        if (showIndicator) {
            refreshListView.manualRefreshing();
        } else {
            loadData(false);
        }
    }

    /** Drops the rows without telling the adapter. */
    public void clear() {
        adapter.getItems().clear();
    }

    /** Drops the rows and forgets the request in flight. */
    public void reset() {
        clear();
        currentRequest = null;
    }

    public void loadData(final boolean isLoadMore) {
        if (currentRequest != null && !currentRequest.isDone() && !currentRequest.isCancelled()) {
            return;
        }
        ResponseListener<ArrayList<Status>> listener = new ResponseListener<ArrayList<Status>>() {
            @Override
            public void onResponse(ArrayList<Status> items) {
                onLoaded(items, null, isLoadMore);
            }

            @Override
            public void onErrorResponse(RequestError error) {
                onLoaded(null, error, isLoadMore);
            }
        };
        try {
            currentRequest = isLoadMore ? callback.onLoadMore(listener) : callback.onPullToRefresh(listener);
        } catch (Exception e) {
            onLoaded(null, e, isLoadMore);
        }
    }

    private void onLoaded(ArrayList<Status> items, Throwable error, boolean isLoadMore) {
        callback.onRequestDataComplete(items, error, isLoadMore);
        refreshListView.onRefreshComplete();
        if (error != null) {
            if (adapter.getCount() == 0) {
                refreshListView.showRequestFailedState(error);
            }
            return;
        }
        if (!isLoadMore) {
            adapter.getItems().clear();
        }
        if (items != null) {
            adapter.getItems().addAll(items);
        }
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            refreshListView.showEmptyView();
        } else {
            refreshListView.removeEmptyView();
        }
        if (loadMoreEnabled && items != null && items.size() >= pageSize) {
            refreshListView.showLoadMoreView();
        } else {
            refreshListView.removeLoadMoreView();
        }
    }
}
