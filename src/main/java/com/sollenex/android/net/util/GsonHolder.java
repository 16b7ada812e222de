package com.sollenex.android.net.util;

import com.google.gson.Gson;
import com.sollenex.android.common.json.GsonProvider;

/**
 * The shared Gson of common/json/GsonProvider under the names the parsers use.
 */
public final class GsonHolder {
    private GsonHolder() {
    }

    public static Gson get() {
        return GsonProvider.getGson();
    }

    public static Gson getGson() {
        return GsonProvider.getGson();
    }

    public static Gson getInstance() {
        return GsonProvider.getGson();
    }
}
