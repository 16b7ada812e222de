/*
 * Shows the signed-in user's trade history for one stock as a tab page, fetched through TradeApi
 * in pages of PAGE_SIZE. Selecting the tab shows the view, fills in the masked account label and
 * asks for page "1". Scrolling to the bottom while idle asks for the next page. Each response is
 * parsed into Transaction objects, then merged and sorted on the io worker. The grouped items are
 * posted to the adapter on the main thread, where the list container's height is set. Touch and
 * scroll handling let the outer pull-to-refresh list (content_listview, looked up from rootView)
 * take over only when this inner list is already at the edge the finger is dragging toward.
 * setStockQuote must be called before the tab is selected, or no request is made.
 */
package com.sollenex.android.stock.stockdetail.shortcutorder

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.api.TradeApi
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.base.util.JsonUtils
import com.sollenex.android.base.util.ThreadPools
import com.sollenex.android.common.json.GsonProvider
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView
import com.sollenex.android.common.ui.tab.TabCallback
import com.sollenex.android.foundation.error.ErrorResponse
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.net.LifecycleHost
import com.sollenex.android.stock.model.StockQuote
import com.sollenex.android.stock.stockcolor.StockColor
import com.sollenex.android.trade.NumberFormatUtils
import com.sollenex.android.trade.TradeElevationHelper
import com.sollenex.android.trade.TradeElevationHelper.ElevationCallback
import com.sollenex.android.trade.adapter.TransactionAdapter
import com.sollenex.android.trade.model.Transaction
import com.sollenex.android.trade.view.FullHeightListView
import com.sollenex.android.trade.view.TradeHistoryView
import java.util.Collections
import rx.functions.Action0

/**

 * 自定义页面  交易历史
 */
class ShortCutHistoryLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), TabCallback {

    private var containerView: View? = null
    private var stockQuote: StockQuote? = null
    private var stockColor: StockColor? = null

    /**
     * Assigned only when the hosting context implements LifecycleHost; every request callback is
     * built with it.
     */
    private lateinit var mHost: LifecycleHost

    private lateinit var transactionView: TradeHistoryView

    private var transactionListView: FullHeightListView? = null

    internal var transactionAdapter: TransactionAdapter? = null

    /**
     * 交易当前页码
     */
    private var transactionPageIndex: Int = 0
    /**
     * 交易最大页码
     */
    private var transactionMaxPage: Int = 0

    private var downY = 0f// 按下点的Y坐标

    /**
     * Refreshed on every onScroll callback and read by isListReachEdge while a drag is in
     * progress.
     */
    private var isScrollToTop: Boolean = false

    private var isScrollToBottom: Boolean = false

    /**
     * Set only for requests other than page "1" and cleared when that request answers or fails, so
     * onReachBottom cannot start a second load-more at the same time.
     */
    private var isLoadingMore: Boolean = false

    init {
        init()
    }

    private fun init() {
        if (context is LifecycleHost) {
            mHost = context as LifecycleHost
        }

        stockColor = StockColor.getInstance()
        // The layout is inflated without a parent, so explicit width and height are given when it
        // is added to this LinearLayout.
        containerView = View.inflate(context, R.layout.stock_detail_history_layout, null)
        addView(containerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        transactionView = TradeHistoryView(context)
        transactionListView = transactionView.listView
        transactionListView?.enableLoadMore()

        transactionView.setEmptyText(context.getString(R.string.order_empty_trade))
        // TradeHistoryView goes inside this container, whose height setLayoutHeight later switches
        // between wrap-content and a fixed value.
        var listContainer : FrameLayout = findViewById(R.id.listContainer)
        listContainer.addView(transactionView)

        transactionAdapter = TransactionAdapter(context)
        transactionListView?.adapter = transactionAdapter
        setOnScrollListener()

    }


    private fun setOnScrollListener() {
        transactionListView?.setOnScrollListener(object: AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // The bottom check runs only once scrolling stops, so a single fling past the end
                // triggers one load-more, not many.
                if (scrollState === AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isListViewReachBottomEdge(view)) {
                        onReachBottom()
                    }
                }

                // During a fling the outer pull-to-refresh list is told not to intercept, so the
                // fling stays with this list. Any other state hands control back.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                    val pullToRefreshListView = rootView.findViewById<View>(R.id.content_listview) as SNBPullToRefreshListView
                    pullToRefreshListView.refreshableView.requestDisallowInterceptTouchEvent(true)
                }else {
                    val pullToRefreshListView = rootView.findViewById<View>(R.id.content_listview) as SNBPullToRefreshListView
                    pullToRefreshListView.refreshableView.requestDisallowInterceptTouchEvent(false)
                }

            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

                isScrollToBottom = isListViewReachBottomEdge(view)
                isScrollToTop = isListViewReachTopEdge(view)
            }

