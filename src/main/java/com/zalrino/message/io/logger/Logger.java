/*
 * Logging calls the app makes: plain debug lines, and warnings with their cause.
 */
package com.zalrino.message.io.logger;

public interface Logger {
    void debug(String message);

    void warn(String message, Throwable error);
}
