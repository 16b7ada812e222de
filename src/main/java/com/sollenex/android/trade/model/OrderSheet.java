package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

/**
 * One order as the submit and replace requests answer it. Callers only check that the request
 * succeeded, so only the order id is read.
 */
public class OrderSheet {
    @Expose
    private String oid;

    public String getOid() {
        return oid;
    }
}
