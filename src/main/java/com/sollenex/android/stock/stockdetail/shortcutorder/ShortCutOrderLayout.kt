/*
 * A layout that runs a quick-order panel for one stock quote. It inflates its content once, and
 * each time its tab is selected it fills in the masked account label, builds the trade list
 * controller, puts a limit-order fragment into the container and asks TradeApi whether the stock
 * can be traded. An order-type button opens a popup menu whose choice swaps the fragment through
 * createOrderFragment and renderOrderFragment. Callbacks from the fragment and the history button
 * move the trade list between its menu adapter and its original adapter. TradeView queries go to
 * bundleHost first when one is set, and fall back to this view's own context otherwise.
 */
package com.sollenex.android.stock.stockdetail.shortcutorder

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.api.TradeApi
import com.sollenex.android.base.classes.AppBaseActivity
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.net.LifecycleHost
import com.sollenex.android.client.SNBClientHost
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.common.ui.tab.TabCallback
import com.sollenex.android.common.ui.widget.PopMenu
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.stock.model.StockQuote
import com.sollenex.android.stock.util.StockUtils
import com.sollenex.android.stockchart.model.PankouData
import com.sollenex.android.trade.HVListView
import com.sollenex.android.trade.NumberFormatUtils
import com.sollenex.android.trade.AdvancedOrderFragment
import com.sollenex.android.trade.LimitOrderFragment
import com.sollenex.android.trade.MarketOrderFragment
import com.sollenex.android.trade.StopLimitOrderFragment
import com.sollenex.android.trade.TrailOrderFragment
import com.sollenex.android.trade.TradeOrderCallback
import com.sollenex.android.trade.deed.TradeMenuController
import com.sollenex.android.trade.deed.TradeView
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment
import com.sollenex.android.trade.model.TradableStockInfo
import com.sollenex.android.trade.model.TradeInfo

/**
 * The context should be an SNBClientHost for network calls and an AppBaseActivity for fragment
 * transactions; with other contexts, those paths return early or fall back as shown in each
 * method.
 */
class ShortCutOrderLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), TabCallback, TradeView, TradeOrderCallback {

    /**
     * Assigned only when the context is an SNBClientHost; if it was never assigned,
     * requestTradeStockInfo and the fallback in getClientHost throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var host: SNBClientHost
    private var stockQuote: StockQuote? = null
    private var containerView: View? = null
    /**
     * Holds the selection state of the order history button, so onTabChangedSelected can restore
     * the original adapter after the tab is reselected.
     */
    private var tradeHistoryButtonSelected = false
    /**
     * The fragment now in the container; createOrderFragment hands it back unchanged when the
     * requested type matches its class.
     */
    private var orderFragment: BaseTradeOrderFragment? = null
    private var orderTypeMenu: PopMenu? = null
    /**
     * Written only by a successful tradable-stock response; the error path gives a placeholder to
     * the fragment but leaves this field as it was.
     */
    private var tradableStockInfo: TradableStockInfo? = null
    private var tradeListBundle: TradeMenuController? = null
    /**
     * Null until the first attach; isStateInvalid treats null as valid.
     */
    private var stateInvalid: Boolean? = null
    private var bundleHost: TradeView? = null


    init {
        init()
    }


    private fun init() {
        if (context is SNBClientHost) {
            host = context as SNBClientHost
        }
        containerView = View.inflate(context, R.layout.stock_detail_order_layout, null)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        addView(containerView, -1, -2)
    }

    fun setBundleHost(bundleHost: TradeView) {
        this.bundleHost = bundleHost
    }

    private fun renderTradeListView() {
        // Builds the controller only the first time the tab is selected; later selections reuse
        // it, and startRequest does nothing until it exists.
        if (tradeListBundle == null) {
            findViewById<HVListView>(R.id.tradeListView).setFullHeight(true)
            tradeListBundle = TradeMenuController.create(context, findViewById(R.id.tradeListView), this)
            tradeListBundle?.showMenuAdapter()
        }

    }

