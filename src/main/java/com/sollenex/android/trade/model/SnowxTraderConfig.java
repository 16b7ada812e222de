package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The trader configuration the app keeps once loaded: the choices for the access token lifetime.
 * Until one is loaded the list is empty.
 */
public class SnowxTraderConfig {
    private static SnowxTraderConfig current;

    @Expose
    private List<SnowxTraderConfigItem> accessTokenExpires;

    public static void setCurrent(SnowxTraderConfig config) {
        current = config;
    }

    public static List<SnowxTraderConfigItem> getAccessTokeExpiresConfig() {
        if (current == null || current.accessTokenExpires == null) {
            return new ArrayList<>();
        }
        return current.accessTokenExpires;
    }
}
