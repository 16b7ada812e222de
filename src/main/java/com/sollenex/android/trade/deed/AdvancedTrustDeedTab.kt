/*
 * Drives one tab of advanced orders. When the tab is selected, it attaches its
 * TrustDeedListAdapter to the ListView and asks AutoRefresher to fetch the logged-in user's
 * advanced order list. Each load replaces the adapter contents and sends a Cursor2 summary to the
 * title listener. It then writes the list to user prefs when caching is on and updates the empty
 * view. Turning cacheEnabled on fills an empty adapter from that stored copy. A successful cancel
 * or delete confirmation triggers another refresh.
 */
package com.sollenex.android.trade.deed

import android.content.Context
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.api.TradeApi
import com.sollenex.android.base.storage.prefs.UserPrefs
import com.sollenex.android.common.json.GsonProvider
import com.sollenex.android.common.ui.tab.TabCallback
import com.sollenex.android.foundation.request.RequestHandle
import com.sollenex.android.foundation.request.ResponseListener
import com.sollenex.android.trade.AutoRefresher
import com.sollenex.android.trade.OrderActionHelper
import com.sollenex.android.trade.TradePrefKeys
import com.sollenex.android.trade.adapter.TrustDeedAdapter
import com.sollenex.android.trade.adapter.TrustDeedListAdapter
import com.sollenex.android.trade.model.TrustDeed

class AdvancedTrustDeedTab(private val context: Context?, private val listView: ListView?, val host: TradeView) : TabCallback {

    var emptyView: View? = null
    var listener: TitleSelectListener? = null
    /**
     * The cache is read only while the adapter is still empty, so rows that are already loaded are
     * never replaced by the stored copy.
     */
    var cacheEnabled: Boolean = false
        set(enabled) {
            field = enabled
            if (enabled && adapter.count == 0) {
                loadCachedDeeds()
            }
        }
    /**
     * Passed through TradePrefKeys.prefKey before every read and write. It differs from the key
     * TrustDeedTab uses, so the two lists are stored under separate entries.
     */
    private val cacheKey: String = "cache_key_advanced_trust_deed"
    private val adapter = TrustDeedListAdapter(context)
    private val refreshHelper = AutoRefresher(listView, host, 1000)
    /**
     * Both confirmation dialogs share this listener, so any successful action reloads the whole
     * list.
     */
    private var operationListener = object : OrderActionHelper.OrderResultListener {
        override fun onResult(success: Boolean) {
            if (success) {
                refresh()
            }
        }
    }

    init {
        adapter.setListener(object : TrustDeedAdapter.TrustDeedListener {

            override fun onDetailClick(deed: TrustDeed?) {
                OrderActionHelper.instance.showCancelConfirm(host.activity, deed, operationListener)
            }

            override fun onCancelClick(deed: TrustDeed?) {
                OrderActionHelper.instance.showDeleteConfirm(host.activity, deed, operationListener)
            }
        })

        listView?.let {
            it.isVerticalScrollBarEnabled = false
            it.isFastScrollEnabled = false
        }

        if (cacheEnabled) {
            loadCachedDeeds()
        }

    }

    private fun loadCachedDeeds() {
        // Reads the JSON that refresh wrote and gives the parsed list straight to the adapter.
        val cacheData = UserPrefs.getString(context, TradePrefKeys.prefKey(cacheKey), "")
        val deeds = GsonProvider.getGson().fromJson<ArrayList<TrustDeed>>(cacheData, object : TypeToken<ArrayList<TrustDeed>>() {

        }.type)
        adapter.setDeeds(deeds)
    }

    override fun onTabChangedUnselected() {
        emptyView?.visibility = View.GONE
    }

    override fun onTabChangedSelected() {
        // The adapter must be attached before refresh runs, because updateEmptyView only acts
        // while the list shows this adapter.
        listView?.adapter = adapter
        refresh()
    }

    override fun onSelectedSelf() {

    }

    fun refresh() {
        // Updates the empty view from the current contents before the request, and again in
        // onDataLoaded. A logged-out session sends no request at all.
        updateEmptyView()

        if (SessionManager.getInstance().isLoggedIn) {
            val aid = SessionManager.getInstance().user.aid
            refreshHelper.refreshNow(object : AutoRefresher.DataRefreshListener<ArrayList<TrustDeed>> {
                override fun onDataLoaded(`object`: ArrayList<TrustDeed>?) {
                    val data = `object` as ArrayList<TrustDeed>?
                    adapter.setDeeds(data)

                    data?.let {
                        val cursor = buildSummary()
                        cursor.setTotal(it.size)
                        // deeds that are not yet in a final state
                        cursor.setIndex(it.size - it.filter {
                            it.ostatus == "EXPIRED"
                                    || it.ostatus == "INVALID"
                                    || it.ostatus == "CONCLUDED"
                                    || it.ostatus == "WITHDRAWED"
                        }.size)
                        listener?.onTitleSelected(cursor)
                    }

                    if (cacheEnabled) {
                        // A null result is serialized too, so the stored entry always follows the
                        // last response.
                        UserPrefs.setString(context, TradePrefKeys.prefKey(cacheKey), GsonProvider.getGson().toJson(data))
                    }
                    updateEmptyView()
                }

                override fun isRefreshable(): Boolean {
                    // Returns true only while the list is bound to some other adapter, whether
                    // directly or inside a header wrapper.
                    return !isOwnAdapter(listView?.adapter)
                }

                override fun loadData(loadMore: Boolean, listener: ResponseListener<ArrayList<TrustDeed>>): RequestHandle<ArrayList<TrustDeed>> {
                    // The aid sent here is the one read when refresh was called.
                    return TradeApi.getInstance().getAdvancedOrderList(aid, "1", listener)
                }
            })
        }
    }

    private fun updateEmptyView() {

        listView?.let {
            // When another adapter is showing, the empty view is left untouched.
            if (isOwnAdapter(it.adapter)) {
                if (adapter.count == 0) {
                    emptyView?.visibility = View.VISIBLE
                    if (emptyView?.findViewById<View>(R.id.empty_desc) is TextView) {
                        (emptyView?.findViewById<View>(R.id.empty_desc) as TextView).setText(R.string.order_empty_order)
                    }
                } else {
                    emptyView?.visibility = View.GONE
                }
            }

        }
    }

    private fun isOwnAdapter(adapter: ListAdapter?): Boolean {
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
        // so both the direct and the wrapped form count as this tab's adapter.
        return adapter == this@AdvancedTrustDeedTab.adapter
                || (adapter is HeaderViewListAdapter && adapter.wrappedAdapter == this@AdvancedTrustDeedTab.adapter)
    }

    fun buildSummary(): Cursor2 {
        // A new summary is built on each load, and its title is null when no context was given.
        val cursor = Cursor2(context?.getString(R.string.order_advanced_orderlist))
        return cursor
    }
}
