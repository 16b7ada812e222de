/*
 * Click handler for the fourth header column. It sets sort type 4 on the shared sort state,
 * reorders the sorter's rows by each position's income balance, refreshes the adapter and reports
 * a tracking event.
 */
package com.sollenex.android.trade.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.sort.NumericComparator;
import com.sollenex.android.trade.model.TradePosition;

final class ColumnFourSortListener implements View.OnClickListener {
    final BaseAdapter val$adapter;
    final PositionSortState val$state;
    final PositionHeaderHolder val$holder;

    ColumnFourSortListener(PositionHeaderHolder holder, PositionSortState positionSortState, BaseAdapter baseAdapter) {
        this.val$holder = holder;
        this.val$state = positionSortState;
        this.val$adapter = baseAdapter;
    }

    @Override
    public final void onClick(View view) {
        this.val$state.sortType = 4;
        // The comparator reads one double per row, casting the row to TradePosition. The first
        // argument is 2, the same value the ratio listener passes for its numeric sort.
        this.val$state.sorter.sortBy(2, new NumericComparator() {
            @Override
            public final double getSortValue(Object obj) {
                return ((TradePosition) obj).getIncomeBalance();
            }
        });
        // The refresh comes after the sort so the list redraws in the new order.
        this.val$adapter.notifyDataSetChanged();
        EventTracker.trackEvent(24000, 13);
    }
}
