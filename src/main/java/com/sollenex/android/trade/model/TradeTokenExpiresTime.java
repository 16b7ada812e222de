/*
 * Models token expiry choices as constants holding an int value; fromValue maps an int back to its
 * constant, and getlable looks up a matching message among the configured expiry items instead of
 * using the constant itself.
 */
package com.sollenex.android.trade.model;

import java.util.Iterator;

public enum TradeTokenExpiresTime {
    ALL_DAY(-1),
    EVERY_TIME(0),
    THREE(3),
    FIFTEEN(15);

    private String label;
    private int value;

    private TradeTokenExpiresTime(int v) {
        this.value = v;
    }

    /**
     * Linear scan over values(); an unmatched input such as 7 yields ALL_DAY, never null.
     */
    public static TradeTokenExpiresTime fromValue(int value) {
        TradeTokenExpiresTime[] times = values();
        int length = times.length;

        for(int index = 0; index < length; ++index) {
            TradeTokenExpiresTime status = times[index];
            if(status.value == value) {
                return status;
            }
        }

        return ALL_DAY;
    }

    public final int value() {
        return this.value;
    }

    // Looks up the configured message for the given expiry value, or "" if none matches.
    public static String getlable(int value) {
        Iterator iterator = SnowxTraderConfig.getAccessTokeExpiresConfig().iterator();

        SnowxTraderConfigItem status;
        // The first item whose config value parses equal wins; a non-numeric config value makes
        // Integer.parseInt throw NumberFormatException.
        do {
            if(!iterator.hasNext()) {
                return "";
            }

            status = (SnowxTraderConfigItem)iterator.next();
        } while(value != Integer.parseInt(status.getConfigValue()));

        return status.getConfigMessage();
    }
}
