/*
 * Drives a tab that lists individual trade positions. Init sets up the list view and listeners,
 * then restores cached positions. Selecting the tab installs the adapter, and refreshData loads
 * positions for the logged-in account through the AutoRefresher. A loaded result is a JSON object
 * whose "list" array is parsed into TradePosition items; these are placed after a SectionItem(1)
 * row, cached without that row and counted for the title callback. The empty view is updated only
 * while the list shows this adapter, directly or wrapped.
 */
package com.sollenex.android.trade.deed

import android.content.Context
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.api.TradeApi
import com.sollenex.android.base.error.BaseActivity
import com.sollenex.android.base.storage.prefs.UserPrefs
import com.sollenex.android.common.json.GsonProvider
import com.sollenex.android.common.ui.tab.TabCallback
import com.sollenex.android.foundation.request.RequestHandle
import com.sollenex.android.foundation.request.ResponseListener
import com.sollenex.android.trade.AutoRefresher
import com.sollenex.android.trade.HVListView
import com.sollenex.android.trade.TradePrefKeys
import com.sollenex.android.trade.adapter.PositionListAdapter
import com.sollenex.android.trade.model.SectionItem
import com.sollenex.android.trade.model.TradePosition

/**
 * 持仓列表
 */
internal class PositionListHelper(private val context: Context?, private val listView: ListView?, private val bundleHost: TradeView) : TabCallback {

    /**
     * The owner supplies this after construction; while it is null, the empty-view handling has no
     * visible effect.
     */
    var emptyView: View? = null
    private val cacheKey = "cache_key_position_list_2"
    /**
     * Built eagerly, so the scroll listener and cache restore can use it. Each item list set on it
     * is either empty or a SectionItem followed by TradePosition objects.
     */
    private val positionAdapter: PositionListAdapter = PositionListAdapter(context, true)
    private lateinit var touchListener: HVListView.OnTouchActionListener

    /**
     * Receives the title with the position total after each parsed load; null skips that step.
     */
    internal var callback: TitleSelectListener? = null
    private lateinit var dataRefreshHelper: AutoRefresher

    ///////////////////////////////////////////////////////////////////////////
    // initialize
    ///////////////////////////////////////////////////////////////////////////

    init {
        this.listView?.isVerticalScrollBarEnabled = false
        this.listView?.setFastScrollEnabled(false)

        if (listView is HVListView) {
            listView.setFixViewId(R.id.fix_view)
            listView.setScrollViewId(R.id.scroll_view)
            listView.setIsPinnedSectionNotItem(true)
            listView.setScrollContainerId(R.id.scroll_view_container)
            listView.setOnHorizontalScrollChangedListener(object: HVListView.OnHorizontalScrollChangedListener{
                override fun onHorizontalScrolled(tag: String?, scrollX: Int) {
                    // Only one horizontal offset is kept for the whole adapter and the tag is
                    // ignored, unlike the group helper, which stores offsets per tag.
                    positionAdapter.scrollX = scrollX
                }
            })
            // While a gesture on the list runs, swipe on a BaseActivity host is switched off, and
            // it is restored when the gesture ends; other hosts are untouched.
            touchListener = object : HVListView.OnTouchActionListener {
                override fun onGestureStart() {
                    if (bundleHost.activity is BaseActivity) {
                        (bundleHost.activity as BaseActivity).setSwipe(false)
                    }
                }

                override fun onGestureEnd() {
                    if (bundleHost.activity is BaseActivity) {
                        (bundleHost.activity as BaseActivity).setSwipe(true)
                    }
                }
            }
            listView.setOnTouchActionListener(touchListener)
        }

        // Bound to the same list view and host; refreshData drives its loads through refreshNow.
        dataRefreshHelper = AutoRefresher(listView, bundleHost, 3000)

        // Only positions are cached, so the SectionItem(1) row is rebuilt here to give the
        // restored list the same layout as a loaded one. For example, two cached positions give
        // three adapter items.
        val cacheJson = UserPrefs.getString(context, TradePrefKeys.buildKey(cacheKey), "")
        val positionList = GsonProvider.getGson().fromJson<ArrayList<TradePosition>>(cacheJson, TradePositionTypeToken().type)
        // An absent or empty cache leaves the adapter with no items.
        if (positionList != null && positionList.isNotEmpty()) {
            val dataList = ArrayList<Any>()
            dataList.add(SectionItem(1))
            dataList.addAll(positionList)
            positionAdapter.setItems(dataList)
        }
    }



