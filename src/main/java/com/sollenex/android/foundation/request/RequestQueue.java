/*
 * Contract for a request queue that is started and stopped, with an optional token provider,
 * shared headers and a start/stop listener. Each submission takes a URL, then form params or a
 * MultipartEntity, a ResponseListener and a Parser, and returns a RequestHandle. cancelAll selects
 * requests by a string tag. Implementations supply the core add methods, and the default methods
 * below only forward to them with their arguments unchanged.
 */
package com.sollenex.android.foundation.request;

import com.sollenex.android.foundation.request.stream.MultipartEntity;

import java.util.Map;

public interface RequestQueue {
    interface TokenProvider {
        String getToken();
    }

    interface RequestListener {
        void onStart();

        void onStop();
    }

    void setTokenProvider(TokenProvider provider);

    void start();

    void stop();

    void setListener(RequestListener listener);

    void cancelAll(String tag);

    <T> RequestHandle<T> addRequest(String url, Map<String, String> params, RequestOptions request, ResponseListener<T> listener, Parser parser);

    <T> RequestHandle<T> addRequest(String url, Map<String, String> params, ResponseListener<T> listener, Parser parser);

    <T> RequestHandle<T> addRequest(String url, MultipartEntity entity, Map<String, String> params, ResponseListener<T> listener, Parser<T> parser);

    <T> RequestHandle<T> addRequest(String url, MultipartEntity entity, ResponseListener<T> listener, Parser<T> parser);

    <T> RequestHandle<T> addGetRequest(String url, Map<String, String> params, RequestOptions request, ResponseListener<T> listener, Parser parser);

    <T> RequestHandle<T> addGetRequest(String url, Map<String, String> params, ResponseListener<T> listener, Parser parser);

    void setHeader(String name, String value);

    // The shorthands callers use: request, post and update send a form POST, get and query a GET,
    // upload a multipart POST.
    default <T> RequestHandle<T> request(String url, Map<String, String> params, ResponseListener<T> listener, Parser parser) {
        // Forwards to the overload without RequestOptions.
        return addRequest(url, params, listener, parser);
    }

    default <T> RequestHandle<T> post(String url, Map<String, String> params, ResponseListener<T> listener, Parser parser) {
        // Same call as request; only the name differs, so choosing among request, post and update
        // changes nothing about what is sent.
        return addRequest(url, params, listener, parser);
    }

    default <T> RequestHandle<T> update(String url, Map<String, String> params, ResponseListener<T> listener, Parser parser) {
        return addRequest(url, params, listener, parser);
    }

    default <T> RequestHandle<T> get(String url, Map<String, String> params, ResponseListener<T> listener, Parser parser) {
        return addGetRequest(url, params, listener, parser);
    }

    /**
     * Identical to get: it forwards to addGetRequest without RequestOptions.
     */
    default <T> RequestHandle<T> query(String url, Map<String, String> params, ResponseListener<T> listener, Parser parser) {
        return addGetRequest(url, params, listener, parser);
    }

    default <T> RequestHandle<T> upload(String url, MultipartEntity entity, ResponseListener<T> listener, Parser parser) {
        // Uses the multipart overload without extra params. The raw Parser is passed to the
        // Parser<T> parameter through an unchecked conversion.
        return addRequest(url, entity, listener, parser);
    }

    /**
     * Connectivity came back: the queue is rebuilt, so the proxy of the new network is used.
     */
    default void onNetworkAvailable() {
        // Delegates entirely to start, so any reset on reconnection is whatever the
        // implementation's start does.
        start();
    }
}
