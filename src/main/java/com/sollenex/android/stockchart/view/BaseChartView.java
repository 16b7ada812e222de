/*
 * Base for chart views that split their height into a top chart, a gap, a smaller bottom chart and
 * a label strip, and draw a one-pixel border around both charts. measureLayout must run after each
 * size change and before drawBorders, since drawing reads only the fields it fills; until then
 * every height is zero. Subclasses supply indicator text, per-index labels and x-to-index lookup.
 * The simple-mode and period values are held here for subclasses to read.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollenex.android.stockchart.util.ChartUtils;

import java.text.DecimalFormat;

public abstract class BaseChartView extends ChartView {

    /**
     * Full view size in pixels, copied from the inherited getters by measureLayout.
     */
    protected float viewWidth;

    protected float viewHeight;

    /**
     * Height of the top chart.
     */
    protected float topAreaHeight;

    /**
     * Height of the bottom chart.
     */
    protected float bottomAreaHeight;

    /**
     * Height reserved for the labels below the bottom chart.
     */
    protected float labelHeight;

    /**
     * Height is the gap between the top chart area and bottom chart area.
     */
    protected float topBottomGap;

    /**
     * Y where the label strip starts; the bottom chart border ends one pixel above it.
     */
    protected float bottomLabelY;

    /**
     * The start x offset.
     */
    private float chartStartX = 0.0f;

    /**
     * The chart region width.
     */
    private float chartWidth;

    private DecimalFormat valueFormat = new DecimalFormat("0.00");

    /**
     * Listener notified when the indicator updates.
     */
    protected IndicatorUpdateListener indicatorUpdateListener;

    /**
     * When true, the gap between the two charts shrinks from 20dp to 5dp on the next
     * measureLayout.
     */
    protected boolean simpleMode = false;

    private String period;

    public interface IndicatorUpdateListener {
        void onIndicatorUpdate();
    }

    public abstract String getIndicatorLabelTitle();

    public abstract CharSequence getLatestIndicator();

    public abstract int getIndexAtX(float x);

    public BaseChartView(final Context context, byte flags) {
        super(context);
    }

    public BaseChartView(final Context context) {
        this(context, (byte) 0);
    }

    @Override
    public float getViewWidth() {
        return super.getViewWidth();
    }

    /**
     * Returns the full view width, so the border spans the whole view.
     */
    public float getChartWidth() {
        return getWidth();
    }

    public float getChartStartX() {
        return this.chartStartX;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }


    /**
     * Both rectangles are inset by one pixel on every side so the 1px strokes stay inside their
     * areas; the color comes from the resource id at index 0 of the inherited styled attributes.
     */
    public final void drawBorders(final Canvas canvas) {
        Paint paint1 = new Paint();
        paint1.setColor(getContext().getResources().getColor(styledAttributes.getResourceId(0, 0)));
        paint1.setStrokeWidth(1);
        float left = 1 + this.chartStartX;
        float right = this.chartWidth + left - 2;
        canvas.drawLine(left, 1, right, 1, paint1);
        canvas.drawLine(left, 1, left, this.topAreaHeight - 1, paint1);
        canvas.drawLine(right, this.topAreaHeight - 1, right, 1, paint1);
        canvas.drawLine(right, this.topAreaHeight - 1, left, this.topAreaHeight - 1, paint1);

        Paint paint2 = new Paint();
        paint2.setColor(getContext().getResources().getColor(styledAttributes.getResourceId(0, 0)));
        paint2.setStrokeWidth(1);
        // The bottom rectangle starts right below the gap and ends one pixel above the label
        // strip.
        float bottomTop = this.topBottomGap + this.topAreaHeight;
        canvas.drawLine(left, bottomTop, right, bottomTop, paint2);
        canvas.drawLine(left, bottomTop, left, this.bottomLabelY - 1, paint2);
        canvas.drawLine(right, this.bottomLabelY - 1, right, bottomTop, paint2);
        canvas.drawLine(right, this.bottomLabelY - 1, left, this.bottomLabelY - 1, paint2);
    }

    /**
     * Measure the layout after size changed.
     * The layout should be calculated again when
     * the chart width is changed.
     */
    public final void measureLayout() {
        this.viewWidth = getViewWidth();
        this.viewHeight = getViewHeight();
        this.chartWidth = getChartWidth();
        this.chartStartX = getChartStartX();

        // Read before the heights below, since both depend on it.
        this.topBottomGap = getTopBottomGap();

        this.labelHeight = ChartUtils.dpToPx(getContext(), 18.0F);

        // Three quarters of the space left after the gap and labels goes to the top chart, the
        // rest to the bottom. Example: height 400, gap 40 and labels 36 give top 3*324/4 = 243,
        // bottom 400-40-243-36 = 81 and bottomLabelY 364.
        this.topAreaHeight = 3.0F * (this.viewHeight -
                this.topBottomGap - this.labelHeight) / 4.0F;
        this.bottomAreaHeight =
                this.viewHeight - this.topBottomGap - this.topAreaHeight - this.labelHeight;

        this.bottomLabelY = (this.viewHeight - this.labelHeight);
    }


    /**
     * Casting truncates the fractional pixel count toward zero.
     */
    protected final int dpToPx(final int dp) {
        return (int) ChartUtils.dpToPx(getContext(), dp);
    }



    public abstract CharSequence getLabelAt(int index);

    public void setOnIndicatorUpdateListener(IndicatorUpdateListener listener) {
        this.indicatorUpdateListener = listener;
    }

    public void setSimpleMode(boolean simple) {
        this.simpleMode = simple;
    }

    public float getTopChartHeight() {
        return topAreaHeight;
    }

    public float getBottomChartHeight() {
        return bottomAreaHeight;
    }

    /**
     * Computed from simpleMode on each call rather than cached, so a mode change shows only after
     * measureLayout runs again.
     */
    public float getTopBottomGap() {
        return simpleMode ? ChartUtils.dpToPx(getContext(), 5)
                : ChartUtils.dpToPx(getContext(), 20);
    }

    public String getPeriod() {
        return this.period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
