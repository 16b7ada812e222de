/*
 * Pairs a success flag with a message; AccountApi parses the send-code and verify-code responses
 * into it.
 */
package com.sollenex.android.account.model;

import com.google.gson.annotations.Expose;

public class RequestResult2 {

    @Expose
    public boolean success;    //是否成功

    @Expose
    public String message;

    @Override
    public String toString() {
        return "RequestResult{" +
                "message='" + message + '\'' +
                ", success=" + success +
                '}';
    }
}
