/*
 * Logs failures through AppLogger and can show the user a toast. The Throwable variants all funnel
 * into handle(error, showToast), which logs and then toasts messageOf(error); toastError and
 * report each do only one of the two. Messages and toasts use ThemeManager's context, and every
 * String variant ends in showToast.
 */
package com.sollenex.android.base.error;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.foundation.log.AppLogger;
import com.sollenex.android.foundation.request.TimeoutError;

/**
 * Central handling of failures: logs them and, unless told to stay silent, shows the user a
 * message (the server's own description when it sent one).
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static void handle(Throwable error, boolean showToast) {
        // Logging comes before the toast, so a failure is recorded even when the toast is
        // suppressed.
        logError(error);
        if (showToast) {
            showToast(messageOf(error));
        }
    }

    public static void handle(Throwable error) {
        handle(error, true);
    }

    public static void handleError(Throwable error) {
        handle(error, true);
    }

    public static void handleError(Throwable error, boolean showToast) {
        handle(error, showToast);
    }

    public static void handleRequestError(Throwable error) {
        handle(error, true);
    }

    public static void handleException(Throwable error, boolean showToast) {
        handle(error, showToast);
    }

    public static void showError(Throwable error) {
        handle(error, true);
    }

    public static void toastError(Throwable error) {
        showToast(messageOf(error));
    }

    public static void report(Throwable error) {
        logError(error);
    }

    public static void logError(Throwable error) {
        // String.valueOf turns a null error into "null", so logging works for null too.
        AppLogger.logError("ErrorHandler", String.valueOf(error));
    }

    static String messageOf(Throwable error) {
        Context context = ThemeManager.getContext();
        // A timeout always shows the fixed timeout tip, whatever message it carries.
        if (error instanceof TimeoutError) {
            return context.getString(R.string.tip_time_out);
        }
        String message = error == null ? null : error.getMessage();
        // A null error, or one without a message such as new RuntimeException(), falls back to the
        // generic exception text.
        return TextUtils.isEmpty(message) ? context.getString(R.string.message_occur_exception) : message;
    }

    public static void showToast(String message) {
        // Null or empty text shows nothing, so callers can pass a server message that may be
        // missing.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(ThemeManager.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    public static void showError(String message) {
        showToast(message);
    }

    public static void toast(String message) {
        showToast(message);
    }
}
