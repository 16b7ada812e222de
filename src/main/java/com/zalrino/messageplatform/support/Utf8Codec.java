/*
 * Converts between strings and UTF-8 byte arrays, and returns null for null input in both
 * directions.
 */
package com.zalrino.messageplatform.support;

import java.nio.charset.Charset;

public final class Utf8Codec {

    public static String decode(byte[] bytes) {
        return null == bytes ? null : new String(bytes, Charset.forName("UTF-8"));
    }

    public static byte[] encode(String string) {
        return null == string ? null : string.getBytes(Charset.forName("UTF-8"));
    }
}
