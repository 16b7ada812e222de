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
    @Expose private String percent;
    @Expose private String longInitialMargin;
    @Expose private String longMaintenanceMargin;
    @Expose private String overnightMargin;
    @Expose private String shortMargin;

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

    public String getLongInitialMargin() {
        return longInitialMargin;
    }

    public String getLongMaintenanceMargin() {
        return longMaintenanceMargin;
    }

    public String getOvernightMargin() {
        return overnightMargin;
    }

    public String getShortMargin() {
        return shortMargin;
    }
}
