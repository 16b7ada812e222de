/*
 * Bar chart drawn on an AxisChart. drawContent makes the value range symmetric around zero, puts
 * the zero line at the middle of the area and draws each series, and drawXLabels places labels
 * under the bars. Bars are laid out from the right edge leftwards through computeBarX, with one
 * group per point index and one slot per series. Bar width, bar space and group space start at 0,
 * so they must be set before bars have any size. Fill, color and text size are set on the shared
 * labelPaint for every bar.
 */
package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.sollenex.chart.data.DataPoint;
import com.sollenex.chart.data.SeriesData;
import com.sollenex.chart.util.ChartUtils;

public class SimpleBarChart extends AxisChart {
    /**
     * Set at the start of each drawContent; drawSeries uses it as the base of every bar.
     */
    private float zeroLineY;
    private float paddingOffset;
    private PointF scratchPoint;
    private float barSpace;
    private float groupSpace;
    private float barWidth;
    /**
     * When true, negative values are drawn in the series' negativeColor.
     */
    public boolean highlightNegative;
    private boolean drawValueText;
    private int zeroLineColor;
    protected Paint zeroLinePaint;

    /**
     * All three constructors set the same defaults, so a change to one must be repeated in the
     * others.
     */
    public SimpleBarChart(Context context) {
        super(context);
        this.zeroLineY = 0.0f;
        this.paddingOffset = 0.0f;
        this.scratchPoint = new PointF();
        this.barSpace = 0.0f;
        this.groupSpace = 0.0f;
        this.barWidth = 0.0f;
        this.highlightNegative = false;
        this.drawValueText = false;
        this.zeroLineColor = Color.parseColor("#F0F0F0F0");
        this.zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SimpleBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.zeroLineY = 0.0f;
        this.paddingOffset = 0.0f;
        this.scratchPoint = new PointF();
        this.barSpace = 0.0f;
        this.groupSpace = 0.0f;
        this.barWidth = 0.0f;
        this.highlightNegative = false;
        this.drawValueText = false;
        this.zeroLineColor = Color.parseColor("#F0F0F0F0");
        this.zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SimpleBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.zeroLineY = 0.0f;
        this.paddingOffset = 0.0f;
        this.scratchPoint = new PointF();
        this.barSpace = 0.0f;
        this.groupSpace = 0.0f;
        this.barWidth = 0.0f;
        this.highlightNegative = false;
        this.drawValueText = false;
        this.zeroLineColor = Color.parseColor("#F0F0F0F0");
        this.zeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected final void drawContent(Canvas canvas, Rect availableArea) {
        // The height is halved with integer division: an area from 100 to 301 has height 201,
        // which puts the line at 200.
        this.zeroLineY = (availableArea.top + (availableArea.height() / 2));

        // The first and last entries of yValues are taken as the low and high ends of the scale.
        float localMin = this.yValues.get(0);
        float localMax = this.yValues.get(this.yValues.size() - 1);
        // Widens the smaller side so the range is symmetric and zero maps to the middle. For
        // example, -2 and 6 become -6 and 6, -8 and 3 become -8 and 8, and 2 and 6 become -6 and
        // 6. Equal magnitudes are left as they are.
        if (Math.abs(localMin) != Math.abs(localMax)) {
            if (Math.abs(localMin) > Math.abs(localMax)) {
                localMax = Math.abs(localMin);
            } else {
                localMin = -1.0f * Math.abs(localMax);
            }
        }

        // A copy inset by 20 px on each side. Top and bottom stay those of the area, so the middle
        // of the scale matches zeroLineY.
        Rect rect = new Rect(availableArea);
        rect.left += (int) (20.0f);
        rect.right -= (int) (20.0f);

        // Reversed draws the last series first and gives it slot 0: with three series, series 2
        // gets slot 0 and series 0 gets slot 2.
        if (reversed) {
            for (int i = this.data.series.size(); i > 0; i--) {
                this.drawSeries(canvas, rect, this.data.series.get(i - 1), localMin, localMax, this.data.series.size() - i);
            }
        } else {
            for (int i = 0; i < this.data.series.size(); i++) {
                this.drawSeries(canvas, rect, this.data.series.get(i), localMin, localMax, i);
            }
        }
    }

    /**
     * Scans only the first series; with no points it returns Float.MAX_VALUE.
     */
    private float getMin() {
        SeriesData series = this.data.series.get(0);
        float min = Float.MAX_VALUE;
        for (int i = 0; i < series.points.size(); i++) {
            DataPoint point = series.points.get(i);
            if (point.value < min) {
                min = point.value;
            }
        }
        return min;
    }

    /**
     * Scans only the first series.
     */
    private float getMax() {
        SeriesData series = this.data.series.get(0);
        float max = Float.MIN_VALUE;
        for (int i = 0; i < series.points.size(); i++) {
            DataPoint point = series.points.get(i);
            if (point.value > max) {
                max = point.value;
            }
        }
        return max;
    }

    /**
     * Draws one rectangle per point at the slot computeBarX gives, then the zero line. seriesIndex
     * is the slot within each group.
     */
    private void drawSeries(Canvas canvas, Rect rect, SeriesData series, float localMin, float localMax, int seriesIndex) {
        float localBarX = 0;
        for (int i = 0; i < series.points.size(); i++) {
            DataPoint point = series.points.get(i);
            labelPaint.setStyle(Paint.Style.FILL);
            labelPaint.setColor(series.color);
            if (this.highlightNegative && point.value < 0.0f) {
                labelPaint.setColor(series.negativeColor);
            }

            float left;
            float right;
            float top;
            float bottom;

            // barX is the bar's right edge; the bar extends barWidth to its left.
            float barX = this.computeBarX(rect.right, i, this.data.series.size(), seriesIndex);
            left = barX - this.getBarWidth();
            right = barX;

            // Positive bars run up from the zero line to the scaled value. With range -6 to 6,
            // height 120 and bottom 220, a value of 3 gives a top of 220 - 120*9/12 = 130, which
            // is 30 above a zero line at 160.
            if (point.value > 0.0f) {
                top = ((rect.bottom - (rect.height() * (point.value - localMin) / ((localMax - localMin)))));
                bottom = this.zeroLineY;
            } else {
                // A flat range, with both ends equal, cannot be scaled, so the bar collapses onto
                // the zero line and is drawn gray.
                if (localMax == 0.0f && localMin == 0.0f || localMax == localMin) {
                    top = this.zeroLineY;
                    bottom = this.zeroLineY;
                    labelPaint.setColor(Color.parseColor("#666666"));
                } else {
                    // Otherwise non-positive bars hang from the zero line down to the scaled
                    // value.
                    top = this.zeroLineY;
                    bottom = (rect.bottom - (rect.height() * (point.value - localMin) / ((localMax - localMin))));
                }
            }

            // Zero values are drawn gray whatever the series color.
            if (point.value == 0.0f) {
                labelPaint.setColor(Color.parseColor("#666666"));
            }

            canvas.drawRect(left, top, right, bottom, labelPaint);

            if (this.drawValueText) {
                // 11 dp converted to pixels, recomputed for every point.
                int textSize = (int) ChartUtils.dpToPx(getContext(), 11.0F);
                // Non-negative values are labeled below the bar's bottom, which is the zero line
                // for positive bars. Negative values are labeled 15 px above the zero line.
                float yText = (float) textSize + bottom + 10.0F;
                if (point.value < 0.0F) {
                    yText = top - (float) 15;
                }

                labelPaint.setTextSize((float) textSize);
                labelPaint.setTextAlign(Paint.Align.LEFT);
                // Formats with one decimal in the default locale, then measures the text so it can
                // be centered over the bar width.
                String str = String.format("%.1f", point.value);
                Rect _rect = new Rect();
                labelPaint.getTextBounds(str, 0, str.length(), _rect);
                canvas.drawText(str, left + (this.getBarWidth() - (float) _rect.width()) / 2.0F, yText, this.labelPaint);
            }

            // the zero line reaches to the first bar of the series
            if (i == 0) {
                localBarX = barX;
            }
        }

        this.zeroLinePaint.setColor(this.zeroLineColor);
        // Drawn once per series from the view's left edge. For slot 0, the first bar's right edge
        // plus 20 is the area's right edge. A series with no points leaves localBarX at 0, so the
        // line ends at x = 20.
        canvas.drawLine(0.0F, this.zeroLineY, localBarX + 20.0F, this.zeroLineY, this.zeroLinePaint);
    }

    @Override
    protected final void drawXLabels(Canvas canvas, Rect availableArea) {
        // The height of "A" in the axis paint sets how far below the area the labels sit: 1.2
        // times that height under the bottom.
        float manualHeight = ChartUtils.getTextHeight(xAxisConfig.textPaint, "A");
        Rect rect = new Rect(availableArea);
        // Same 20 px inset as drawContent, so the labels line up with the bars.
        rect.left += 20;
        rect.right -= 20;

        SeriesData series = this.data.series.get(0);
        for (int i = 0; i < this.xLabels.size(); i++) {
            String str = this.xLabels.get(i);
            // Each label is placed under the last series slot, which is the leftmost bar of the
            // group of the point it was taken from.
            float x = this.computeBarX(rect.right, xLabelIndices.get(i), this.data.series.size(), this.data.series.size() - 1);
            this.labelPaint.setStyle(Paint.Style.FILL);
            this.labelPaint.setColor(series.color);

            Rect _rect = new Rect();
            xAxisConfig.textPaint.getTextBounds(str, 0, str.length(), _rect);
            // Centers the label in the bar that ends at x, whose left edge is x - barWidth.
            canvas.drawText(str, x - this.getBarWidth() + (this.getBarWidth() - (float) _rect.width()) / 2.0f, (float) rect.bottom + 1.2f * manualHeight, xAxisConfig.textPaint);
        }
    }

    /**
     * Right edge of a bar: right - pos*(seriesSize*barWidth + groupSpace + barSpace) -
     * seriesIndex*(barSpace + barWidth). With right 500, width 10, bar space 2, group space 8 and
     * two series, point 0 gives 500 and 488 and point 1 gives 470 and 458. Bars within a group are
     * then 2 apart and groups 8 apart, and higher positions move left.
     */
    private float computeBarX(float right, int pos, int seriesSize, int seriesIndex) {
        return right - this.getBarWidth() * (float) pos * (float) seriesSize - this.getGroupSpace() * (float) pos - this.getBarSpace() * (float) pos - (this.getBarSpace() * (float) seriesIndex + this.getBarWidth() * (float) seriesIndex);
    }


    public float getBarSpace() {
        return this.barSpace;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    public float getBarWidth() {
        return this.barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getGroupSpace() {
        return this.groupSpace;
    }

    public void setGroupSpace(float groupSpace) {
        this.groupSpace = groupSpace;
    }

    /**
     * Turns on value text under or above each bar.
     */
    public void setDrawValueText(boolean drawValueText) {
        this.drawValueText = drawValueText;
    }

    /**
     * Copied into the zero-line paint at each draw, so a change shows the next time the chart
     * draws.
     */
    public void setZeroLineColor(int zeroLineColor) {
        this.zeroLineColor = zeroLineColor;
    }
}
