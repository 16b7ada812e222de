/*
 * Shows an account's profit-and-loss analysis, with a return chart against a chosen market index,
 * a value chart and a short ranked list of holdings by gain or loss. onCreate reads the current
 * account and currency, sets up the period tabs, the mode buttons and the index radios, then
 * starts one account request and one ranking request. Each period change, mode change or index
 * click re-requests only the data it affects. The share action fetches both rankings at once, and
 * the page opens only after both have arrived. The companion object holds the string codes sent to
 * the server and static helpers that read and write the activity's private state.
 */
package com.sollenex.android.kotlin

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.sollenex.android.R
import com.sollenex.android.base.EventTracker
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.UrlBuilder
import com.sollenex.android.base.api.TradeApi
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.base.util.UrlCodec
import com.sollenex.android.common.Navigator
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.json.GsonProvider
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.common.ui.widget.XmlCustomTextView
import com.sollenex.android.common.widget.IndicatorTabLayout
import com.sollenex.android.common.widget.IndicatorTabView
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.stock.stockcolor.StockColor
import com.sollenex.android.stock.stockcolor.StockColorType
import com.sollenex.android.trade.NumberFormatUtils
import kotlinx.android.synthetic.main.activity_analysis_asset.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The activity is its own click listener, but only the three index radio views are registered with
 * it. Its mutable fields hold the request parameters reused by every reload.
 */
class AnalysisAssetActivity : ThemedActivity(), View.OnClickListener {

    /**
     * These are the request parameters on first load. The period tab, the mode buttons and the
     * index radios overwrite them, and currency is replaced from the intent in onCreate.
     */
    private var period: String? = PERIOD_LAST_MONTH
    private var currency: String? = CURRENCY_USD
    private var indexCode: String? = INDEX_SP500
    private var mode: String? = MODE_PROFIT
    /**
     * Set in onCreate and then dereferenced with !! by the ranking and chart colouring, so it must
     * be assigned before any response arrives.
     */
    private var stockColor: StockColor? = null
    private var periodLabels: Array<out String>? = null

    /**
     * Holds the last non-null account response. loadRankings refuses to run while it is null,
     * because shareProfit reads pnl and twr from it with !!.
     */
    private var accountData: AssetInfo? = null
    /**
     * Used only by the share flow. loadRankings resets both lists to null, and shareProfit waits
     * until neither is null.
     */
    private var profitList: ArrayList<AssetRankInfo>? = null
    private var lossList: ArrayList<AssetRankInfo>? = null
    /**
     * Captured once in onCreate. Every request uses it, so it does not follow an account switch
     * made while the screen is open.
     */
    private var accountId: String? = null

