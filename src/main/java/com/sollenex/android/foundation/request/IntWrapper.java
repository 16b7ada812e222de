/*
 * RequestTag carrying one public, mutable int set at construction.
 */
package com.sollenex.android.foundation.request;

public final class IntWrapper implements RequestTag {
    public int value;

    public IntWrapper(int value) {
        this.value = value;
    }
}
