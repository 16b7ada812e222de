/*
 * Unchecked exception at the root of the request errors, built with or without a wrapped cause.
 */
package com.sollenex.android.foundation.error;

public class ApiException extends RuntimeException {
    private String message;

    public ApiException() {
        this.message = null;
    }

    public ApiException(Throwable cause) {
        super(cause);
        this.message = null;
    }
}
