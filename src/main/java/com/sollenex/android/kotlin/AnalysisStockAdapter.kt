/*
 * Binds each AssetTransactionsInfo trade to a row of trade_history_transaction_list_item, whose
 * columns hold the name and action, the price and quantity, the amount, and the date with a detail
 * date. Its ViewHolder looks up every child view in its constructor, and getView keeps the holder
 * in the row's tag so recycled rows reuse it. The action label and color come from the exact
 * strings BUY and SELL. Numbers go through NumberFormatUtils and dates through DateUtil. The last
 * row swaps the short divider for a full-width one.
 */
package com.sollenex.android.kotlin

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.util.DateUtil
import com.sollenex.android.common.ThemedActivity
import com.sollenex.android.common.ui.GroupAdapter
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.stock.stockcolor.StockColor
import com.sollenex.android.trade.NumberFormatUtils

class AnalysisStockAdapter(private val mActivity: ThemedActivity) : GroupAdapter<AssetTransactionsInfo>(mActivity, R.layout.trade_history_transaction_list_item) {

    /**
     * Resolves all nine references once, when the holder is built. The layout must contain every
     * id, or construction fails on the cast or on the non-null assignment.
     */
    class ViewHolder(convertView: View) {
        val nameText: TextView = convertView.findViewById(R.id.column_1_row_1) as TextView
        val actionText: TextView = convertView.findViewById(R.id.column_1_row_2) as TextView
        val priceText: TextView = convertView.findViewById(R.id.column_2_row_1) as TextView
        val quantityText: TextView = convertView.findViewById(R.id.column_2_row_2) as TextView
        val amountText: TextView = convertView.findViewById(R.id.column_3_row_1) as TextView
        val dateText: TextView = convertView.findViewById(R.id.column_4_row_1) as TextView
        val dateDetailText: TextView = convertView.findViewById(R.id.column_4_row_2) as TextView
        val divider: View = convertView.findViewById(R.id.divider)
        val fullDivider: View = convertView.findViewById(R.id.divider_full)
    }

    private var stockColor: StockColor? = StockColor.getInstance()

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View {
        val convertView = super.getView(position, v, parent)
        val holder: ViewHolder
        // A null tag means this row view has no holder yet. Later binds reuse the holder stored
        // here.
        if (convertView.tag == null) {
            holder = ViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val item = getItem(position) as AssetTransactionsInfo
        holder.nameText.text = item.name

        // Comparisons are exact and case-sensitive. BUY is drawn in the theme's blue and SELL in
        // its gold.
        if ("BUY" == item.action) {
            holder.actionText.text = context.getString(R.string.order_buy)
            holder.actionText.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_blue, context))
        } else if ("SELL" == item.action) {
            holder.actionText.text = context.getString(R.string.order_sell)
            holder.actionText.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_gold, context))
        }
        // Any action other than BUY or SELL leaves the label empty.
        holder.actionText.text = if ("BUY" == item.action) context.getString(R.string.order_buy) else if ("SELL" == item.action) context.getString(R.string.order_sell) else ""
        // Price uses Double's default string form, while quantity and amount go through
        // NumberFormatUtils.
        holder.priceText.text = "${item.price}"
        holder.quantityText.text = NumberFormatUtils.formatInteger(item.quantity)
        holder.amountText.text = NumberFormatUtils.formatAmount(item.amount)
        holder.dateText.text = DateUtil.formatDate(item.date)
        holder.dateDetailText.visibility = View.VISIBLE
        holder.dateDetailText.text = DateUtil.formatDetailDate(item.date)

        // count - 1 is the last item. With 5 items, position 4 shows only the full divider and
        // positions 0 to 3 show only the short one. Both branches set both views because row views
        // are recycled.
        if (position == count - 1) {
            holder.divider.visibility = View.GONE
            holder.fullDivider.visibility = View.VISIBLE
        } else {
            holder.divider.visibility = View.VISIBLE
            holder.fullDivider.visibility = View.GONE
        }
        return convertView
    }
}
