/*
 * Plain data row filled by Gson and read only through getters. Every field is marked @Expose, so a
 * Gson set up to require that annotation still reads them all.
 */
package com.sollenex.android.stock.stockdetail;

import com.google.gson.annotations.Expose;

/**
 * A row of the margin list: the quote with its margin terms.
 */
public class MarginInfo {
    @Expose private String symbol;
    @Expose private String name;
    @Expose private int type;
    @Expose private double current;
    @Expose private double chg;
    /**
     * percent stays a string as it arrives, unlike the numeric current and chg.
     */
    @Expose private String percent;
    /**
     * A margin value missing from the JSON leaves the double at 0.
     */
    @Expose private double longInitialMargin;
    @Expose private double longMaintenanceMargin;
    @Expose private double overnightMargin;
    @Expose private double shortMargin;

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public double getCurrent() {
        return current;
    }

    public double getChg() {
        return chg;
    }

    public String getPercent() {
        return percent;
    }

    public double getLongInitialMargin() {
        return longInitialMargin;
    }

    public double getLongMaintenanceMargin() {
        return longMaintenanceMargin;
    }

    public double getOvernightMargin() {
        return overnightMargin;
    }

    public double getShortMargin() {
        return shortMargin;
    }
}
