/*
 * Callback for a tradable-stock query that attaches the quote and pushes the result into the
 * activity's current order fragment. On success the response is stored as the activity's
 * tradableStockInfo and also sets the quote bar's market type. On error a blank TradableStockInfo
 * holding only the quote and an empty TradeInfo is sent instead, so the form still gets the stock;
 * tradableStockInfo is left unchanged and the error goes to ErrorHandler.
 */
package com.sollenex.android.trade;

import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeInfo;

final class OrderFullActivity$3 extends HostedCallback<TradableStockInfo> {
    final OrderFullActivity activity;
    final StockQuote quote;

    OrderFullActivity$3(OrderFullActivity activity, LifecycleHost host, StockQuote quote) {
        super(host);
        this.activity = activity;
        this.quote = quote;
    }

    @Override
    public final void onResponse(TradableStockInfo tradableStockInfo) {
        activity.tradableStockInfo = tradableStockInfo;
        activity.tradableStockInfo.setStock(quote);
        activity.orderFragment.updateTradableStock(tradableStockInfo);
        activity.quoteInfoBar.setMarketType(tradableStockInfo.getTrade().getEtype());
    }

    @Override
    public final void onErrorResponse(RequestError error) {
        TradableStockInfo tradableStockInfo = new TradableStockInfo();
        tradableStockInfo.setStock(quote);
        tradableStockInfo.setTrade(new TradeInfo());
        activity.orderFragment.updateTradableStock(tradableStockInfo);
        ErrorHandler.handle(error);
    }
}
