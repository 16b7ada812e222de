package com.sollenex.android.net.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.sollenex.android.foundation.log.AppLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Holds two unrelated static helpers for Volley-based networking. getProxyHost inspects the
 * current connection and returns a fixed carrier proxy address only for certain mobile access
 * points, otherwise null. decodeBody turns a NetworkResponse body into a String. It ungzips the
 * body when Content-Encoding is gzip and decodes it with the charset the nested CharsetHelper
 * reads from Content-Type, which defaults to UTF-8.
 */
public class ProxyResolver {
    private static final String TAG = ProxyResolver.class.getSimpleName();

    /**
     * Preferred-APN row of the telephony content provider; if querying it fails, the catch in
     * getProxyHost turns the exception into a null result.
     */
    public static final Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * Returns a host only on the two mobile matches below. A null context, Wi-Fi, a missing
     * manager or network, missing extra info, or any exception all give null.
     */
    public static String getProxyHost(Context context) {
        String proxyHost = null;
        boolean wifiAvailable = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                AppLogger.warn(TAG, "couldn't get connectivity manager");
                wifiAvailable = false;
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager
                        .getActiveNetworkInfo();
                // No active network, or any type other than Wi-Fi, counts as Wi-Fi unavailable and
                // leads to the mobile checks.
                if (activeNetworkInfo != null
                        && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiAvailable = true;
                } else {
                    wifiAvailable = false;
                }
            }

            if (!wifiAvailable) {
                // WAP access points of mobile carriers need a fixed proxy host
                try {
                    ConnectivityManager cm = (ConnectivityManager) context.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        NetworkInfo networkInfo = cm
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (networkInfo == null) {
                            proxyHost = null;
                        } else {
                            String extraInfo = networkInfo.getExtraInfo();
                            if (extraInfo == null) {
                                proxyHost = null;
                            } else {
                                // Lowercasing makes the match case-insensitive: extra info
                                // "UNIWAP" becomes "uniwap" and yields 10.0.0.172.
                                extraInfo = extraInfo.toLowerCase();
                                if (extraInfo.equals("cmwap") || extraInfo.equals("3gwap") ||
                                        extraInfo.equals("uniwap")) {
                                    proxyHost = "10.0.0.172";
                                } else {
                                    // For other access points, the preferred APN's user column
                                    // decides: a value starting with "ctwap" in any case yields
                                    // 10.0.0.200.
                                    Cursor cursor = context.getContentResolver().query(
                                            PREFERRED_APN_URI, null, null, null, null);
                                    if (null != cursor) {
                                        try {
                                        // If the cursor has no rows or no user column, getString
                                        // throws and the outer catch returns null.
                                        cursor.moveToFirst();
                                        String u = cursor.getString(cursor
                                                .getColumnIndex("user"));
                                        if (!TextUtils.isEmpty(u)
                                                && u.toLowerCase().startsWith("ctwap")) {
                                            proxyHost = "10.0.0.200";
                                        } else {
                                            proxyHost = null;
                                        }
                                        } finally {
                                            // Closes the cursor even when reading it throws.
                                            cursor.close();
                                        }
                                    } else {
                                        proxyHost = null;
                                    }
                                }
                            }
                        }
                    } else {
                        proxyHost = null;
                    }
                } catch (Exception e) {
                    proxyHost = null;
                }

            } else {
                proxyHost = null;
            }
        } else {
            proxyHost = null;
        }
        return proxyHost;
    }

    static final class CharsetHelper extends HttpHeaderParser {
        /**
         * Skips the first segment, the media type, and returns the first parameter whose key is
         * exactly "charset". Example: "text/html; charset=GBK" splits into "text/html" and "
         * charset=GBK", and the second trims and splits into charset and GBK. The key match is
         * case-sensitive, so "Charset=GBK" falls through to UTF-8, and quotes around a value are
         * kept.
         */
        public static String parseCharset(final Map<String, String> responseHeaders) {
            final String contentType = responseHeaders.get("Content-Type");
            if (contentType != null) {
                String[] params = contentType.split(";");
                for (int i = 1; i < params.length; i++) {
                    final String[] pair = params[i].trim().split("=");
                    if (pair.length == 2) {
                        if (pair[0].equals("charset")) {
                            return pair[1];
                        }
                    }
                }
            }
            return "UTF-8";
        }
    }

    /**
     * Any Content-Encoding other than exactly "gzip", including none, decodes the raw bytes
     * directly; an unknown charset name then throws UnsupportedEncodingException.
     */
    public static String decodeBody(NetworkResponse response) throws com.android.volley.ParseError, UnsupportedEncodingException {
        String encode = response.headers.get("Content-Encoding");
        if (encode == null || !encode.equals("gzip")) {
            String charset = CharsetHelper.parseCharset(response.headers);
            return new String(response.data, charset);
        } else {
            GZIPInputStream gzip;
            Reader reader;
            BufferedReader bufferedReader;
            StringBuilder sr = new StringBuilder();

            try {
                gzip = new GZIPInputStream(new ByteArrayInputStream(response.data));
                reader = new InputStreamReader(gzip, CharsetHelper.parseCharset(response.headers));
                bufferedReader = new BufferedReader(reader);

                String temp;
                // readLine drops line terminators, so the lines are joined with no separator: a
                // decompressed body "a\nb" becomes "ab".
                while ((temp = bufferedReader.readLine()) != null) {
                    sr.append(temp);
                }

                reader.close();
                bufferedReader.close();
                gzip.close();
            } catch (IOException err) {
                throw new com.android.volley.ParseError();
            }

            return sr.toString();
        }

    }
}
