/*
 * Settings screen with three entries. The first is a switch that mirrors the system notification
 * state and opens system settings. The second is a server-side order-message switch. The third is
 * a row that opens a price-alert page, but only for accounts with a bound mobile. onResume
 * disables the order switch until SettingsLoadCallback finds a setting whose msgType equals
 * settingType; it then sets the switch from that setting's status and enables it. Tapping the
 * order switch sends its current state through updateOrderSetting, which shows a progress dialog
 * that OrderUpdateCallback dismisses. On failure the switch is reverted. An expired-token error
 * goes through OrderActionHelper, and if that succeeds the same value is sent again.
 */
package com.sollenex.android.inbox

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.UrlBuilder
import com.sollenex.android.base.util.NotificationHelper
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.Navigator
import com.sollenex.android.common.ui.widget.SwitchView
import com.sollenex.android.foundation.error.ErrorResponse
import com.sollenex.android.foundation.request.RequestError
import com.sollenex.android.net.HostedCallback
import com.sollenex.android.net.LifecycleHost
import com.sollenex.android.trade.OrderActionHelper
import com.sollenex.android.trade.TradeElevationHelper

class InboxSettingActivity : ThemedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.my_setting)
        setContentView(R.layout.activity_inbox_setting)
        findViewById<SwitchView>(R.id.inboxSettingSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This click does not store anything itself. The switch's state is read back from
                // the system in onResume after the user returns.
                NotificationHelper.openNotificationSettings(this@InboxSettingActivity)
            }
        })
        findViewById<SwitchView>(R.id.switchOrderView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val orderInbox = this@InboxSettingActivity
                val switchOrderView: SwitchView = orderInbox.findViewById(R.id.switchOrderView)
                val i = settingType
                val orderSwitch = this@InboxSettingActivity.findViewById<SwitchView>(R.id.switchOrderView)
                // The value sent follows the switch's state at click time: opened sends openValue
                // (1), closed sends closeValue (0).
                val isOpened: Boolean = orderSwitch.isOpened()
                updateOrderSetting(
                    orderInbox,
                    switchOrderView,
                    i,
                    if (isOpened) openValue else closeValue
                )
            }
        })
        findViewById<RelativeLayout>(R.id.inboxSettingPriceRemindLayout).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Accounts without a bound mobile get the bind prompt instead of the alert
                    // page.
                    if (!SessionManager.getInstance().isMobileBound) {
                        SessionManager.showBindMobile(this@InboxSettingActivity)
                    } else {
                        val url = UrlBuilder.buildUrl("/setting/mobile/stock-alert")
                        Navigator.open(url, this@InboxSettingActivity)
                    }
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        val notificationsEnabled: Boolean = NotificationHelper.areNotificationsEnabled()
        findViewById<SwitchView>(R.id.inboxSettingSwitch).setOpened(notificationsEnabled)
        // The order switch is disabled on every resume. It stays disabled if the user is logged
        // out, if loading fails, or if no loaded setting matches settingType.
        findViewById<SwitchView>(R.id.switchOrderView).setEnabled(false)
        if (SessionManager.getInstance().isLoggedIn) {
            InboxApi.querySettings(
                SessionManager.getInstance().currentAccount.aid,
                SettingsLoadCallback(this, this)
            )
        }
    }

    companion object {
        /**
         * Status values compared with settingStatus when loading and sent as the new value when
         * updating. settingType selects which loaded setting drives the order switch.
         */
        var openValue: Int = 1
        val closeValue: Int = 0
        var settingType: Int = 1

        @JvmStatic
        fun updateOrderSetting(
            activity: InboxSettingActivity,
            view: SwitchView,
            settingType: Int,
            value: Int
        ) {
            if (!SessionManager.getInstance().isLoggedIn) {
                activity.finish()
            } else {
                val account = SessionManager.getInstance().currentAccount
                // The dialog is shown before the request. OrderUpdateCallback dismisses it on both
                // success and error.
                activity.showProgressDialog()
                InboxApi.updateSetting(
                    account.aid,
                    settingType,
                    value,
                    account.writeAccessToken,
                    OrderUpdateCallback(
                        activity,
                        view,
                        settingType,
                        value,
                        activity
                    )
                )
            }
        }
    }

    private class SettingsLoadCallback(
        private val activity: InboxSettingActivity,
        host: LifecycleHost
    ) : HostedCallback<ArrayList<InboxSetting>>(host) {
        override fun onResponse(result: ArrayList<InboxSetting>?) {
            val settings = result as ArrayList<InboxSetting>?
            if (settings != null && !settings.isEmpty()) {
                activity.findViewById<TextView>(R.id.inboxSettingTradeTitle).visibility = View.VISIBLE
            }
            if (settings != null) {
                val iterator = settings.iterator()
                while (iterator.hasNext()) {
                    val setting = iterator.next() as InboxSetting
                    // If several entries share this msgType, the last one decides the switch
                    // state.
                    if (setting.msgType == settingType) {
                        activity.findViewById<SwitchView>(R.id.switchOrderView)
                            .setOpened(setting.settingStatus == openValue)
                        activity.findViewById<SwitchView>(R.id.switchOrderView).setEnabled(true)
                        activity.findViewById<RelativeLayout>(R.id.inboxSettingTradeLayout)
                            .visibility = View.VISIBLE
                    }
                }
            }
        }

        /**
         * Load errors are ignored, which leaves the order switch disabled and the trade section
         * hidden.
         */
        override fun onErrorResponse(error: RequestError?) {
        }
    }

    private class OrderUpdateCallback(
        private val activity: InboxSettingActivity,
        private val view: SwitchView,
        private val settingType: Int,
        private val value: Int,
        host: LifecycleHost
    ) : HostedCallback<String>(host) {
        override fun onResponse(result: String?) {
            activity.dismissProgressDialog()
        }

        override fun onErrorResponse(error: RequestError?) {
            // the update failed, so flip the switch back
            view.setOpened(!view.isOpened)
            // Only an ErrorResponse whose code counts as an expired token is retried through
            // OrderActionHelper. Any other error just leaves the reverted switch.
            if (error is ErrorResponse && TradeElevationHelper.isTokenExpired(error.errorCode)) {
                OrderActionHelper.instance.handleApiError(
                    activity as Activity,
                    error,
                    OrderActionHelper.codeRetryDone,
                    object : OrderActionHelper.OrderResultListener {
                        override fun onResult(success: Boolean) {
                            if (success) {
                                // The switch is flipped back to the user's choice before the same
                                // value is resent. For example, a user turns it on (value 1), the
                                // failure flips it off, and success flips it on again and resends
                                // 1.
                                view.setOpened(!view.isOpened)
                                updateOrderSetting(activity, view, settingType, value)
                            }
                        }
                    }
                )
            }
            // The dismiss runs right after handleApiError is called, so a retry started later from
            // the listener shows its own dialog through updateOrderSetting.
            activity.dismissProgressDialog()
        }
    }
}
