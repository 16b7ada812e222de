/*
 * Shows the messages of one type, given as a MessageSummary extra under extraKey, in a
 * pull-to-refresh list. Each pull requests page pageIndex with pageSize items and appends the
 * result to the adapter, so repeated pulls load later pages rather than reloading the same one.
 * pageIndex advances only after a non-empty page, so an empty or failed page is requested again on
 * the next pull. Both callback paths end the refresh, so the list can be pulled again.
 */
package com.sollenex.android.inbox

import android.os.Bundle
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshListView
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.net.LifecycleHost

class InboxListActivity : ThemedActivity() {

    private var inboxSummary: MessageSummary? = null
    private lateinit var listAdapter: InboxListAdapter
    /**
     * Number of the next page to request, starting at 1.
     */
    private var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox_list)
        inboxSummary = intent.getParcelableExtra(extraKey)
        // finish() does not stop the rest of onCreate, so the list is still set up. loadPage
        // checks the summary again before any request.
        if (inboxSummary == null) {
            finish()
        } else {
            title = inboxSummary?.msgTypeName
        }
        listAdapter = InboxListAdapter(this)

        val listView: PullToRefreshListView = findViewById(R.id.inboxList)
        listView.setDisableScrollingWhileRefreshing(true)
        listView.setPullToRefreshEnabled(true)
        listView.refreshableView.adapter = listAdapter
        listView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                loadPage(this@InboxListActivity)
            }
        })

        findViewById<PullToRefreshListView>(R.id.inboxList).setRefreshing(false)
    }

    companion object {
        /**
         * Key under which InboxCenterActivity puts the summary and onCreate reads it back.
         */
        var extraKey = "extra_inbox_summary"
        private var pageSize = 10

        @JvmStatic
        fun loadPage(activity: InboxListActivity) {
            // Without a session or a summary, the screen closes instead of loading.
            if (!SessionManager.getInstance().isLoggedIn || activity.inboxSummary == null) {
                activity.finish()
            } else {
                InboxApi.queryListByType(
                    SessionManager.getInstance().currentAccount.aid,
                    activity.inboxSummary?.msgType ?: 0,
                    activity.pageIndex,
                    pageSize,
                    InboxListLoadCallback(activity, activity)
                )
            }
        }
    }

    private class InboxListLoadCallback(
        private val activity: InboxListActivity,
        host: LifecycleHost
    ) : HostedCallback<ArrayList<InboxMessage>>(host) {
        override fun onResponse(result: ArrayList<InboxMessage>?) {
            val messages = result as ArrayList<InboxMessage>?
            if (messages != null) {
                activity.listAdapter.getItems().addAll(messages)
                activity.listAdapter.notifyDataSetChanged()
                // After appending, the selection moves to the row just past the new batch's size,
                // or to the last row if the list is short. For example, 10 old items plus 10 new
                // gives 20 > 12, so row 11 is selected. A first page of 10 into an empty adapter
                // gives 10, not > 12, so row 9, the last one, is selected.
                if (activity.listAdapter.items.size > messages.size + 2) {
                    activity.findViewById<PullToRefreshListView>(R.id.inboxList)
                        .refreshableView.setSelection(messages.size + 1)
                } else {
                    activity.findViewById<PullToRefreshListView>(R.id.inboxList)
                        .refreshableView.setSelection(activity.listAdapter.items.size - 1)
                }
                // only advance the page when this one returned messages
                if (messages.size != 0) {
                    activity.pageIndex++
                }
            }
            // Refreshing ends even when the result is null, in which case nothing is appended and
            // pageIndex stays the same.
            activity.findViewById<PullToRefreshListView>(R.id.inboxList).onRefreshComplete()
        }

        override fun onErrorResponse(error: RequestError?) {
            // Unlike the summary screen, errors here are shown to the user. pageIndex is
            // unchanged, so the next pull retries the same page.
            ErrorHandler.showError(error)
            activity.findViewById<PullToRefreshListView>(R.id.inboxList).onRefreshComplete()
        }
    }
}
