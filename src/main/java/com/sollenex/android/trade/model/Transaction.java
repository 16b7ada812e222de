/*
 * Holds one fill as parsed from JSON. Symbol, side and trade name are text, and price, amount and
 * turnover are strings. It also carries two long time fields, and ctimestamp alone decides how
 * fills sort.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

/**
 * One fill (transaction) of a broker account: price, amount and turnover as text, time in milliseconds.
 * Ordered newest first.
 */
public class Transaction implements Comparable<Transaction> {
    @Expose
    private String symbol;
    @Expose
    private String sname;
    @Expose
    private String action;
    @Expose
    private String tradeName;
    @Expose
    private String cprice;
    @Expose
    private String camount;
    @Expose
    private String businessBalance;
    /**
     * Two time fields arrive; only ctimestamp takes part in compareTo, ctime is just returned.
     */
    @Expose
    private long ctime;
    @Expose
    private long ctimestamp;

    public String getSymbol() {
        return symbol;
    }

    public String getSname() {
        return sname;
    }

    public String getAction() {
        return action;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getCprice() {
        return cprice;
    }

    public String getCamount() {
        return camount;
    }

    public String getBusinessBalance() {
        return businessBalance;
    }

    public long getCtime() {
        return ctime;
    }

    public long getCtimestamp() {
        return ctimestamp;
    }

    /**
     * Compares the other fill's timestamp against this one, which reverses natural order. For
     * this=2000 and o=1000, Long.compare(1000, 2000) is negative, so the later fill sorts first;
     * equal timestamps compare as 0.
     */
    @Override
    public int compareTo(Transaction o) {
        return Long.compare(o.ctimestamp, ctimestamp);
    }
}
