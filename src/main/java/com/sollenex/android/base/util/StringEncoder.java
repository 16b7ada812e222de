package com.sollenex.android.base.util;

/**
 * Encodes an account id for the push service: its MD5 hex digest, so the raw id is not sent.
 */
public final class StringEncoder {

    private StringEncoder() {
    }

    public static String encode(String value) {
        return DigestUtils.md5(value);
    }
}
