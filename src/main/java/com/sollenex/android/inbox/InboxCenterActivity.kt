/*
 * Shows the inbox's per-type message summaries in a list, with a settings entry added to the
 * action bar and a banner asking the user to turn on system notifications. onCreate builds the
 * views and attaches the adapter once. onResume runs on every return to the screen: it finishes if
 * no session is logged in, and otherwise requests summaries, whose callback replaces the adapter's
 * items. Tapping a summary sends a status update for that message type and opens InboxListActivity
 * at once, without waiting for the reply. Whether the banner stays hidden is stored in
 * SettingsStore under one boolean key, which the close button sets and onResume reads.
 */
package com.sollenex.android.inbox

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.SettingsStore
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.base.util.NotificationHelper
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.net.LifecycleHost

class InboxCenterActivity : ThemedActivity() {

    private lateinit var adapter: InboxCenterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox_center)
        title = getString(R.string.title_inbox_center)

        // Action-bar entry that opens InboxSettingActivity. The RelativeLayout rules set below
        // only take effect when snbActionBar is a RelativeLayout.
        val view = TextView(this).apply {
            text = getString(R.string.my_setting)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, this@InboxCenterActivity))
        }

        view.layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).also {
            it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            it.addRule(RelativeLayout.CENTER_VERTICAL)
            // The converted margin is truncated to whole pixels by toInt.
            it.rightMargin = ScreenUtils.dipToPx(this@InboxCenterActivity, 10f).toInt()
        }
        view.setOnClickListener(SettingClickListener(this))
        snbActionBar.addView(view)

        val imageView: ImageView = findViewById(R.id.image)
        imageView.setImageResource(
            ScreenUtils.getThemeResourceId(R.attr.attr_icon_empty_desc_4, theme)
        )

        val listView: ListView = findViewById(R.id.inboxCenterList)
        // ListView shows this empty view whenever the adapter reports no items. The image set
        // above is therefore visible until summaries arrive, and stays visible if none come back.
        listView.emptyView = findViewById(R.id.empty_view)
        // The empty view is made to match its parent in both directions, so the empty state fills
        // the list area.
        findViewById<RelativeLayout>(R.id.empty_view).layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        adapter = InboxCenterAdapter(this)
        findViewById<ListView>(R.id.inboxCenterList).adapter = adapter
        findViewById<ListView>(R.id.inboxCenterList).onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(adapterView: AdapterView<*>?, itemView: View?, pos: Int, id: Long) {
                    // The bound check keeps pos within what the adapter reports. The type check
                    // ignores any item that is not a MessageSummary, so such taps do nothing.
                    if (pos < adapter.count && adapter.items[pos] is MessageSummary) {
                        val summary = adapter.items[pos] as MessageSummary
                        // The status request goes out before navigation. Its reply is ignored and
                        // errors are only logged, so the list screen opens whether or not the
                        // request succeeds.
                        loadMessageSummary(this@InboxCenterActivity, summary)
                        startActivity(
                            Intent(this@InboxCenterActivity, InboxListActivity::class.java).also {
                                it.putExtra(InboxListActivity.extraKey, summary)
                            }
                        )
                    }
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // The session is checked on every resume. finish() does not return early, so the banner
        // setup below still runs for a logged-out user.
        if (!SessionManager.getInstance().isLoggedIn) {
            finish()
        } else {
            InboxApi.querySummary(
                SessionManager.getInstance().currentAccount.aid,
                SummaryLoadCallback(this, this)
            )
        }

        // After the user closes the banner once, this flag keeps it hidden for good. Otherwise the
        // banner follows the current notification state, so coming back from system settings with
        // notifications on hides it.
        if (SettingsStore.getInstance().getBoolean("key_hide_inbox_notification_setting", false)) {
            findViewById<LinearLayout>(R.id.inboxSettingNotificationBar).visibility = View.GONE
        } else {
            val isEnabled = NotificationHelper.areNotificationsEnabled()
            findViewById<LinearLayout>(R.id.inboxSettingNotificationBar).visibility =
                if (isEnabled) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.inboxSettingNotificationButton)
                .setOnClickListener(NotificationSettingClickListener(this))
            findViewById<TextView>(R.id.inboxSettingNotificationClose)
                .setOnClickListener(NotificationCloseClickListener(this))
        }
    }

    companion object {
        /**
         * Called on a summary tap. It finishes the activity if the session has ended; otherwise it
         * sends a status update for summary.msgType with the activity as both owner and lifecycle
         * host of the callback.
         */
        @JvmStatic
        fun loadMessageSummary(activity: InboxCenterActivity, summary: MessageSummary) {
            if (!SessionManager.getInstance().isLoggedIn) {
                activity.finish()
            } else {
                InboxApi.updateMsgStatus(
                    SessionManager.getInstance().currentAccount.aid,
                    summary.msgType,
                    MarkReadCallback(activity, activity)
                )
            }
        }
    }

    private class SettingClickListener(private val activity: InboxCenterActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            activity.startActivity(Intent(activity, InboxSettingActivity::class.java))
        }
    }

    private class NotificationSettingClickListener(private val activity: InboxCenterActivity) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            NotificationHelper.openNotificationSettings(activity)
        }
    }

    private class NotificationCloseClickListener(private val activity: InboxCenterActivity) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // The banner is hidden right away, and the flag is saved so that later onResume calls
            // keep it hidden.
            activity.findViewById<LinearLayout>(R.id.inboxSettingNotificationBar).visibility = View.GONE
            SettingsStore.getInstance().putBoolean("key_hide_inbox_notification_setting", true)
        }
    }

    private class SummaryLoadCallback(
        private val activity: InboxCenterActivity,
        host: LifecycleHost
    ) : HostedCallback<ArrayList<MessageSummary>>(host) {
        override fun onResponse(result: ArrayList<MessageSummary>?) {
            // A null result is passed to setItems as is. On error, below, the adapter keeps its
            // previous items and the failure is only logged.
            activity.adapter.setItems(result as ArrayList<MessageSummary>?)
        }

        override fun onErrorResponse(error: RequestError?) {
            ErrorHandler.logError(error)
        }
    }

    private class MarkReadCallback(
        private val activity: InboxCenterActivity,
        host: LifecycleHost
    ) : HostedCallback<String>(host) {
        /**
         * The response body is not used. Success needs no UI change because navigation has already
         * happened.
         */
        override fun onResponse(result: String?) {}

        override fun onErrorResponse(error: RequestError?) {
            ErrorHandler.logError(error)
        }
    }
}
