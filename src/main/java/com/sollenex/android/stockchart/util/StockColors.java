/*
 * Chooses a text color from the sign of a price change. The red/green convention is read once from
 * the "stock_color" default shared preference when the object is constructed.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sollenex.android.stockchart.StockChartResources;

/**
 * 根据股票涨跌而显示不同颜色
 */
public final class StockColors {

    /**
     * 绿色
     */
    private int greenColor;

    /**
     * 红色
     */
    private int redColor;

    /**
     * 默认颜色
     */
    private int defaultColor;

    private boolean redRises = false;

    public StockColors(Context context) {
        greenColor = context.getResources().getColor(StockChartResources.ColorIds.chart_green_color);
        redColor = context.getResources().getColor(StockChartResources.ColorIds.chart_red_color);
        defaultColor = context.getResources().getColor(StockChartResources.ColorIds.color_stock_default);

        String preText = PreferenceManager.getDefaultSharedPreferences(context).getString("stock_color", "1");
        // Only the stored string "1", which is also the default, makes rises red. Any other number
        // makes rises green, and a non-numeric string makes parseInt throw out of the constructor.
        redRises = Integer.parseInt(preText) == 1;
    }

    /**
     * 根据rate，返回不同的颜色值
     */
    public final int colorFor(double rate) {
        if (rate > 0.0) {
            return redRises ? redColor : greenColor;
        } else if (rate < 0.0) {
            return redRises ? greenColor : redColor;
        } else {
            // Zero, and NaN, which fails both comparisons, get the neutral color.
            return defaultColor;
        }
    }

}
