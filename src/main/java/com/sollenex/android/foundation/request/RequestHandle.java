/*
 * Lets the caller check whether a queued request is done and cancel it.
 */
package com.sollenex.android.foundation.request;

public interface RequestHandle<T> {
    boolean isDone();

    void cancel();

    boolean isCancelled();
}
