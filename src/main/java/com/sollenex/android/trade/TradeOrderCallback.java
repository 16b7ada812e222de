/*
 * Callbacks from an order form to its host: supply the tradable stock and history-button state,
 * and receive history clicks and completed-order ids.
 */
package com.sollenex.android.trade;

import android.view.View;

import com.sollenex.android.trade.model.TradableStockInfo;

public interface TradeOrderCallback {

    TradableStockInfo getTradableStockInfo();

    boolean isTradeHistoryButtonSelected();

    void onOrderHistoryButtonClick(View v);

    void onOrderCompleted(String orderId);
}