    /**
     * The menu is rebuilt on every button click, so its items follow the current fragment and the
     * latest quote. Items come in the order LMT, MKT, AUCTION, STP, TRAIL, and the preselected one
     * is the item whose fragment class matches the current one. For example, with a
     * MarketOrderFragment showing and a non-HK quote, there are four items and MKT is preselected.
     * It returns null with no fragment or with a context that is not an Activity.
     */
    private fun createOrderTypeMenu(orderFragment: BaseTradeOrderFragment?): PopMenu? {
        if (orderFragment == null) {
            return null
        }
        val items = ArrayList<PopMenu.PopMenuItem>()

        val itemLMT = PopMenu.PopMenuItem()
        itemLMT.setTag("LMT")
        itemLMT.setText(context.getString(R.string.order_lmt))
        itemLMT.setDefaultSelected(orderFragment is LimitOrderFragment)
        itemLMT.setTextSize(ScreenUtils.getThemeColor(R.attr.attr_light_blue, context))
        itemLMT.setStyleId(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context))
        items.add(itemLMT)

        val itemMKT = PopMenu.PopMenuItem()
        itemMKT.setTag("MKT")
        itemMKT.setText(context.getString(R.string.order_mkt))
        itemMKT.setDefaultSelected(orderFragment is MarketOrderFragment)
        itemMKT.setTextSize(ScreenUtils.getThemeColor(R.attr.attr_light_blue, context))
        itemMKT.setStyleId(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context))
        items.add(itemMKT)

        // AUCTION is offered when no quote has arrived yet or when the quote type is HK.
        if (stockQuote == null || StockUtils.isHK(stockQuote!!.type)) {
            val itemAUCTION = PopMenu.PopMenuItem()
            itemAUCTION.setTag("AUCTION")
            itemAUCTION.setText(context.getString(R.string.order_auction))
            itemAUCTION.setDefaultSelected(orderFragment is AdvancedOrderFragment)
            itemAUCTION.setTextSize(ScreenUtils.getThemeColor(R.attr.attr_light_blue, context))
            itemAUCTION.setStyleId(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context))
            items.add(itemAUCTION)
        }

        val itemSTP = PopMenu.PopMenuItem()
        itemSTP.setTag("STP")
        itemSTP.setText(context.getString(R.string.order_stp))
        itemSTP.setDefaultSelected(orderFragment is StopLimitOrderFragment)
        itemSTP.setTextSize(ScreenUtils.getThemeColor(R.attr.attr_light_blue, context))
        itemSTP.setStyleId(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context))
        items.add(itemSTP)


        val itemTRAIL = PopMenu.PopMenuItem()
        itemTRAIL.setTag("TRAIL")
        itemTRAIL.setText(context.getString(R.string.order_trail_stp))
        itemTRAIL.setDefaultSelected(orderFragment is TrailOrderFragment)
        itemTRAIL.setTextSize(ScreenUtils.getThemeColor(R.attr.attr_light_blue, context))
        itemTRAIL.setStyleId(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context))
        items.add(itemTRAIL)


        // With a non-Activity context, null is returned, and the click handler's safe call then
        // shows nothing.
        if (context !is Activity) {
            return null
        }
        val activity = context as Activity
        val popMenu = PopMenu(activity, items)
        popMenu.enableSelection()
        popMenu.setMenuItemListener(object : PopMenu.OnPopMenuItemClickListener {
            override fun onPopMenuItemClick(key: String) {
                // renderOrderFragment hides the container, so it is made visible again right after
                // the swap.
                renderOrderFragment(key)
                findViewById<View>(R.id.order_full_order_fragment).visibility = View.VISIBLE
            }
        })
        return popMenu
    }

    /**
     * Does nothing when the context is not an AppBaseActivity or the activity is no longer alive.
     * Otherwise it replaces the container's content with the fragment picked by
     * createOrderFragment and registers this view as its trade listener.
     */
    private fun renderOrderFragment(orderType: String) {
        if (context !is AppBaseActivity) {
            return
        }
        val activity = context as AppBaseActivity
        if (!activity.isAlive()) {
            return
        }
        orderFragment = createOrderFragment(orderType)
        orderFragment?.setTradeListener(this)
        // The container stays hidden until a menu pick or the tradable-stock response shows it.
        // When stockQuote is null, no request is made, so after a tab selection the container
        // stays hidden until an order type is chosen.
        findViewById<View>(R.id.order_full_order_fragment).visibility = View.GONE
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.order_full_order_fragment, orderFragment!!)
        transaction.commit()
    }


    /**
     * On success, the response is tied to the stock, stored, shown and passed to the fragment. On
     * failure, a placeholder with an empty TradeInfo is passed to the fragment so it can still
     * render, and ErrorHandler gets the error last.
     */
    private fun requestTradeStockInfo(stock: StockQuote?) {
        if (stock == null) {
            return
        }
        // The callback is bound to host, so host must have been assigned in init.
        TradeApi.queryTradableStock(stock.symbol, object : HostedCallback<TradableStockInfo>(host) {
            override fun onResponse(response: TradableStockInfo) {
                response.setStock(stock)
                tradableStockInfo = response
                findViewById<View>(R.id.order_full_order_fragment).visibility = View.VISIBLE
                orderFragment?.updateTradableStock(response)
            }

            override fun onErrorResponse(error: RequestError) {
                val info = TradableStockInfo()
                info.setStock(stock)
                info.setTrade(TradeInfo())
                orderFragment?.updateTradableStock(info)
                findViewById<View>(R.id.order_full_order_fragment).visibility = View.VISIBLE
                ErrorHandler.handle(error)
            }
        })
    }

    /**
     * Maps a menu tag to a fragment class. When the current fragment already has that class, it is
     * returned as is and the button text is left alone. Otherwise the button gets the short label
     * (13dip for TRAIL, 15dip for the rest) and a new fragment is created with an empty Bundle.
     * For example, "MOC" while an AdvancedOrderFragment is showing returns that same fragment.
     */
    private fun createOrderFragment(orderType: String): BaseTradeOrderFragment? {
        val bundle = Bundle()
        when (orderType) {
            "LMT" -> {
                if (orderFragment is LimitOrderFragment) {
                    return orderFragment
                }
                findViewById<TextView>(R.id.orderTypeButton).setText(context.getString(R.string.order_lmt_short))
                findViewById<TextView>(R.id.orderTypeButton).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                return LimitOrderFragment.newInstance(bundle)
            }
            "MKT" -> {
                if (orderFragment is MarketOrderFragment) {
                    return orderFragment
                }
                findViewById<TextView>(R.id.orderTypeButton).setText(context.getString(R.string.order_mkt_short))
                findViewById<TextView>(R.id.orderTypeButton).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                return MarketOrderFragment.newInstance(bundle)
            }
            "STP" -> {
                if (orderFragment is StopLimitOrderFragment) {
                    return orderFragment
                }
                findViewById<TextView>(R.id.orderTypeButton).setText(context.getString(R.string.order_stp_short))
                findViewById<TextView>(R.id.orderTypeButton).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                return StopLimitOrderFragment.newInstance(bundle)
            }
            "TRAIL" -> {
                if (orderFragment is TrailOrderFragment) {
                    return orderFragment
                }
                findViewById<TextView>(R.id.orderTypeButton).setText(context.getString(R.string.order_trail_stp_short))
                findViewById<TextView>(R.id.orderTypeButton).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                return TrailOrderFragment.newInstance(bundle)
            }
            "AUCTION", "LOO", "MOO", "LOC", "MOC" -> {
                if (orderFragment is AdvancedOrderFragment) {
                    return orderFragment
                }
                findViewById<TextView>(R.id.orderTypeButton).setText(context.getString(R.string.order_auction_short))
                findViewById<TextView>(R.id.orderTypeButton).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                return AdvancedOrderFragment.newInstance(bundle)
            }
            else -> {
                findViewById<TextView>(R.id.orderTypeButton).setText(context.getString(R.string.order_lmt_short))
                findViewById<TextView>(R.id.orderTypeButton).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                return LimitOrderFragment.newInstance(bundle)
            }
        }
    }


    /**
     * The menu's HK check reads this field on the next click; an open menu is not rebuilt.
     */
    fun setStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
        orderFragment?.updateQuote(stockQuote)
    }

    // *************** TabCallback ************//
    override fun onTabChangedUnselected() {
        // Going back to the menu adapter means the list starts from the menu the next time the tab
        // is shown.
        visibility = View.GONE
        tradeListBundle?.showMenuAdapter()
    }

    /**
     * Order matters: renderTradeListView must run before the history-state restore at the end,
     * because it creates tradeListBundle, and the fragment should exist before the request's
     * callbacks try to update it.
     */
    override fun onTabChangedSelected() {
        visibility = View.VISIBLE
        renderAccountInfo()
        renderTradeListView()
        // Every selection asks for LMT; an existing LimitOrderFragment is reused, and any other
        // type is replaced by a new limit fragment.
        renderOrderFragment("LMT")
        requestTradeStockInfo(stockQuote)
        // A fresh listener replaces the previous one on each selection.
        findViewById<TextView>(R.id.orderTypeButton).setOnClickListener(object : OnClickListener{
            override fun onClick(v: View) {
                orderTypeMenu = createOrderTypeMenu(orderFragment)
                orderTypeMenu?.showAt(v, 5)
            }
        })
        if (tradeHistoryButtonSelected) {
            tradeListBundle?.showOriginalAdapter()
        }
    }

    private fun renderAccountInfo() {
        if (SessionManager.getInstance().hasTradeAccount()) {
            val accountNumber = SessionManager.getInstance().getTradeAccount().getAccountNumber()
            // Passes the account number and its length minus four to maskString; a ten-character
            // number gives 6. Without a trade account, the label keeps whatever text it had.
            val accountStart = NumberFormatUtils.maskString(accountNumber, accountNumber.length - 4)
            val accountInfoTV = findViewById<TextView>(R.id.accountInfo)
            // The result is the broker label followed by the masked number in parentheses.
            val accountInfo = String.format("%s(%s)", context.getString(R.string.xueying_broker), accountStart)
            accountInfoTV.text = accountInfo
        }
    }

    override fun onSelectedSelf() {
        visibility = View.GONE
        tradeListBundle?.showMenuAdapter()
    }

    // *************** TradeOrderCallback ************//
    override fun onOrderCompleted(params: String?) {

        // Always switches to the original adapter, then opens the entrust title for
        // "order_completed" or the fund title for "advanced_order_completed"; any other value only
        // switches adapters.
        tradeListBundle?.let {
            it.showOriginalAdapter()
            if (TextUtils.equals(params, "order_completed")) {
                it.selectTitle(TradeMenuController.getTypeEntrust())
            } else if (TextUtils.equals(params, "advanced_order_completed")) {
                it.selectTitle(TradeMenuController.getTypeFund())
            }
        }

    }

    // *************** TradeOrderCallback ************//
    override fun onOrderHistoryButtonClick(v: View?) {
        v?.let {
            // The stored state follows the view's own selected flag, which the caller is expected
            // to have toggled already.
            tradeHistoryButtonSelected = v.isSelected
            tradeListBundle?.let {
                if (v.isSelected) {
                    it.showOriginalAdapter()
                } else {
                    it.showMenuAdapter()
                }
            }
        }
    }

    override fun isTradeHistoryButtonSelected(): Boolean {
        return tradeHistoryButtonSelected
    }

    override fun getTradableStockInfo(): TradableStockInfo? {
        return tradableStockInfo
    }

    fun updatePankou(item: PankouData.PankouTradeItem) {
        orderFragment?.updateFollowPrices(item)
    }


    // *************** TradeView ************//
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateInvalid = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateInvalid = true
    }

    override fun onRefreshComplete() {
        bundleHost?.onRefreshComplete()
    }

    override fun isStateInvalid(): Boolean {
        // The elvis operator binds tighter than ||, so the view counts as invalid when bundleHost
        // reports invalid, when it is detached, or when it is not visible.
        return bundleHost?.isStateInvalid() ?: false || stateInvalid == true || visibility != View.VISIBLE
    }

    override fun getClientHost(): LifecycleHost {
        // When bundleHost's host is null, this view's own host is used.
        bundleHost?.let {
            return it.getClientHost() ?: host
        }
        return host
    }

    override fun getActivity(): Activity {
        // Falls back to the context when it is an Activity, and otherwise to AppBaseActivity's top
        // activity.
        return bundleHost?.getActivity() ?: (if (context is Activity) context as Activity else AppBaseActivity.getTopActivity() as Activity)
    }

    fun startRequest() {
        // Does nothing until the tab has been selected once and the controller exists.
        tradeListBundle?.refresh()
    }
}
