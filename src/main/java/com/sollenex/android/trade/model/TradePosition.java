/*
 * Holds one broker position as parsed from JSON. Quantities, market value, income and day income
 * rate are numbers. Last price, cost price, day income balance, position ratio and status name
 * stay text as sent. The only field that can change after parsing is the client-side tag.
 */
package com.sollenex.android.trade.model;

import com.google.gson.annotations.Expose;

/**
 * One position of a broker account. The tag is set on the client (the exchange area of its group)
 * and is not sent by the server.
 */
public class TradePosition {
    @Expose
    private String symbol;
    @Expose
    private String sname;
    @Expose
    private String exchange;
    @Expose
    private double currentAmount;
    @Expose
    private double enableAmount;
    /**
     * The prices are kept as String, unlike the double amounts around them, so callers format or
     * parse them themselves.
     */
    @Expose
    private String lastPrice;
    @Expose
    private String costPrice;
    @Expose
    private double marketValue;
    @Expose
    private double incomeBalance;
    @Expose
    private double rawIncomeRate;
    @Expose
    private String dayIncomeBalance;
    @Expose
    private double dayIncomeRate;
    @Expose
    private String positionRatio;
    @Expose
    private String stockStatusName;

    public String getSymbol() {
        return symbol;
    }

    public String getSname() {
        return sname;
    }

    public String getExchange() {
        return exchange;
    }

    public double getCurrentAmount() {
        return currentAmount;
    }

    public double getEnableAmount() {
        return enableAmount;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public double getIncomeBalance() {
        return incomeBalance;
    }

    public double getRawIncomeRate() {
        return rawIncomeRate;
    }

    public String getDayIncomeBalance() {
        return dayIncomeBalance;
    }

    public double getDayIncomeRate() {
        return dayIncomeRate;
    }

    public String getPositionRatio() {
        return positionRatio;
    }

    public String getStockStatusName() {
        return stockStatusName;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
