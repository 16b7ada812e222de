/*
 * Holds one month's analyst rating summary: the composite rating and how many agencies rated the
 * stock, split across five levels from buy to sell. The object is read-only after Gson fills it.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * Analysts' ratings of one month.
 */
public class StockReportRate {
    @Expose private String statisticMonth;
    @Expose private String compositeRating;
    /**
     * The counts are boxed Integers, so a count absent from the JSON reads as null, not 0. Callers
     * must check for null before unboxing.
     */
    @Expose private Integer ratingAgencyNum;
    @Expose private Integer buyAgencyNum;
    @Expose private Integer increaseAgencyNum;
    @Expose private Integer neutralAgencyNum;
    @Expose private Integer reduceAgencyNum;
    @Expose private Integer sellAgencyNum;

    public String getStatisticMonth() {
        return statisticMonth;
    }

    public String getCompositeRating() {
        return compositeRating;
    }

    public Integer getRatingAgencyNum() {
        return ratingAgencyNum;
    }

    public Integer getBuyAgencyNum() {
        return buyAgencyNum;
    }

    public Integer getIncreaseAgencyNum() {
        return increaseAgencyNum;
    }

    public Integer getNeutralAgencyNum() {
        return neutralAgencyNum;
    }

    public Integer getReduceAgencyNum() {
        return reduceAgencyNum;
    }

    public Integer getSellAgencyNum() {
        return sellAgencyNum;
    }
}
