/*
 * Stateless RequestTag marker, identified only by its class.
 */
package com.sollenex.android.foundation.request;

public final class DefaultTag implements RequestTag {
    public DefaultTag() {
    }
}
