/*
 * Holds one currency's fund figures for a broker account, mapped from a server answer through
 * Gson's @Expose fields. It has only getters, so nothing here changes the values after parsing.
 * Every figure stays text, so callers parse numbers themselves, and a field missing from the
 * answer reads as null.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

/**
 * Funds of a broker account in one currency, values as the text received. The levels ("0" to "3")
 * grade the close-out control and the margin cushion.
 */
public class AccountFundInfo {
    /**
     * The currency that the other amounts are given in.
     */
    @Expose
    private String cur;
    @Expose
    private String netLiquidation;
    @Expose
    private String unrealizedPnl;
    @Expose
    private String unrealizedPnlRate;
    @Expose
    private String availableFund;
    /**
     * Each figure has a separate level field: closeOutControl pairs with closeOutControlLevel, and
     * marginCushion pairs with marginCushionLevel.
     */
    @Expose
    private String closeOutControl;
    @Expose
    private String closeOutControlLevel;
    @Expose
    private String marketValue;
    @Expose
    private String buyPower;
    @Expose
    private String cashBalance;
    @Expose
    private String leverage;
    @Expose
    private String marginCushion;
    @Expose
    private String marginCushionLevel;
    @Expose
    private String dayTradeRemaining;

    public String getCur() {
        return cur;
    }

    public String getNetLiquidation() {
        return netLiquidation;
    }

    public String getUnrealizedPnl() {
        return unrealizedPnl;
    }

    public String getUnrealizedPnlRate() {
        return unrealizedPnlRate;
    }

    public String getAvailableFund() {
        return availableFund;
    }

    public String getCloseOutControl() {
        return closeOutControl;
    }

    public String getCloseOutControlLevel() {
        return closeOutControlLevel;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public String getBuyPower() {
        return buyPower;
    }

    public String getCashBalance() {
        return cashBalance;
    }

    public String getLeverage() {
        return leverage;
    }

    public String getMarginCushion() {
        return marginCushion;
    }

    public String getMarginCushionLevel() {
        return marginCushionLevel;
    }

    public String getDayTradeRemaining() {
        return dayTradeRemaining;
    }

}
