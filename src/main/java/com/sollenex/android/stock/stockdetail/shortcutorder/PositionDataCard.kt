/*
 * Fills a RelativeLayout with an inflated card layout and exposes its three text views, looked up
 * on each access, so callers set text directly.
 */
package com.sollenex.android.stock.stockdetail.shortcutorder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R

class PositionDataCard(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    init {
        init()
    }

    private fun init() {
        // Both -1 values mean MATCH_PARENT, so the card fills this view.
        addView(View.inflate(context, R.layout.widget_position_data_card, null), -1, -1)
        gravity = 13
    }

    val headText : TextView get() = findViewById(R.id.headText)

    val subheadText : TextView get() = findViewById(R.id.subheadText)

    val additionText : TextView get() = findViewById(R.id.additionText)
}
