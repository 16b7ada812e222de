/*
 * Value-axis style with a text paint at size 10 and a default formatter that prints at most two
 * decimals. AxisMode holds the codes for a left or right axis.
 */
package com.sollenex.chart.style;

import android.graphics.Paint;
import android.text.TextPaint;

import com.sollenex.chart.util.ValueFormatter;

public final class ValueAxisStyle extends ChartStyle {
    public TextPaint textPaint;
    public int precision;
    public ValueFormatter valueFormatter;

    public ValueAxisStyle(){
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize(10);
        this.valueFormatter = new ValueFormatter() {
            // String.format uses the default locale, so the separator may be a comma, which the
            // pattern also strips. A value that rounds to zero from below keeps its sign, so
            // -0.001 gives "-0".
            @Override
            public String format(float v) {
                // Rounds to two decimals, then drops trailing zeros and a dangling decimal separator: 3.50
                // gives "3.5", and 2.00 gives "2".
                return String.format("%.2f", v).replaceAll("[.,]?0*$", "");
            }
        };
    }

    public static final class AxisMode{
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        private static final int[] values = new int[]{LEFT, RIGHT};

        public static int[] values(){
            return values.clone();
        }
    }
}
