/*
 * Drives the tab of ordinary orders for the current stock quote. When the tab is selected, it
 * binds its TrustDeedAdapter to the ListView and has AutoRefresher fetch the order list for the
 * quote's symbol. Each load refreshes the adapter, sends the listener a Cursor2 summary of total
 * and non-final deeds, caches the list when enabled and updates the empty view. The Java-style
 * accessors let callers set the empty view, the cache flag and the title listener. Only
 * setCacheEnabled, not direct field assignment, also fills an empty adapter from the cache.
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
import com.sollenex.android.stock.model.StockQuote
import com.sollenex.android.trade.AutoRefresher
import com.sollenex.android.trade.OrderActionHelper
import com.sollenex.android.trade.TradePrefKeys
import com.sollenex.android.trade.adapter.TrustDeedAdapter
import com.sollenex.android.trade.model.TrustDeed

class TrustDeedTab(private val context: Context?, private val listView: ListView?, private val host: TradeView) : TabCallback {
    /**
     * The symbol is read each time loadData runs, so a new quote takes effect on the next refresh.
     * A null quote sends a null symbol.
     */
    var stockQuote: StockQuote? = null
    @JvmField var emptyView: View? = null
    /**
     * Assigning this field directly skips the cache fill that setCacheEnabled performs.
     */
    @JvmField var cacheEnabled: Boolean = false
    /**
     * Passed through TradePrefKeys.prefKey. It differs from AdvancedTrustDeedTab's key, so each
     * list keeps its own stored copy.
     */
    private val cacheKey: String = "cache_key_trust_deed"
    private val adapter: TrustDeedAdapter
    private val refreshHelper = AutoRefresher(listView, host, 1000)
    /**
     * A successful cancel or delete reloads the list through this listener.
     */
    private var operationListener = object : OrderActionHelper.OrderResultListener {
        override fun onResult(success: Boolean) {
            if (success) {
                refresh()
            }
        }
    }

    init {
        this.adapter = TrustDeedAdapter(context)
        this.adapter.setListener(object : TrustDeedAdapter.TrustDeedListener {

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
        val cacheData = UserPrefs.getString(context, TradePrefKeys.prefKey(cacheKey), "")
        // The stored JSON is parsed as a TrustDeed list and replaces the adapter contents.
        val deeds = GsonProvider.getGson().fromJson<ArrayList<TrustDeed>>(cacheData, object : TypeToken<ArrayList<TrustDeed>>() {

        }.type)
        adapter.setDeeds(deeds)
    }

    fun getEmptyView(): View? = emptyView

    fun setEmptyView(view: View) {
        emptyView = view
    }

    fun getCacheEnabled(): Boolean = cacheEnabled

    /**
     * The stored list is loaded only when enabling with an empty adapter, so loaded rows are never
     * overwritten by the cache.
     */
    fun setCacheEnabled(enabled: Boolean) {
        cacheEnabled = enabled
        if (enabled && adapter.count == 0) {
            loadCachedDeeds()
        }
    }

    override fun onTabChangedUnselected() {
        // Hidden on deselection. It is shown again only by updateEmptyView after this adapter is
        // attached and empty.
        emptyView?.visibility = View.GONE
    }

    override fun onTabChangedSelected() {
        // Binding comes first so that the checks in refresh see this adapter on the list.
        listView?.setAdapter(adapter)
        refresh()
    }

    override fun onSelectedSelf() {

    }

    /**
     * Receives the summary cursor after every load that returns a list.
     */
    var listener: TitleSelectListener? = null

    fun setTitleSelectListener(listener: TitleSelectListener) {
        this.listener = listener
    }

    fun refresh() {
        // Reflects the current contents before any request. Without a login, this is the only
        // update.
        updateEmptyView()

        if (SessionManager.getInstance().isLoggedIn) {
            val aid = SessionManager.getInstance().user.aid
            refreshHelper.refreshNow(object : AutoRefresher.DataRefreshListener<ArrayList<TrustDeed>> {
                override fun onDataLoaded(`object`: ArrayList<TrustDeed>?) {
                    val deeds = `object` as ArrayList<TrustDeed>?

                    adapter.setDeeds(deeds)
                    deeds?.let {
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
                        // A null response is written as well, so the cache mirrors the latest
                        // result.
                        UserPrefs.setString(context, TradePrefKeys.prefKey(cacheKey), GsonProvider.getGson().toJson(deeds))
                    }
                    // Runs after the adapter has the new rows, so the empty view matches the
                    // loaded count.
                    updateEmptyView()
                }

                override fun isRefreshable(): Boolean {
                    // Returns true only when the list currently shows a different adapter.
                    return !isOwnAdapter(listView?.adapter)
                }

                override fun loadData(loadMore: Boolean, listener: ResponseListener<ArrayList<TrustDeed>>): RequestHandle<ArrayList<TrustDeed>> {
                    // The aid comes from the session at the time refresh was called.
                    return TradeApi.getInstance().getOrderList(stockQuote?.symbol, aid, "1", listener)
                }
            })
        }
    }

    private fun updateEmptyView() {

        listView?.let {
            // Does nothing unless this tab's adapter is the one being shown.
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
        // Also matches the HeaderViewListAdapter that ListView creates when headers or footers
        // exist.
        return adapter == this@TrustDeedTab.adapter
                || (adapter is HeaderViewListAdapter && adapter.wrappedAdapter == this@TrustDeedTab.adapter)
    }

    fun buildSummary(): Cursor2 {
        // The title comes from the context and is null without one.
        return Cursor2(context?.getString(R.string.order_orderlist))
    }
}
