package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

/**
 * The plain {success, message} answer of a setting write.
 */
public class RequestResult {
    @Expose
    public boolean success;
    @Expose
    public String message;
}
