/*
 * Carries one A/H pair as Gson reads it: the A line's symbol, name, price and percent move, the H
 * line's same four values, and the ratio between them. Every field is @Expose-marked and has only
 * a getter, so other code can read a parsed object but not change it.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * An A/H dual listing: the A share with its H share and the H/A price ratio.
 */
public class AHStockQuote {
    @Expose private String symbol;
    @Expose private String name;
    @Expose private double currentCn;
    @Expose private double percentCn;
    @Expose private String symbolHk;
    @Expose private String nameHk;
    @Expose private double currentHkHkd;
    @Expose private double percentHk;
    /**
     * Taken as delivered; nothing here derives it from currentCn and currentHkHkd.
     */
    @Expose private double priceRatio;

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public double getCurrentCn() {
        return currentCn;
    }

    public double getPercentCn() {
        return percentCn;
    }

    public String getSymbolHk() {
        return symbolHk;
    }

    public String getNameHk() {
        return nameHk;
    }

    public double getCurrentHkHkd() {
        return currentHkHkd;
    }

    public double getPercentHk() {
        return percentHk;
    }

    public double getPriceRatio() {
        return priceRatio;
    }
}
