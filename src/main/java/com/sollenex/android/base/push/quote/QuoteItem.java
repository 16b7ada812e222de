/*
 * Query target wrapping a single StockQuote; its constructor always sets type to 1.
 */
package com.sollenex.android.base.push.quote;

import com.sollenex.android.stock.model.StockQuote;

public final class QuoteItem implements QueryItem {

    public StockQuote quote;
    public int type;

    public QuoteItem(StockQuote quote) {
        this.quote = quote;
        this.type = 1;
    }
}
