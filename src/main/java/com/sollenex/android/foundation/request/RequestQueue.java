package com.sollenex.android.foundation.request;

import com.sollenex.android.foundation.request.stream.MultipartEntity;

import java.util.Map;

/**
 * HTTP layer used through FoundationManager.getRequestQueue. Every addRequest variant returns a
 * handle for polling or cancelling that request.
 */
public interface RequestQueue {
    interface TokenProvider {
        String getToken();
    }

    /**
     * Paired callbacks around the queue's activity: onStart, then onStop.
     */
    interface RequestListener {
        void onStart();

        void onStop();
    }

    void setTokenProvider(TokenProvider provider);

    void start();

    void stop();

    void setListener(RequestListener listener);

    /**
     * Cancels the requests associated with the given tag.
     */
    void cancelAll(String tag);

    <T> RequestHandle<T> addRequest(String url, Map<String, String> params, Request request, ResponseListener<T> listener, Parser parser);

    <T> RequestHandle<T> addRequest(String url, Map<String, String> params, ResponseListener<T> listener, Parser parser);

    <T> RequestHandle<T> addRequest(String url, MultipartEntity entity, Map<String, String> params, ResponseListener<T> listener, Parser<T> parser);

    <T> RequestHandle<T> addRequest(String url, MultipartEntity entity, ResponseListener<T> listener, Parser<T> parser);

    <T> RequestHandle<T> addGetRequest(String url, Map<String, String> params, Request request, ResponseListener<T> listener, Parser parser);

    <T> RequestHandle<T> addGetRequest(String url, Map<String, String> params, ResponseListener<T> listener, Parser parser);

    void setHeader(String name, String value);
}
