/*
 * One ranking row as Gson reads it, used for several security kinds, so it carries stock fields
 * such as turnover, profit, P/E and IPO data next to fund fields such as unit net value and growth
 * rates. Primitive fields read as 0 when a key is absent, while the boxed Double ones stay null.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * A row of the quotes-centre rankings (stocks, funds, ETFs, bonds).
 */
public class OldPortFolio {
    @Expose private String symbol;
    @Expose private String name;
    @Expose private int type;
    @Expose private double current;
    @Expose private double change;
    @Expose private double percentage;
    @Expose private double volume;
    @Expose private double amount;
    /**
     * Boxed so that an absent value stays null and can be told apart from a real 0; unboxing a
     * null one throws NullPointerException.
     */
    @Expose private Double turnoverRate;
    @Expose private Double netProfit;
    /**
     * Kept as text, so a non-numeric value parses without error and needs no number conversion
     * here.
     */
    @Expose private String pe_ttm;
    @Expose private String ipoTime;
    @Expose private double ipoPrice;
    @Expose private String priceRange;
    @Expose private Double unitNetValue;
    @Expose private Double growthRateMonth1;
    @Expose private Double growthRateMonth3;
    @Expose private Double growthRateMonth6;
    @Expose private Double growthRateYear;

    public String getSymbol() {
        return symbol;
    }

    /**
     * The only setter, so the name is the one value other code can change after parsing.
     */
    public void setName(String name) {
        this.name = name;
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

    public double getChange() {
        return change;
    }

    public double getPercentage() {
        return percentage;
    }

    public double getVolume() {
        return volume;
    }

    public double getAmount() {
        return amount;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public Double getNetProfit() {
        return netProfit;
    }

    public String getPe_ttm() {
        return pe_ttm;
    }

    public String getIpoTime() {
        return ipoTime;
    }

    public double getIpoPrice() {
        return ipoPrice;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public Double getUnitNetValue() {
        return unitNetValue;
    }

    public Double getGrowthRateMonth1() {
        return growthRateMonth1;
    }

    public Double getGrowthRateMonth3() {
        return growthRateMonth3;
    }

    public Double getGrowthRateMonth6() {
        return growthRateMonth6;
    }

    public Double getGrowthRateYear() {
        return growthRateYear;
    }
}
