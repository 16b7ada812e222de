/*
 * Fills each inbox-summary row from a MessageSummary. getView lets BaseListAdapter supply the row
 * view and gets an InboxCenterViewHolder for it. It then writes the type name, digest, update
 * time, unread dot and a type-specific icon into the holder's views. The holder comes from the
 * view's tag or is built fresh by looking up four child views by id.
 */
package com.sollenex.android.inbox

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.util.DateUtil
import com.sollenex.android.common.adapter.BaseListAdapter
import com.sollenex.android.common.ui.display.ColorUtils
import com.sollenex.android.common.widget.RedDotView
import java.util.Date

class InboxCenterAdapter(context: Context?) : BaseListAdapter<MessageSummary>(context, R.layout.item_inbox_center) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = super.getView(position, convertView, parent)
        // The holder keeps the adapter's context so the icon resource can be loaded below.
        val viewHolder = InboxCenterViewHolder.getViewHolder(this.context, view)

        // A null entry returns the row without setting any of its views.
        val summary = group[position] ?: return view
        viewHolder.title?.text = summary.msgTypeName
        viewHolder.desc?.text = summary.digest
        viewHolder.time?.text = DateUtil.formatTime(Date(summary.updateTime))
        // The dot is switched between VISIBLE and GONE on every bind, so a reused row never keeps
        // the previous unread state.
        viewHolder.icon?.setDotVisible(if (summary.isUnread) View.VISIBLE else View.GONE)

        val icon = viewHolder.icon
        var drawable: Drawable? = null
        // Only type 1 maps to an icon; every other type leaves drawable null and passes null to
        // setBackground.
        when (summary.msgType) {
            1 -> drawable = ColorUtils.getDrawable(viewHolder.context?.resources, R.drawable.icon_inbox_order)
        }
        ColorUtils.setBackground(icon, drawable)

        return view
    }

    class InboxCenterViewHolder(val context: Context?) {
        var icon: RedDotView? = null
        var title: TextView? = null
        var time: TextView? = null
        var desc: TextView? = null

        fun bindViews(view: View) {
            icon = view.findViewById(R.id.item_inbox_center_icon)
            title = view.findViewById(R.id.item_inbox_center_title)
            time = view.findViewById(R.id.item_inbox_center_time)
            desc = view.findViewById(R.id.item_inbox_center_desc)
        }

        companion object {
            fun getViewHolder(context: Context?, view: View): InboxCenterViewHolder {
                // A tag of any other type, or no tag, leads to a new holder whose fields are
                // looked up from the view.
                return if (view.tag != null && view.tag is InboxCenterViewHolder) {
                    view.tag as InboxCenterViewHolder
                } else InboxCenterViewHolder(context).apply { bindViews(view) }
            }
        }
    }
}
