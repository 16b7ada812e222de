/*
 * Holds a default request code, ROUTER_CODE, which works out to 31111 + 1 = 31112.
 */
package com.sollenex.android.router;

/**
 * 默认的 RequestCodes
 *
 */
public final class RequestCodes {

    private static int BASE_CODE = 31111;

    public static final class Codes {
        public static final int ROUTER_CODE = BASE_CODE + 1;
    }
}
