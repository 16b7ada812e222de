/*
 * Sets up a four-column header for trust deed history: bindColumns looks up the column TextViews
 * in a view, and bindHeader, which needs bindColumns to run first, sets their labels, marks the
 * sorted column and wires clicks. Only columns one and two react. The sorted one gets the sorter's
 * current icon and the level-one text color. Clicking either resets the other to the default icon
 * and level-two color before telling the SortListener; column one reports 3 and column two reports
 * 1.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalrino.android.R;
import com.sollenex.android.common.sort.SortableList;
import com.sollenex.android.common.ui.display.ColorUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;

class TrustDeedHeader {

    final protected Context context;

    TextView columnOne;
    TextView columnTwo;
    TextView columnThree;
    TextView columnFour;

    /**
     * Receives the sort key of the clicked column.
     */
    public interface SortListener {
        void onSort(int column);
    }


    /**
     * Ids come from the other R class; this must run before bindHeader, or the columns stay null.
     */
    final void bindColumns(View view) {
        columnOne = (TextView) view.findViewById(R.id.title_column_one);
        columnTwo = (TextView) view.findViewById(R.id.title_column_two);
        columnThree = (TextView) view.findViewById(R.id.title_column_three);
        columnFour = (TextView) view.findViewById(R.id.title_column_four);
    }

    TrustDeedHeader(Context context) {
        this.context = context;
    }

    public void bindHeader(final SortListener listener, final SortableList sorter, int sortColumn) {
        columnOne.setText(com.sollenex.android.R.string.trade_history_trust_deed_header_column_1);
        columnTwo.setText(com.sollenex.android.R.string.trade_history_trust_deed_header_column_2);
        columnThree.setText(com.sollenex.android.R.string.trade_history_trust_deed_header_column_3);
        columnFour.setText(com.sollenex.android.R.string.trade_history_trust_deed_header_column_4);

        // Only values 1 and 2 mark a column; any other value leaves all columns as laid out.
        switch (sortColumn) {
            case 1:
                columnOne.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ColorUtils.getSortDrawable(this.context.getResources(), sorter.getPosition()), null);
                columnOne.setTextColor(ScreenUtils.getThemeColor(com.sollenex.android.R.attr.attr_text_level1_color, this.context));
                break;
            case 2:
                columnTwo.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ColorUtils.getSortDrawable(this.context.getResources(), sorter.getPosition()), null);
                columnTwo.setTextColor(ScreenUtils.getThemeColor(com.sollenex.android.R.attr.attr_text_level1_color, this.context));
                break;
            default:
                break;
        }

        // Clicking column one clears column two's sorted look and reports 3; it leaves its own
        // icon unchanged.
        this.columnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                columnTwo.setCompoundDrawablesWithIntrinsicBounds(null, null, ScreenUtils.getThemeDrawable(com.sollenex.android.R.attr.attr_icon_sort_default, context), null);
                columnTwo.setTextColor(ScreenUtils.getThemeColor(com.sollenex.android.R.attr.attr_text_level2_color, context));
                listener.onSort(3);
            }
        });

        this.columnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                columnOne.setCompoundDrawablesWithIntrinsicBounds(null, null, ScreenUtils.getThemeDrawable(com.sollenex.android.R.attr.attr_icon_sort_default, context), null);
                columnOne.setTextColor(ScreenUtils.getThemeColor(com.sollenex.android.R.attr.attr_text_level2_color, context));
                listener.onSort(1);
            }
        });
    }

}
