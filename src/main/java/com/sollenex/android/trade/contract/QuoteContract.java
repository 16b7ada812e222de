/*
 * Splits quote loading into a QuoteView, which starts loading by symbol, and a QuoteCallback,
 * which receives the quote with its chart parameters.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stockchart.model.StockChartParams;

public interface QuoteContract {

    interface QuoteCallback {
        void onQuoteLoaded(StockQuote quote, StockChartParams params);
    }

    interface QuoteView extends BasePresenter2 {

        void loadQuote(String symbol);
    }
}
