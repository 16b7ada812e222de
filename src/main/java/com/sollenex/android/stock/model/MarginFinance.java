/*
 * Carries one symbol's margin and short-selling terms as Gson reads them from JSON, with plain
 * getters and setters and no logic. Every value except shortAvailable is kept as a String, so any
 * arithmetic needs the caller to parse it and handle null or non-numeric text.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class MarginFinance {

    /**
     * shortAvailable is a primitive double, so a missing key yields 0.0, not null. No field has a
     * SerializedName, so under Gson's default naming the JSON keys must match the field names
     * exactly.
     */
    @Expose private double shortAvailable;
    @Expose private String symbol;
    @Expose private String overnightMargin;
    @Expose private String interestRate;
    @Expose private String longMaintenanceMargin;
    @Expose private String longInitialMargin;
    @Expose private String shortMargin;
    @Expose private String shortFeeRate;


    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getOvernightMargin() {
        return overnightMargin;
    }

    public void setOvernightMargin(String overnightMargin) {
        this.overnightMargin = overnightMargin;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public String getLongInitialMargin() {
        return longInitialMargin;
    }

    public void setLongInitialMargin(String longInitialMargin) {
        this.longInitialMargin = longInitialMargin;
    }

    public String getLongMaintenanceMargin() {
        return longMaintenanceMargin;
    }

    public void setLongMaintenanceMargin(String longMaintenanceMargin) {
        this.longMaintenanceMargin = longMaintenanceMargin;
    }

    public String getShortFeeRate() {
        return shortFeeRate;
    }

    public void setShortFeeRate(String shortFeeRate) {
        this.shortFeeRate = shortFeeRate;
    }

    public double getShortAvailable() {
        return shortAvailable;
    }

    public void setShortAvailable(double shortAvailable) {
        this.shortAvailable = shortAvailable;
    }

    public String getShortMargin() {
        return shortMargin;
    }

    public void setShortMargin(String shortMargin) {
        this.shortMargin = shortMargin;
    }
}
