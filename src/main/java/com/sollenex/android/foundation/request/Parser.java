/*
 * Turns a raw response string into the typed result delivered to listeners.
 */
package com.sollenex.android.foundation.request;

public interface Parser<T> {
    T parse(String response);
}
