/*
 * Binds each AssetRankInfo to a row of widget_analysis_rank_item and keeps a ViewHolder in the row
 * view's tag, so the five TextView lookups run only once per row view. getView takes the row view
 * from GroupAdapter's getView and fills in the name and symbol. It picks a market icon from etype,
 * formats totalPnl with a sign and a color from the shared StockColor instance, and copies days
 * and transactions as strings that are already formatted.
 */
package com.sollenex.android.kotlin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.ui.GroupAdapter
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.stock.stockcolor.StockColor
import com.sollenex.android.trade.NumberFormatUtils

class AnalysisRankAdapter(private val mActivity: ThemedActivity) : GroupAdapter<AssetRankInfo>(mActivity, R.layout.widget_analysis_rank_item) {

    /**
     * The fields stay null until getView fills them the first time it binds a given row view,
     * which is why later reads use !!.
     */
    class ViewHolder {
        var nameView: TextView? = null
        var symbolView: TextView? = null
        var pnlView: TextView? = null
        var daysView: TextView? = null
        var transactionView: TextView? = null
    }

    /**
     * Taken once per adapter, and used only to turn totalPnl into the pnl text color.
     */
    private var stockColor: StockColor? = StockColor.getInstance()

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View {
        val convertView = super.getView(position, v, parent)
        val holder: ViewHolder
        // A null tag marks a row view that has not been bound yet. Storing the holder in the tag
        // lets recycled views skip findViewById.
        if (convertView.tag == null) {
            holder = ViewHolder()
            holder.nameView = convertView.findViewById(R.id.itemName) as TextView
            holder.symbolView = convertView.findViewById(R.id.itemSymbol) as TextView
            holder.pnlView = convertView.findViewById(R.id.itemTotalPnl) as TextView
            holder.daysView = convertView.findViewById(R.id.itemDays) as TextView
            holder.transactionView = convertView.findViewById(R.id.itemTransaction) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        val item = getItem(position) as AssetRankInfo
        holder.nameView!!.text = item.name
        holder.symbolView!!.text = item.symbol

        // HK and US put a theme-dependent icon at the start of the symbol text, and CN removes any
        // icon.
        when (item.etype) {
            "HK" -> holder.symbolView?.setCompoundDrawablesWithIntrinsicBounds(ScreenUtils.getThemeDrawable(R.attr.attr_icon_tag_hk, context), null, null, null)
            "US" -> holder.symbolView?.setCompoundDrawablesWithIntrinsicBounds(ScreenUtils.getThemeDrawable(R.attr.attr_icon_tag_us, context), null, null, null)
            "CN" -> holder.symbolView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }

        // Only values above zero get a leading "+", so 0 and negative values are shown exactly as
        // formatAmount returns them.
        holder.pnlView!!.text = String.format("%s%s", if (item.totalPnl > 0) "+" else "", NumberFormatUtils.formatAmount(item.totalPnl))
        holder.pnlView!!.setTextColor(stockColor!!.showColor(item.totalPnl))
        holder.daysView!!.text = item.days

        holder.transactionView!!.text = item.transactions
        return convertView
    }
}