    ///////////////////////////////////////////////////////////////////////////
    // TabCallback methods
    ///////////////////////////////////////////////////////////////////////////

    override fun onTabChangedUnselected() {
        // Hidden on leaving the tab; updateEmptyView leaves it alone until this adapter is back on
        // the list.
        emptyView?.visibility = View.GONE
    }

    override fun onTabChangedSelected() {
        // Installed before refreshData, because updateEmptyView acts only when this adapter is on
        // the list.
        listView?.adapter = positionAdapter
        refreshData()
    }

    override fun onSelectedSelf() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////

    fun refreshData() {
        // Runs before the request so the restored items decide the empty view at once; when no
        // user is logged in, this is the only effect.
        updateEmptyView()

        val sessionManager = SessionManager.getInstance()
        if (sessionManager.isLoggedIn()) {
            // The account id is read once and captured by loadData for this refresh.
            val aid = sessionManager.getAccount().aid
            dataRefreshHelper.refreshNow(object : AutoRefresher.DataRefreshListener<JsonObject> {
                override fun loadData(isRefresh: Boolean, listener: ResponseListener<JsonObject>): RequestHandle<JsonObject> {
                    return TradeApi.getPositions(aid, isRefresh, listener)
                }

                override fun isRefreshable(): Boolean {
                    return !isOwnAdapter(this@PositionListHelper.listView?.adapter)
                }

                override fun onDataLoaded(result: JsonObject?) {
                    // A null result changes nothing, not even the empty view.
                    val joResult = result as JsonObject?
                    if (joResult != null) {
                        // Without a "list" field, the adapter keeps its current items and only the
                        // empty view is rechecked.
                        if (joResult.get("list") != null) {
                            //解析
                            val dataList = ArrayList<Any>()
                            val array = joResult.get("list").asJsonArray
                            // Parsed with TradePositionListTypeToken into
                            // ArrayList<TradePosition>.
                            val positionList = GsonProvider.getGson().fromJson<ArrayList<TradePosition>>(array, TradePositionListTypeToken().type)
                            // Added only when positions were parsed, so the section item comes
                            // first and an account without holdings leaves the adapter empty.
                            if (positionList != null && positionList.isNotEmpty()) {
                                dataList.add(SectionItem(1))
                            }
                            // An empty list still reports a total of zero, caches an empty list
                            // and clears the adapter. For example, three positions give four
                            // adapter items, a title total of 3, and a cache holding only the
                            // three positions.
                            if (positionList != null) {
                                dataList.addAll(positionList)

                                val cursor2 = createPositionHeader()
                                cursor2.setTotal(positionList.size)
                                callback?.onTitleSelected(cursor2)

                                //更新缓存
                                UserPrefs.setString(this@PositionListHelper.context, TradePrefKeys.buildKey(cacheKey), GsonProvider.getGson().toJson(positionList))
                            }

                            // Replaces all items, so positions no longer returned disappear from
                            // the list.
                            positionAdapter.setItems(dataList)
                        }

                        // Runs after setItems, so the empty view reflects the new item count.
                        updateEmptyView()
                    }
                }
            })
        }
    }

    fun updateEmptyView() {
        // The count includes the SectionItem row, so the empty view shows only when no positions
        // were set at all; any other count hides it.
        if (listView != null && isOwnAdapter(listView.adapter)) {
            if (positionAdapter.count == 0) {
                emptyView?.visibility = View.VISIBLE
                val empty_desc = emptyView?.findViewById<View>(R.id.empty_desc)
                if (empty_desc is TextView) {
                    empty_desc.setText(R.string.order_empty_position)
                }
            } else {
                emptyView?.visibility = View.GONE
            }
        }
    }

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
     * adapter itself and the adapter wrapped once both count as own.
     */
    fun isOwnAdapter(adapter: ListAdapter?): Boolean {
        var adapter = adapter
        if (adapter == positionAdapter) {
            return true
        }
        if (adapter is HeaderViewListAdapter) {
            adapter = adapter.getWrappedAdapter()
            if (adapter == positionAdapter) {
                return true
            }
        }
        return false
    }

    /**
     * Labels the header with the position-list string; with a null context the label is null.
     */
    fun createPositionHeader(): Cursor2 {
        return Cursor2(context?.getString(R.string.order_positionlist))
    }

}
