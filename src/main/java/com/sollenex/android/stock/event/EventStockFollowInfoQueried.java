/*
 * Wraps a queried StockFollowInfo in an event object; receivers read its public field directly.
 */
package com.sollenex.android.stock.event;

import com.sollenex.android.stock.model.StockFollowInfo;

public class EventStockFollowInfoQueried {
    public StockFollowInfo stockFollowInfo;

    public EventStockFollowInfoQueried(StockFollowInfo stockFollowInfo) {
        this.stockFollowInfo = stockFollowInfo;
    }
}
