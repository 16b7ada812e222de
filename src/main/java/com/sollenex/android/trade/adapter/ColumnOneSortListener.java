/*
 * Click handler for the first header column. It sets sort type 1 on the shared sort state and has
 * the sorter order rows by market. It then refreshes the adapter and reports a tracking event.
 */
package com.sollenex.android.trade.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.sort.MarketComparator;
import com.sollenex.android.trade.model.TradePosition;

final class ColumnOneSortListener implements View.OnClickListener {
    final BaseAdapter val$adapter;
    final PositionSortState val$state;
    final PositionHeaderHolder val$holder;

    ColumnOneSortListener(PositionHeaderHolder holder, PositionSortState positionSortState, BaseAdapter baseAdapter) {
        this.val$holder = holder;
        this.val$state = positionSortState;
        this.val$adapter = baseAdapter;
    }

    @Override
    public final void onClick(View view) {
        this.val$state.sortType = 1;
        // Unlike the numeric columns, this sort passes 1 and a market comparator. Its two hooks
        // cast each row to TradePosition and return the row's exchange and its symbol as the code.
        this.val$state.sorter.sortBy(1, new MarketComparator() {
            @Override
            public final String getExchange2(Object obj) {
                return ((TradePosition) obj).getExchange();
            }

            @Override
            public final String getCode(Object obj) {
                return ((TradePosition) obj).getSymbol();
            }
        });
        this.val$adapter.notifyDataSetChanged();
        EventTracker.trackEvent(24000, 12);
    }
}
