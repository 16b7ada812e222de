/*
 * Screen for managing saved broker accounts. It lists the stored accounts, putting the session's
 * current account first when it is not stored, and adds an Edit/Done toggle to the action bar that
 * switches the adapter's delete mode. Tapping another account replaces the session's broker
 * account, shows progress and opens the elevation dialog. That dialog's ProgressCallback refreshes
 * the session or just closes the progress. The add button opens broker login, unless 10 accounts
 * are already stored.
 */
package com.sollenex.android.kotlin

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.error.ErrorHandler
import com.sollenex.android.common.BrokerLoginActivity
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.common.ui.widget.CommonDialog
import com.sollenex.android.trade.TradeElevationHelper
import com.sollenex.android.trade.model.BrokerAccount
import kotlinx.android.synthetic.main.activity_multi_account.accountList as accountListView
import kotlinx.android.synthetic.main.activity_multi_account.accountListEmptyView
import kotlinx.android.synthetic.main.activity_multi_account.addAccountButton

class TradeAccountManageActivity : ThemedActivity() {

    private var adapter: AccountAdapter? = null

    /**
     * Exactly what loadAccounts returned, used only to test whether the session account is stored.
     */
    private var accounts = ArrayList<AccountInfo>()

    /**
     * The rows shown: the stored accounts, plus maybe the session account at index 0; item clicks
     * index this list by position.
     */
    private var accountList: ArrayList<AccountInfo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_multi_account)
        setSwipe(false)
        title = getString(R.string.title_account_manage)

        val editTextView = TextView(this)
        editTextView.text = getString(R.string.common_edit)
        editTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        editTextView.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, this))
        // Places the toggle at the right edge of the action bar, centred vertically, with a 10dp
        // margin turned into pixels.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.rightMargin = ScreenUtils.dipToPx(this, 10f).toInt()
        editTextView.layoutParams = params
        editTextView.setOnClickListener(EditToggleListener(this, editTextView))
        snbActionBar.addView(editTextView)

        adapter = AccountAdapter(this)
        accountListView.adapter = adapter
        accountListView.emptyView = accountListEmptyView

        accounts = AccountRepository.loadAccounts()
        accountList.addAll(accounts)

        // 当前登录的账户不在列表中时, 显示在最前面
        if (SessionManager.getInstance().brokerAccount != null && AccountRepository.isAccountMissing(accounts, SessionManager.getInstance().brokerAccount)) {
            val brokerAccount = SessionManager.getInstance().brokerAccount
            // Only the displayed list gets this entry, nothing is saved; with stored [A, B] and
            // session account C the list shows [C, A, B].
            accountList.add(0, AccountInfo(brokerAccount.accountNumber, brokerAccount.aid, brokerAccount.readAccessToken, brokerAccount.readAccessTokenExpiredAt))
        }

        adapter!!.setItems(accountList)

        accountListView.setOnItemClickListener { parent, view, position, id ->
            if (!adapter!!.editMode) {
                // A BrokerAccount is rebuilt from the tapped row's four fields, ready to become
                // the session account.
                val account = BrokerAccount()
                val accountInfo = accountList[position]
                account.aid = accountInfo.aid
                account.accountNumber = accountInfo.accountNumber
                account.readAccessToken = accountInfo.readAccessToken
                account.readAccessTokenExpiredAt = accountInfo.readAccessTokenExpiredAt
                // 切换到其他用户帐号
                if (SessionManager.getInstance().brokerAccount == null || SessionManager.getInstance().brokerAccount.accountNumber != accountInfo.accountNumber) {
                    // Runs only when the session has no account or a different number; tapping the
                    // current account does nothing.
                    showProgressDialog()
                    // 替换当前的券商账户
                    SessionManager.getInstance().brokerAccount = account
                    // Redraw so the highlight follows the new session account number, which the
                    // adapter compares against each row.
                    adapter?.notifyDataSetChanged()
                    ErrorHandler.showError(getString(R.string.tip_account_has_switched))
                    // The progress dialog shown above is closed by ProgressCallback on both
                    // elevation and cancel.
                    showAccountSwitchProgress(this)
                }
            }
        }

        val addButton = addAccountButton
        // 新增按钮
        addButton.setOnClickListener {
            // Counts the stored list rather than the rows shown, so an unsaved session account at
            // the top does not count toward the limit of 10, the same cap saveAccount applies.
            if (AccountRepository.loadAccounts().size >= 10) {
                // 最大数 10
                CommonDialog.create(this@TradeAccountManageActivity)
                        .setLeftButton(getString(R.string.common_confirm))
                        .setLeftButtonTextColor(ScreenUtils.getThemeColor(R.attr.attr_light_blue, this@TradeAccountManageActivity))
                        .setMessage(getString(R.string.tip_account_full))
                        .centerMessage().show()
            } else {
                // 去登录页
                val intent = Intent(this@TradeAccountManageActivity, BrokerLoginActivity::class.java)
                // Extra passed to the login screen as true under "extra_show_home_after".
                intent.putExtra("extra_show_home_after", true)
                startActivity(intent)
            }
        }
    }

    /**
     * Sets the label for the state being entered, Done when edit mode turns on and Edit when it
     * turns off, then flips editMode and redraws so rows show or hide their delete icons.
     */
    private class EditToggleListener(private val activity: TradeAccountManageActivity, private val textView: TextView) : View.OnClickListener {
        override fun onClick(v: View) {
            if (activity.adapter!!.editMode) {
                textView.text = activity.getString(R.string.common_edit)
            } else {
                textView.text = activity.getString(R.string.done)
            }
            activity.adapter?.let { adapter ->
                adapter.editMode = !activity.adapter!!.editMode
                adapter.notifyDataSetChanged()
            }
        }
    }

    // 切换账号提示
    private fun showAccountSwitchProgress(activity: TradeAccountManageActivity) {
        val callback = ProgressCallback(activity)
        TradeElevationHelper.showElevationDialog(activity, callback)
    }

    /**
     * Both outcomes dismiss the progress dialog; only onElevated refreshes the session first,
     * after the switch made in the click handler.
     */
    class ProgressCallback(private val activity: TradeAccountManageActivity) : TradeElevationHelper.ElevationCallback {

        override fun onElevated() {
            SessionManager.refreshSession()
            activity.dismissProgressDialog()
        }

        override fun onCancel() {
            activity.dismissProgressDialog()
        }
    }
}
