/*
 * Shows a paged, sortable table of option quotes for the symbol passed in the intent, with
 * drop-down filters for bond type and due date. onCreate calls baseSetting, wires the table's
 * adapter and its scroll, row-click, pull-to-refresh and filter callbacks, then loads page 1
 * through requestData. Filter, sort and refresh actions reset pageIndex to 1 before calling
 * requestData, while reaching the table's end raises it by one. requestData numbers each call so
 * only the newest response changes mData, which the inner DataAdapter reads to draw every cell.
 * baseSetting must run before requestData or any cell is drawn, because it sets orderBy, order,
 * the title arrays and the cell sizes.
 */
package com.sollenex.android.stock.kotlin

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.common.json.GsonProvider
import com.sollenex.android.common.json.StringUtils
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener
import com.sollenex.android.common.ui.widget.XmlCustomTextView
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.router.RequestCodes
import com.sollenex.android.router.Router
import com.sollenex.android.stock.base.ModuleBaseActivity
import com.sollenex.android.stock.base.StockModuleClient
import com.sollenex.android.stock.model.StockQuoteV4
import com.sollenex.android.stock.adapter.SampleTableAdapter
import com.sollenex.android.stock.stockcolor.StockColor
import com.sollenex.android.stock.stockdetail.OptionInfo
import com.sollenex.android.stock.storage.StockStorageHelp
import com.sollenex.android.stock.util.StockUtils
import com.sollenex.android.stock.view.PopDropDownSelector
import com.sollenex.android.stock.view.PullToRefreshTableFixHeaderView
import com.sollenex.android.stock.view.TableFixHeaders

class OptionStockActivity : ModuleBaseActivity() {
    /**
     * Created in onCreate before the table, the callbacks or requestData can touch it.
     */
    private lateinit var mAdapter: DataAdapter

    private var mTableFixHeaderView: TableFixHeaders? = null
    /**
     * Holds every page loaded so far; each response replaces it with a new list rather than
     * changing it, and the adapter is pointed at that new list.
     */
    private var mData: ArrayList<OptionInfo> = ArrayList()
    /**
     * Both lateinit; baseSetting sets them to volume, descending, and requestData reads them, so
     * no request may start before baseSetting.
     */
    private lateinit var orderBy: String
    private lateinit var order: String
    /**
     * Overwritten in onCreate by getStringExtra, which gives null when the extra is missing.
     */
    private var mSymbol: String? = ""
    private lateinit var mContext: Context
    /**
     * Gate for infinite scroll: false until a response or error arrives, so one scroll to the end
     * cannot start several next-page loads. A response with null data leaves it unchanged.
     */
    private var requestCompleted: Boolean = false
    /**
     * Set in baseSetting: the name column is 148dp and each data cell gets half the remaining
     * width, so two data columns fit beside the name. For a 1080px screen at density 3, nameWidth
     * is 444 and cellWidth is (1080 - 444) / 2 = 318.
     */
    private var cellWidth: Int = 0
    private var nameWidth: Int = 0
    private var cellHeight: Int = 0

    private var mStockColor: StockColor? = null

    /**
     * Filter keys sent to getOptionList; an empty string selects all.
     */
    var bondType: String = ""
    var dueDate: String = ""

    /**
     * Index-aligned with filedKeys; index 0 is the fixed name column and table column c uses index
     * c + 1.
     */
    var filedTitles: Array<String>? = null
    /**
     * Index-aligned with bondTypeKeys and dueDateKeys; index 0 is the "all" entry.
     */
    var bondTypeTitles: ArrayList<String>? = null
    var dueDateTitles: ArrayList<String>? = null

    /**
     * Created on the first tap and reused after that.
     */
    var optionTypeSelector: PopDropDownSelector? = null
    var optionDueDateSelector: PopDropDownSelector? = null

