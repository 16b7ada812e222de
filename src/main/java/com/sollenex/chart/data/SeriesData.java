/*
 * A named list of points, with a drawing color and a second color a bar chart can use for negative
 * values.
 */
package com.sollenex.chart.data;

import java.util.List;

public final class SeriesData {
    public String name;
    public List<DataPoint> points;
    public int color;
    public int negativeColor;
    private boolean selected;

    public SeriesData(String name, List<DataPoint> points){
        this.selected = false;
        this.name = name;
        this.points = points;
    }
}
