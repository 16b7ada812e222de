/*
 * Builds a list screen in one ListView: a header row of tab titles and a footer empty view shared
 * by all tabs. The constructor makes one tab object per type in menuList, collects a title from
 * each in that order, builds the title bar, registers the tabs with a TabManager, selects the
 * first title, then hands the footer to each tab. Callers can swap the list to a menu adapter and
 * back; the last adapter that is not an EmptyListAdapter is remembered so it can be restored and
 * read by getItemAt.
 */
package com.sollenex.android.trade.deed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.HeaderViewListAdapter
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import com.sollenex.android.R
import com.sollenex.android.common.ui.tab.TabManager

class TradeMenuController(
    private val context: Context?,
    private val listView: ListView?,
    private var bundleHost: TradeView,
    private val menuList: ArrayList<Int>,
) {

    /* 持仓 */
    @JvmField
    var positionTab: PositionGroupHelper? = null


    /*委托*/
    private var entrustTab: TrustDeedTab? = null

    /*资金*/
    private var fundTab: AdvancedTrustDeedTab? = null

    private var conditionTab: PositionListHelper? = null

    /**
     * Set only when menuList is non-empty; reading it otherwise throws.
     */
    private lateinit var indicatorManager: TabManager

    private var titleBar: TradeTitleBar? = null

    /**
     * Last list adapter seen that is not an EmptyListAdapter; null if the list had none.
     */
    private var originalAdapter: ListAdapter? = null

    private var emptyView: View? = null

    /**
     * One title per tab in menuList order, so title i belongs to menuList[i] while every entry is
     * a known type.
     */
    private var titleItems = ArrayList<Cursor2>()

    private var menuAdapter: EmptyListAdapter = EmptyListAdapter(context)

    /**
     * Must stay below the property initializers so titleItems and menuAdapter already exist; tabs
     * are made before their titles, and the empty view is handed only to tabs already made.
     */
    init {
        createTabs()
        addTitleBar()
        addEmptyView()
    }

    private fun createTabs() {
        // Unknown entries are skipped; a repeated type replaces the earlier tab.
        for (item in menuList) {
            when (item) {
                TYPE_POSITION -> {
                    positionTab = PositionGroupHelper(context, listView, bundleHost)
                }
                TYPE_ENTRUST -> {
                    entrustTab = TrustDeedTab(context, listView, bundleHost)
                }
                TYPE_FUND -> {
                    fundTab = AdvancedTrustDeedTab(context, listView, bundleHost)
                }
                TYPE_CONDITION -> {
                    conditionTab = PositionListHelper(context, listView, bundleHost)
                }
            }

        }
    }

    private fun addTitleBar() {
        // An empty menuList builds no bar, header or TabManager.
        if (menuList.isNotEmpty()) {
            for (item in menuList) {
                when (item) {
                    TYPE_POSITION -> positionTab?.let {
                        titleItems.add(it.createPositionHeader())
                    }
                    TYPE_CONDITION -> conditionTab?.let {
                        titleItems.add(it.createPositionHeader())
                    }
                    TYPE_ENTRUST ->
                        entrustTab?.let {
                            titleItems.add(it.buildSummary())
                        }
                    TYPE_FUND ->
                        fundTab?.let {
                            titleItems.add(it.buildSummary())
                        }
                }
            }

            titleBar = TradeTitleBar(context, titleItems)
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL

            // ListView headers take AbsListView.LayoutParams, hence the full-width, wrap-height
            // column around the bar.
            val lp = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
            )
            layout.layoutParams = lp

            titleBar?.let { titleBar ->
                layout.addView(titleBar)
                listView?.addHeaderView(layout)

                indicatorManager = TabManager(titleBar)
                for (item in menuList) {
                    when (item) {
                        TYPE_POSITION -> {
                            indicatorManager.addTabCallback(positionTab)
                            positionTab?.let {
                                it.callback = titleBar
                            }
                        }
                        TYPE_ENTRUST -> {
                            indicatorManager.addTabCallback(entrustTab)
                            entrustTab?.let {
                                it.listener = titleBar
                                // Only entrust and fund tabs get caching turned on.
                                it.setCacheEnabled(true)
                            }
                        }
                        TYPE_FUND -> {
                            indicatorManager.addTabCallback(fundTab)
                            fundTab?.let {
                                it.listener = titleBar
                                it.cacheEnabled = true
                            }
                        }
                        TYPE_CONDITION -> {
                            indicatorManager.addTabCallback(conditionTab)
                            conditionTab?.let {
                                it.callback = titleBar
                            }
                        }
                    }
                }
                // Selects the first type in menuList; titleItems must be non-empty or the index
                // throws.
                titleBar!!.setSelect(titleItems[0])
                updateOriginalAdapter()
            }

        }
    }

    private fun addEmptyView() {
        val listContainer =
            LayoutInflater.from(context).inflate(R.layout.widget_empty_view, null)
        listContainer.layoutParams = AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            AbsListView.LayoutParams.MATCH_PARENT
        )
        // Hidden at first; the same footer view is then given to every tab.
        listContainer.visibility = View.GONE

        val layout = LinearLayout(listContainer.context)

        layout.layoutParams = AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            AbsListView.LayoutParams.WRAP_CONTENT
        )
        listContainer.let {
            layout.addView(it)
            listView?.addFooterView(layout)
            emptyView = it
        }

        for (item in menuList) {
            when (item) {
                TYPE_POSITION -> {
                    positionTab?.emptyView = listContainer
                }
                TYPE_ENTRUST -> {
                    entrustTab?.emptyView = listContainer
                }
                TYPE_FUND -> {
                    fundTab?.emptyView = listContainer
                }
                TYPE_CONDITION -> {
                    conditionTab?.emptyView = listContainer
                }
            }
        }
    }


    fun refresh() {
        // Skipped while the menu adapter shows, as showMenuAdapter hides the bar; every existing
        // tab refreshes, not only the selected one.
        if (titleBar?.visibility == View.VISIBLE) {
            positionTab?.refreshData()
            entrustTab?.refresh()
            fundTab?.refresh()
            conditionTab?.refreshData()
        }
    }

    fun setPositionHighlight(isHighPrivacy: Boolean) {
        positionTab?.let {
            for (item in menuList) {
                when (item) {
                    TYPE_POSITION -> {
                        it.positionAdapter.setPrivacyMode(isHighPrivacy)
                    }
                }
            }
        }
    }

    /**
     * position counts rows of the unwrapped adapter, not headers or footers. With 5 items,
     * position 4 returns item 4, position 5 returns the adapter object itself, and no remembered
     * adapter gives null.
     */
    fun getItemAt(position: Int): Any? {
        var listItem: Any? = null
        updateOriginalAdapter()
        originalAdapter?.let {
            if (it.count > position) {
                listItem = originalAdapter?.getItem(position)
            } else {
                listItem = it
            }
        }
        return listItem
    }

    fun selectTitle(itemType: Int) {
        titleBar?.let {
            // With create's list [ENTRUST, FUND, POSITION], TYPE_POSITION (1) maps to index 2; a
            // type not in menuList gives -1 and the lookup throws.
            val selectTab = titleItems[menuList.indexOf(itemType)]
            it.setSelect(selectTab)
        }

    }

    fun showMenuAdapter() {
        titleBar?.visibility = View.GONE
        emptyView?.visibility = View.GONE

        // Captures the current adapter before replacing it so showOriginalAdapter can restore it;
        // header and footer stay attached, only hidden.
        updateOriginalAdapter()
        listView?.adapter = menuAdapter
    }

    fun showOriginalAdapter() {
        // While the menu adapter is set this keeps the earlier value, so the previous adapter
        // comes back.
        updateOriginalAdapter()
        titleBar?.visibility = View.VISIBLE
        originalAdapter?.let {
            listView?.adapter = it
        }
        // Runs after the bar is visible again, so refresh's check passes.
        refresh()
    }

    // Remembers the list's own adapter (unwrapped from the header wrapper); the menu adapter is never kept.
    private fun updateOriginalAdapter() {
        var adapter: ListAdapter? = null
        // ListView wraps its adapter in HeaderViewListAdapter when headers or footers exist, as
        // init adds them.
        if (listView?.adapter is HeaderViewListAdapter) {
            adapter = (listView?.adapter as HeaderViewListAdapter).wrappedAdapter
        } else {
            adapter = listView?.adapter
        }

        // A null adapter passes this check and clears originalAdapter.
        if (adapter !is EmptyListAdapter) {
            originalAdapter = adapter
        }
    }

    companion object {
        /**
         * Public vars, so reassigning one changes how every controller reads its menuList; the
         * getters below expose them to Java.
         */
        var TYPE_POSITION = 1
        var TYPE_ENTRUST = 2
        var TYPE_FUND = 3
        private var TYPE_CONDITION = 4

        @JvmStatic
        fun getTypePosition() = TYPE_POSITION

        @JvmStatic
        fun getTypeEntrust() = TYPE_ENTRUST

        @JvmStatic
        fun getTypeFund() = TYPE_FUND

        @JvmStatic
        fun create(context: Context?, listView: ListView?, bundleHost: TradeView): TradeMenuController {
            // Left-to-right order entrust, fund, position, so entrust is selected first; no
            // condition tab.
            val menuTypes = ArrayList<Int>().apply {
                add(TYPE_ENTRUST)
                add(TYPE_FUND)
                add(TYPE_POSITION)
            }
            return TradeMenuController(context, listView, bundleHost, menuTypes)
        }
    }

}
