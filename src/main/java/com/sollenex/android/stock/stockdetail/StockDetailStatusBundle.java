/*
 * Drives the status timeline on a stock detail page. It wraps the pull-to-refresh list in a
 * StatusListController whose paging callbacks come from the inner requester. It keeps one cached
 * TabPageData per tab, and the posts tab gets two, one per hot/new sort. Callers set the tab with
 * updateTabTitle and then call requestDataOfCurrentTab, which either starts a network refresh or
 * restores the cached statuses. The requester picks a CommunityApi call from the current tab title
 * and sort, tracks page numbers in that tab's TabPageData, and ignores responses whose tag no
 * longer matches the current tab.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.display.ColorUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.common.ui.widget.BackgroundParams;
import com.sollenex.android.common.ui.widget.ViewBackgroundHelper;
import com.sollenex.android.community.CommunityApi;
import com.sollenex.android.community.PagedListContract;
import com.sollenex.android.community.StatusAdapter;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.StatusListController;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.stock.model.StockQuote;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

class StockDetailStatusBundle {

    /**
     * Values of currentPost; they are also persisted as-is under key_stock_detail_posts and
     * forwarded to the search screen as extra_status_type, so changing them changes stored and
     * passed values.
     */
    public static final int POSTS_HOT = 1;
    public static final int POSTS_NEW = 2;
    /**
     * The detail screen's result comes back through the fragment, since the intent is started with
     * fragment.startActivityForResult.
     */
    private static final int STATUS_DETAIL_REQUEST_CODE = 1;
    private final Fragment fragment;
    private final Context context;
    private final String symbol;
    /**
     * Owns the list view, adapter and in-flight request; the shared requester supplies every
     * network call it makes.
     */
    private final StatusListController mSWListView;
    private final StatusAdapter mStatusListAdapter;
    private String currentTabTitle;

    private View statusListHeader;
    private TextView newPostsView;
    private TextView hotPostsView;

    private Drawable selectedBackground;
    private Drawable normalBackground;

    /**
     * Cached statuses and page number per tab; the posts tab uses essence for the hot sort and
     * discuss for the new sort, as chosen in getTabPageData.
     */
    private TabPageData essenceTabPageData = new TabPageData();
    private TabPageData discussTabPageData = new TabPageData();
    private TabPageData noticeTabPageData = new TabPageData();
    private TabPageData newsTabPageData = new TabPageData();

    /**
     * One requester serves all tabs; its tag records which tab the latest request was made for.
     */
    private StockDetailSNBListViewRequester statusRequestListener = new StockDetailSNBListViewRequester();

    /**
     * Scroll position saved before the adapter is swapped: first visible index and its top offset
     * in pixels, -1 meaning not yet recorded.
     */
    private int keepId = -1;
    private int keepPos = -1;
    /**
     * The default is overwritten by the stored preference at the end of the constructor.
     */
    private int currentPost = POSTS_HOT;

    public StockDetailStatusBundle(Fragment fragment, Context context, SNBPullToRefreshListView timelineListView,
                                   StockQuote quote){
        this.fragment = fragment;
        this.context = context;
        // quote is dereferenced here and later captured by the click listener, so it must be
        // non-null.
        this.symbol = quote.symbol;

        mSWListView = new StatusListController(timelineListView, statusRequestListener);
        mSWListView.initialize();

        timelineListView.setVerticalScrollBarEnabled(false);

        //设置空视图的样式
        int resourceId = ScreenUtils.getThemeResourceId(R.attr.attr_empty_portfolio, context.getTheme());
        mSWListView.refreshListView.setEmptyViewImage(resourceId);
        mSWListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include header views, so they are subtracted; with the posts header
                // bar present, position 3 maps to item 2. Headers and footers give an out-of-range
                // index and are ignored.
                int index = position - mSWListView.getListView().getHeaderViewsCount();
                if (index < 0 || index >= mSWListView.adapter.getItems().size()) {
                    return;
                }
                Status status = (Status) mSWListView.adapter.getItem(index);
                //如果点击的是非普通状态则不跳转
                if(status.getType().equals("normal")){
                    Intent intent = new Intent(context, StatusDetailActivity.class);
                    intent.putExtra("extra_be_from_stock", symbol);
                    intent.putExtra("status", status);
                    fragment.startActivityForResult(intent, STATUS_DETAIL_REQUEST_CODE);
                }

                // The tracking event is sent for every in-range click, including statuses that did
                // not open the detail screen.
                SNBEvent event = new SNBEvent(1600, 11);
                event.addProperty("symbol", symbol);
                event.addProperty("status_id", String.valueOf(status.getStatusId()));
                event.addProperty("type", String.valueOf(quote.type));
                EventTracker.EventReporterProvider.getInstance();
                EventTracker.track(event);
            }
        });
        mStatusListAdapter = new StatusAdapter(context);
        mSWListView.setAdapter(mStatusListAdapter);

        //从SettingsStore中获取是热门还是最新的标识
        currentPost = SettingsStore.getInstance().getInt("key_stock_detail_posts", POSTS_HOT);
    }

    /**
     * The title set here is what getTabPageData, the requester's tag check and refreshStatusData
     * all compare against, so call it whenever the selected tab changes.
     */
    public void updateTabTitle(String title) {
        currentTabTitle = title;
        renderStatusListHeader();
    }

    // 如果是"讨论"，就显示头部，否则隐藏
    private void renderStatusListHeader() {
        // The header bar is built lazily on the first visit to the posts tab and afterwards only
        // shown or hidden; it is wrapped in a LinearLayout with a fixed 45dp height.
        if (TextUtils.equals(currentTabTitle, context.getString(R.string.stock_tab_posts))) {
            if (statusListHeader == null) {
                LinearLayout headers = new LinearLayout(context);
                statusListHeader = LayoutInflater.from(context).inflate(R.layout.widget_status_header_bar, null);
                headers.addView(statusListHeader, ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) ScreenUtils.dipToPx(context, 45));
                // Once added, this header counts in getHeaderViewsCount, which the item click
                // handler subtracts.
                if (mSWListView.refreshListView != null && mSWListView.refreshListView.getRefreshableView() != null)
                    mSWListView.refreshListView.getRefreshableView().addHeaderView(headers);

                newPostsView = (TextView) statusListHeader.findViewById(R.id.status_list_bar_new_posts);
                hotPostsView = (TextView) statusListHeader.findViewById(R.id.status_list_bar_hot_posts);
                View searchView = statusListHeader.findViewById(R.id.status_list_bar_search);
                newPostsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Changing the sort changes which cache getTabPageData returns for the
                        // posts tab; refresh(false) then reloads for the new sort.
                        currentPost = POSTS_NEW;
                        renderCurrentPost();
                        mSWListView.refresh(false);
                    }
                });
                hotPostsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentPost = POSTS_HOT;
                        renderCurrentPost();
                        mSWListView.refresh(false);
                    }
                });
                searchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StatusSearchActivity.class);
                        intent.putExtra("extra_status_type", currentPost);
                        intent.putExtra("extra_symbol", symbol);
                        context.startActivity(intent);
                    }
                });
            }
            // Re-applied on each visit so the highlighted button matches currentPost.
            renderCurrentPost();
            statusListHeader.setVisibility(View.VISIBLE);
        } else {
            if (statusListHeader != null) {
                statusListHeader.setVisibility(View.GONE);
            }
        }
    }

    //热门和最新选中状态的设置
    @SuppressWarnings("deprecation")
    private void renderCurrentPost() {
        // Every render persists the sort, so a later instance restores it in its constructor.
        SettingsStore.getInstance().putInt("key_stock_detail_posts", currentPost);
        // Both drawables are built once and shared by the two buttons.
        if (null == selectedBackground) {
            BackgroundParams bp = new BackgroundParams();
            bp.fillColor = ScreenUtils.getThemeColor(R.attr.attr_blue, context);
            selectedBackground = ViewBackgroundHelper.createDrawable(bp);
        }
        if (null == normalBackground) {
            BackgroundParams bp = new BackgroundParams();
            bp.fillColor = ScreenUtils.getThemeColor(R.attr.attr_bg_content, context);
            bp.strokeWidth = 3;
            bp.strokeColor = ScreenUtils.getThemeColor(R.attr.attr_bg, context);
            normalBackground = ViewBackgroundHelper.createDrawable(bp);
        }

        int levle0Color = ScreenUtils.getThemeColor(R.attr.attr_text_level0_color, context);
        int levle3Color = ScreenUtils.getThemeColor(R.attr.attr_text_level3_color, context);
        // The selected button gets level0 text on the filled blue background; the other gets
        // level3 text on the stroked content background.
        hotPostsView.setTextColor(currentPost == POSTS_HOT ? levle0Color : levle3Color);
        newPostsView.setTextColor(currentPost == POSTS_NEW ? levle0Color : levle3Color);
        ColorUtils.setBackground(hotPostsView, currentPost == POSTS_HOT ? selectedBackground
                : normalBackground);
        ColorUtils.setBackground(newPostsView, currentPost == POSTS_NEW ? selectedBackground
                : normalBackground);
    }

    public String getCurrentTabTitle() {
        return currentTabTitle;
    }

    /**
     * Returns the list to an empty state: hides the loading view, ends the refresh spinner,
     * cancels the current request only if one exists and is not already cancelled, resets the
     * controller, and removes the load-more and empty views.
     */
    public void disableListView() {
        unshowLoadingView();
        this.mSWListView.refreshListView.onRefreshComplete();
        if (this.mSWListView.currentRequest != null && !this.mSWListView.currentRequest.isCancelled()) {
            this.mSWListView.currentRequest.cancel();
        }
        this.mSWListView.reset();
        this.mSWListView.adapter.notifyDataSetChanged();
        this.mSWListView.refreshListView.removeLoadMoreView();
        this.mSWListView.refreshListView.removeEmptyView();
    }

    private void unshowLoadingView() {
        mSWListView.getListView().findViewById(R.id.loading_view).setVisibility(View.GONE);
    }

    /**
     * Copies the adapter's items into the cache of the tab being left, so later adapter changes do
     * not alter it. For the posts tab the copy goes to the cache of the current sort, and titles
     * without a cache store nothing.
     */
    public void storeLastTabPageData(String lastTabTitle) {
        TabPageData data = getTabPageData(lastTabTitle);
        if (null != data) {
            data.statuses = new ArrayList<>(mSWListView.adapter.getItems());
        }
    }

    /**
     * Call after updateTabTitle, passing the previous tab's title. A tab without a cache, or whose
     * cache is on page 1 and empty, is fetched with a tall loading view. Otherwise the cached
     * items are restored and the scroll position kept. Each branch saves the previous tab's items
     * before the adapter changes.
     */
    public void requestDataOfCurrentTab(String lastTabTitle) {
        TabPageData data = getTabPageData(getCurrentTabTitle());
        if (null != data) {
            //第一页并且状态为0，刷新
            if (data.pageNo == 1 && data.statuses.size() == 0) {
                storeLastTabPageData(lastTabTitle);
                // The tag lets onRequestDataComplete drop responses for a tab the user has since
                // left.
                statusRequestListener.setRequestTag(getCurrentTabTitle());
                mSWListView.refresh(false);
                showLoadingView(true);
            } else {
                storeLastTabPageData(lastTabTitle);
                setNewTabPageDataByKeepPosition(false);
            }
        } else {
            storeLastTabPageData(lastTabTitle);
            statusRequestListener.setRequestTag(getCurrentTabTitle());
            mSWListView.refresh(false);
            showLoadingView(true);
        }
    }

    /**
     * When isData is false and the tab shows list content, the new adapter is filled from the
     * cache; when true, it is left empty here.
     */
    private void setNewTabPageDataByKeepPosition(boolean isData) {
        ListView timeline = mSWListView.getListView();
        //记住当前的滚动位置
        if (null != timeline.getAdapter()) {
            keepId = timeline.getFirstVisiblePosition();
            View view = timeline.getChildAt(0);
            if (view != null)
                keepPos = view.getTop();
            // Deep positions are capped at index 2 with zero offset. First visible 7 at top -30
            // restores to index 2 at top 0, while first visible 1 at -30 is restored exactly.
            if (keepId >= 2) {
                keepId = 2;
                keepPos = 0;
            }
        }
        StatusAdapter adapter = new StatusAdapter(context);
        mSWListView.setAdapter(adapter);
        if (StockDetailConfig.isListContent(context, getCurrentTabTitle()) && !isData) {
            // Copied so that edits through the adapter leave the cached list unchanged.
            ArrayList<Status> data = new ArrayList<>(getTabPageData(getCurrentTabTitle()).statuses);
            mSWListView.adapter.setItems(data);
            // Fewer items than one page means there is no next page, so the load-more footer is
            // dropped; an example is 15 cached items with a page size of 20.
            if (mSWListView.adapter.getItems().size() < mSWListView.getPageSize())
                mSWListView.refreshListView.removeLoadMoreView();
        }
        // Skipped only while nothing was ever recorded; otherwise values from an earlier call are
        // reused.
        if (keepId != -1 || keepPos != -1) {
            timeline.setSelectionFromTop(keepId, keepPos);
        }
    }

    /**
     * With render true the view takes three quarters of the screen height, so a 1920 px screen
     * gives 1440 px and fills the empty list. With false it wraps its content.
     */
    public void showLoadingView(boolean render) {
        View view = mSWListView.getListView().findViewById(R.id.loading_view);
        view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams localLayoutParams = view.getLayoutParams();
        if (render) {
            //屏幕高度的3/4
            localLayoutParams.height = (ScreenUtils.getScreenHeightCompat(context) * 3 / 4);
        } else {
            localLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        view.setLayoutParams(localLayoutParams);
    }

    /**
     * Tags the requester with the given title and refreshes, passing true where the tab-switch
     * path passes false, without saving or restoring any cache.
     */
    public void setRequestTag(String currentTabTitle) {
        statusRequestListener.setRequestTag(currentTabTitle);
        mSWListView.refresh(true);
    }

    public void onRefreshComplete() {
        mSWListView.refreshListView.onRefreshComplete();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        if (mSWListView != null) {
            mSWListView.refreshListView.addScrollListener(onScrollListener);
        }
    }

    /**
     * The posts tab maps to one of two caches by currentPost, news and notice map to their own,
     * and every other title maps to null, so callers skip caching and paging for it.
     */
    private TabPageData getTabPageData(String category) {
        if (TextUtils.equals(category, context.getString(R.string.stock_tab_posts))) {
            if (currentPost == POSTS_NEW) {
                return discussTabPageData;
            } else {
                return essenceTabPageData;
            }
        } else if (TextUtils.equals(category, context.getString(R.string.stock_tab_news))) {
            return newsTabPageData;
        } else if (TextUtils.equals(category, context.getString(R.string.stock_tab_notice))) {
            return noticeTabPageData;
        }
        return null;
    }

    private static class TabPageData {
        /**
         * Starts at 1; the requester increments it on load-more and rolls it back on failure,
         * never below 1.
         */
        int pageNo = 1;
        ArrayList<Status> statuses = new ArrayList<>();
    }

    private class StockDetailSNBListViewRequester implements PagedListContract.PagedListCallback<Status> {

        private String tag;

        public void setRequestTag(String tag) {
            this.tag = tag;
        }

        // 下拉刷新
        @Override
        public RequestHandle<ArrayList<Status>> onPullToRefresh(ResponseListener<ArrayList<Status>> listener) throws UnsupportedEncodingException {
            RequestHandle<ArrayList<Status>> handle = null;
            // Tabs without list content get an immediate empty response and a null handle, so no
            // request is sent.
            if (!StockDetailConfig.isListContent(context, getCurrentTabTitle())) {
                listener.onResponse(new ArrayList<Status>());
            } else {
                TabPageData data = getTabPageData(getCurrentTabTitle());
                // Pull-to-refresh always restarts at page 1.
                if (data != null) data.pageNo = 1;
                handle = refreshStatusData(listener);
            }

            return handle;
        }

        //翻页
        @Override
        public RequestHandle<ArrayList<Status>> onLoadMore(ResponseListener<ArrayList<Status>> listener) {
            TabPageData data = getTabPageData(getCurrentTabTitle());
            // Incremented before the request so the API receives the next page. With pageNo 2,
            // page 3 is requested, and a failure rolls it back to 2 in onRequestDataComplete.
            if (null != data) data.pageNo++;
            return refreshStatusData(listener);
        }

        @Override
        public void onRequestDataComplete(ArrayList<Status> data, Throwable error, boolean hasMore) {
            // Nothing happens if the fragment is detached or has no view, or if the tag differs
            // from the current tab; this includes the page rollback.
            if (fragment.getActivity() != null && fragment.getView() != null
                    && TextUtils.equals(tag, getCurrentTabTitle())) {

                TabPageData tabPageData = getTabPageData(getCurrentTabTitle());

                if (null != data && error == null) {
                    if (!hasMore && data.size() != 0)
                        mSWListView.reset();
                } else {
                    if (tabPageData != null) {
                        // A failure or null data undoes the page increment, floored at 1, so a
                        // failed first-page refresh stays at page 1.
                        tabPageData.pageNo--;
                        if (tabPageData.pageNo <= 0)
                            tabPageData.pageNo = 1;
                    }
                    ErrorHandler.handleError(error);
                }
                // Only results that leave the cache on page 1 rebuild the adapter and hide the
                // loading view; isData is true only when the response has items.
                if (tabPageData != null && tabPageData.pageNo == 1) {
                    unshowLoadingView();
                    setNewTabPageDataByKeepPosition((data != null && data.size() > 0));
                }
                // A short page, such as 8 items with a page size of 20, means the end was reached,
                // so the load-more footer is removed.
                if (null != data && data.size() < mSWListView.getPageSize())
                    mSWListView.refreshListView.removeLoadMoreView();
            }
        }

        /**
         * Posts use searchStatuses with a null sort for new and "alpha" for hot, and other tabs
         * use getStockTimeline with a category string from resources. Null is returned when the
         * tab has no cache or matches no branch.
         */
        private RequestHandle<ArrayList<Status>> refreshStatusData(ResponseListener<ArrayList<Status>> listener) {

            RequestHandle<ArrayList<Status>> handle = null;
            TabPageData tabPageData = getTabPageData(getCurrentTabTitle());
            if (null != tabPageData) {
                int pageSize = mSWListView.getPageSize();
                if (TextUtils.equals(getCurrentTabTitle(), context.getString(R.string.stock_tab_posts))) {
                    if (currentPost == POSTS_NEW) {
                        handle = CommunityApi.getInstance().searchStatuses(symbol, "all", tabPageData.pageNo, pageSize, null, listener);
                    } else {
                        handle = CommunityApi.getInstance().searchStatuses(symbol, "all", tabPageData.pageNo, pageSize, "alpha", listener);
                    }
                } else if (TextUtils.equals(getCurrentTabTitle(), context.getString(R.string.stock_tab_news))) {
                    String category = context.getString(R.string.status_source_param_news);
                    handle = CommunityApi.getInstance().getStockTimeline(symbol, category, tabPageData.pageNo, pageSize, listener);
                } else if (TextUtils.equals(getCurrentTabTitle(), context.getString(R.string.stock_tab_notice))) {
                    String category = context.getString(R.string.status_source_param_notice);
                    handle = CommunityApi.getInstance().getStockTimeline(symbol, category, tabPageData.pageNo, pageSize, listener);
                } else if (TextUtils.equals(getCurrentTabTitle(), context.getString(R.string.stock_tab_reports))) {
                    String category = context.getString(R.string.status_source_param_report);
                    handle = CommunityApi.getInstance().getStockTimeline(symbol, category, tabPageData.pageNo, pageSize, listener);
                }
            }
            return handle;
        }
    }
}
