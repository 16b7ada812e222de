/*
 * Click handler for the position-ratio column. It sets sort type 5 on the shared sort state, sorts
 * rows numerically by each position's ratio, refreshes the adapter and reports a tracking event.
 */
package com.sollenex.android.trade.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.common.sort.NumericComparator;
import com.sollenex.android.trade.model.TradePosition;

final class RatioSortListener implements View.OnClickListener {
    final BaseAdapter val$adapter;
    final PositionSortState val$state;
    final PositionHeaderHolder val$holder;

    RatioSortListener(PositionHeaderHolder holder, PositionSortState positionSortState, BaseAdapter baseAdapter) {
        this.val$holder = holder;
        this.val$state = positionSortState;
        this.val$adapter = baseAdapter;
    }

    @Override
    public final void onClick(View view) {
        this.val$state.sortType = 5;
        this.val$state.sorter.sortBy(2, new NumericComparator() {
            @Override
            public final double getSortValue(Object obj) {
                // The ratio comes back from getPositionRatio as text, so NumberUtils.parseDouble
                // turns it into the double the comparator sorts on. How text that does not parse
                // is ranked depends on that method.
                return NumberUtils.parseDouble(((TradePosition) obj).getPositionRatio());
            }
        });
        this.val$adapter.notifyDataSetChanged();
        EventTracker.trackEvent(24000, 14);
    }
}
