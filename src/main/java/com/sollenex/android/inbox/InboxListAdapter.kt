/*
 * Lists inbox messages with their positions reversed: every lookup goes through getInfoAt, so
 * getItem and getView both read the underlying list from its end. getView gets a row from
 * BaseListAdapter and an InboxListViewHolder from the row's tag or a fresh lookup. It fills title,
 * digest, time and themed rich-text content, then attaches a click listener that opens the
 * message's url through Router.
 */
package com.sollenex.android.inbox

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.util.DateUtil
import com.sollenex.android.base.util.RichTextHelper
import com.sollenex.android.common.adapter.BaseListAdapter
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.router.Router
import java.util.Date

class InboxListAdapter(context: Context?) : BaseListAdapter<InboxMessage>(context, R.layout.item_inbox_info) {

    /**
     * Overridden so a caller asking for a position gets the same message that the row at that
     * position displays.
     */
    override fun getItem(position: Int): InboxMessage? {
        return getInfoAt(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = super.getView(position, convertView, parent)
        val viewHolder = InboxListViewHolder.getViewHolder(this.context, view)

        val message = getInfoAt(position) ?: return view
        viewHolder.title?.text = message.title
        viewHolder.desc?.text = message.digest
        // Times use the explicit MM-dd HH:mm pattern, so no year is shown.
        viewHolder.time?.text = DateUtil.formatTime(Date(message.time), "MM-dd HH:mm")

        // The content colour is resolved from the theme attribute on each bind, using the holder's
        // context.
        viewHolder.content?.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, viewHolder.context))
        viewHolder.content?.text = RichTextHelper.parseRichText(message.content, viewHolder.context, true)
        // A new listener bound to this row's message replaces any earlier one, so a reused button
        // opens the current message's url.
        viewHolder.button?.setOnClickListener(InboxListViewHolder.InboxInfoClickListener(message, viewHolder))

        return view
    }

    // Items are shown in reverse order of the underlying list.
    private fun getInfoAt(position: Int): InboxMessage? {
        // With count 5, position 0 reads index 4 and position 4 reads index 0.
        val index = count - 1 - position
        return super.getItem(index) as InboxMessage
    }

    class InboxListViewHolder(val context: Context?) {

        var title: TextView? = null
        var time: TextView? = null
        var desc: TextView? = null
        var content: TextView? = null
        var button: View? = null

        fun bindViews(view: View) {
            title = view.findViewById(R.id.item_inbox_info_title)
            time = view.findViewById(R.id.item_inbox_info_time)
            desc = view.findViewById(R.id.item_inbox_info_desc)
            content = view.findViewById(R.id.item_inbox_info_content)
            button = view.findViewById(R.id.item_inbox_info_button)
        }

        class InboxInfoClickListener(
            private val message: InboxMessage,
            private val holder: InboxListViewHolder
        ) : View.OnClickListener {

            override fun onClick(v: View) {
                // Navigation uses the context captured when the holder was created, not the
                // clicked view's context.
                Router.getInstance().open(holder.context, message.url)
            }
        }

        companion object {
            fun getViewHolder(context: Context?, view: View): InboxListViewHolder {
                // A tag of any other type, or no tag, yields a fresh holder with its five views
                // looked up by id.
                return if (view.tag != null && view.tag is InboxListViewHolder) {
                    view.tag as InboxListViewHolder
                } else InboxListViewHolder(context).apply { bindViews(view) }
            }
        }
    }
}
