/*
 * Error response fields read by Gson: a message, a url and a status flag.
 */
package com.sollenex.android.account.model;

import com.google.gson.annotations.Expose;

public class ErrorResult {

    @Expose
    public String message;

    @Expose
    public String url;

    @Expose
    private boolean status;
}