    companion object {
        val FIELD_NAME_SYMBOL = "symbol"
        val FIELD_CURRENT = "current"
        val FIELD_DUE_DATE = "due_date"
        val FIELD_CHANGE_VALUE = "chg"
        val FIELD_CHANGE_PERCENT = "percent"
        val FIELD_VOLUME = "volume"
        val FIELD_STRIKE_PRICE = "kzz_redempt_price"
        val FIELD_CONVERT_RATE = "convert_rate"

        val ORDER_DESC = "desc"
        val ORDER_ASC = "asc"

        val PAGE_SIZE = 20

        val EXTRA_SYMBOL = "extra_symbol"

        val BOND_TYPE_C = "C"
        val BOND_TYPE_P = "P"
        val BOND_TYPE_CB = "CB"
        val BOND_TYPE_PB = "PB"
        val BOND_TYPE_ALL = ""

        val DUE_DATE_ALL = ""
        val DUE_DATE_0 = "0"
        val DUE_DATE_3 = "3"
        val DUE_DATE_6 = "6"
        val DUE_DATE_12 = "12"
    }

    /**
     * Must match bondTypeTitles and dueDateTitles in length and order, because a chosen title is
     * turned into its key by position.
     */
    val bondTypeKeys = arrayOf(BOND_TYPE_ALL, BOND_TYPE_C, BOND_TYPE_P, BOND_TYPE_CB, BOND_TYPE_PB)
    val dueDateKeys = arrayOf(DUE_DATE_ALL, DUE_DATE_0, DUE_DATE_3, DUE_DATE_6, DUE_DATE_12)
    /**
     * Order defines the column order of the table and must match filedTitles.
     */
    val filedKeys = arrayOf(FIELD_NAME_SYMBOL,
            FIELD_CURRENT,
            FIELD_DUE_DATE,
            FIELD_CHANGE_PERCENT,
            FIELD_CHANGE_VALUE,
            FIELD_VOLUME,
            FIELD_STRIKE_PRICE,
            FIELD_CONVERT_RATE)

