/*
 * Holds one company's per-share and size figures for an industry comparison, read by Gson, plus
 * three fields the client fills in afterwards: a comparison ratio, a rank and whether this row is
 * the viewed stock. clone gives a separate copy, so those three can be set on the copy without
 * changing the parsed original.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * A company in the industry comparison; the comparison fields are set by the client.
 */
public class IndustryComparisonStock implements Cloneable {
    @Expose private String name;
    @Expose private String symbol;
    @Expose private double basiceps;
    @Expose private double naps;
    @Expose private double opercashpershare;
    @Expose private double weightedroe;
    @Expose private double salegrossprofitrto;
    @Expose private double mainbusiincome;
    @Expose private double netprofit;
    @Expose private double totalassets;
    @Expose private double totalshare;
    @Expose private double comparisonRatio;
    @Expose private int comparisonRank;
    @Expose private boolean self;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getBasiceps() {
        return basiceps;
    }

    public double getNaps() {
        return naps;
    }

    public double getOpercashpershare() {
        return opercashpershare;
    }

    public double getWeightedroe() {
        return weightedroe;
    }

    public double getSalegrossprofitrto() {
        return salegrossprofitrto;
    }

    public double getMainbusiincome() {
        return mainbusiincome;
    }

    public double getNetprofit() {
        return netprofit;
    }

    public double getTotalassets() {
        return totalassets;
    }

    public double getTotalshare() {
        return totalshare;
    }

    public double getComparisonRatio() {
        return comparisonRatio;
    }

    public int getComparisonRank() {
        return comparisonRank;
    }

    public boolean isSelf() {
        return self;
    }

    public void setComparisonRatio(double comparisonRatio) {
        this.comparisonRatio = comparisonRatio;
    }

    public void setComparisonRank(int comparisonRank) {
        this.comparisonRank = comparisonRank;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /**
     * Object.clone copies field by field; since every field is a primitive or an immutable String,
     * the copy shares nothing mutable with the source. Cloneable is implemented, so the declared
     * CloneNotSupportedException is not thrown here, yet callers must still handle it.
     */
    @Override
    public IndustryComparisonStock clone() throws CloneNotSupportedException {
        return (IndustryComparisonStock) super.clone();
    }
}
