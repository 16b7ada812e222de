/*
 * Produces lowercase hex digests of a string's UTF-8 bytes: md5 and sha1 each hash through
 * MessageDigest and share toHexString for the encoding. On any failure the exception is logged and
 * printed, and an empty string is returned.
 */
package com.sollenex.android.base.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtils {
    public static String md5(String string) {
        // Stays empty unless every step succeeds, so callers get "" rather than null when the
        // algorithm or charset is unavailable.
        String re_md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes("UTF-8"));
            byte[] b = md.digest();
            re_md5 = toHexString(b);

        } catch (NoSuchAlgorithmException e) {
            Logger.error("MD5", "MD5 NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.error("MD5", "to md5 string not support UTF-8 to bytes");
            e.printStackTrace();
        }

        return re_md5;
    }

    public static String sha1(String string) {
        // As in md5, "" is the failure result; a 20-byte SHA-1 digest becomes 40 hex characters.
        String re_sha1 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(string.getBytes("UTF-8"));
            byte[] b = md.digest();
            re_sha1 = toHexString(b);

        } catch (NoSuchAlgorithmException e) {
            Logger.error("MD5", "MD5 NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Logger.error("MD5", "to md5 string not support UTF-8 to bytes");
            e.printStackTrace();
        }

        return re_sha1;
    }


    // Lowercase hex encoding
    private static String toHexString(byte b[]) {
        StringBuilder buf = new StringBuilder("");
        for (int i = 0; i < b.length; i++) {
            // Masking after the shift drops sign extension: for byte 0xAF (-81), -81 >> 4 is -6,
            // and -6 & 0x0f is 10, the high nibble.
            int a = (b[i] >> 4) & 0x0f;
            int c = b[i] & 0x0f;
            // Nibbles 0–9 map to '0' (48) onward and 10–15 to 'a' (97) onward, so 10 and 15 give
            // "af".
            buf.append((a > 9) ? ((char) (a - 10 + 97)) : ((char) (a + 48)));
            buf.append((c > 9) ? ((char) (c - 10 + 97)) : ((char) (c + 48)));
        }
        return buf.toString();
    }
}
