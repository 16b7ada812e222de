/*
 * Event object carrying a list of StockQuoteV4 quotes, kept in a public field as the same list
 * object that was passed in.
 */
package com.sollenex.android.stock.quotequery.event;

import com.sollenex.android.stock.model.StockQuoteV4;

import java.util.List;

public class EventReceiveQuotecList {
    public List<StockQuoteV4> stockQuotes;

    public EventReceiveQuotecList(List<StockQuoteV4> stockQuotes) {
        this.stockQuotes = stockQuotes;
    }
}
