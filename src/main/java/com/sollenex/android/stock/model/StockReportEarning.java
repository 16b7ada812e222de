/*
 * Holds one year's consensus forecast of EPS, P/E, P/B and ROE, read by Gson. The ratios are boxed
 * Doubles, so a value missing from the JSON stays null instead of becoming 0.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

/**
 * Consensus earnings forecast of one year.
 */
public class StockReportEarning {
    @Expose private String forecastYear;
    @Expose private Double eps;
    @Expose private Double pe;
    @Expose private Double pb;
    @Expose private Double roe;

    public String getForecastYear() {
        return forecastYear;
    }

    public Double getEps() {
        return eps;
    }

    public Double getPe() {
        return pe;
    }

    public Double getPb() {
        return pb;
    }

    public Double getRoe() {
        return roe;
    }
}
