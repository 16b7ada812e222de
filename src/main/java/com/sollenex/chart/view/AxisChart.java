/*
 * Computes y-axis tick values and x-axis label picks from chart data, lays out the title, x-label
 * and y-label regions inside the view bounds, and draws horizontal grid lines with y labels and
 * evenly spaced x labels. loadData fills yValues, yLabels, xLabels and xLabelIndices.
 * layoutContent measures yLabels to size the y-label column, so that width reflects the current
 * data only once loadData has run. The draw methods then read the same lists together with the
 * rectangles set during layout, and grid settings come from xGrid and yGrid, which are exposed
 * through getters.
 */
package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataPoint;
import com.sollenex.chart.data.SeriesData;
import com.sollenex.chart.style.ChartOptions;
import com.sollenex.chart.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 有坐标点的图标
 *
 */
public abstract class AxisChart extends BaseChart {
    protected ChartOptions xGrid = new ChartOptions();
    protected ChartOptions yGrid = new ChartOptions();

    protected List<Float> yValues = new ArrayList<Float>();
    protected List<String> yLabels = new ArrayList<String>();
    protected List<String> xLabels = new ArrayList<String>();
    // The index of the point each x label was taken from.
    protected List<Integer> xLabelIndices = new ArrayList<Integer>();

    /**
     * Extreme points across every series, recomputed by loadData; both stay null when no series
     * holds a point.
     */
    protected DataPoint maxPoint;
    protected DataPoint minPoint;

    public AxisChart(Context context) {
        super(context);
    }

    public AxisChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AxisChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 计算xy轴刻度 */
    @Override
    protected final void loadData(ChartData data) {
        maxPoint = null;
        minPoint = null;
        // 获取y轴的高度逻辑代码，可重用
        for (SeriesData seriesData : data.series) {
            for (DataPoint dataPoint : seriesData.points) {
                // 如果y轴坐标最大值为空，则取第一个数值
                if (maxPoint == null || maxPoint.value <= dataPoint.value) {
                    maxPoint = dataPoint;
                }
                if (minPoint == null || minPoint.value >= dataPoint.value) {
                    minPoint = dataPoint;
                }
            }
        }
        // With no points at all, loadData returns here, leaving yValues, yLabels, xLabels and
        // xLabelIndices exactly as they were before the call.
        if (minPoint == null) {
            return;
        }
        // y轴
        float rangeStart = minPoint.value > 0 ? 0 : minPoint.value;
        float rangeEnd = maxPoint.value < 0 ? 0 : maxPoint.value;
        // 确定最大刻度时，做处理，x=rangeEnd-rangeStart
        float tick = yGrid.formatter.computeInterval((rangeEnd - rangeStart) / yGrid.labelCount);
        float val = (float) (Math.floor(rangeStart / tick) * tick);
        float topVal = (float) (Math.ceil(rangeEnd / tick) * tick);
        yValues.clear();
        yLabels.clear();
        for (float i = val; i <= topVal; i += tick) {
            yValues.add(i);
            yLabels.add(yAxisConfig.labelFormat.format(i));
        }


        // x轴
        xLabels.clear();
        xLabelIndices.clear();
        // 默认每个点显示一条
        int step = 1;
        // Only the first series is sampled for x labels; the early return above guarantees
        // data.series is not empty at this point.
        int xCount = data.series.get(0).points.size();
        if (xCount > xGrid.labelCount) {
            step = xCount / xGrid.labelCount;
        }
        // With xCount 10 and labelCount 4, step is 2: i = 0..3 picks indices 0, 2, 4 and 6, then i
        // = 4 equals labelCount and picks the last index, 9. With xCount 3, step stays 1 and the
        // loop stops at i < 3, giving indices 0, 1, 2.
        for (int i = 0; i <= xGrid.labelCount && i < xCount; i++) {
            DataPoint dataPoint;
            if (i == xGrid.labelCount) {
                dataPoint = data.series.get(0).points.get(xCount - 1);
                xLabelIndices.add(xCount - 1);
            } else {
                dataPoint = data.series.get(0).points.get(step * i);
                xLabelIndices.add(step * i);
            }
            xLabels.add(dataPoint.label);
        }
    }

