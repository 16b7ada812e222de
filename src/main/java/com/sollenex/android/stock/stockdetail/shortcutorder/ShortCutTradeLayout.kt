/*
 * Hosts the shortcut trade panel. It inflates a layout holding a ShortCutTradeIndicator and four
 * content layouts, and wires them together through a TabManager. Quotes are forwarded to all four
 * content layouts. Order-book items, the TradeView host and request starts go only to the order
 * layout, with the last two also going to the order-list layout. The panel hides itself if no
 * session is logged in when it is constructed, or when a quote's stock does not support trading.
 */
package com.sollenex.android.stock.stockdetail.shortcutorder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.common.ui.tab.TabManager
import com.sollenex.android.stock.model.StockQuote
import com.sollenex.android.stock.stockdetail.StockTypeUtils
import com.sollenex.android.stockchart.model.PankouData
import com.sollenex.android.trade.deed.TradeView

class ShortCutTradeLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var mContainerView: View? = null
    private var stockQuote: StockQuote? = null

    private fun init() {
        visibility = View.VISIBLE
        mContainerView = View.inflate(context, R.layout.stock_detail_trade_layout, null)
        addView(mContainerView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The indicator acts as the TabHost. The content layouts are registered in the same order
        // as the indicator's tab indices 0 to 3: order, position, order list, history.
        val tabManager = TabManager(findViewById<ShortCutTradeIndicator>(R.id.orderIndicator))
        tabManager.addTabCallback(findViewById<ShortCutOrderLayout>(R.id.shortCutOrderLayout))
        tabManager.addTabCallback(findViewById<ShortCutPositionLayout>(R.id.shortCutPositionLayout))
        tabManager.addTabCallback(findViewById<ShortCutOrderListLayout>(R.id.shortCutOrderListLayout))
        tabManager.addTabCallback(findViewById<ShortCutHistoryLayout>(R.id.shortCutHistoryLayout))

        if (!SessionManager.getInstance().isLogin) {
            visibility = View.GONE
        }
    }

    fun setStockQuote(stockQuote: StockQuote) {
        // Once the panel is GONE, every later quote is ignored, including quotes that arrive
        // through updateQuote. This applies whether it was hidden for a logged-out session or for
        // an unsupported stock.
        if (visibility == View.GONE) {
            return
        }

        if (!StockTypeUtils.isSupportTrade(stockQuote)) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // The stored quote is what startRequest checks.
        this.stockQuote = stockQuote
        findViewById<ShortCutOrderLayout>(R.id.shortCutOrderLayout).setStockQuote(stockQuote)
        findViewById<ShortCutPositionLayout>(R.id.shortCutPositionLayout).setStockQuote(stockQuote)
        findViewById<ShortCutOrderListLayout>(R.id.shortCutOrderListLayout).setStockQuote(stockQuote)
        findViewById<ShortCutHistoryLayout>(R.id.shortCutHistoryLayout).setStockQuote(stockQuote)
    }

    fun updateQuote(stockQuote: StockQuote) {
        setStockQuote(stockQuote)
    }

    /**
     * Only the order layout consumes order-book items, and this is not gated on visibility.
     */
    fun updatePankou(item: PankouData.PankouTradeItem) {
        findViewById<ShortCutOrderLayout>(R.id.shortCutOrderLayout).updatePankou(item)
    }

    fun setBundleHost(bundleHost: TradeView) {
        findViewById<ShortCutOrderLayout>(R.id.shortCutOrderLayout).setBundleHost(bundleHost)
        findViewById<ShortCutOrderListLayout>(R.id.shortCutOrderListLayout).setBundleHost(bundleHost)
    }

    fun startRequest() {
        // Nothing is requested until setStockQuote has accepted at least one quote.
        if (stockQuote != null) {
            findViewById<ShortCutOrderLayout>(R.id.shortCutOrderLayout).startRequest()
            findViewById<ShortCutOrderListLayout>(R.id.shortCutOrderListLayout).startRequest()
        }
    }

    init {
        init()
    }
}
