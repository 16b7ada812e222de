package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

/**
 * One entry of the trader configuration: a value (e.g. a token lifetime in minutes) and the text
 * shown for it.
 */
public class SnowxTraderConfigItem {
    @Expose
    private String configValue;
    @Expose
    private String configMessage;

    public String getConfigValue() {
        return configValue;
    }

    public String getConfigMessage() {
        return configMessage;
    }
}
