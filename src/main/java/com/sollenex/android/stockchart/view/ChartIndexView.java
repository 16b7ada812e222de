/*
 * Draws one vertical bar per point, from its top down to a shared bottom, in the colour supplied.
 * Positions, heights and colours all come precomputed through setBars, so this view does no
 * scaling of its own.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The volume bars below the time-sharing chart; StockChartView places them and mirrors its
 * visibility onto this view.
 */
public class ChartIndexView extends ChartView {

    private String period;
    /**
     * Parallel arrays: onDraw indexes tops and colors by the positions in xs, so all three need
     * the same length.
     */
    private float[] xs = new float[0];
    private float[] tops = new float[0];
    private int[] colors = new int[0];
    private float bottom;
    private float barWidth;

    public ChartIndexView(Context context) {
        super(context);
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }

    public void setBars(float[] xs, float[] tops, int[] colors, float bottom, float barWidth) {
        this.xs = xs;
        this.tops = tops;
        this.colors = colors;
        this.bottom = bottom;
        this.barWidth = barWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        // The stroke is at least 1 px, so bars stay visible when points are packed too tightly for
        // a wider bar.
        paint.setStrokeWidth(Math.max(1, barWidth));
        for (int i = 0; i < xs.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawLine(xs[i], tops[i], xs[i], bottom, paint);
        }
    }
}
