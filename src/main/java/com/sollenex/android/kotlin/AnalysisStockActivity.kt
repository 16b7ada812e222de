/*
 * Shows one stock's profit-and-loss summary, read from an AssetRankInfo passed in the intent,
 * above a paged list of that stock's transactions fetched from TradeApi for the chosen period.
 * onCreate reads the period and rank-info extras, builds the title, wires the adapter and the
 * load-more listener, starts the first page load and then adds two header views filled from the
 * rank info. loadData serves both the first load and every load-more. The shared `page` counter is
 * raised before each load-more request and lowered again when that request fails, so a retry asks
 * for the same page.
 */
package com.sollenex.android.kotlin

import android.os.Bundle
import android.view.LayoutInflater
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.api.TradeApi
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.stock.stockcolor.StockColor
import com.sollenex.android.trade.NumberFormatUtils
import com.sollenex.android.trade.view.LoadingMoreListView
import kotlinx.android.synthetic.main.activity_analysis_stock.*
import kotlinx.android.synthetic.main.activity_analysis_stock_header.*
import kotlinx.android.synthetic.main.trade_performance_position_list_title.*

class AnalysisStockActivity : ThemedActivity() {

    private var stockInfo: AssetRankInfo? = null

    private var stockColor: StockColor? = null

    // One of the AnalysisAssetActivity PERIOD_ constants, sent unchanged to the API; null when the
    // extra is missing.
    private var period : String? = ""

    // 1-based page index sent with each request.
    private var page = 1

    // Fixed page size; an appended page shorter than this ends paging.
    private val pageSize = 20

    // Copied from stockInfo; stays null when no rank info was passed.
    private var symbol :String? = ""

    private var adapter: AnalysisStockAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis_stock)

        period = intent.getStringExtra(extraPeriod)
        var periodStr = ""
        // Turns the period constant into a title suffix; an unknown or missing period leaves
        // periodStr empty, so the title ends in "-".
        when (period) {
            AnalysisAssetActivity.PERIOD_LAST_MONTH -> periodStr = getString(R.string.analysis_month)
            AnalysisAssetActivity.PERIOD_LAST_3_MONTH -> periodStr = getString(R.string.analysis_season)
            AnalysisAssetActivity.PERIOD_LAST_6_MONTH -> periodStr = getString(R.string.analysis_half_year)
            AnalysisAssetActivity.PERIOD_THIS_YEAR -> periodStr = getString(R.string.analysis_year)
            AnalysisAssetActivity.PERIOD_ALL -> periodStr = getString(R.string.common_all)
            else -> ""
        }
        setTitle(getString(R.string.title_analysis_stock) + "-" + periodStr)

        stockInfo = intent.getParcelableExtra<AssetRankInfo>(extraRankInfo)
        symbol = stockInfo?.symbol
        stockColor = StockColor.getInstance()
        adapter = AnalysisStockAdapter(this)

        assetStockList.adapter = adapter
        assetStockList.setOnLoadMoreListener(object : LoadingMoreListView.OnLoadMoreListener {
            override fun onLoadMore() {
                // Advance before requesting; onErrorResponse undoes this if the append fails.
                page++
                loadData(true)
            }
        })
        // Starts with empty footer text; loadData later shows the no-more message or re-enables
        // loading.
        assetStockList.showFooterMessage("")

        // First page replaces the adapter contents rather than appending.
        loadData(false)

        // The summary header is added first and the column-title header second, so the column
        // titles sit between the summary and the rows.
        val headerView = LayoutInflater.from(this).inflate(R.layout.activity_analysis_stock_header, null, false)
        assetStockList.addHeaderView(headerView)

        val headerview2 = LayoutInflater.from(this).inflate(R.layout.trade_performance_position_list_title, null, false)
        assetStockList.addHeaderView(headerview2)

        stockInfo?.let {
            assetStockName.text = it.name
            when (it.etype) {
                "CN"->{
                    assetStockName.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
                }
                "HK" -> {
                    assetStockName.setCompoundDrawablesWithIntrinsicBounds(ScreenUtils.getThemeDrawable(R.attr.attr_icon_tag_hk, this),null,null,null)
                }
                "US" -> {
                    assetStockName.setCompoundDrawablesWithIntrinsicBounds(ScreenUtils.getThemeDrawable(R.attr.attr_icon_tag_us, this),null,null,null)
                }
            }

            assetStockSymbol.text = it.symbol
            // Only a strictly positive total gets a leading "+"; zero and negative totals are
            // shown exactly as formatAmount returns them.
            val totalPnlStr = String.format("%s%s", if (it.totalPnl > 0) "+" else "", NumberFormatUtils.formatAmount(it.totalPnl))
            assetStockTotalPnl.text = totalPnlStr
            assetStockTotalPnl.setTextColor(stockColor!!.showColor(it.totalPnl))
            assetStockUnrealizedPnl.text = NumberFormatUtils.formatAmount(it.unrealizedPnl)
            assetStockRealizedPnl.text = NumberFormatUtils.formatAmount(it.realizedPnl)
            assetStockDays.text = it.days
            assetStockTransactions.text = it.transactions

            title_column_one.setText(R.string.trade_history_transaction_header_column_1)
            title_column_two.setText(R.string.trade_history_transaction_header_column_2)
            title_column_three.setText(R.string.trade_history_transaction_header_column_3)
            title_column_four.setText(R.string.trade_history_transaction_header_column_4)
        }
    }

    // Requests the current `page` for the current account, symbol and period; append true adds the
    // rows to the list, false replaces it.
    private fun loadData(append: Boolean) {
        TradeApi.getInstance().getTransactionAnalysis(SessionManager.getInstance().getCurrentAccount().aid,symbol, period,
                page, pageSize, object : HostedCallback<ArrayList<AssetTransactionsInfo>>(this) {
            override fun onResponse(response: ArrayList<AssetTransactionsInfo>?) {
                response?.let {
                    // An append grows the adapter's existing group in place, while a first load
                    // swaps in the response list itself.
                    if (append) adapter?.group?.addAll(it)
                    else adapter?.group = it
                    adapter?.notifyDataSetChanged()
                    // Only an appended page can end paging: with pageSize 20, a load-more
                    // returning 7 rows shows the no-more footer, but a first page of 7 rows still
                    // enables load-more.
                    if (it.size < pageSize && append) {
                        assetStockList.showFooterMessage(getString(R.string.common_no_more))
                    } else {
                        assetStockList.enableLoadMore()
                    }
                }
                // Runs for a null response as well, so the list always leaves its loading state.
                assetStockList.finishLoading()
            }

            override fun onErrorResponse(e: RequestError?) {
                ErrorHandler.handle(e)
                // Rolls back the increment made by the load-more listener; a failed first load
                // leaves page at 1.
                if (append) page--
                assetStockList.finishLoading()
            }
        })
    }

    // Intent extra keys; the setters are private, so other classes can only read them.
    companion object {
        var extraRankInfo = "extra_rank_info"
            private set

        var extraPeriod = "extra_period"
            private set
    }
}
