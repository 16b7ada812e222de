/*
 * Shows a stock's order list as one tab page. The HVListView in the inflated layout is wrapped in
 * a TrustDeedTab, which loads the order data, and this view passes it its tab callbacks, stock
 * quote and refresh requests. As a TradeView, it gives that tab the lifecycle host, activity and
 * validity, asking an optional bundleHost first. A scroll listener records whether the inner list
 * sits at its top or bottom edge, and dispatchTouchEvent uses those flags with the drag direction
 * to stop the outer content_listview from intercepting. init must create the TrustDeedTab before
 * setStockQuote or startRequest can reach it.
 */
package com.sollenex.android.stock.stockdetail.shortcutorder

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.error.BaseActivity
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView
import com.sollenex.android.common.ui.tab.TabCallback
import com.sollenex.android.net.LifecycleHost
import com.sollenex.android.stock.model.StockQuote
import com.sollenex.android.trade.HVListView
import com.sollenex.android.trade.NumberFormatUtils
import com.sollenex.android.trade.deed.TradeView
import com.sollenex.android.trade.deed.TrustDeedTab

class ShortCutOrderListLayout : LinearLayout, TabCallback, TradeView {

    /**
     * Created once during init with this view as its TradeView; tab callbacks, setStockQuote,
     * startRequest and the footer's empty view all go through this field.
     */
    private var orderListBundle: TrustDeedTab? = null
    private var stockQuote: StockQuote? = null
    /**
     * Null until the first attach. isStateInvalid counts only true as invalid, so a view that has
     * never been attached is not invalid on this field alone.
     */
    private var stateInvalid: Boolean? = null
    /**
     * Assigned only when the context is a LifecycleHost; reading it before assignment throws, so
     * getClientHost needs either a bundleHost or such a context.
     */
    private lateinit var host: LifecycleHost
    private var containerView: View? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        if (context is LifecycleHost) {
            this.host = context as LifecycleHost
        }

        // Inflated with no root, so the layout params come from the addView call below: full width
        // and wrapped height.
        containerView = inflate(getContext(), R.layout.stock_detail_order_list_layout, null)
        addView(containerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Must run after inflation because TrustDeedTab is given the orderListView found in the
        // inflated layout.
        renderBundleView()

        setOnScrollListener()
    }

    /**
     * 解决 hvListView 与外层列表的滑动冲突
     */
    private var downY: Float = 0f
    /**
     * The listener refreshes the two edge flags on every scroll callback. During a fling it asks
     * the outer list's refreshable view not to intercept touches, and in any other scroll state it
     * lets it intercept again.
     */
    private fun setOnScrollListener() {

        val orderListView = findViewById<HVListView>(R.id.orderListView)

        val onScrollListener = object : AbsListView.OnScrollListener {

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleCount: Int, totalCount: Int) {
                isScrollToBottom = isListViewReachBottomEdge(view)
                isScrollToTop = isListViewReachTopEdge(view)
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isListViewReachBottomEdge(view)
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // The outer list is looked up from rootView, outside this layout, on every
                    // state change.
                    rootView.findViewById<SNBPullToRefreshListView>(R.id.content_listview).refreshableView.requestDisallowInterceptTouchEvent(true)
                } else {
                    rootView.findViewById<SNBPullToRefreshListView>(R.id.content_listview).refreshableView.requestDisallowInterceptTouchEvent(false)
                }
            }

            // True only when item 0 is visible and its top is exactly 0; an empty list has no
            // child 0 and gives false.
            fun isListViewReachTopEdge(view: AbsListView?): Boolean {
                var result = false
                if (view != null && view.firstVisiblePosition == 0) {
                    val topChildView = view.getChildAt(0)
                    result = topChildView != null && topChildView.top == 0
                }
                return result
            }

