/*
 * Axis style with defaults: the axis at TOP, 10 for label spacing, 5 for tick length and an offset
 * of 0. AxisPosition holds the two position codes.
 */
package com.sollenex.chart.style;

public final class AxisStyle extends ChartStyle {
    public int position;
    public int labelSpacing;
    public int tickLength;
    private int offset;

    public AxisStyle(){
        this.position = AxisPosition.TOP;
        this.labelSpacing = 10;
        this.tickLength = 5;
        this.offset = 0;
    }

    public static final class AxisPosition{
        public static final int TOP = 1;
        public static final int BOTTOM = 2;
        private static final int[] values = new int[]{TOP, BOTTOM};
    }
}
