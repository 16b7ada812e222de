/*
 * Shows each saved broker account as a themed card in a list and lets the user delete saved
 * accounts while edit mode is on. getView reuses the base adapter's row, caches its subviews in a
 * ViewHolder kept in the view's tag, and resets every style to the not-logged-in look. Only then
 * does it apply the logged-in look, so a recycled row never keeps another row's state. On confirm,
 * the delete icon's dialog rewrites the stored list under "key_account_list" without that account
 * number and drops the row from the adapter. editMode is flipped from outside and takes effect
 * only on the next redraw.
 */
package com.sollenex.android.kotlin

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.base.SettingsStore
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.adapter.BaseListAdapter
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.common.ui.widget.CommonDialog
import com.sollenex.android.common.ui.widget.XmlCustomRelativeLayout
import com.sollenex.android.net.util.GsonHolder

class AccountAdapter(private val mActivity: ThemedActivity) : BaseListAdapter<AccountInfo>(mActivity, R.layout.account_multi_item) {
    // 是否为编辑模式
    var editMode: Boolean = false

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The base adapter supplies the inflated or reused row; a null tag means the row was just
        // inflated and needs its holder built.
        val view = super.getView(position, convertView, parent)

        val viewHolder: ViewHolder
        viewHolder =
                if (view.tag == null) {
                    ViewHolder().apply {
                        cardLayout = view.findViewById(R.id.accountCard) as XmlCustomRelativeLayout
                        accountNumberView = view.findViewById(R.id.accountNumber) as TextView
                        deleteIcon = view.findViewById(R.id.accountDeleteIcon) as ImageView
                        selectedIcon = view.findViewById(R.id.accountSelectedIcon) as ImageView
                        logoView = view.findViewById(R.id.accountLogo) as ImageView
                        view.tag = this
                    }
                } else {
                    view.tag as ViewHolder
                }

        val accountInfo = getItem(position) as AccountInfo

        viewHolder.accountNumberView?.text = accountInfo.accountNumber
        // Reset block: both icons hidden, 14sp secondary text colour, default logo and
        // not-logged-in background, because a reused view still carries whatever the previous row
        // set.
        viewHolder.deleteIcon?.visibility = View.GONE
        viewHolder.selectedIcon?.visibility = View.GONE
        viewHolder.selectedIcon?.isSelected = false
        viewHolder.accountNumberView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        viewHolder.accountNumberView?.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level2_color, mActivity))
        viewHolder.logoView?.setImageResource(ScreenUtils.getThemeResourceId(R.attr.attr_account_image_default, context.theme))
        viewHolder.cardLayout?.setDefaultBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_account_not_login_color, context))
        // 当前登录帐户选中
        if (SessionManager.getInstance().brokerAccount != null && SessionManager.getInstance().brokerAccount.accountNumber == accountInfo.accountNumber) {
            // The row matches the session's account number, so it is highlighted with a larger
            // 18sp primary-colour number; the delete icon stays hidden here even in edit mode, so
            // the logged-in account cannot be deleted from this list.
            viewHolder.selectedIcon?.visibility = View.VISIBLE
            viewHolder.selectedIcon?.isSelected = true
            viewHolder.accountNumberView?.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level0_color, mActivity))
            viewHolder.accountNumberView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            viewHolder.logoView?.setImageResource(ScreenUtils.getThemeResourceId(R.attr.attr_account_image_logon, context.theme))
            viewHolder.cardLayout?.setDefaultBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_account_logged_in_color, context))
        } else {
            // Exactly one of the two icons is made visible: the delete icon in edit mode,
            // otherwise the unselected selection icon.
            if (editMode) {
                viewHolder.deleteIcon?.visibility = View.VISIBLE
            } else {
                viewHolder.selectedIcon?.visibility = View.VISIBLE
            }
        }

        // Set again on every bind, replacing the old listener, so on a reused row the icon acts on
        // the account bound now, captured as accountInfo.
        viewHolder.deleteIcon?.setOnClickListener {
            CommonDialog.create(context)
                    .setLeftButton(context.getString(R.string.common_cancel))
                    .setRightButton(context.getString(R.string.common_confirm))
                    .setMessage(context.getString(R.string.tip_account_delete))
                    .centerMessage()
                    .setListener { _, which ->
                        if (which == 2) {
                            // Deletion works on a fresh copy of the stored list, not the adapter's
                            // items, and drops every stored entry with this account number,
                            // duplicates included.
                            val accountNumber = accountInfo.accountNumber
                            val accountInfoList = AccountRepository.loadAccounts()
                            // Matches are gathered first and removed in a second loop, because
                            // removing from accountInfoList while iterating it would throw
                            // ConcurrentModificationException.
                            val matched = ArrayList<AccountInfo>()
                            for (info in accountInfoList) {
                                if (info.accountNumber == accountNumber) {
                                    matched.add(info)
                                }
                            }
                            for (env in matched) {
                                accountInfoList.remove(env)
                            }
                            // Writes the filtered list back as JSON under the same key that
                            // AccountRepository.loadAccounts reads.
                            SettingsStore.getInstance().putString("key_account_list", GsonHolder.getGson().toJson(accountInfoList))
                            // Removal uses AccountInfo.equals, which compares all four fields, so
                            // it drops the first item equal to the bound object.
                            items.remove(accountInfo)
                            notifyDataSetChanged()
                        }
                    }.show()
        }

        return view
    }

    /**
     * Caches the row's subviews so findViewById runs once per inflated view; every field is
     * nullable and each use goes through ?.
     */
    class ViewHolder {
        internal var accountNumberView: TextView? = null
        internal var deleteIcon: ImageView? = null
        internal var selectedIcon: ImageView? = null
        internal var logoView: ImageView? = null
        internal var cardLayout: XmlCustomRelativeLayout? = null
    }
}