    /**
     * Without a current account the activity closes before any view or request is set up.
     * Otherwise it wires the UI and fires the initial account and ranking requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analysis_asset)

        // The early return skips the listener setup and the initial requests below, which would
        // otherwise run with a null account id.
        if (SessionManager.getInstance().getCurrentAccount() == null) {
            finish()
            return
        } else {
            accountId = SessionManager.getInstance().getCurrentAccount().getAid()

            title = getString(R.string.analysis_account_title)
            setSwipe(false)

            val shareButton = ImageView(this)
            shareButton.setImageDrawable(
                ScreenUtils.getThemeDrawable(
                    R.attr.attr_icon_position_list_item_share,
                    this
                )
            )
            // Pins the share icon to the right edge of the action bar, vertically centred, with a
            // 10dp right margin.
            val layout = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            layout.addRule(RelativeLayout.CENTER_VERTICAL)
            layout.rightMargin = ScreenUtils.dipToPx(this, 10F).toInt()
            shareButton.layoutParams = layout
            // Tapping share does not open anything directly. It starts the two ranking fetches,
            // and the page opens when the second one completes.
            shareButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    EventTracker.track(30000, 3)
                    loadRankings(this@AnalysisAssetActivity)
                }
            })
            getSNBActionBar().addView(shareButton)

            // The scroll container is passed to both charts. Only the first chart draws
            // percentages and carries the account and index legend labels.
            stockColor = StockColor.getInstance()
            assetChartView.setScrollView(scrollViewContainer)
            assetChartView.setAssetInfoName(getString(R.string.analysis_my_account) + ":")
            assetValueChartView.setScrollView(scrollViewContainer)
            assetChartView.setPercentageChart(true)
            assetValueChartView.setPercentageChart(false)
            profitButton.isSelected = (true)
            // A missing or blank extra falls back to USD.
            currency = intent.getStringExtra(EXTRA_CURRENCY)
            if (currency.isNullOrBlank()) {
                currency = CURRENCY_USD
            }

            // The currency picks the starting index: USD selects SNP500, HKD selects HKHSI and CHN
            // selects HS300. Any other code falls back to SNP500. This also sets indexCode before
            // the first account request below.
            if (currency == CURRENCY_USD) {
                updateIndexSelection(assetIndexSNP500)
            } else if (currency == CURRENCY_HKD) {
                updateIndexSelection(assetIndexHKHSI)
            } else if (currency == MARKET_CHN) {
                updateIndexSelection(assetIndexHS300)
            } else {
                updateIndexSelection(assetIndexSNP500)
            }
            EventTracker.track(30000, 1)
        }

        // The tabs are built and the first tab is selected before the change listener is attached.
        // The first load therefore comes from the explicit requests at the end of onCreate, not
        // from the tab listener.
        initPeriodTabs()
        periodIndicator.setOnTabChangeListener(object : IndicatorTabLayout.OnTabChangeListener {
            override fun onTabChanged(text: String?) {
                EventTracker.track(30000, 2)

                // Matches on the tab's visible label text. A label that matches none of the five
                // strings falls back to PERIOD_ALL.
                when (text) {
                    getString(R.string.analysis_month) -> {
                        period = PERIOD_LAST_MONTH
                    }
                    getString(R.string.analysis_season) -> {
                        period = PERIOD_LAST_3_MONTH
                    }
                    getString(R.string.analysis_half_year) -> {
                        period = PERIOD_LAST_6_MONTH
                    }
                    getString(R.string.analysis_year) -> {
                        period = PERIOD_THIS_YEAR
                    }
                    getString(R.string.common_all) -> {
                        period = PERIOD_ALL
                    }
                    else -> {
                        period = PERIOD_ALL
                    }
                }
                // A period change reloads both the account chart, with the update banner, and the
                // ranking list for the current mode.
                loadAccountData(this@AnalysisAssetActivity, period, currency, indexCode)
                loadRankingList(this@AnalysisAssetActivity, mode, period, currency)
            }
        })

        // The two mode buttons act as an exclusive toggle. The chosen button becomes selected and
        // unclickable, so the current mode cannot be re-requested, and the other button is
        // re-enabled.
        profitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setMode(this@AnalysisAssetActivity, MODE_PROFIT)
                loadRankingList(this@AnalysisAssetActivity, mode, period, currency)
                v.isSelected = (true)
                v.isClickable = (false)
                deficitButton.isSelected = (false)
                deficitButton.isClickable = (true)
            }
        })

        deficitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setMode(this@AnalysisAssetActivity, MODE_LOSS)
                loadRankingList(this@AnalysisAssetActivity, mode, period, currency)
                v.isSelected = (true)
                v.isClickable = (false)
                profitButton.isSelected = (false)
                profitButton.isClickable = (true)
            }
        })

        // Passes the current period and currency to the full ranking screen. The mode is not
        // forwarded.
        assetRankMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                EventTracker.track(30000, 4)

                val intent = Intent(this@AnalysisAssetActivity, AnalysisRankActivity::class.java)
                intent.putExtra(AnalysisRankActivity.extraPeriodKey, period)
                intent.putExtra(AnalysisRankActivity.extraCurrencyKey, getCurrency(this@AnalysisAssetActivity))
                startActivity(intent)
            }
        })

        // These are the only views routed to onClick below.
        assetIndexHS300.setOnClickListener(this)
        assetIndexHKHSI.setOnClickListener(this)
        assetIndexSNP500.setOnClickListener(this)

        // The first account request passes true, so the "latest update" banner can appear once on
        // load.
        requestAccountData(period, currency, indexCode, true)
        requestRankings(mode, period, currency)
    }

    /**
     * Each label is inflated into its own tab with width 0 and weight 1, so all five share the
     * indicator width equally. The labels must match the strings tested in onTabChanged, or a tab
     * maps to PERIOD_ALL.
     */
    private fun initPeriodTabs() {
        var tabStrings = arrayOf(getString(R.string.analysis_month),
            getString(R.string.analysis_season),
            getString(R.string.analysis_half_year),
            getString(R.string.analysis_year),
            getString(R.string.common_all))
        periodLabels = tabStrings

        for (tabString in tabStrings) {
            val tabLayout = periodIndicator
            val tabView = View.inflate(this, R.layout.widget_indicator_tab_view, null)
            val lp = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            lp.weight = 1.0f
            tabView.layoutParams = lp
            val customTab = tabView.findViewById<IndicatorTabView>(R.id.widget_indicator_tab_view)
            customTab.text = tabString
            tabLayout.addView(tabView)
        }

        // Index 0 is the month tab, which matches the PERIOD_LAST_MONTH default.
        periodIndicator.selectTab(0)
    }

