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

    /**
     * Null input returns false. Anything Double.parseDouble accepts counts, including "NaN".
     */
    public static boolean isNumeric(Object string) {
        try {
            Double.parseDouble(string.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
