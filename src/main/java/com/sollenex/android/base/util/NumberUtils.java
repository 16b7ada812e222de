package com.sollenex.android.base.util;

/**
 * Numbers read from the text the servers send. Text that is not a number (or null) reads as 0.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static double parseDouble(String text) {
        if (!isNumeric(text)) {
            return 0;
        }
        return Double.parseDouble(text);
    }

    public static double toDouble(String text) {
        return parseDouble(text);
    }

    public static boolean isNumeric(String text) {
        return NumberUtils2.isNumeric(text);
    }
}
