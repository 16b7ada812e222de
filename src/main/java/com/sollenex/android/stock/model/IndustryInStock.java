/*
 * Holds an industry's name and percent move together with its top stock's name, price and percent
 * move. Every field is a String or double, so default Java serialization covers the whole object.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * An industry a stock belongs to, with its move and its leading stock.
 */
public class IndustryInStock implements Serializable {
    @Expose private String name;
    @Expose private double percent;
    @Expose private String topStockName;
    @Expose private double topStockCurrent;
    @Expose private double topStockPercent;

    public String getName() {
        return name;
    }

    public double getPercent() {
        return percent;
    }

    public String getTopStockName() {
        return topStockName;
    }

    public double getTopStockCurrent() {
        return topStockCurrent;
    }

    public double getTopStockPercent() {
        return topStockPercent;
    }
}
