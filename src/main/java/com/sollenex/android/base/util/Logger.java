/*
 * Wraps android.util.Log behind one global switch, debugEnabled, which is false by default and
 * silences almost every method. Only error(tag, message) writes regardless of the switch. Most
 * overloads also skip null messages.
 */
package com.sollenex.android.base.util;

import android.util.Log;

public final class Logger {

    /**
     * Public and static, so any code can turn logging on or off for the whole process.
     */
    public static boolean debugEnabled = false;

    public static void debug(String tag, String message) {
        if (debugEnabled && message != null) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable tr) {
        if (debugEnabled && message != null) {
            Log.d(tag, message, tr);
        }
    }

    public static void info(String tag, String message) {
        if (debugEnabled && message != null) {
            Log.i(tag, message);
        }
    }


    public static void warn(String tag, String message) {
        if (debugEnabled && message != null) {
            Log.w(tag, message);
        }
    }

    /**
     * Unlike the two-argument warn, the message is not checked for null here.
     */
    public static void warn(String tag, String message, Throwable tr) {
        if (debugEnabled) {
            Log.w(tag, message, tr);
        }
    }

    public static void warn(String tag, Throwable tr) {
        if (debugEnabled) {
            Log.w(tag, tr);
        }
    }

    /**
     * These tagless overloads always log under the fixed tag "snowball_log".
     */
    public static void error(String message) {
        if (debugEnabled && (message != null)) {
            Log.e("snowball_log", message);
        }
    }

    public static void error(Throwable tr) {
        if (debugEnabled) {
            // Only the throwable's toString is logged, not its stack trace.
            Log.e("snowball_log", tr.toString());
        }
    }

    // Logged regardless of debugEnabled
    public static void error(String tag, String message) {
        if (message != null) {
            Log.e(tag, message);
        }
    }

    /**
     * Unlike the two-argument error above, this overload is silenced when debugEnabled is false.
     */
    public static void error(String tag, String message, Throwable tr) {
        if (debugEnabled) {
            Log.e(tag, message, tr);
        }
    }

}
