package com.sollenex.android.common.json;

import android.content.Context;
import android.preference.PreferenceManager;

public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * True when the user has turned off the retweet filter of the stock timelines (default
     * preference "retweet_filter_disabled", off unless set).
     */
    public static boolean isRetweetFilterDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("retweet_filter_disabled", false);
    }
}
