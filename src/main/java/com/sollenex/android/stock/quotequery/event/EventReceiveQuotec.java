/*
 * Event object carrying one StockQuoteV4, stored in a public field by its constructor.
 */
package com.sollenex.android.stock.quotequery.event;

import com.sollenex.android.stock.model.StockQuoteV4;

public class EventReceiveQuotec {
    public StockQuoteV4 stockQuote;

    public EventReceiveQuotec(StockQuoteV4 stockQuote) {
        this.stockQuote = stockQuote;
    }
}
