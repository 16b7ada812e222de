package com.sollenex.android.foundation.request;

/**
 * The request queue as the HTTP client implements it (RequestManager), which can also move every
 * request to another server environment.
 */
public interface RequestClient extends RequestQueue {
    void switchEnvironment(String environment);
}
