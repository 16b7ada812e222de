/*
 * Adapts the app's Logger to a java.util.logging logger of the given name: debug logs at FINE, and
 * warn logs at WARNING with the throwable attached.
 */
package com.zalrino.message.io.logger;

import java.util.logging.Level;

/** The default Logger of LoggerFactory, over java.util.logging. */
public final class JdkLogger implements Logger {
    private final java.util.logging.Logger logger;

    public JdkLogger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    @Override
    public void debug(String message) {
        logger.fine(message);
    }

    @Override
    public void warn(String message, Throwable error) {
        logger.log(Level.WARNING, message, error);
    }
}
