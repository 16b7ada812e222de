/*
 * Drives a tab that lists position groups. On construction it sets up the list view, adds
 * horizontal-scroll and gesture listeners when the list is an HVListView, and fills the adapter
 * from the JSON cache. Selecting the tab installs the adapter on the list, and refreshData asks
 * the AutoRefresher to load groups for the logged-in account. Each result replaces the adapter's
 * groups, reports a count to the title callback, rewrites the cache and updates the empty view.
 * The empty view is only touched while the list shows this helper's adapter, either directly or
 * wrapped.
 */
package com.sollenex.android.trade.deed

import android.content.Context
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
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
import com.sollenex.android.trade.adapter.TradePositionAdapter
import com.sollenex.android.trade.model.PositionGroup

/**
 * 持仓列表
 */
class PositionGroupHelper(private val context: Context?, private val listView: ListView?, private val bundleHost: TradeView) : TabCallback {

    /**
     * The owner supplies this after construction; while it is null, updateEmptyView and tab
     * deselection have no visible effect.
     */
    var emptyView: View? = null
    private val cacheKey = "cache_key_position_group"
    lateinit var positionAdapter: TradePositionAdapter
    private lateinit var touchListener: HVListView.OnTouchActionListener

    /**
     * Receives the list title with its total after each load; a null callback just skips that
     * step.
     */
    internal var callback: TitleSelectListener? = null
    private lateinit var dataRefreshHelper: AutoRefresher

    ///////////////////////////////////////////////////////////////////////////
    // initialize
    ///////////////////////////////////////////////////////////////////////////

    init {
        // Created first because the horizontal-scroll listener and the cache load further down
        // both write into it.
        positionAdapter = TradePositionAdapter(context)
        this.listView?.isVerticalScrollBarEnabled = false
        this.listView?.setFastScrollEnabled(false)

        if (listView is HVListView) {
            listView.setFixViewId(R.id.fix_view)
            listView.setScrollViewId(R.id.scroll_view)
            listView.setIsPinnedSectionNotItem(true)
            listView.setScrollContainerId(R.id.scroll_view_container)
            listView.setOnHorizontalScrollChangedListener(object: HVListView.OnHorizontalScrollChangedListener{
                override fun onHorizontalScrolled(tag: String?, scrollX: Int) {
                    // Offsets are stored in the adapter per tag, so rows with different tags keep
                    // separate horizontal positions.
                    this@PositionGroupHelper.positionAdapter.putScrollOffset(tag, scrollX)
                }
            })
            // While a gesture on the list runs, swipe on the host activity is switched off, and it
            // is switched back on when the gesture ends; hosts that are not a BaseActivity are
            // left unchanged.
            touchListener = object : HVListView.OnTouchActionListener {
                override fun onGestureStart() {
                    if (this@PositionGroupHelper.bundleHost.activity is BaseActivity) {
                        (this@PositionGroupHelper.bundleHost.activity as BaseActivity).setSwipe(false)
                    }
                }

                override fun onGestureEnd() {
                    if (this@PositionGroupHelper.bundleHost.activity is BaseActivity) {
                        (this@PositionGroupHelper.bundleHost.activity as BaseActivity).setSwipe(true)
                    }
                }
            }
            listView.setOnTouchActionListener(touchListener)
        }

        // Bound to the same list view and host; refreshData drives its loads through refreshNow.
        dataRefreshHelper = AutoRefresher(listView, bundleHost, 3000)

        // The parsed result goes to setGroups without a null or empty check, so the first display
        // shows whatever the last load cached.
        val cacheJson = UserPrefs.getString(this.context, TradePrefKeys.buildKey(cacheKey), "")
        val groupList = GsonProvider.getGson().fromJson<ArrayList<PositionGroup>>(cacheJson, PositionGroupTypeToken().type)
        positionAdapter.setGroups(groupList)
    }



    ///////////////////////////////////////////////////////////////////////////
    // TabCallback methods
    ///////////////////////////////////////////////////////////////////////////

    override fun onTabChangedUnselected() {
        // Hidden on leaving the tab; updateEmptyView will not show it again until this helper's
        // adapter is back on the list.
        emptyView?.visibility = View.GONE
    }

    override fun onTabChangedSelected() {
        // The adapter must be installed before refreshData, because updateEmptyView acts only when
        // the list's adapter is this one.
        listView?.adapter = positionAdapter
        refreshData()
    }

    override fun onSelectedSelf() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////

    fun refreshData() {
        // Runs before the request so the cached contents decide the empty view at once; when no
        // user is logged in, this is the only effect.
        updateEmptyView()

        val sessionManager = SessionManager.getInstance()
        if (sessionManager.isLoggedIn()) {
            // The account id is read once here and captured by loadData for this refresh.
            val aid = sessionManager.getAccount().aid
            dataRefreshHelper.refreshNow(object : AutoRefresher.DataRefreshListener<ArrayList<PositionGroup>> {
                override fun loadData(isRefresh: Boolean, listener: ResponseListener<ArrayList<PositionGroup>>): RequestHandle<ArrayList<PositionGroup>> {
                    return TradeApi.getInstance().getPositionGroups(aid, isRefresh, listener)
                }

                override fun isRefreshable(): Boolean {
                    return !isOwnAdapter(this@PositionGroupHelper.listView?.adapter)
                }

                override fun onDataLoaded(result: ArrayList<PositionGroup>?) {
                    val groupList = result as ArrayList<PositionGroup>?
                    positionAdapter.setGroups(groupList)

                    // The total sent to the title is the size of visiblePositions after setGroups,
                    // not the number of groups received.
                    val visiblePositions = positionAdapter.visiblePositions
                    val cursor2 = createPositionHeader()
                    cursor2.setTotal(visiblePositions.size)
                    callback?.onTitleSelected(cursor2)

                    //更新缓存
                    UserPrefs.setString(this@PositionGroupHelper.context, TradePrefKeys.buildKey(cacheKey), GsonProvider.getGson().toJson(groupList))

                    // Checked after setGroups, so a load that empties the adapter shows the empty
                    // view at once.
                    updateEmptyView()
                }
            })
        }
    }

    fun updateEmptyView() {
        // Does nothing while the list shows any other adapter. With a count of 0 it shows the view
        // and sets the empty_desc text when that child is a TextView; any other count hides the
        // view.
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
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so
     * listView.adapter may return the wrapper. The adapter itself and the adapter wrapped once
     * both count as own.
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
