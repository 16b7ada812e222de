/*
 * Shows a horizontal row of equally wide title views, one per Cursor2 in the given list, each
 * tagged with its Cursor2. A click, or setSelect from code, marks one child selected and tells the
 * tab change listener its key, its index and whether that index was already selected.
 * onTitleSelected only rewrites the labels of children with a matching key, adding the counts it
 * carries.
 */
package com.sollenex.android.trade.deed

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.common.ui.display.ScreenUtils
import com.sollenex.android.common.ui.tab.OnTabChangeListener
import com.sollenex.android.common.ui.tab.TabHost

class TradeTitleBar(context: Context?, list: ArrayList<Cursor2>) : LinearLayout(context),
    TabHost, TitleSelectListener {

    private var tabChangeListener: OnTabChangeListener? = null

    /**
     * The caller's list itself, not a copy; index i matches child i since buildTitles adds one
     * view per entry in order.
     */
    private var titles: ArrayList<Cursor2> = list
    /**
     * Starts at -1 and never becomes null here.
     */
    private var selectedIndex: Int? = NO_SELECTION

    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (v.tag is Cursor2) {
                val tag = v.tag as Cursor2
                selectTitle(tag)
            }
        }
    }

    init {
        buildTitles(context, this.titles)
    }

    private fun buildTitles(context: Context?, list: ArrayList<Cursor2>) {
        setBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_bg_content, context))
        orientation = HORIZONTAL
        for (title in list) {
            val titleView = LayoutInflater.from(context).inflate(R.layout.trade_list_indicator, null)
            // Zero width with weight 1 splits the row evenly; height is 40dp in pixels.
            val params = LayoutParams(0, ScreenUtils.dipToPx(context, 40f).toInt(), 1f)
            params.gravity = Gravity.CENTER
            val indicatorTitle =
                if (titleView.findViewById<View>(R.id.indicatorTitle) != null) titleView.findViewById<View>(
                    R.id.indicatorTitle
                ) as TextView else null
            indicatorTitle?.apply {
                setText(title.key)
                setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level2_color, context))
                textSize = 14f
                gravity = Gravity.CENTER
            }
            titleView.setOnClickListener(clickListener)
            // The tag lets clicks and onTitleSelected find a view's Cursor2.
            titleView.tag = title
            addView(titleView, params)
        }
    }

    /**
     * Relabels every child whose key matches and leaves selection alone. Key A with total -1 and
     * index 4 shows A(4); total 10, index 3 shows A(10/3).
     */
    override fun onTitleSelected(tradeListTitle: Cursor2?) {
        if (tradeListTitle == null) return
        val end = childCount - 1
        if (end >= 0) {
            var i = 0
            while (true) {
                val target = getChildAt(i)?.tag as? Cursor2
                if (tradeListTitle.key == target?.key) {
                    val titleView = (getChildAt(i).findViewById<View>(R.id.indicatorTitle) as TextView)
                    if (tradeListTitle.total == -1) {
                        titleView.text = tradeListTitle.key + "(" + tradeListTitle.index + ")"
                    } else {
                        titleView.text =
                            tradeListTitle.key + "(" + tradeListTitle.total + "/" + tradeListTitle.index + ")"
                    }
                }
                if (i == end) break
                i++
            }
        }
    }
    

    override fun setOnTabChangeListener(listener: OnTabChangeListener) {
        tabChangeListener = listener
    }

    fun setSelect(tradeListTitle: Cursor2) {
        selectTitle(tradeListTitle)
    }

    private fun selectTitle(tradeListTitle: Cursor2) {
        val end = childCount - 1
        if (end >= 0) {
            // Cleared first so only one child ends selected.
            for (i in 0..end) {
                this.getChildAt(i)?.isSelected = false
            }
        }

        // The flag is true when the same index is chosen again; a title missing from the list
        // gives -1, equal to the start value, so it counts as a reselect and no child is marked.
        titles.indexOf(tradeListTitle).let { selectIndex ->
            tabChangeListener?.onTabChanged(
                this,
                tradeListTitle.key,
                selectIndex,
                selectedIndex != null && selectedIndex == selectIndex
            )
            selectedIndex = titles.indexOf(tradeListTitle)
            this.getChildAt(selectIndex)?.isSelected = true
        }
    }

    companion object {
        private var NO_SELECTION = -1
    }
}
