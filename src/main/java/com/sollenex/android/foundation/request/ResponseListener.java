/*
 * Callback pair for a single request: the parsed result on success, or a RequestError on failure.
 */
package com.sollenex.android.foundation.request;

import java.io.UnsupportedEncodingException;

public interface ResponseListener<T> {
    void onResponse(T response) throws UnsupportedEncodingException;

    void onErrorResponse(RequestError error);
}
