/*
 * Shows a paged profit-and-loss ranking for one period and currency taken from the launching
 * intent. onCreate builds the title and the list, then loadData requests page 1. Each load-more
 * callback from the list raises page and appends the next page, and an append failure rolls page
 * back so the same page is asked for again. Tapping a loaded row opens AnalysisStockActivity with
 * that row's rank info and the same period.
 */
package com.sollenex.android.kotlin

import android.content.Intent
import android.os.Bundle
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.api.TradeApi
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.trade.view.LoadingMoreListView
import kotlinx.android.synthetic.main.activity_analysis_rank.*

class AnalysisRankActivity : ThemedActivity() {


    private var period: String? = null
    private var currency: String? = null
    private var adapter: AnalysisRankAdapter? = null
    // A 1-based page index, raised before each append request and lowered again if that request
    // fails.
    private var page = 1
    private val pageSize = 20
    private val sortField = "PNL"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis_rank)
        period = intent.getStringExtra(extraPeriodKey)
        // An unknown or missing period gives an empty name, so the title ends with a bare dash.
        val periodName: String = when (period) {
            AnalysisAssetActivity.PERIOD_LAST_MONTH -> getString(R.string.analysis_month)
            AnalysisAssetActivity.PERIOD_LAST_3_MONTH -> getString(R.string.analysis_season)
            AnalysisAssetActivity.PERIOD_LAST_6_MONTH -> getString(R.string.analysis_half_year)
            AnalysisAssetActivity.PERIOD_THIS_YEAR -> getString(R.string.analysis_year)
            AnalysisAssetActivity.PERIOD_ALL -> getString(R.string.common_all)
            else -> ""
        }
        title = "${getString(R.string.analysis_share_profit_loss)}-$periodName"
        currency = intent.getStringExtra(extraCurrencyKey)
        adapter = AnalysisRankAdapter(this)
        assetRankList.setAdapter(adapter)
        assetRankList.setOnLoadMoreListener(object : LoadingMoreListView.OnLoadMoreListener {
            override fun onLoadMore() {
                // The page is raised before the request so that loadData sends the next page
                // number.
                page += 1
                loadData(true)
            }
        })
        // The footer text is cleared before the first request is made.
        assetRankList.showFooterMessage("")
        loadData(false)
        assetRankList.setOnItemClickListener { _, _, position, _ ->
            if (position < adapter!!.group.size && position >= 0) {
                val rankInfo = adapter?.getItem(position) as AssetRankInfo
                val intent = Intent(this@AnalysisRankActivity, AnalysisStockActivity::class.java)
                intent.putExtra(AnalysisStockActivity.extraRankInfo, rankInfo)
                intent.putExtra(AnalysisStockActivity.extraPeriod, period)
                startActivity(intent)
            }
        }
    }

    private fun loadData(isAppend: Boolean) {
        // Requests the current user's ranking sorted by the fixed PNL field, sending page and
        // pageSize as they stand at call time.
        TradeApi.getInstance().getPnlRank(
            SessionManager.getInstance().user.aid,
            sortField,
            period,
            currency,
            page,
            pageSize,
            object : HostedCallback<ArrayList<AssetRankInfo>>(this@AnalysisRankActivity) {
                override fun onResponse(result: ArrayList<AssetRankInfo>?) {
                    val data = result as ArrayList<AssetRankInfo>?
                    if (data != null) {
                        // An append adds to the current rows; a first load replaces the adapter's
                        // list with the result.
                        if (isAppend) {
                            adapter?.group?.addAll(data)
                        } else {
                            adapter?.group = data
                        }
                        adapter?.notifyDataSetChanged()
                        // Only a short append ends paging. With pageSize 20, an appended page of 7
                        // rows shows the no-more footer, while a short first page still enables
                        // load-more.
                        if (data.size < pageSize && isAppend) {
                            assetRankList.showFooterMessage(getString(R.string.common_no_more))
                        } else {
                            assetRankList.enableLoadMore()
                        }
                    }
                    // This is called even when the result is null, so the list always leaves its
                    // loading state after a response.
                    assetRankList.finishLoading()
                }

                override fun onErrorResponse(error: RequestError?) {
                    ErrorHandler.handle(error)
                    if (isAppend) {
                        // Undoes the increment from onLoadMore, so after page 3 fails the next
                        // load-more requests page 3 again.
                        page -= 1
                    }
                    assetRankList.finishLoading()
                }
            })
    }

    companion object {
        /**
         * Extra keys that callers use when starting this activity; they can be reassigned only
         * inside this class.
         */
        var extraPeriodKey = "extra_period"
            private set
        var extraCurrencyKey = "extra_currency"
            private set
    }
}
