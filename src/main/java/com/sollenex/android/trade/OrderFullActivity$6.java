/*
 * Listener for a row picked in the position-list popup: the position goes to the activity's
 * selectPosition with no Stock, which loads its symbol, and then the choice is tracked.
 */
package com.sollenex.android.trade;

import com.sollenex.android.base.EventTracker;
import com.sollenex.android.trade.model.TradePosition;

final class OrderFullActivity$6 implements PositionListMenu.OnPositionSelectedListener {
    final OrderFullActivity activity;

    OrderFullActivity$6(OrderFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPositionSelected(TradePosition tradePosition) {
        activity.selectPosition(tradePosition, null);
        EventTracker.track(28000, 5);
    }
}
