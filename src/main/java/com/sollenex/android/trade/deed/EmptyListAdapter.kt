/*
 * Reports zero items, so any ListView bound to it shows no rows. The item and view methods return
 * blank Views.
 */
package com.sollenex.android.trade.deed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class EmptyListAdapter(private val context: Context?) : BaseAdapter() {

    override fun getCount(): Int {
        return 0
    }

    override fun getItem(position: Int): Any {
        return View(context)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return View(context)
    }
}