    @Override
    protected final void layoutContent(Rect bounds) {
        // Measuring "AQJ" gives a height that covers both tall and descending glyphs; the title
        // strip uses whichever is larger, this height or the dp text size.
        final float xLabelHeight = ChartUtils.getTextHeight(axisConfig.textPaint, "AQJ");
        final int titleHeight = (int) Math.max((int) ChartUtils.dp2px(getContext(), axisConfig.textStyle.textSize),
                xLabelHeight);
        contentBounds = new Rect(bounds);
        // Only SOLID mode reserves a title strip at the top; in every other mode contentBounds
        // keeps the full top edge.
        switch (axisConfig.mode) {
        case SOLID:
            titleBounds = new Rect(bounds.left + (int) ChartUtils.dp2px(getContext(), axisConfig.getMarginLeft()),
                    bounds.top, bounds.right, bounds.top + titleHeight);
            contentBounds.top += titleBounds.height()
                    + (int) ChartUtils.dp2px(getContext(), axisConfig.getMarginBottom());
            break;
        default:
            break;
        }

        // 减去下X轴文字的高度以及上下间距
        xLabelBounds = new Rect(bounds.left, bounds.bottom - (int) xLabelHeight
                - (int) ChartUtils.dp2px(getContext(), xAxisConfig.getMarginBottom()),
                bounds.right, bounds.bottom - (int) ChartUtils.dp2px(getContext(), xAxisConfig.getMarginBottom()));
        // The plot area ends above the x-label strip by the label height plus both the top and
        // bottom x-axis margins.
        contentBounds.bottom -=
                xLabelBounds.height() + ChartUtils.dp2px(getContext(), xAxisConfig.getMarginTop())
                        + ChartUtils.dp2px(getContext(), xAxisConfig.getMarginBottom());
        // The widest formatted y label sets the width of the y-label column.
        float yLabelWidth = 0;
        for (int i = 0; i < yLabels.size(); i++) {
            yLabelWidth = Math.max(yLabelWidth, ChartUtils.getTextWidth(yAxisConfig.textPaint, yLabels.get(i)));
        }
        // Only the LEFT position assigns yLabelBounds; for any other position the field keeps
        // whatever value it held before.
        switch (yAxisConfig.position) {
        case LEFT:
            // The column's left edge sits marginLeft inside contentBounds.left.
            yLabelBounds =
                    new Rect(contentBounds.left
                            + (int) ChartUtils.dp2px(getContext(), yAxisConfig.getMarginLeft()), contentBounds.top,
                            contentBounds.left + (int) yLabelWidth
                            + (int) ChartUtils.dp2px(getContext(), yAxisConfig.getMarginLeft()),
                            contentBounds.bottom);
            break;
        default:
            break;
        }
    }

    @Override
    protected final void drawYLabels(Canvas canvas, final Rect bounds) {
        float labelCyOffset = ChartUtils.getTextHeight(yAxisConfig.textPaint, "A");

        // At least two labels are required because spacing divides by size - 1; with a single
        // label nothing is drawn.
        for (int i = 0; i < yLabels.size() && yLabels.size() > 1; i++) {
            String labelText = yLabels.get(i);
            // Index 0, the lowest tick, sits on bounds.bottom. With a height of 200 and 5 labels,
            // the lines fall at bottom, -50, -100, -150 and -200.
            final float cy = bounds.bottom - i * bounds.height() / (float) (yLabels.size() - 1);

            if (yGrid.enabled) {
                canvas.drawLine(contentBounds.left, cy, contentBounds.right, cy, yGrid.gridPaint);
            }

            int x = bounds.left;
            // CENTER has no break and runs into default, which does nothing, so the centered x it
            // computed is kept.
            switch (yAxisConfig.getLabelAlign()) {
            case END:
                x = bounds.right - (int) ChartUtils.getTextWidth(yAxisConfig.textPaint, labelText);
                break;
            case START:
                x = bounds.left;
                break;
            case CENTER:
                x = bounds.centerX() - (int) ChartUtils.getTextWidth(yAxisConfig.textPaint, labelText) / 2;
            default:
                break;
            }
            // y轴文字调整
            float yCy = cy - yGrid.gridPaint.getStrokeWidth()
                    - ChartUtils.dp2px(getContext(), yAxisConfig.getMarginBottom());
            // The baseline sits above the grid line by the stroke width plus the y-axis bottom
            // margin, so each label rests on its own line.
            canvas.drawText(labelText, x, yCy, yAxisConfig.textPaint);
        }
    }

    @Override
    protected void drawXLabels(Canvas canvas, Rect bounds) {
        // minScale insets the first label from the left and maxScale insets the last one from the
        // right. For example, width 300 with both set to 0.1 starts at left + 30 and spans 240, so
        // 4 labels land 80 apart.
        final float startYOffset = bounds.left + ((float) bounds.width() * xGrid.minScale);
        final float startYBaseline = bounds.top;

        final float endXOffset = ((float) bounds.width() * (1f - xGrid.minScale - xGrid.maxScale));
        final float xLabelOffset = xLabels.size() > 1 ? endXOffset / (xLabels.size() - 1) : 0f;
        final float cy = bounds.height();
        float labelCyOffset = ChartUtils.getTextHeight(xAxisConfig.textPaint, "A");
        for (int i = 0; i < xLabels.size(); i++) {
            String labelText = xLabels.get(i);
            float labelWidth = ChartUtils.getTextWidth(xAxisConfig.textPaint, labelText);
            float x = xLabelOffset * i + startYOffset;
            x -= labelWidth / 2f;
            // Each label is centered on its slot and then clamped so that it neither starts before
            // bounds.left nor ends past bounds.right.
            x = Math.min(bounds.right - labelWidth, Math.max(bounds.left, x));
            // The baseline is bounds.top plus the height of "A", so the tops of capital letters
            // line up with the top of the strip.
            canvas.drawText(labelText, x, startYBaseline + labelCyOffset,
                    xAxisConfig.textPaint);
        }
    }

    /**
     * 获取Y网格控件
     */
    public ChartOptions getYGrid() {
        return yGrid;
    }

    /**
     * 获取X网格控件
     */
    public ChartOptions getXGrid() {
        return xGrid;
    }
}
