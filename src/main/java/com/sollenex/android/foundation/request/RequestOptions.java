package com.sollenex.android.foundation.request;

/**
 * The per-request options under the name the HTTP client (RequestManager, ApiRequest) uses: the
 * same priority, canceled flag and tag as Request.
 */
public class RequestOptions extends Request {
}