    /**
     * An index click reloads only the account data, with the banner off. The ranking list does not
     * depend on the index.
     */
    override fun onClick(v: View?) {
        updateIndexSelection(v)
        requestAccountData(period, currency, indexCode, false)
    }

    /**
     * Acts as a three-way radio group. All icons are reset to empty first, and then only the
     * matched view gets its index icon, legend label and chart colours. A null or unmatched view
     * leaves every radio empty and indexCode unchanged.
     */
    private fun updateIndexSelection(v: View?) {

        assetIndexSNP500.setCompoundDrawablesWithIntrinsicBounds(
            ScreenUtils.getThemeDrawable(
                R.attr.attr_icon_radio_button_empty,
                this
            ), null, null, null
        )
        assetIndexHKHSI.setCompoundDrawablesWithIntrinsicBounds(
            ScreenUtils.getThemeDrawable(
                R.attr.attr_icon_radio_button_empty,
                this
            ), null, null, null
        )
        assetIndexHS300.setCompoundDrawablesWithIntrinsicBounds(
            ScreenUtils.getThemeDrawable(
                R.attr.attr_icon_radio_button_empty,
                this
            ), null, null, null
        )

        // The nested checks compare the view id with SNP500, then HKHSI, then HS300. Only a
        // matching id sets indexCode.
        val id = v?.getId()
        if (id == null || id != assetIndexSNP500.getId()) {
            if (id == null || id != assetIndexHKHSI.getId()) {
                if (id != null && id == assetIndexHS300.getId()) {
                    indexCode = INDEX_HS300
                    assetIndexHS300.setCompoundDrawablesWithIntrinsicBounds(
                        ScreenUtils.getThemeDrawable(
                            R.attr.attr_icon_radio_button_hs300,
                            this
                        ), null, null, null
                    )
                    assetChartView.setIndexInfoName(getString(R.string.market_hushen_300_short) + ":")
                    assetChartView.setIndexLineColor(
                        Color.parseColor("#FF1419"),
                        Color.parseColor("#FF4426")
                    )
                    assetChartView.setIndexAreaColor(
                        Color.parseColor("#FFFC3D41"),
                        Color.parseColor("#00FC3D41")
                    )
                }
            } else {
                indexCode = INDEX_HKHSI
                assetIndexHKHSI.setCompoundDrawablesWithIntrinsicBounds(
                    ScreenUtils.getThemeDrawable(
                        R.attr.attr_icon_radio_button_hangseng,
                        this
                    ), null, null, null
                )
                assetChartView.setIndexInfoName(getString(R.string.market_hangseng_index_short) + ":")
                assetChartView.setIndexLineColor(
                    Color.parseColor("#8E22FF"),
                    Color.parseColor("#E74CFF")
                )
                assetChartView.setIndexAreaColor(
                    Color.parseColor("#FFE74CFF"),
                    Color.parseColor("#00E74CFF")
                )
            }
        } else {
            indexCode = INDEX_SP500
            assetIndexSNP500.setCompoundDrawablesWithIntrinsicBounds(
                ScreenUtils.getThemeDrawable(
                    R.attr.attr_icon_radio_button_nasdaq,
                    this
                ), null, null, null
            )
            assetChartView.setIndexInfoName(getString(R.string.market_snp_500) + ":")
            assetChartView.setIndexLineColor(
                Color.parseColor("#005CFF"),
                Color.parseColor("#3AD0FF")
            )
            assetChartView.setIndexAreaColor(
                Color.parseColor("#FF3799FC"),
                Color.parseColor("#003799FC")
            )
        }
    }

