package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * The plain {success, message} answer of the watchlist writes.
 */
public class RequestResult {
    @Expose private boolean success;
    @Expose private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