            // Example: with first=3, last=7 and count=8, child index 4 is checked, and a bottom of
            // 590 in a 600-high list gives true.
            fun isListViewReachBottomEdge(view: AbsListView?): Boolean {
                var result = false
                if (view != null && view.lastVisiblePosition == view.count - 1) {
                    val bottomChildView = view.getChildAt(view.lastVisiblePosition - view.firstVisiblePosition)
                    result = bottomChildView != null && view.height >= bottomChildView.bottom
                }
                return result
            }
        }

        orderListView.setOnScrollListener(onScrollListener)

    }

    private var isScrollToTop: Boolean = false
    private var isScrollToBottom: Boolean = false
    /**
     * Ensures the disallow request is sent at most once per gesture; it is cleared on up or
     * cancel.
     */
    private var hasSetInterceptTouchEvent = false

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            downY = event.y
        }
        if (event?.action == MotionEvent.ACTION_MOVE) {
            var disY: Float = 0f
            // A downY of 0 means no recorded down, so such a move gives disY 0 and changes
            // nothing; a real down at exactly y=0 is treated the same way.
            if (downY != 0f) {
                disY = event.y - downY
            }
            // Example: a down at 300 and a move to 250 give disY -50. If the inner list is not at
            // its bottom, the outer list is told not to intercept, so the inner list scrolls; if
            // it is at the bottom, no request is sent.
            if (disY != 0f && !isListReachEdge(disY) && !hasSetInterceptTouchEvent) {
                hasSetInterceptTouchEvent = true
                val contentListView = rootView.findViewById<SNBPullToRefreshListView>(R.id.content_listview)
                contentListView.refreshableView.requestDisallowInterceptTouchEvent(true)
            }
        }
        // Resets the gesture state and hands interception back to the outer list.
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            downY = 0f
            hasSetInterceptTouchEvent = false
            val contentListView = rootView.findViewById<SNBPullToRefreshListView>(R.id.content_listview)
            contentListView.refreshableView.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * A downward drag (positive disY) counts only at the top edge, and an upward drag only at the
     * bottom edge.
     */
    private fun isListReachEdge(disY: Float): Boolean {
        return (disY > 0 && isScrollToTop) || (disY < 0 && isScrollToBottom)
    }

    private fun renderFooterView() {
        val orderListView = findViewById<HVListView>(R.id.orderListView)
        // The footer count check stops repeated tab selections from adding another footer.
        if (orderListView.footerViewsCount == 0) {
            val emptyView = LayoutInflater.from(context).inflate(R.layout.widget_empty_view, null)
            emptyView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT)
            emptyView.visibility = View.GONE
            // The wrapper, not the empty view, becomes the footer row with list params; the empty
            // view starts GONE and is passed to TrustDeedTab through its emptyView.
            val emptyParentView = LinearLayout(context)
            emptyParentView.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
            emptyParentView.addView(emptyView)

            orderListView.addFooterView(emptyParentView)
            orderListBundle?.emptyView = emptyView
        }
    }

    override fun onTabChangedUnselected() {
        visibility = View.GONE
        orderListBundle?.onTabChangedUnselected()
    }

    /**
     * Shows the view before refreshing the account line and footer, then notifies the
     * TrustDeedTab.
     */
    override fun onTabChangedSelected() {
        visibility = View.VISIBLE
        renderAccountInfo()
        renderFooterView()
        orderListBundle?.onTabChangedSelected()
    }

    override fun onSelectedSelf() {
        visibility = View.GONE
        orderListBundle?.onSelectedSelf()
    }


    private fun renderBundleView() {
        if (orderListBundle == null) {
            orderListBundle = TrustDeedTab(context, findViewById<HVListView>(R.id.orderListView), this)
        }
    }

    /**
     * Runs only when logged in. The label is the broker string followed by the masked number in
     * parentheses, and maskString receives the length minus four, e.g. 8 for a 12-character
     * number.
     */
    private fun renderAccountInfo() {
        if (SessionManager.getInstance().isLoggedIn) {
            val accountNumber = SessionManager.getInstance().account.accountNumber
            val maskedNumber = NumberFormatUtils.maskString(accountNumber, accountNumber.length - 4)
            findViewById<TextView>(R.id.accountInfo).text = String.format("%s(%s)", context.getString(R.string.xueying_broker), maskedNumber)
        }
    }

    fun setStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
        orderListBundle?.stockQuote = stockQuote
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateInvalid = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateInvalid = true
    }

    /**
     * Forwarded only; without a bundleHost nothing happens.
     */
    override fun onRefreshComplete() {
        bundleHost?.onRefreshComplete()
    }

    private var bundleHost: TradeView? = null

    override fun isStateInvalid(): Boolean {
        // Invalid if the bundleHost reports so, if the view is detached, or if it is not VISIBLE,
        // as when the tab is unselected.
        return bundleHost?.isStateInvalid() ?: false || stateInvalid == true || visibility != View.VISIBLE
    }

    override fun getClientHost(): LifecycleHost {
        return bundleHost?.getClientHost() ?: host
    }

    override fun getActivity(): Activity {
        // Falls back from bundleHost to the context when it is an Activity, then to
        // BaseActivity.getTopActivity().
        return bundleHost?.getActivity() ?: if (context is Activity) {
            context as Activity
        } else {
            BaseActivity.getTopActivity() as Activity
        }
    }

    /**
     * Once this is set, the TradeView methods ask this host first and fall back to local state
     * only where it returns null.
     */
    fun setBundleHost(bundleHost: TradeView) {
        this.bundleHost = bundleHost
    }

    fun startRequest() {
        // Hidden tabs do not refresh.
        if (visibility == View.VISIBLE) {
            orderListBundle?.refresh()
        }

    }

}
