/*
 * Shows the current account's holding in one stock. init labels six PositionDataCard headers. Each
 * tab selection shows the view, fills the masked account line and requests positions for the
 * quote's symbol through TradeApi. A response is used only when its "list" has exactly one entry,
 * which is parsed into a TradePosition and written into the cards with formatted amounts and
 * colored profit text. A token-expiry error opens an elevation dialog whose success repeats the
 * request; setStockQuote must come first or no request is made.
 */
package com.sollenex.android.stock.stockdetail.shortcutorder

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.api.TradeApi
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.common.json.GsonProvider
import com.sollenex.android.common.ui.tab.TabCallback
import com.sollenex.android.foundation.error.ErrorResponse
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.net.LifecycleHost
import com.sollenex.android.stock.model.StockQuote
import com.sollenex.android.stock.stockcolor.StockColor
import com.sollenex.android.trade.NumberFormatUtils
import com.sollenex.android.trade.TradeElevationHelper
import com.sollenex.android.trade.model.TradePosition
import java.text.DecimalFormat

class ShortCutPositionLayout : LinearLayout, TabCallback {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private var stockQuote: StockQuote? = null
    /**
     * Assigned only when the context is a LifecycleHost; HostedCallback in requestPosition reads
     * it, so other contexts make that call throw.
     */
    private lateinit var host: LifecycleHost
    private var containerView: View? = null
    /**
     * Set in init and read with !! when results are shown.
     */
    private var stockColor: StockColor? = null

