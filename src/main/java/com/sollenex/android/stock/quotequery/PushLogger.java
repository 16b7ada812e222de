/*
 * Static logging hook that takes a tag and text and does nothing with them.
 */
package com.sollenex.android.stock.quotequery;

public class PushLogger {
    public static void log(String TAG, String content) {
    }
}
