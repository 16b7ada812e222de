/*
 * Line-chart style with anti-aliased text and line paints, an AxisStyle that has its own defaults,
 * label placement codes and a zero color. Line width and point radius start at 0 and labels stay
 * off until set. BarLabelMode and LineStyle each hold two codes, and their values() return copies.
 */
package com.sollenex.chart.style;

import android.graphics.Paint;
import android.text.TextPaint;

public final class LineChartStyle extends ChartStyle {
    public TextPaint textPaint;
    public Paint linePaint;
    public int lineWidth;
    public AxisStyle axis;
    public int pointRadius;
    public int labelGravity;
    public int labelMode;
    public boolean showLabels;
    public int zeroColor;

    public LineChartStyle(){
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.axis = new AxisStyle();
        this.labelGravity = LineStyle.SOLID;
        this.labelMode = BarLabelMode.ABOVE;
        this.zeroColor = 0xffffffff;
        this.showLabels = false;
    }

    public static final class BarLabelMode{
        public static final int ABOVE = 1;
        public static final int INSIDE = 2;
        private static final int[] values = new int[]{ABOVE, INSIDE};

        public static int[] values(){
            return values.clone();
        }
    }

    public static final class LineStyle{
        public static final int SOLID = 1;
        public static final int DASHED = 2;
        private static final int[] values = new int[]{SOLID, DASHED};

        public static int[] values(){
            return values.clone();
        }
    }
}
