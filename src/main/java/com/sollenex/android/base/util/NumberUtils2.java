package com.sollenex.android.base.util;

public final class NumberUtils2 {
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
