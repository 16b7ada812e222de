package com.sollenex.android.stock.model;

/**
 * Trading status codes of StockQuote.status and StockQuoteV4.getFlag().
 */
public enum StockStatus {
    PREIPO(0), NORMAL(1), SUSPEND(2), DELIST(3);

    private final int value;

    StockStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