    /**
     * The progress dialog is shown on every call. The showProgressDialog flag only decides whether
     * the last-modified banner is animated. Every exit path of the callback dismisses the dialog.
     */
    private fun requestAccountData(
        period: String?,
        currency: String?,
        indexCode: String?,
        showProgressDialog: Boolean
    ) {
        showProgressDialog()
        TradeApi.getAssetAnalysis(accountId, period, currency, indexCode, object :
                HostedCallback<AssetInfo>(this) {
                override fun onResponse(o: AssetInfo?) {
                    val accountData: AssetInfo? = (o as AssetInfo?)

                    // A null body leaves the charts and accountData as they were and only
                    // dismisses the dialog.
                    if (accountData == null) {
                        this@AnalysisAssetActivity.dismissProgressDialog()
                        return
                    }

                    // Stored before any UI work, so the share flow can use this response even if
                    // later rendering fails.
                    setAccountData(this@AnalysisAssetActivity, accountData)

                    // A lastModify of 0 is treated as absent, and no banner is shown.
                    if (showProgressDialog) {
                        val latestModified = accountData.lastModify
                        if (latestModified != 0L) {
                            // The timestamp is read as epoch milliseconds and always shown as a
                            // GMT+8 calendar date, whatever the device time zone.
                            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                            formatter.timeZone = (TimeZone.getTimeZone("GMT+8:00"))
                            updateBar.text =(String.format(
                                    "%s: %s",
                                    this@AnalysisAssetActivity.getString(R.string.order_latest_update_date),
                                    formatter.format(Date(latestModified))))

                            // The fade-in raises alpha over 300 ms, and visibility switches to
                            // VISIBLE only once progress reaches exactly 1.0.
                            val fadeIn = ValueAnimator.ofFloat(0f, 1f)
                            fadeIn.setDuration(300)
                            fadeIn.addUpdateListener(object :
                                    ValueAnimator.AnimatorUpdateListener {
                                override fun onAnimationUpdate(animation: ValueAnimator) {
                                    val progress = animation.getAnimatedValue() as Float
                                    updateBar.alpha = progress
                                    if (progress == 1.0f) {
                                        updateBar.visibility = View.VISIBLE
                                    }
                                }
                            })
                            fadeIn.start()

                            // The fade-out is scheduled 1000 ms after the fade-in starts, so the
                            // banner stays fully visible for about 700 ms. At alpha 0 it is set to
                            // GONE again.
                            updateBar.postDelayed(object : Runnable {
                                override fun run() {
                                    val fadeOut = ValueAnimator.ofFloat(1f, 0f)
                                    fadeOut.setDuration(300)
                                    fadeOut.addUpdateListener(object :
                                            ValueAnimator.AnimatorUpdateListener {
                                        override fun onAnimationUpdate(animation: ValueAnimator) {
                                            val progress = animation.getAnimatedValue() as Float
                                            updateBar.alpha = progress
                                            if (progress == 0.0f) {
                                                updateBar.visibility = View.GONE
                                            }
                                        }
                                    })
                                    fadeOut.start()
                                }
                            }, 1000)
                        }
                    }


                    // The title is chosen from the response's currency. USD, HKD and CHN map to
                    // localized currency names, and any other code is shown as the raw string.
                    if (accountData.currency == CURRENCY_USD) {
                        assetPnlTitle.setText(
                            String.format("%s(%s)",
                                this@AnalysisAssetActivity.getString(R.string.analysis_total_pnl),
                                this@AnalysisAssetActivity.getString(R.string.common_currency_usd))
                        )

                    } else if (accountData.currency == CURRENCY_HKD) {
                        assetPnlTitle.setText(
                            String.format("%s(%s)",
                                this@AnalysisAssetActivity.getString(R.string.analysis_total_pnl),
                                this@AnalysisAssetActivity.getString(R.string.common_currency_hkd))
                        )
                    } else if (accountData.currency == MARKET_CHN) {
                        assetPnlTitle.setText(
                            String.format("%s(%s)",
                                this@AnalysisAssetActivity.getString(R.string.analysis_total_pnl),
                                this@AnalysisAssetActivity.getString(R.string.common_currency_cny))
                        )
                    } else {
                        assetPnlTitle.setText(
                            String.format("%s(%s)",
                                this@AnalysisAssetActivity.getString(R.string.analysis_total_pnl),
                                accountData.currency)
                        )
                    }

                    // A plus sign is added only for strictly positive values, so zero gets none.
                    // The colour comes from StockColor for the same value.
                    assetPnlValue.text =(
                            String.format("%s%s",
                                if (accountData.pnl > 0) "+" else "",
                                NumberFormatUtils.formatAmount(accountData.pnl)))
                    assetPnlValue.setTextColor(
                        getStockColor(this@AnalysisAssetActivity)!!.showColor(
                            accountData.pnl
                        )
                    )
                    // The return is shown to two decimals with a percent sign, for example 3.456
                    // becomes "+3.46%" and 0.0 becomes "0.00%".
                    assetTwrValue.text =(
                            String.format("%s%.2f%%",
                                if (accountData.twr > 0) "+" else "", accountData.twr)
                            )
                    assetTwrValue.setTextColor(
                        getStockColor(this@AnalysisAssetActivity)!!.showColor(
                            accountData.twr
                        )
                    )

                    // The lists start empty, so when daily is not a JSON object both charts and
                    // the index legend still receive a defined empty state.
                    var accountList = ArrayList<PointInfo>()
                    var indexList = ArrayList<PointInfo>()
                    val daily = accountData.daily

                    // daily is expected to carry the "account" and "index" arrays of points. The
                    // percentage chart is refreshed only on this path.
                    if (daily is JsonObject) {
                        val accountArray = daily.getAsJsonArray("account")
                        accountList = GsonProvider.getGson().fromJson(
                            accountArray,
                            object : TypeToken<ArrayList<PointInfo>>() {}.type
                        )
                        assetChartView.setAssetInfoList(accountList)

                        val indexArray = daily.getAsJsonArray("index")
                        indexList = GsonProvider.getGson().fromJson(
                            indexArray,
                            object : TypeToken<ArrayList<PointInfo>>() {}.type
                        )
                        assetChartView.setIndexInfoList(indexList)

                        assetChartView.refresh()
                    }

                    // The index legend is shown only when both the account series and the index
                    // series have points.
                    if (!indexList.isEmpty() && !accountList.isEmpty()) {
                        assetIndexLayout.visibility = View.VISIBLE
                    } else {
                        assetIndexLayout.visibility = View.GONE
                    }

                    // The value chart gets the same account series, and its gradient is rebuilt
                    // each time.
                    assetValueChartView.assetInfoList = accountList
                    assetValueChartView.resetGradient()

                    this@AnalysisAssetActivity.dismissProgressDialog()
                }

                // On failure, both charts are cleared to empty lists and the legend is hidden, so
                // data from an earlier period is not left on screen.
                override fun onErrorResponse(e: RequestError?) {
                    ErrorHandler.handle(e)

                    assetChartView.setAssetInfoList(ArrayList<PointInfo>())
                    assetChartView.setIndexInfoList(ArrayList<PointInfo>())
                    assetChartView.refresh()
                    assetIndexLayout.visibility = View.GONE

                    assetValueChartView.assetInfoList = ArrayList<PointInfo>()
                    assetValueChartView.resetGradient()

                    this@AnalysisAssetActivity.dismissProgressDialog()
                }
            })
    }

