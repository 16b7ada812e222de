/*
 * Query target built either from a StockQuote, with type 1 and a null symbol, or from a symbol
 * string, which may be comma-separated, with type 2 and a null quote.
 */
package com.sollenex.android.base.push.quote;

import com.sollenex.android.stock.model.StockQuote;

public final class SymbolQuoteItem implements QueryItem {

    public StockQuote quote;
    public String symbol;
    public int type;

    public SymbolQuoteItem(StockQuote quote) {
        this.quote = quote;
        this.type = 1;
    }

    public SymbolQuoteItem(String symbol) {
        this.symbol = symbol;
        this.type = 2;
    }
}
