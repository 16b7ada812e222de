package com.sollenex.android.foundation.util;

import java.util.regex.Pattern;

/**
 * Host names of the app's own servers (any host under broker.example, as the code's absolute URLs
 * name them). OkHttpStack checks their certificates against the configured host list.
 */
public final class HostPatterns {
    public static final Pattern pattern = Pattern.compile("(^|\\.)broker\\.example$");

    private HostPatterns() {
    }
}