    /**
     * Fetches the ranking for one mode with the fixed arguments 1 and 5 and renders whatever list
     * comes back. A failure leaves the current rows in place.
     */
    private fun requestRankings(mode: String?, period: String?, currency: String?) {
        TradeApi.getInstance().getPnlRank(accountId, mode, period, currency, 1, 5, object :
                HostedCallback<ArrayList<AssetRankInfo>>(this) {
                override fun onResponse(o: ArrayList<AssetRankInfo>?) {
                    renderRankList(this@AnalysisAssetActivity, o as ArrayList<AssetRankInfo>?)
                }

                override fun onErrorResponse(e: RequestError?) {
                    ErrorHandler.handle(e)
                }
            })
    }

    /**
     * The string constants are sent as request parameters and compared with tab, intent and
     * response values. The static helpers let code outside the instance reach the activity's
     * private fields.
     */
    companion object {
        var EXTRA_CURRENCY: String = "extra_currency"

        @JvmStatic
        fun getExtraCurrency(): String = EXTRA_CURRENCY
        /**
         * Period codes sent to the server and to the rank screen, chosen by the tab listener.
         */
        var PERIOD_LAST_MONTH: String = "LAST_MONTH"
        var PERIOD_LAST_3_MONTH: String = "LAST_3_MONTH"
        var PERIOD_LAST_6_MONTH: String = "LAST_6_MONTH"
        var PERIOD_THIS_YEAR: String = "THIS_YEAR"
        var PERIOD_ALL: String = "ALL"
        var MODE_PROFIT: String = "PROFIT"
        var MODE_LOSS: String = "LOSS"
        /**
         * Index codes are private to this class and set only by updateIndexSelection.
         */
        private var INDEX_SP500: String = "SP500"
        private var INDEX_HKHSI: String = "HKHSI"
        private var INDEX_HS300: String = "SH000300"
        /**
         * CHN is compared with the currency value both from the intent and from the response.
         */
        var CURRENCY_USD: String = "USD"
        var CURRENCY_HKD: String = "HKD"
        var MARKET_CHN: String = "CHN"

        // Fetches both the profit and the loss ranking; each result triggers the share page
        fun loadRankings(activity: AnalysisAssetActivity) {
            // Without a loaded account response, the share page has no pnl or twr to send, so
            // nothing is fetched.
            if (activity.accountData == null)
                return

            // A logged-out user is routed to login, and no ranking request is made.
            if (!SessionManager.getInstance().isLoggedIn()) {
                SessionManager.login(activity)
            } else {
                // Clearing both lists makes shareProfit wait for fresh results from this round,
                // not lists from an earlier share.
                activity.profitList = null
                activity.lossList = null

                // The two requests run at the same time. Each callback stores its list and calls
                // shareProfit, and only the call that finds both lists set proceeds. If one
                // request fails, its list stays null and nothing opens.
                TradeApi.getInstance().getPnlRank(
                    activity.accountId, MODE_PROFIT, activity.period, activity.currency, 1, 5, object : HostedCallback<ArrayList<AssetRankInfo>>(activity) {
                        override fun onResponse(o: ArrayList<AssetRankInfo>?) {
                            val list = o as ArrayList<AssetRankInfo>?
                            activity.profitList = (list)
                            AnalysisAssetActivity.shareProfit(activity)
                        }

                        override fun onErrorResponse(e: RequestError?) {
                            ErrorHandler.handle(e)
                        }
                    }
                )

                TradeApi.getInstance().getPnlRank(
                    activity.accountId, MODE_LOSS, activity.period, activity.currency, 1, 5, object : HostedCallback<ArrayList<AssetRankInfo>>(activity) {
                        override fun onResponse(o: ArrayList<AssetRankInfo>?) {
                            activity.lossList = (o as ArrayList<AssetRankInfo>?)
                            AnalysisAssetActivity.shareProfit(activity)
                        }

                        override fun onErrorResponse(e: RequestError?) {
                            ErrorHandler.handle(e)
                        }
                    }
                )
            }
        }

        /**
         * These are plain setters for private state, used by the callbacks and listeners above.
         */
        fun setAccountData(activity: AnalysisAssetActivity, accountData: AssetInfo?) {
            activity.accountData = accountData
        }

        fun setMode(activity: AnalysisAssetActivity, mode: String?) {
            activity.mode = mode
        }

        /**
         * Always asks for the banner. It is used by the period tab listener.
         */
        fun loadAccountData(
            activity: AnalysisAssetActivity,
            period: String?,
            currency: String?,
            indexCode: String?
        ) {
            activity.requestAccountData(period, currency, indexCode, true)
        }

        fun setProfitList(activity: AnalysisAssetActivity, profitList: ArrayList<AssetRankInfo>?) {
            activity.profitList = profitList
        }

        fun setLossList(activity: AnalysisAssetActivity, lossList: ArrayList<AssetRankInfo>?) {
            activity.lossList = lossList
        }

        /**
         * Used by the period listener and the mode buttons to refresh the visible ranking.
         */
        fun loadRankingList(
            activity: AnalysisAssetActivity,
            mode: String?,
            period: String?,
            currency: String?
        ) {
            activity.requestRankings(mode, period, currency)
        }

        // Opens the share page once both ranking lists have arrived
        fun shareProfit(activity: AnalysisAssetActivity) {
            // Returns until both ranking callbacks have stored their lists.
            if (activity.lossList == null || activity.profitList == null)
                return

            // Sends the profit ranking if it has entries, otherwise the loss ranking, otherwise an
            // empty list.
            var list: ArrayList<AssetRankInfo> = ArrayList()
            if (!activity.profitList!!.isEmpty()) {
                list = activity.profitList!!
            } else if (!activity.lossList!!.isEmpty()) {
                list = (activity.lossList!!)
            }

            // The colour word follows the user's colour scheme and the sign of pnl. With
            // RED_DOWN_AND_GREED_UP, a positive pnl gives green and a negative one gives red. With
            // RED_UP_AND_GREED_DOWN, it is the other way round. A pnl of exactly 0, or any other
            // scheme, stays gray.
            var colorString = "gray"

            if (activity.stockColor?.stockColorType == StockColorType.RED_DOWN_AND_GREED_UP
                && activity.accountData!!.pnl > 0
            ) {
                colorString = "green"
            } else if (activity.stockColor?.stockColorType == StockColorType.RED_UP_AND_GREED_DOWN
                && activity.accountData!!.pnl < 0
            ) {
                colorString = "green"
            } else if (activity.stockColor?.stockColorType == StockColorType.RED_DOWN_AND_GREED_UP
                && activity.accountData!!.pnl < 0
            ) {
                colorString = "red"
            } else if (activity.stockColor?.stockColorType == StockColorType.RED_UP_AND_GREED_DOWN) {
                if (activity.accountData!!.pnl > 0) {
                    colorString = "red"
                }
            }

            // The name, avatar and stocks are URL-encoded because they may contain reserved
            // characters. The period code and twr are inserted as they are.
            val sessionUser = SessionManager.AccountManager.getInstance().user
            val userName = sessionUser.getScreenName()
            val avatar = sessionUser.getProfileDefaultImageUrl()
            val stocksJsonString = GsonProvider.getGson().toJson(list)

            // The stocks parameter is the chosen ranking serialized by Gson as a JSON array and
            // then encoded. totalProfit carries twr, not pnl.
            var url = String.format(
                "/event/profit-share?stockColor=%s&avatar=%s&username=%s&timeInterval=%s&totalProfit=%s&stocks=%s",
                colorString,
                avatar?.let { UrlCodec.encode(it) }, UrlCodec.encode(userName), activity.period, activity.accountData!!.twr, UrlCodec.encode(stocksJsonString)
            )

            // The relative path is passed through UrlBuilder.buildUrl before navigation.
            Navigator.open(UrlBuilder.buildUrl(url), activity)
        }

        /**
         * Rebuilds the ranking rows from scratch on each call. A null or empty list shows the
         * empty view instead of rows.
         */
        fun renderRankList(activity: AnalysisAssetActivity, assetRankInfoList: ArrayList<AssetRankInfo>?) {
            // Old rows are cleared before the empty check, so an empty result does not leave
            // earlier rows behind.
            activity.assetRankLayout.removeAllViews()
            if (assetRankInfoList == null || assetRankInfoList.isEmpty()) {
                activity.assetRankEmptyView.visibility = View.VISIBLE
                return
            } else {
                activity.assetRankEmptyView.visibility = View.GONE
            }

            // The first entry sets the scale for every bar, because the list is taken to be
            // ordered by size.
            val maxValue = assetRankInfoList[0].totalPnl
            for (info in assetRankInfoList) {
                val infoView = LayoutInflater.from(activity).inflate(R.layout.widget_analysis_asset_item, null, false)
                infoView.findViewById<TextView>(R.id.assetItemStockName).text = (info.name)
                val assetItemStockSymbol = infoView.findViewById<TextView>(R.id.assetItemStockSymbol)
                assetItemStockSymbol.text = (info.symbol)

                // The market tag icon is chosen by etype. HK and US get their own tags, CN clears
                // any icon, and any other value keeps whatever the inflated layout had.
                when (info.etype) {
                    "CN" -> assetItemStockSymbol.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    "HK" -> assetItemStockSymbol.setCompoundDrawablesWithIntrinsicBounds(
                        ScreenUtils.getThemeDrawable(
                            R.attr.attr_icon_tag_hk,
                            activity
                        ), null, null, null)
                    "US" -> assetItemStockSymbol.setCompoundDrawablesWithIntrinsicBounds(
                        ScreenUtils.getThemeDrawable(
                            R.attr.attr_icon_tag_us,
                            activity
                        ), null, null, null)
                    else -> {
                    }
                }

                // As with the account total, a plus sign is added only for strictly positive
                // amounts.
                val assetItemChange =infoView.findViewById<TextView>(R.id.assetItemChange)
                assetItemChange.text = (String.format("%s%s",
                    if (info.totalPnl > 0) "+" else "", NumberFormatUtils.formatAmount(info.totalPnl)))

                assetItemChange.setTextColor(
                    activity.stockColor!!.showColor(
                        info.totalPnl
                    )
                )
                // The bar's background colour follows the same gain or loss colouring as the
                // amount text.
                infoView.findViewById<XmlCustomTextView>(R.id.assetItemBar).setDefaultBackgroundColor(
                    activity.stockColor!!.showColor(
                        info.totalPnl
                    )
                )

                // Bar weight ranges from 12.5 to 100, relative to the first entry
                var percen = (info.totalPnl / maxValue * 87.5 + 12.5).toFloat()
                // The width is 0 and the weight is percen, so the bar's share of the row scales
                // with the weight. For example, with a first entry of 200 and an entry of 100, the
                // weight is 0.5 × 87.5 + 12.5 = 56.25. With a loss ranking of -400 and -100, the
                // ratio is 0.25, giving 34.375.
                infoView.findViewById<View>(R.id.assetItemBar).layoutParams = (LinearLayout.LayoutParams(
                    0,
                    ScreenUtils.dipToPx(activity, 4F).toInt(),
                    percen
                ))

                activity.assetRankLayout.addView(infoView)
            }
        }

        /**
         * These getters read state for callers that cannot reach the private fields, such as the
         * rank screen launch, which takes its currency from getCurrency.
         */
        fun getCurrency(activity: AnalysisAssetActivity): String? {
            return activity.currency
        }

        fun getIndexCode(activity: AnalysisAssetActivity): String? {
            return activity.indexCode
        }

        fun getPeriodLastMonth(): String {
            return PERIOD_LAST_MONTH
        }

        fun getMode(activity: AnalysisAssetActivity): String? {
            return activity.mode
        }

        fun getStockColor(activity: AnalysisAssetActivity): StockColor? {
            return activity.stockColor
        }
    }
}
