/*
 * Pairs a Quotec with an updated flag, which QuoteQueryEngine sets to true on every quote it
 * fetches over HTTP.
 */
package com.sollenex.android.base.push.event;

import com.sollenex.android.stock.model.Quotec;

/**
 * Quotec in eventbus
 */
public final class QuotecWrapper {

    public Quotec quotec;
    public boolean updated;

    public QuotecWrapper(Quotec quotec) {
        this.quotec = quotec;
    }
}
