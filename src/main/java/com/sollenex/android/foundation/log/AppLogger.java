/*
 * Static wrapper around android.util.Log that writes only while the global enabled flag is true,
 * with one exception noted below. Several methods also drop null messages.
 */
package com.sollenex.android.foundation.log;

import android.util.Log;

public final class AppLogger {
    public static boolean enabled = false;

    public static void debug(String tag, String msg) {
        if(enabled && msg != null) {
            Log.d(tag, msg);
        }

    }

    public static void debug(String tag, String msg, Throwable e) {
        if(enabled) {
            Log.d(tag, msg, e);
        }

    }

    public static void info(String tag, String msg) {
        if(enabled && msg != null) {
            Log.i(tag, msg);
        }

    }

    public static void warn(String tag, String msg) {
        if(enabled) {
            Log.w(tag, msg);
        }

    }

    /**
     * Both error overloads write under one fixed tag instead of a tag supplied by the caller.
     */
    public static void error(String message) {
        if(enabled && message != null) {
            Log.e("snowball_log", message);
        }

    }

    public static void error(Throwable t) {
        if(enabled) {
            Log.e("snowball_log", t.toString());
        }

    }

    /**
     * Unlike every other method here, this one ignores enabled and logs whenever msg is non-null.
     * FoundationManager relies on it to report the missing-user case.
     */
    public static void logError(String tag, String msg) {
        if(msg != null) {
            Log.e(tag, msg);
        }

    }

    public static void logError(String tag, String msg, Throwable e) {
        if(enabled) {
            Log.e(tag, msg, e);
        }

    }
}
