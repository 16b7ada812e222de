/*
 * Holds the series a chart draws; the no-argument constructor leaves the series list null.
 */
package com.sollenex.chart.data;

import java.util.List;

public final class ChartData {
    public List<SeriesData> series;

    public ChartData(){}

    public ChartData(List<SeriesData> series){
        this.series = series;
    }
}
