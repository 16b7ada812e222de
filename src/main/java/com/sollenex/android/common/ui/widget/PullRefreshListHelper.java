/*
 * Drives a pull-to-refresh list. Pull gestures and taps on the load-more view go through loadData,
 * which asks the DataLoader for a request and routes its response or error into onDataLoaded.
 * onDataLoaded merges the new rows into the bound GroupAdapter's group according to the list's
 * mode. It then chooses between the empty view, the failure state, and showing or hiding the
 * load-more view. bindAdapter must run before any response arrives, because onDataLoaded reads the
 * adapter's group directly; an observer held through a weak reference re-syncs the load-more and
 * empty views when the adapter's data is invalidated.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenex.android.common.ui.GroupAdapter;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 *  下拉刷新助手
 */
public final class PullRefreshListHelper<T>
{
    /**
     * onPullToRefresh and onLoadMore start a request and return its handle; onRequestDataComplete
     * receives the raw result, possibly null, before the list is updated.
     */
    public static interface DataLoader<T> {
        RequestHandle<ArrayList<T>> onPullToRefresh(ResponseListener<ArrayList<T>> listener) throws UnsupportedEncodingException;
        RequestHandle<ArrayList<T>> onLoadMore(ResponseListener<ArrayList<T>> listener) throws UnsupportedEncodingException;
        void onRequestDataComplete(ArrayList<T> items, Throwable error, boolean isLoadMore);
    }

    /**
     * When usesCustomLoadMore returns false, the page-size rule in shouldShowLoadMore decides
     * instead of hasMoreItems.
     */
    public static interface LoadMoreChecker {
        boolean usesCustomLoadMore();
        boolean hasMoreItems();
    }

    public static final class AdapterObserver extends DataSetObserver {
        /**
         * A weak reference, so the adapter's registration does not keep the helper reachable; once
         * the helper is collected, invalidations are ignored.
         */
        private WeakReference<PullRefreshListHelper> listRef = null;

        AdapterObserver(WeakReference<PullRefreshListHelper> listRef){
            this.listRef = listRef;
        }
        /**
         * Left empty, so only invalidation re-syncs the views; onDataLoaded sets the states itself
         * after changing the data.
         */
        @Override
        public void onChanged() {
        }

        @Override
        public void onInvalidated() {
            if(listRef.get() != null) {
                listRef.get().updateStates();
            }
        }
    }

    // data
    private Context       context = null;
    SNBPullToRefreshListView pullToRefreshListView = null;
    DataLoader<T> dataLoader = null;
    /**
     * The last request started; while it is neither done nor cancelled, further load calls are
     * dropped.
     */
    private RequestHandle<ArrayList<T>> pendingRequest = null;

    // views
    public GroupAdapter<T> adapter = null;
    private View emptyView;