    /**
     * 1-based; page 1 replaces the list and later pages are appended.
     */
    var pageIndex: Int = 1
    /**
     * Raised by each requestData call; a callback whose captured number no longer equals it is
     * ignored.
     */
    private var requestSeq: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_option)
        // Must come first: it sets mContext, the sort fields, the titles and the sizes that later
        // steps use.
        baseSetting()

        mSymbol = intent.getStringExtra(EXTRA_SYMBOL)

        mAdapter = DataAdapter(this)

        // The pull-to-refresh wrapper holds the scrollable table; the listeners below attach to
        // the inner table.
        mTableFixHeaderView = (findViewById<PullToRefreshTableFixHeaderView>(R.id.optionListView)).refreshableView

        mTableFixHeaderView?.hideShadow()
        mTableFixHeaderView?.let {
            it.adapter = mAdapter
            it.setOnScrollChangeListener(object : TableFixHeaders.OnScrollChangeListener {
                override fun onScroll(reachedEnd: Boolean) {
                    // Load the next page once the end is reached and no request is pending
                    if (reachedEnd && requestCompleted) {
                        pageIndex += 1
                        requestCompleted = false
                        requestData()
                    }
                }
            })
        }

        mTableFixHeaderView!!.setOnRowItemClickListener(object : TableFixHeaders.OnRowItemClickListener {
            override fun onRowItemClick(tableFixHeaders: TableFixHeaders?, position: Int) {
                // The bounds check skips clicks on positions that the current list no longer has,
                // for example after a refresh has replaced it. Only name and symbol are passed on,
                // as StockQuoteV4 JSON under "extra_json_stock".
                mAdapter.data?.let { _ ->
                    if (position >= 0 && position < mAdapter.data!!.size) {
                        val data = mAdapter.data!!
                        val stock = data[position]
                        val bundle = Bundle()
                        val _stock = StockQuoteV4(stock.name, stock.symbol)
                        bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(_stock))
                        Router.getInstance().openWithBundle(mContext, "router://stock_detail", bundle)
                    }
                }
            }
        })

        (findViewById<PullToRefreshTableFixHeaderView>(R.id.optionListView)).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // Page 1 makes requestData clear mData before adding the new rows.
                pageIndex = 1
                requestData()
            }
        })

        (findViewById<RelativeLayout>(R.id.headerTipContainer)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Router.getInstance().open(mContext, "https://broker.example/ib/qa?type=woniu")
            }
        })

        // Only attaches click listeners; the pop-up menus are built on the first tap.
        setSelector()

        // First load: page 1, default filters and sort by volume, descending.
        requestData()
    }

    private fun setSelector() {
        (findViewById<XmlCustomTextView>(R.id.optionType)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Built once, so the menu keeps its titles and listener for later taps.
                if (optionTypeSelector == null) {
                    optionTypeSelector = PopDropDownSelector(this@OptionStockActivity)
                    optionTypeSelector?.let {
                        it.setData(bondTypeTitles)
                        it.setLineHeight(ScreenUtils.dipToPx(this@OptionStockActivity, 40F).toInt())
                        it.setTextSize(16)
                        it.setOnPopMenuItemClickListener(object : PopDropDownSelector.OnPopMenuItemClickListener {
                            override fun onPopMenuItemClick(string: String?) {
                                // The chosen title's position picks the key; picking the third
                                // title (index 2) gives BOND_TYPE_P.
                                bondType = bondTypeKeys[bondTypeTitles!!.indexOf(string)]
                                (findViewById<XmlCustomTextView>(R.id.optionType)).text =
                                        if (TextUtils.equals(string, bondTypeTitles!![0]))
                                            getString(R.string.option_bond_type_title)
                                        else string
                                // A new filter restarts from the first page, which clears the old
                                // rows.
                                pageIndex = 1
                                requestData()
                            }

                        })
                    }
                }
                optionTypeSelector!!.showPopMenu(v)
            }

        })

        (findViewById<XmlCustomTextView>(R.id.optionDueDate)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (optionDueDateSelector == null) {
                    optionDueDateSelector = PopDropDownSelector(this@OptionStockActivity)
                    optionDueDateSelector?.let {
                        it.setData(dueDateTitles)
                        it.setLineHeight(ScreenUtils.dipToPx(this@OptionStockActivity, 40F).toInt())
                        it.setTextSize(16)
                        it.setOnPopMenuItemClickListener(object : PopDropDownSelector.OnPopMenuItemClickListener {
                            override fun onPopMenuItemClick(string: String?) {
                                // Same mapping as the bond type: the second title (index 1) gives
                                // DUE_DATE_0.
                                dueDate = dueDateKeys[dueDateTitles!!.indexOf(string)]
                                (findViewById<XmlCustomTextView>(R.id.optionDueDate)).text =
                                        if (TextUtils.equals(string, dueDateTitles!![0]))
                                            getString(R.string.option_due_date_type)
                                        else string
                                pageIndex = 1
                                requestData()
                            }

                        })
                    }
                }
                optionDueDateSelector!!.showPopMenu(v)
            }

        })
    }

    fun requestData() {
        // Captures this call's number. If a page-2 call gets number 4 and the user then re-sorts
        // (number 5), the late reply for 4 fails the check in both callbacks and is dropped.
        val seq = ++requestSeq
        StockModuleClient.getOptionList(mSymbol, bondType, dueDate, orderBy, order, pageIndex, PAGE_SIZE, object : HostedCallback<ArrayList<OptionInfo>>(this) {
            override fun onResponse(data: ArrayList<OptionInfo>?) {
                if (seq != requestSeq) return
                // Only a page-1 load can come from pull-to-refresh, so only then is the refresh
                // indicator stopped.
                if (pageIndex == 1) {
                    (findViewById<PullToRefreshTableFixHeaderView>(R.id.optionListView)).onRefreshComplete()
                }
                data?.let {
                    if (pageIndex == 1) {
                        // Page 1 starts a fresh list; the empty view is shown only when that first
                        // page has no rows.
                        mData = ArrayList()
                        if (data.size == 0) {
                            (findViewById<RelativeLayout>(R.id.emptyView)).visibility = View.VISIBLE
                        } else {
                            (findViewById<RelativeLayout>(R.id.emptyView)).visibility = View.GONE
                        }
                    }
                    // Appends the new page after the earlier rows as a new list, which the adapter
                    // then draws.
                    mData = ArrayList(mData + data)
                    mAdapter.data = mData
                    mAdapter.notifyDataSetChanged()
                    // A fresh first page scrolls back to the top but keeps the horizontal offset;
                    // later pages keep both offsets so the reader stays in place.
                    if (pageIndex == 1) {
                        mTableFixHeaderView?.let {
                            it.scrollTo(it.actualScrollX, 0)
                        }
                    } else {
                        mTableFixHeaderView?.let {
                            it.scrollTo(it.actualScrollX, it.actualScrollY)
                        }
                    }
                    // Opens the gate so the next scroll to the end can load another page.
                    requestCompleted = true
                }
            }

            // On error the rows stay as they are; the gate is still opened so scrolling can try
            // again.
            override fun onErrorResponse(error: RequestError?) {
                if (seq != requestSeq) return
                if (pageIndex == 1) {
                    (findViewById<PullToRefreshTableFixHeaderView>(R.id.optionListView)).onRefreshComplete()
                }
                requestCompleted = true
            }

        })
    }

    /**
     * Inner class so it can read the activity's sizes, sort state, title arrays and mContext.
     */
    inner class DataAdapter(context: Context) : SampleTableAdapter(context) {
        /**
         * Type for the header row, which the table asks for with row -1.
         */
        private var TYPE_HEADER: Int = 0
        private val TYPE_BODY: Int = 1

        /**
         * Set by requestData after each accepted response.
         */
        var data: ArrayList<OptionInfo>? = ArrayList()

        override fun getRowCount(): Int {
            return data!!.size
        }

        override fun getColumnCount(): Int {
            // The name column is drawn as column -1 and is not counted; eight titles give seven
            // scrollable columns 0 to 6, which map to filedKeys 1 to 7.
            return filedTitles!!.size - 1
        }

        override fun getWidth(col: Int): Int {
            // Column -1 is the fixed name column and gets the wider width.
            if (col == -1) {
                return nameWidth
            }
            return cellWidth
        }

        override fun getHeight(row: Int): Int {
            return cellHeight
        }

        override fun getItemViewType(row: Int, col: Int): Int {
            if (row < 0) {
                return TYPE_HEADER
            }
            return TYPE_BODY
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        /**
         * Not used for text; setViewStyle fills each cell directly.
         */
        override fun getCellString(row: Int, col: Int): String {
            return ""
        }

        override fun getLayoutResource(row: Int, col: Int): Int {
            return R.layout.margin_list_textview
        }

        /**
         * Styles and fills one cell: text size and colour by row type, alignment by column, sort
         * icons on the header row and data on body rows.
         */
        override fun setViewStyle(view: View, row: Int, col: Int) {
            val type = getItemViewType(row, col)
            val textView = view.findViewById<TextView>(android.R.id.text1)
            val layout = view.findViewById<LinearLayout>(R.id.layout1)
            val stockSymbol = view.findViewById<TextView>(R.id.item_symbol)
            // Overwritten just below by the header or body theme colour.
            textView.setTextColor(Color.RED)
            if (type == TYPE_HEADER) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                textView.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level3_color, mContext))
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                textView.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, mContext))
            }
            // Data columns are right-aligned and hide the symbol line; the name column is
            // left-aligned and shows the symbol only in body rows.
            if (!isHeader(col)) {
                layout.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                stockSymbol.visibility = View.GONE
            } else {
                layout.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                if (!isHeader(row)) {
                    stockSymbol.visibility = View.VISIBLE
                }
            }
            // Each header cell gets the neutral sort icon, and the column matching orderBy gets an
            // up or down arrow instead.
            if (isHeader(row)) {
                textView.compoundDrawablePadding = 5
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_default, context), null)
                if (TextUtils.equals(orderBy, filedKeys[1 + col])) {
                    if (ORDER_ASC == order) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_up, context), null)
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_down, context), null)
                    }
                }
            }
            // The header cell keeps its field key in its tag so changeSortKey knows which column
            // was tapped.
            if (type == TYPE_HEADER) {
                val field = filedKeys[col + 1]
                textView.text = filedTitles!![col + 1]
                view.tag = field
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        changeSortKey(v!!, textView)
                    }
                })
            } else {
                // Body rows are drawn only when there is data to index into.
                if (data!!.size != 0) {
                    renderData(col, row, textView, stockSymbol)
                }
            }
        }

        /**
         * Tapping the current sort column flips the direction, and a new column starts descending.
         * From volume descending: tap volume to get ascending, then tap current to get current
         * descending.
         */
        fun changeSortKey(button: View, textView: TextView) {
            val sortKey = button.tag.toString()
            if (TextUtils.equals(orderBy, sortKey)) {
                order = if (ORDER_ASC == order) ORDER_DESC else ORDER_ASC
            } else {
                order = ORDER_DESC
            }
            orderBy = sortKey
            // The arrow is set at once; notifyDataSetChanged then redraws every header so the old
            // column gets the neutral icon back.
            setSortIcon(order, textView)
            pageIndex = 1
            requestData()
            notifyDataSetChanged()
        }

        /**
         * Picks the OptionInfo field that belongs to the column and formats it.
         */
        private fun renderData(col: Int, row: Int, dataView: TextView, bottomView: TextView) {
            // Column -1 is the fixed name column, so the keys are offset by one
            val field = filedKeys[col + 1]
            when (field) {
                FIELD_NAME_SYMBOL -> {
                    dataView.text = data!![row].name
                    bottomView.text = data!![row].symbol
                    // The name cell shows the name, with the symbol and a tag icon on the line
                    // below.
                    var drawable = ScreenUtils.getThemeDrawable(R.attr.attr_icon_tag_hk, mContext)
                    bottomView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    bottomView.setCompoundDrawablePadding(10)
                }

                FIELD_CURRENT -> {
                    dataView.text = StockUtils.convertPrice(data!![row].current)
                    // The price is coloured by the sign of the percent change, not of the price.
                    dataView.setTextColor(mStockColor!!.showColor(data!![row].percent))
                }

                FIELD_CHANGE_PERCENT -> {
                    val percent = data!![row].percent
                    // Only positive values get a "+"; 1.5 becomes "+1.5%", while negative values
                    // keep their own "-" and zero gets no sign.
                    dataView.text = String.format("%s%%", if (percent > 0) "+" + percent else percent)
                    dataView.setTextColor(mStockColor!!.showColor(data!![row].percent))
                }

                FIELD_DUE_DATE -> {
                    dataView.text = data!![row].dueDate
                }

                FIELD_CHANGE_VALUE -> {
                    val change = data!![row].change
                    // Same sign rule as the percent, without the percent symbol, and coloured by
                    // the change itself.
                    dataView.text = String.format("%s", if (change > 0) "+" + change else change)
                    dataView.setTextColor(mStockColor!!.showColor(data!![row].change))
                }

                FIELD_VOLUME -> {
                    dataView.text = StringUtils.formatAmount(data!![row].volume)
                }

                FIELD_STRIKE_PRICE -> {
                    dataView.text = StockUtils.convertPrice(data!![row].strikePrice)
                }

                FIELD_CONVERT_RATE -> {
                    // A null or empty ratio is shown as "--".
                    if (data!![row].strikeRate.isNullOrEmpty()) {
                        dataView.text = "--"
                    } else {
                        dataView.text = data!![row].strikeRate
                    }
                }
            }
        }

        /**
         * Used for both rows and columns, since -1 marks the header row and also the fixed name
         * column.
         */
        private fun isHeader(col: Int): Boolean {
            if (col == -1) return true
            return false
        }
    }

    private fun baseSetting() {
        setTitle(getString(R.string.option_hk_title))
        setSwipe(false)
        mStockColor = StockColor.getInstance()
        // Later calls and the adapter use mContext, so it must be set before anything draws or
        // sends a request.
        mContext = this

        // Order must match filedKeys, because the header cell for column c shows filedTitles[c +
        // 1].
        filedTitles = arrayOf(
                getString(R.string.position_header_name),
                getString(R.string.market_current),
                getString(R.string.option_due_date_type),
                getString(R.string.watchlist_header_change_percent),
                getString(R.string.watchlist_header_change_value),
                getString(R.string.stock_volumn),
                getString(R.string.option_exercise_price),
                getString(R.string.option_entitlement_ratio)
        )

        bondTypeTitles = arrayListOf(
                getString(R.string.all),
                getString(R.string.option_bond_type_call),
                getString(R.string.option_bond_type_put),
                getString(R.string.option_bond_type_bull),
                getString(R.string.option_bond_type_bear)
        )

        dueDateTitles = arrayListOf(
                getString(R.string.all),
                getString(R.string.option_due_date_month),
                getString(R.string.option_due_date_season),
                getString(R.string.option_due_date_half_year),
                getString(R.string.option_due_date_year)
        )

        val screenWidth = ScreenUtils.getScreenWidthCompat(mContext)

        nameWidth = ScreenUtils.dipToPx(mContext, 148F).toInt()
        cellWidth = (screenWidth - nameWidth) / 2
        cellHeight = ScreenUtils.dipToPx(this, 50F).toInt()

        // filedKeys[5] is FIELD_VOLUME, so the list first loads sorted by volume, descending.
        orderBy = filedKeys[5]
        order = ORDER_DESC

        val searchView = this.createSearchView()
        val helpView = this.createHelpView()
        this.snbActionBar.addView(searchView)
        this.snbActionBar.addView(helpView)

        // The tip banner shows until the user closes it; the stored flag defaults to true and is
        // set to false on close, so it stays hidden on later visits.
        val info = StockStorageHelp.defaultStorage().getBoolean("key_option_list_tip", true)
        if (!info) {
            (findViewById<RelativeLayout>(R.id.headerTipContainer)).visibility = View.GONE
        }

        (findViewById<ImageView>(R.id.headerClose)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                StockStorageHelp.defaultStorage().putBoolean("key_option_list_tip", false)
                (findViewById<RelativeLayout>(R.id.headerTipContainer)).visibility = View.GONE
            }
        })
    }

    private fun createHelpView(): View {
        val view = TextView(this)
        view.text = getString(R.string.common_help)
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.toFloat())
        view.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, mContext))
        // -2 is WRAP_CONTENT; rules 11 and 15 are RelativeLayout ALIGN_PARENT_RIGHT and
        // CENTER_VERTICAL, placing the text at the right edge of the action bar.
        val layoutParams = RelativeLayout.LayoutParams(-2, -2)
        layoutParams.addRule(11)
        layoutParams.addRule(15)
        layoutParams.rightMargin = ScreenUtils.dipToPx(this, 10.toFloat()).toInt()
        view.layoutParams = layoutParams
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Router.getInstance().open(mContext, "https://broker.example/ib/qa?type=woniu")
            }
        })
        return view
    }
    private fun createSearchView(): View {
        val view = ImageView(this)
        view.setImageDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_icon_tool_search, mContext))
        val layoutParams = RelativeLayout.LayoutParams(-2, -2)
        layoutParams.addRule(11)
        layoutParams.addRule(15)
        // The 55dp right margin places the search icon left of the help text, which sits at 10dp.
        layoutParams.rightMargin = ScreenUtils.dipToPx(this, 55.toFloat()).toInt()
        view.layoutParams = layoutParams
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putBoolean("extra_is_option", true)
                // The flag asks the search screen for option results, opened for a result with the
                // router's request code.
                Router.getInstance().openForResult(this@OptionStockActivity, "router://stock_search", bundle, RequestCodes.Codes.ROUTER_CODE)
            }
        })
        return view
    }

    private fun setSortIcon(sortOrder: String?, view: TextView) {
        // Ascending shows the up arrow; any other value, including null, shows the down arrow.
        view.setCompoundDrawablesWithIntrinsicBounds(null, null,
                if (ORDER_ASC == sortOrder) ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_up, mContext) else ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_down, mContext),
                null)
    }
}
