/*
 * Turns site-relative paths into absolute urls of the main site or the trade site. buildUrl, build
 * and toAbsoluteUrl all give the same main-site result.
 */
package com.sollenex.android.base;

/**
 * Absolute urls of the app's own web pages.
 */
public final class UrlBuilder {

    private static final String MAIN_SITE = "https://mainsite.example";
    private static final String TRADE_SITE = "https://tradesite.example";

    private UrlBuilder() {
    }

    private static String join(String site, String path) {
        // A path starting with "http" (so also "https") is kept as it is. Any other path is
        // appended directly, so it needs its own leading slash: "/a" gives MAIN_SITE + "/a".
        return path.startsWith("http") ? path : site + path;
    }

    public static String buildUrl(String path) {
        return join(MAIN_SITE, path);
    }

    public static String build(String path) {
        return buildUrl(path);
    }

    public static String toAbsoluteUrl(String path) {
        return buildUrl(path);
    }

    public static String buildTradeUrl(String path) {
        return join(TRADE_SITE, path);
    }
}