    private fun init() {

        if (context is LifecycleHost) {
            host = context as LifecycleHost
        }
        stockColor = StockColor.getInstance()

        containerView = inflate(getContext(), R.layout.stock_detail_position_layout, null)
        addView(containerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Headers are set once here; only subheads and extra text change per response.
        findViewById<PositionDataCard>(R.id.incomeBalanceCard).headText.text = context.getString(R.string.account_unrealized_pnl)
        findViewById<PositionDataCard>(R.id.marketValueCard).headText.text = context.getString(R.string.account_market_value)
        findViewById<PositionDataCard>(R.id.holdAmountCard).headText.text = context.getString(R.string.litetrade_holding_amount)
        findViewById<PositionDataCard>(R.id.enableAmountCard).headText.text = context.getString(R.string.litetrade_sellable_amount)
        findViewById<PositionDataCard>(R.id.costPriceCard).headText.text = context.getString(R.string.litetrade_cost_price)
        findViewById<PositionDataCard>(R.id.positionRatioCard).headText.text = context.getString(R.string.position_header_position_radio)
    }

    fun setStockQuote(stockQuote: StockQuote) {
        this.stockQuote = stockQuote
    }

    /**
     * Returns without a request when there is no account or no quote. Otherwise it sends the
     * account aid and quote symbol, with the callback bound to host.
     */
    private fun requestPosition() {
        if (SessionManager.getInstance().account == null) {
            return
        }

        if (stockQuote == null) {
            return
        }

        val aid = SessionManager.getInstance().account.aid
        TradeApi.getPositionsByCode(aid, stockQuote?.symbol, object : HostedCallback<JsonObject>(host) {
            override fun onResponse(data: JsonObject?) {
                processingPositionData(data)
            }

            // Only an ErrorResponse with a token-expired code gets the elevation dialog; every
            // other error, including non-ErrorResponse types, goes to ErrorHandler.
            override fun onErrorResponse(error: RequestError?) {
                if (error is ErrorResponse) {
                    if (TradeElevationHelper.isTokenExpired(error.errorCode)) {
                        handlerTokenExpiredError(error)
                    } else {
                        ErrorHandler.handle(error)
                    }
                } else {
                    ErrorHandler.handle(error)
                }
            }
        })
    }

    private fun processingPositionData(data: JsonObject?) {
        // Null data, a missing list, or a list of zero or several entries leaves every card
        // showing its previous values.
        if (data?.get("list") != null) {
            val jsonArray = data.get("list").asJsonArray
            if (jsonArray.size() == 1) {
                val position = GsonProvider.getGson().fromJson<TradePosition>(jsonArray.get(0), TradePosition::class.java)
                findViewById<PositionDataCard>(R.id.incomeBalanceCard).subheadText.text = NumberFormatUtils.formatAmount(position.incomeBalance)

                findViewById<PositionDataCard>(R.id.incomeBalanceCard).additionText.visibility = visibility
                // Example: a raw rate of 0.0534 becomes 5.34 and shows "+5.34%", while -0.012
                // shows "-1.20%" with its own sign; zero shows "0.00%" with no plus sign.
                val incomeRate = position.rawIncomeRate * 100
                findViewById<PositionDataCard>(R.id.incomeBalanceCard).additionText.text = String.format("%s%.2f%%", if (incomeRate > 0) "+" else "", incomeRate)
                // Both texts take their color from showColor applied to incomeBalance, not to the
                // rate.
                findViewById<PositionDataCard>(R.id.incomeBalanceCard).subheadText.setTextColor(stockColor!!.showColor(position.incomeBalance))
                findViewById<PositionDataCard>(R.id.incomeBalanceCard).additionText.setTextColor(stockColor!!.showColor(position.incomeBalance))

                findViewById<PositionDataCard>(R.id.marketValueCard).subheadText.text = NumberFormatUtils.formatAmount(position.marketValue)
                findViewById<PositionDataCard>(R.id.holdAmountCard).subheadText.text = NumberFormatUtils.formatInteger(position.currentAmount)
                findViewById<PositionDataCard>(R.id.enableAmountCard).subheadText.text = NumberFormatUtils.formatInteger(position.enableAmount)
                // Cost price is shown as received, with no formatting.
                findViewById<PositionDataCard>(R.id.costPriceCard).subheadText.text = position.costPrice

                // When the ratio is null, the card keeps its old text; otherwise, for example,
                // 0.256 becomes "25.60%".
                if (position.positionRatio != null) {
                    val decimalFormat = DecimalFormat("#0.00")
                    val radio = decimalFormat.format(position.positionRatio!!.toDouble() * 100)
                    findViewById<PositionDataCard>(R.id.positionRatioCard).subheadText.text = String.format("%s%%", radio)
                }

            }
        }
    }

    private fun handlerTokenExpiredError(error: ErrorResponse) {
        // Nothing is shown unless the context is an Activity; a successful elevation repeats
        // requestPosition and cancelling does nothing.
        if (context is Activity) {
            TradeElevationHelper.showErrorDialog(context as Activity, error, object : TradeElevationHelper.ElevationCallback {
                override fun onElevated() {
                    requestPosition()
                }

                override fun onCancel() {
                }
            })
        }
    }

    override fun onTabChangedUnselected() {
        // Only hides the view; a request already in flight still runs and fills the cards.
        visibility = View.GONE
    }

    override fun onTabChangedSelected() {
        visibility = View.VISIBLE
        renderAccountInfo()
        // The account line is refreshed before requesting, so it shows even when the request
        // returns early.
        requestPosition()
    }

    private fun renderAccountInfo() {
        if (SessionManager.getInstance().isLoggedIn) {
            val accountNumber = SessionManager.getInstance().account.accountNumber
            // Same masking as in the order list: the length minus four is passed, e.g. 6 for a
            // 10-character number.
            val maskedNumber = NumberFormatUtils.maskString(accountNumber, accountNumber.length - 4)
            findViewById<TextView>(R.id.accountInfo).text = String.format("%s(%s)", context.getString(R.string.xueying_broker), maskedNumber)
        }
    }

    override fun onSelectedSelf() {
        visibility = View.GONE
    }

    /**
     * Lifecycle hooks with no effect here; positions reload only on tab selection.
     */
    fun onResume() {
    }

    fun onPause() {
    }
}
