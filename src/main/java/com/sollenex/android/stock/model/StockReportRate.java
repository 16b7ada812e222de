package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * Analysts' ratings of one month.
 */
public class StockReportRate {
    @Expose private String statisticMonth;
    @Expose private String compositeRating;
    @Expose private int ratingAgencyNum;
    @Expose private int buyAgencyNum;
    @Expose private int increaseAgencyNum;
    @Expose private int neutralAgencyNum;
    @Expose private int reduceAgencyNum;
    @Expose private int sellAgencyNum;

    public String getStatisticMonth() {
        return statisticMonth;
    }

    public String getCompositeRating() {
        return compositeRating;
    }

    public int getRatingAgencyNum() {
        return ratingAgencyNum;
    }

    public int getBuyAgencyNum() {
        return buyAgencyNum;
    }

    public int getIncreaseAgencyNum() {
        return increaseAgencyNum;
    }

    public int getNeutralAgencyNum() {
        return neutralAgencyNum;
    }

    public int getReduceAgencyNum() {
        return reduceAgencyNum;
    }

    public int getSellAgencyNum() {
        return sellAgencyNum;
    }
}
