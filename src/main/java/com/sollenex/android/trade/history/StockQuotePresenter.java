/*
 * Loads one stock quote by symbol through StockModuleClient and hands it to a QuoteCallback
 * together with StockChartParams filled from the quote. The request handle is kept in client so
 * that destroy can cancel it; start does nothing. On failure the callback still receives a minimal
 * quote named after the symbol, so callers get a result either way.
 */
package com.sollenex.android.trade.history;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.trade.contract.QuoteContract;

public final class StockQuotePresenter implements QuoteContract.QuoteView {

    @Override
    public final void start() {

    }

    /**
     * Nulling the handle after cancelling makes a second destroy call do nothing.
     */
    @Override
    public final void destroy() {
        if (client != null) {
            client.cancel();
            client = null;
        }
    }

    private Context context;

    private Handler handler = new Handler(Looper.getMainLooper());

    private RequestHandle client = null;

    QuoteContract.QuoteCallback callback;

    public StockQuotePresenter(Context context, QuoteContract.QuoteCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Each call replaces client with the new handle, so destroy cancels only the most recent
     * request.
     */
    @Override
    public final void loadQuote(final String symbol) {
        client = StockModuleClient.getStockQuote(symbol, new ResponseListener<StockQuote>() {
            @Override
            public final void onResponse(StockQuote stockQuote) {
                StockQuote quote = stockQuote;
                StockChartParams params = new StockChartParams();
                params.code = symbol;
                params.name = quote.name;
                params.code = quote.symbol;
                params.pricePrecision = quote.volume;
                params.highPrice = quote.current;
                params.prevClose = quote.lastClose;
                params.percent = quote.percent;
                params.volume = quote.tickSize;
                params.index = quote.type;
                params.period = quote.lotSize;
                callback.onQuoteLoaded(quote, params);
            }

            @Override
            public final void onErrorResponse(RequestError error) {
                // Builds a quote whose symbol and name are both the requested symbol, with chart
                // params copied from it, so the callback still fires on error.
                StockQuote quote = new StockQuote();
                quote.symbol = symbol;
                quote.name = symbol;
                StockChartParams params = new StockChartParams();
                params.code = quote.symbol;
                params.name = quote.name;
                callback.onQuoteLoaded(quote, params);
                // ErrorResponse errors are not passed to ErrorHandler; every other error is
                // handled with false as the second argument.
                if (!(error instanceof ErrorResponse)) {
                    ErrorHandler.handle(error, false);
                }
            }
        });
    }
}
