/*
 * Base of the request error types, optionally wrapping a cause.
 */
package com.sollenex.android.foundation.request;

import com.sollenex.android.foundation.error.ApiException;

public class RequestError extends ApiException {
    public RequestError() {
    }

    public RequestError(Throwable cause) {
        super(cause);
    }
}