            //判断是否滚动到顶部
            fun isListViewReachTopEdge(listView: AbsListView?): Boolean {
                var result = false
                if (listView != null && listView.firstVisiblePosition == 0) {
                    val topChildView = listView.getChildAt(0)
                    // The first child must sit exactly at the top edge. A list with no child view
                    // does not count as being at the top.
                    result = topChildView != null && topChildView.top === 0
                }
                return result
            }

            //判断是否底部
            fun isListViewReachBottomEdge(listView: AbsListView?): Boolean {
                var result = false
                if (listView != null) {
                    val lastVisiblePosition = listView.lastVisiblePosition
                    val totalItemCount = listView.count
                    // The last adapter item must be visible and its bottom must fit inside the
                    // list. Example: count 20, firstVisible 12, lastVisible 19 gives child index
                    // 7, and its bottom must be at most the list height.
                    if (lastVisiblePosition == totalItemCount - 1 && listView.height >= listView.getChildAt(lastVisiblePosition - listView.firstVisiblePosition).bottom) {
                        result = true
                    }
                }
                return result
            }
        })
    }

    /**
     * Makes the disallow-intercept request only once per gesture. It is reset on ACTION_UP or
     * ACTION_CANCEL.
     */
    private var hasSetInterceptTouchEvent = false

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            //记录按下时候的坐标
            downY = event.y
        }

        if (event?.action == MotionEvent.ACTION_MOVE) {
            // A downY of 0 is treated as having no recorded press. A positive moveY means the
            // finger moved down, a negative one means it moved up.
            var moveY = if (downY != 0f) {
                event.y - downY
            }else {
                0f
            }

            // Example: the list is at its top and the finger drags down by 30, so the edge is
            // reached and the outer list can still intercept to pull-to-refresh. Dragging up by 30
            // while not at the bottom disallows the outer intercept instead.
            if (moveY != 0f && !isListReachEdge(moveY) && !hasSetInterceptTouchEvent) {
                hasSetInterceptTouchEvent = true
                val pullToRefreshListView = rootView.findViewById<View>(R.id.content_listview) as SNBPullToRefreshListView
                pullToRefreshListView.refreshableView.requestDisallowInterceptTouchEvent(true)
            }
        }

        // The gesture has ended, so its state is cleared and the outer list may intercept again.
        if ((event?.action == MotionEvent.ACTION_UP) || (event?.action == MotionEvent.ACTION_CANCEL)) {
            downY = 0f
            hasSetInterceptTouchEvent = false
            val pullToRefreshListView = rootView.findViewById<View>(R.id.content_listview) as SNBPullToRefreshListView
            pullToRefreshListView.refreshableView.requestDisallowInterceptTouchEvent(false)
        }

        return super.dispatchTouchEvent(event)
    }

    //是否滑动到最顶或到最底
    private fun isListReachEdge(moveY: Float): Boolean {
        // && binds tighter than ||, so this is true for a downward drag at the top or an upward
        // drag at the bottom.
        return moveY > 0 && isScrollToTop || moveY < 0 && isScrollToBottom
    }


    /**
     * select订单点击
     */
    override fun onTabChangedUnselected() {
        this.visibility = View.GONE
    }

    /**
     * 选中成交历史
     */
    override fun onTabChangedSelected() {
        // Each time the tab is selected, page "1" is fetched again, which replaces any items
        // already loaded.
        this.visibility = View.VISIBLE
        renderAccountInfo()
        queryTransactionList("1")
    }

    override fun onSelectedSelf() {
        this.visibility = View.GONE
    }

    private fun renderAccountInfo() {
        // Does nothing when logged out. Otherwise it shows the broker label followed by the masked
        // account number in parentheses.
        if (SessionManager.getInstance().isLoggedIn) {
            val accountNumber = SessionManager.getInstance().currentUser.accountNumber
            val mask = NumberFormatUtils.maskString(accountNumber, accountNumber.length - 4)
            val info = findViewById<View>(R.id.accountInfo) as TextView
            val infoString = java.lang.String.format("%s(%s)", context.getString(R.string.xueying_broker), mask)
            info.text = infoString
        }
    }

    private fun queryTransactionList(pageIndex: String) {
        // 加载更多无更多数据，直接返回
        if (pageIndex == "1" || isTransactionHaveMore) {
            if (SessionManager.getInstance().currentUser != null && this.stockQuote != null) {
                val aid = SessionManager.getInstance().currentUser.aid
                if (pageIndex != "1") isLoadingMore = true
                TradeApi.getInstance()
                TradeApi.getTransactionList(aid, stockQuote?.symbol, pageIndex, PAGE_SIZE, object : HostedCallback<JsonObject?>(mHost) {
                    override fun onResponse(response: JsonObject?) {
                        if (pageIndex != "1") isLoadingMore = false
                        if (response != null) {

                            // A response without a "list" key is treated as an empty page.
                            val transactions = if (response["list"] != null) {
                                GsonProvider.getGson().fromJson<ArrayList<Transaction>>(response["list"].asJsonArray, object : TypeToken<ArrayList<Transaction?>?>() {}.type)
                            } else null
                            val data = transactions ?: ArrayList()

                            // Both values default to 1, so a response missing them ends paging.
                            // Example: page 3 with max_page 5 leaves more to load, and the next
                            // request asks for "4".
                            transactionPageIndex = JsonUtils.getIntOrDefault(response, "page", 1)
                            transactionMaxPage = JsonUtils.getIntOrDefault(response, "max_page", 1)

                            // The request counts as load-more for any page other than "1", so its
                            // items are appended rather than replacing the list.
                            updateTransactionList(data, TextUtils.equals(pageIndex, "1").not())
                        }
                    }

                    override fun onErrorResponse(exception: RequestError) {
                        if (pageIndex != "1") isLoadingMore = false
                        if (exception is ErrorResponse) {
                            // An expired token opens the elevation dialog. If elevation succeeds,
                            // page "1" is requested again; cancelling does nothing.
                            if (TradeElevationHelper.isTokenExpired(exception.errorCode)) {
                                handlerTokenExpiredError(exception)
                            } else {
                                ErrorHandler.report(exception)
                            }
                        } else ErrorHandler.report(exception)
                        // An empty update still runs on failure, so the footer's loading state is
                        // reset and the "no more" message appears. For page "1" this also clears
                        // the existing items.
                        updateTransactionList(ArrayList<Transaction>(), TextUtils.equals(pageIndex, "1").not())
                    }
                })
            }
        }
    }

    private fun handlerTokenExpiredError(error: ErrorResponse) {
        // The context is cast to Activity to host the dialog.
        TradeElevationHelper.showErrorDialog(context as Activity, error, object : ElevationCallback {
            override fun onElevated() {
                queryTransactionList("1")
            }

            override fun onCancel() {}
        })
    }

    fun updateTransactionList(data: List<Transaction>, isLoadMore: Boolean) {
        transactionView.setEmptyViewVisible(true)
        if (isLoadMore) {
            // Load-more appends to the existing items. A refresh restores the tap-more footer and
            // clears the items first.
            reorderTransaction(data, false)
        } else {
            transactionListView?.showTapMore()
            reorderTransaction(data, true)
        }
        transactionListView?.resetLoading()
        // Example: a first page returning 12 items is below PAGE_SIZE (20), so the footer shows
        // "no more" straight away.
        if (data.size < PAGE_SIZE || !isTransactionHaveMore) {
            transactionListView?.showFooterMessage(context.getString(R.string.common_no_more))
        }
    }

    /**
     * An empty adapter lets the container wrap its content. Otherwise it is fixed at 260dp, so the
     * list scrolls inside it. This runs on the main thread after setItems.
     */
    internal fun setLayoutHeight() {
        val count: Int? = transactionAdapter?.count
        if (count == null || count == 0) {
            val listContainer: FrameLayout = findViewById(R.id.listContainer)
            listContainer.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            val listContainer: FrameLayout = findViewById(R.id.listContainer)
            listContainer.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPx(context, 260f).toInt())
        }
        transactionAdapter?.notifyDataSetChanged()
    }

    private fun reorderTransaction(data: List<Transaction>, isRefresh: Boolean) {
        // Merging and sorting run on the io worker, directly on the adapter's own transactions
        // list. Only setItems and the height change are posted back to the main thread.
        ThreadPools.ioWorker.schedule(object : Action0 {
            override fun call() {
                var items:MutableList<Transaction>? = transactionAdapter?.transactions
                if (isRefresh && items != null) {
                    items.clear()
                }
                items?.addAll(data)
                // Collections.sort uses the natural ordering of Transaction, and the sorted list
                // is then grouped by date.
                Collections.sort(items)
                val arrayList: List<TransactionAdapter.TransactionListItem>? = transactionAdapter?.let {
                    TransactionAdapter.groupByDate(items)
                }

                ThreadPools.mainThreadWorker.schedule(object : Action0 {
                    override fun call() {
                        transactionAdapter?.setItems(arrayList)
                        setLayoutHeight()
                    }
                })
            }
        })
    }

    /**
     * Paging stops only when the current page equals max_page.
     */
    private val isTransactionHaveMore: Boolean
        get() = transactionMaxPage != transactionPageIndex
    /**
     * The next page number as a string. Example: current page 2 gives "3".
     */
    private val transactionPage: String
        get() = (transactionPageIndex + 1).toString()

    fun setStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
    }

    /**
     * Called when scrolling stops at the bottom edge; it is ignored while a load-more request is
     * still pending.
     */
    private fun onReachBottom() {
        if (!isLoadingMore) queryTransactionList(transactionPage)
    }

    companion object {
        /**
         * Sent as the page size with each request, and compared against the returned count to
         * decide when to show the "no more" footer.
         */
        val PAGE_SIZE = 20
    }
}
