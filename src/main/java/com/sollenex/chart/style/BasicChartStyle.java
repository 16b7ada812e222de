/*
 * A ChartStyle with nothing added, so it keeps zero margins and START gravity by default.
 */
package com.sollenex.chart.style;

public final class BasicChartStyle extends ChartStyle {
}
