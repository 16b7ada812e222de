/*
 * A four-tab indicator strip that inflates its own layout and sends taps on the trade, position,
 * order-list and history indicators through one shared click listener to a single
 * OnTabChangeListener. Tapping the tab that is already current deselects it and resets
 * currentIndex to the empty index. When a session is logged in and the trade tab is newly chosen
 * from an Activity context, the selection is deferred until TradeElevationHelper calls back. While
 * that request is pending, the trade indicator is not clickable.
 */
package com.sollenex.android.stock.stockdetail.shortcutorder

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.SessionManager
import com.sollenex.android.common.ui.tab.OnTabChangeListener
import com.sollenex.android.common.ui.tab.TabHost
import com.sollenex.android.trade.TradeElevationHelper

class ShortCutTradeIndicator(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), TabHost {
    private var containerView: View? = null
    private var onTabChangeListener: OnTabChangeListener? = null
    /**
     * Index of the currently selected tab, or TAB_INDEX_EMPTY (-1) when no tab is selected.
     */
    private var currentIndex = TAB_INDEX_EMPTY
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Every indicator is cleared before the tap is handled, so a re-tap on the current tab
            // leaves all four unselected. In the deferred trade case, the strip also stays
            // unselected until elevation finishes.
            removeAllSelectedState()
            var index = 0
            // Finds the tapped view by comparing it with each indicator in turn; a view that
            // matches none maps to TAB_INDEX_EMPTY.
            index = when (v) {
                findViewById<View>(R.id.indicatorTrade) -> {
                    TAB_INDEX_TRADE
                }
                findViewById<View>(R.id.indicatorPosition) -> {
                    TAB_INDEX_POSITION
                }
                findViewById<View>(R.id.indicatorOrderList) -> {
                    TAB_INDEX_ORDER_LIST
                }
                findViewById<View>(R.id.indicatorHistory) -> {
                    TAB_INDEX_HISTORY
                }
                else -> {
                    TAB_INDEX_EMPTY
                }
            }
            // needRefreshToken returns true when it has taken over the selection through
            // callbacks, so the synchronous selection runs only otherwise.
            if (!needRefreshToken(v, index)) setCurrentTab(v, index)
        }
    }

    private fun setCurrentTab(v: View?, index: Int) {
        if (v is ViewGroup) {
            if (v.getChildAt(0) is TextView) {
                // The listener gets the first child's text as the tab title and a flag that is
                // true when this tap hits the current tab. A view without a TextView first child
                // skips the notification but is still toggled below.
                onTabChangeListener?.onTabChanged(this,
                        (v.getChildAt(0) as TextView).text.toString(), index, index == currentIndex)
            }
        }
        // Toggle rule: with currentIndex 1 and index 1, the position tab is cleared and
        // currentIndex becomes -1. With currentIndex 1 and index 3, history becomes selected and
        // currentIndex becomes 3.
        if (currentIndex == index) {
            //already clicked,just cancel selection
            v?.isSelected = false
            currentIndex = TAB_INDEX_EMPTY
        } else {
            currentIndex = index
            v?.isSelected = true
        }
    }

    private fun setEmptyTab(v: View) {
        if (v is ViewGroup) {
            if (v.getChildAt(0) is TextView) {
                // Runs when elevation is cancelled: it reports an empty title and TAB_INDEX_EMPTY,
                // with the flag true only if no tab was selected. Selected state is not touched
                // here because the click handler already cleared it.
                onTabChangeListener?.onTabChanged(this,
                        "", TAB_INDEX_EMPTY, TAB_INDEX_EMPTY == currentIndex)
            }
        }
        currentIndex = TAB_INDEX_EMPTY
    }

    private fun needRefreshToken(v: View?, index: Int): Boolean {
        if (SessionManager.getInstance().isLogin) {
            if (v is View && context is Activity) {
                // Only a fresh choice of the trade tab needs elevation. Re-tapping the current
                // trade tab to deselect it takes the normal path.
                if (v == findViewById<View>(R.id.indicatorTrade) && currentIndex != index) {

                    // Blocks further taps on the trade indicator until onElevated or onCancel
                    // makes it clickable again.
                    v.isClickable = false
                    TradeElevationHelper.requestElevation(context as Activity, object : TradeElevationHelper.ElevationCallback {
                        override fun onElevated() {
                            v.isClickable = true
                            setCurrentTab(v, index)
                        }

                        override fun onCancel() {
                            v.isClickable = true
                            setEmptyTab(v)
                        }
                    });
                    return true
                }
            }
        }

        return false
    }

    private fun removeAllSelectedState() {
        findViewById<View>(R.id.indicatorTrade).isSelected = false
        findViewById<View>(R.id.indicatorPosition).isSelected = false
        findViewById<View>(R.id.indicatorOrderList).isSelected = false
        findViewById<View>(R.id.indicatorHistory).isSelected = false
    }


    init {
        init(context)
    }

    private fun init(context: Context?) {
        containerView = View.inflate(context, R.layout.stock_detail_order_indicator, null)
        addView(containerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.indicatorTrade).setOnClickListener(clickListener)
        findViewById<View>(R.id.indicatorPosition).setOnClickListener(clickListener)
        findViewById<View>(R.id.indicatorOrderList).setOnClickListener(clickListener)
        findViewById<View>(R.id.indicatorHistory).setOnClickListener(clickListener)

    }

    override fun setOnTabChangeListener(listener: OnTabChangeListener) {
        onTabChangeListener = listener
    }

    /**
     * Tabs use indices 0 to 3, and -1 means that no tab is selected.
     */
    companion object {
        val TAB_INDEX_TRADE: Int = 0
        val TAB_INDEX_EMPTY: Int = -1
        val TAB_INDEX_POSITION: Int = 1
        val TAB_INDEX_ORDER_LIST: Int = 2
        val TAB_INDEX_HISTORY: Int = 3
    }
}
