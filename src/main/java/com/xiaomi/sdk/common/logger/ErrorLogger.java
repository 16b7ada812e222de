/*
 * Logs a throwable at error level under one fixed tag, with its string form as the message and its
 * stack trace attached.
 */
package com.xiaomi.sdk.common.logger;

import android.util.Log;

public final class ErrorLogger {
	public static void log(Throwable error) {
		Log.e("ErrorLogger", String.valueOf(error), error);
	}
}