    // state
    private boolean emptyEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * Size of the last successful response, used by the default load-more rule; errors and
     * clearData leave it unchanged.
     */
    int loadedCount = 0;
    protected  int pageSize = 20;
    private LoadMoreChecker loadMoreChecker;

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The refresh request starts before the empty view is removed; an empty result shows
            // it again in onDataLoaded.
            loadData(false);
            pullToRefreshListView.removeEmptyView();
        }
    };

    private View.OnClickListener loadMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(true);
        }
    };

    public PullRefreshListHelper(SNBPullToRefreshListView list, DataLoader<T> dataLoader)
    {
        this.dataLoader = dataLoader;
        this.context = list.getContext();
        this.pullToRefreshListView = list;

        // 设置
        pullToRefreshListView.getRefreshableView().setFastScrollEnabled(true);
        pullToRefreshListView.setOnRefreshListener(this.refreshListener);
        pullToRefreshListView.setOnMoreClickListener(this.loadMoreListener);
    }

    public void refresh(boolean shouldShowLoadIndicator) {
        if(shouldShowLoadIndicator) {
            pullToRefreshListView.setRefreshing(true);
        } else {
            pullToRefreshListView.onRefresh();
        }
    }

    public void disableLoadMore() {
        this.loadMoreEnabled = false;
        // With no adapter bound, updateStates does nothing, so the flag only takes effect at the
        // next response.
        updateStates();
    }

    public void onDataLoaded(ArrayList<T> items, Throwable e, boolean isLoadMore)
    {
        // The loader sees the original items, which may be null, before null is replaced with an
        // empty list.
        this.dataLoader.onRequestDataComplete(items, e, isLoadMore);
        if(items == null) items = new ArrayList<T>();

        ListView listView = getListView();
        ArrayList<T> group = this.adapter.getGroup();
        // On error the existing rows stay, and the failure state is shown only when the list has
        // no rows yet.
        if(e != null) {
            // 请求出错
            if(group == null || group.size() == 0) {
                pullToRefreshListView.showRequestFailedState(e);
            }
            pullToRefreshListView.onRefreshComplete();
        } else {
            // Mode 1 puts refreshed rows first and appends loaded-more rows. Mode 2 reverses the
            // batch, then appends refreshed rows and puts loaded-more rows first: with group [x,
            // y] and response [a, b, c], load more gives [c, b, a, x, y] and refresh gives [x, y,
            // c, b, a]. Any other mode adds nothing.
            if(pullToRefreshListView.getMode() == 1) {
                // insert before others
                if(isLoadMore) {
                    group.addAll(items);
                } else {
                    group.addAll(0, items);
                }
            }
            else if (pullToRefreshListView.getMode() == 2){
                // append to end
                Collections.reverse(items);
                if(isLoadMore) {
                    group.addAll(0, items);
                } else {
                    group.addAll(items);
                }
            }
            this.adapter.notifyDataSetChanged();
            pullToRefreshListView.onRefreshComplete();

            // change state
            if(this.adapter.getCount() == 0 && emptyEnabled) {
                // empty state
                if(emptyView != null) {
                    pullToRefreshListView.setEmptyView(emptyView);
                }

                // show empty view
                pullToRefreshListView.showEmptyView();
            }
            else {
                // normal state

                // remove empty view
                if(pullToRefreshListView.isShowingEmptyView()) {
                    pullToRefreshListView.removeEmptyView();
                }

                // show or remove
                boolean hasMoreItems = false;
                // A checker that does not use custom load more falls back to the same default rule
                // as having no checker.
                if(this.loadMoreChecker != null) {
                    // use load more checker
                    if(this.loadMoreChecker.usesCustomLoadMore()) {
                        // custom load more
                        hasMoreItems = this.loadMoreChecker.hasMoreItems();
                    }
                    else {
                        // default load more checker
                        hasMoreItems = shouldShowLoadMore(isLoadMore, group);
                    }
                }
                else    {
                    // default load more checker
                    hasMoreItems = shouldShowLoadMore(isLoadMore, group);
                }

                // disableLoadMore overrides any checker result.
                if(hasMoreItems && loadMoreEnabled) {
                    // has more items
                    pullToRefreshListView.showLoadMoreView();
                } else if(pullToRefreshListView.hasLoadMoreAction()) {
                    // no more items
                    pullToRefreshListView.removeLoadMoreView();
                }

                // default action
                if(pullToRefreshListView.getMode() == 2) {
                    // In mode 2, load more puts the new rows at the top, so selecting position
                    // items.size() (3 for a batch of 3) keeps the earlier rows in view. After a
                    // refresh the selection jumps to the end, where the new rows were added.
                    if(isLoadMore) {
                        // move selection to new items start
                        listView.setSelection(items.size());
                    } else {
                        // moves to the new items
                        listView.setSelection(this.adapter.getCount());
                    }
                }
            }
        }
    }

    /**
     * True after a refresh that leaves the group at or above pageSize, or after any response with
     * at least pageSize rows. For example, with pageSize 20 a refresh that fills the group to 20
     * shows load more, and a following load more that returns 7 hides it.
     */
    private boolean shouldShowLoadMore(boolean isLoadMore, ArrayList<T> group) {
        return (!isLoadMore && (group == null || group.size() >= pageSize))
                || this.loadedCount >= this.pageSize;
    }

    public void bindAdapter(GroupAdapter<T> adapter)
    {
        this.adapter = adapter;
        // Each call registers a new observer on the adapter it is given.
        adapter.registerDataSetObserver(new AdapterObserver(new WeakReference<PullRefreshListHelper>(this)));
        // An empty adapter is left for the first response to set the states.
        if(adapter.getCount() > 0) {
            updateStates();
        }

        pullToRefreshListView.setAdapter(adapter);
    }

    void updateStates() {
        if(adapter != null) {
            // handle load more event
            if(this.loadMoreEnabled && adapter.getCount() > 0) {
                pullToRefreshListView.showLoadMoreView();
            }
            else {
                pullToRefreshListView.removeLoadMoreView();
            }

            // handle empty view event
            if(adapter.getCount() == 0 && emptyEnabled) {
                pullToRefreshListView.showEmptyView();
            } else {
                pullToRefreshListView.removeEmptyView();
            }
        }
    }

    public void setOnItemClickListener2(AdapterView.OnItemClickListener l) {
        getListView().setOnItemClickListener(l);
    }

    public void scrollToTop() {
        getListView().setSelection(1);
    }


    private void loadData(final boolean isLoadMore)
    {
        ResponseListener<ArrayList<T>> listener = new ResponseListener<ArrayList<T>>() {
            @Override
            public void onResponse(ArrayList<T> items) {
                // Responses are ignored when dataLoader is null.
                if(PullRefreshListHelper.this.dataLoader != null) {
                    // Set before onDataLoaded so that shouldShowLoadMore sees this batch's size.
                    loadedCount = (items == null) ? 0 : items.size();
                    onDataLoaded(items, null, isLoadMore);
                }
            }

            @Override
            public void onErrorResponse(RequestError requestError) {
                if(PullRefreshListHelper.this.dataLoader != null) {
                    onDataLoaded(null, requestError, isLoadMore);
                }
            }
        };

        try {
            // A call made while a request is still running starts nothing, and the listener built
            // above is discarded.
            if(this.pendingRequest == null || pendingRequest.isCancelled() || pendingRequest.isDone()) {
                if(isLoadMore) {
                    this.pendingRequest = dataLoader.onLoadMore(listener);
                } else {
                    this.pendingRequest = dataLoader.onPullToRefresh(listener);
                }
            }
        } catch (Throwable e)   {
            // Exceptions thrown while starting the request, including
            // UnsupportedEncodingException, are reported as an error so the refresh indicator
            // still completes.
            onDataLoaded(null, e, isLoadMore);
        }
    }

    public void clearData() {
        // Does nothing before an adapter is bound; loadedCount is not reset.
        if(this.adapter != null && this.adapter.getGroup() != null) {
            // Clears the rows and notifies the adapter.
            this.adapter.getGroup().clear();
            this.adapter.notifyDataSetChanged();
        }
    }

    public ListView getListView() {
        return pullToRefreshListView.getRefreshableView();
    }
}
