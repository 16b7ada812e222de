/*
 * Stateless RequestTag marker, identified only by its class.
 */
package com.sollenex.android.foundation.request;

public final class SharedTag implements RequestTag {
    public SharedTag() {
    }
}
