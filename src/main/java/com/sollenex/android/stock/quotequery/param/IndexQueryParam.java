/*
 * SocketPushParam implementation holding a list of symbol strings, kept as the same list object
 * that was passed in.
 */
package com.sollenex.android.stock.quotequery.param;

import java.util.List;

public class IndexQueryParam implements SocketPushParam {
    public List<String> symbols;

    public IndexQueryParam(List<String> symbols) {
        this.symbols = symbols;
    }
}
