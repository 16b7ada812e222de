/*
 * Draws a ring of colored wedges from a list of PieEntry values; each wedge has a leader line
 * running out to a two-color horizontal label on the left or right of the pie, with a center disc
 * and optional center text on top. layoutContent sets pieBounds and labelBounds from the view
 * bounds. drawContent reads those together with chartData, which is set through setChartData, and
 * walks the entries clockwise from startAngle, carrying the running angle and the previous leader
 * line's height from one entry to the next. loadData computes a percents array from the first
 * point of each series, but drawContent draws from each PieEntry's own percent. When there are no
 * entries it draws a full disc in emptyPaint instead.
 */
package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.SeriesData;
import com.sollenex.chart.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 蜘蛛饼图
 *
 */
public class SpiderPieChart extends BaseChart {
    /**
     * On the Android canvas, 0 degrees points to 3 o'clock and angles grow clockwise, so -90
     * starts the first wedge at 12 o'clock.
     */
    private int startAngle = -90;
    /** 中心空白占比 */
    private float holePercent = 0f;
    private Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 扇形分割线画笔 */
    private Paint splitLinePaint = new Paint();
    /** 标注线画笔 */
    private Paint linePaint = new Paint();
    /** 文字画笔 */
    private Paint textPaint = new Paint();
    /** 数据为空时的画笔 */
    private Paint emptyPaint = new Paint();
    /** 饼图区域 **/
    private RectF pieBounds = new RectF();
    /** 标注范围 */
    private RectF labelBounds = new RectF();
    /** 圆心文本 */
    private String holeText;
    /** 数据列表 */
    private List<PieEntry> chartData = new ArrayList<PieEntry>();
    private int textColor = Color.BLACK;
    private float[] percents;

    public SpiderPieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpiderPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        holePaint.setColor(Color.WHITE);
        splitLinePaint.setColor(Color.WHITE);
        splitLinePaint.setStyle(Style.STROKE);
        splitLinePaint.setAntiAlias(true);
        splitLinePaint.setStrokeWidth(3f);
        // linePaint copies the split-line settings (white, stroke, width 3), but its color is
        // replaced by each entry's color at draw time.
        linePaint = new Paint(splitLinePaint);

        textPaint.setColor(textColor);
        textPaint.setTextAlign(Align.RIGHT);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ChartUtils.dp2px(context, 12));
        emptyPaint = new Paint(holePaint);
    }

    /**
     * 设置分隔线的颜色
     */
    public void setSplitLineColor(int color) {
        // holePaint is recolored as well, so the center disc always matches the split lines.
        splitLinePaint.setColor(color);
        holePaint.setColor(color);
    }

    /**
     * 数据为空时背景的颜色
     */
    public void setEmptyColor(int color) {
        emptyPaint.setColor(color);
    }

    @Override
    protected final void loadData(ChartData data) {
        // Each percent is the first point's value divided by the sum of all first points; values 1
        // and 3 give 0.25 and 0.75. Every series needs at least one point, and a total of zero
        // yields NaN through float division.
        float total = 0;
        for (SeriesData s : data.series) {
            total += s.points.get(0).value;
        }
        percents = new float[data.series.size()];
        for (int i = 0; i < data.series.size(); ++i) {
            SeriesData s = data.series.get(i);
            percents[i] = s.points.get(0).value / total;
        }
    }


    @Override
    protected final void drawContent(Canvas canvas, Rect bounds) {
        float offsetAngle = startAngle;
        final float cx = pieBounds.centerX();
        final float cy = pieBounds.centerY();
        // leftAngle tracks the degrees not yet drawn; the last entry draws that remainder so the
        // ring closes. For three entries of 0.333, the first two sweep 119.88 each and the last
        // sweeps 120.24.
        float leftAngle = 360;
        Rect rect = new Rect();
        textPaint.getTextBounds("A", 0, 1, rect);
        // 单行文字高度（含间距）
        int textHeight = rect.height() + 8;
        // Holds the previous label's mid angle; 0 means no label has been placed yet, so the
        // spacing check is skipped for the first entry.
        float lastL = 0;
        if (chartData != null && chartData.size() != 0) {
              float lastY = 0;
            for (int i = 0; i < chartData.size(); i++) {
                PieEntry pie = chartData.get(i);
                float percent = pie.percent.floatValue();
                Log.w("drawContent", "percent:" + percent);
                // Entries with zero or negative percent get no wedge, line or label, and they do
                // not advance offsetAngle.
                if (percent <= 0) {
                    continue;
                }
                final float sweep = 360f * percent;
                float drawAngle = i != chartData.size() - 1 ? sweep : leftAngle;

                leftAngle -= sweep;
                chartPaint.setColor(pie.color);
                canvas.drawArc(pieBounds, offsetAngle, drawAngle, true, chartPaint);
                // The split line at each wedge's start runs from the center to 2 px beyond the
                // rim, since the rim is at width / 2.
                float radius = pieBounds.width() + 4;
                canvas.drawLine(cx, cy, (float) (cx + (radius / 2) * Math.cos(offsetAngle * Math.PI / 180)),
                        (float) (cy + (radius / 2) * Math.sin(offsetAngle * Math.PI / 180)), splitLinePaint);
                // This is the wedge's mid angle: an offset of -90 with a 90-degree sweep gives
                // -45.
                float angle = (offsetAngle + offsetAngle + drawAngle) / 2;
                Log.w("drawContent", "centerAngle:" + angle);
                // (x1, y1) lies on the rim along the mid angle, and (x2, y2) lies 40 px further
                // out along the same ray.
                float x1 = (float) (cx + (pieBounds.width() / 2) * Math.cos(angle * Math.PI / 180));
                float y1 = (float) (cy + (pieBounds.width() / 2) * Math.sin(angle * Math.PI / 180));
                float x2 = (float) (cx + (pieBounds.width() + 80) / 2 * Math.cos(angle * Math.PI / 180));
                float y2 = (float) (cy + ((pieBounds.width() + 80) / 2) * Math.sin(angle * Math.PI / 180));
                linePaint.setColor(pie.color);
                // Mid angles of 90 or more place the label on the left side with right-aligned
                // text; smaller angles place it on the right.
                boolean isLR = angle >= 90;
                // 与上一条标注线距离过近时错开
                if (lastL != 0) {
                    // 左右两侧切换时无需错开
                    if (lastL < 90 && angle > 90) {
                    } else if (Math.abs(lastY - y2) < textHeight + 6) {
                        // When y2 is within textHeight + 6 of the previous elbow, y2 is moved by
                        // the shortfall (up on the left side, down on the right) and x2 is
                        // rederived from x1, y1 and the old y2. For example, on the left with
                        // lastY 300, y2 290 and textHeight 20, subY is 16 and y2 becomes 274, a
                        // gap of 26.
                        if (isLR) {
                            float subY = textHeight + 6 - (lastY - y2);
                            float oldY2 = y2;
                            y2 = y2 - subY;
                            x2 = (y2 - (y1 * x2 - oldY2 * x1) / (x2 - x1)) * ((x1 - x2) / (y1 - oldY2));
                        } else {
                            float subY = textHeight + 6 + (lastY - y2);
                            float oldY2 = y2;
                            y2 = y2 + subY;
                            x2 = (y2 - (y1 * x2 - oldY2 * x1) / (x2 - x1)) * ((x1 - x2) / (y1 - oldY2));
                        }
                    }
                }
                lastL = angle;
                canvas.drawLine(x1, y1, x2, y2, linePaint);
                // The label is split into its first two characters, drawn in textColor, and the
                // rest, drawn in the entry color. On the left, the rest is drawn first,
                // right-aligned at labelBounds.left - 5, and the prefix goes 5 px to its left.
                // Labels need at least two characters for these sub-ranges.
                if (isLR) {
                    textPaint.setTextAlign(Align.RIGHT);
                    canvas.drawLine(x2, y2, labelBounds.left, y2, linePaint);
                    PieEntry data = chartData.get(i);
                    float xstart = labelBounds.left - 5;
                    float ystart = y2 + textHeight / 2;
                    Rect chartRect = new Rect();
                    textPaint.setColor(pie.color);
                    canvas.drawText(data.label, 2, data.label.length(), xstart, ystart, textPaint);
                    textPaint.setColor(textColor);
                    textPaint.getTextBounds(data.label.toString(), 2, data.label.length(), chartRect);
                    xstart = xstart - (chartRect.width() + 5);
                    canvas.drawText(data.label, 0, 2, xstart, ystart, textPaint);
                } else {
                    // On the right, the prefix starts at labelBounds.right + 5 and the rest
                    // follows it after its measured width plus 5 px.
                    textPaint.setTextAlign(Align.LEFT);
                    canvas.drawLine(x2, y2, labelBounds.right, y2, linePaint);
                    PieEntry data = chartData.get(i);
                    float xstart = labelBounds.right + 5;
                    float ystart = y2 + textHeight / 2;
                    Rect chartRect = new Rect();
                    textPaint.setColor(textColor);
                    canvas.drawText(data.label, 0, 2, xstart, ystart, textPaint);
                    textPaint.setColor(pie.color);
                    textPaint.getTextBounds(data.label.toString(), 0, 2, chartRect);
                    xstart = xstart + (chartRect.width() + 5);
                    canvas.drawText(data.label, 2, data.label.length(), xstart, ystart, textPaint);
                }
                
                // The stored value is the y2 after any shift, so the next entry is spaced from
                // where this label was actually drawn.
                lastY = y2;
                offsetAngle += drawAngle;
            }
            // A closing split line is drawn straight up from the center, at 12 o'clock, the point
            // where the default startAngle begins.
            canvas.drawLine(cx, cy, cx, cy - (pieBounds.width() + 4) / 2, splitLinePaint);
        } else { // 数据为空
            canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), pieBounds.width() / 2, emptyPaint);
        }
        // The center disc has a radius of a quarter of the pie width, half the pie's radius, and
        // is drawn over the wedges or the empty disc.
        canvas.drawCircle(pieBounds.centerX(), pieBounds.centerY(), (pieBounds.width() / 4), holePaint);

        // 绘制圆心文本
        if (!TextUtils.isEmpty(holeText)) {
            textPaint.setColor(textColor);
            textPaint.setTextAlign(Align.CENTER);
            // The text is centered on cx, with its baseline lowered by half a line height minus 2
            // px so it sits roughly at the vertical middle.
            canvas.drawText(holeText, 0, holeText.length(), cx, cy + (textHeight / 2) - 2, textPaint);
        }
    }

    @Override
    protected final void layoutContent(Rect bounds) {
        contentBounds = new Rect(bounds);

        // The pie radius is a fifth of the bounds width: width 1000 gives a pie 400 px wide, with
        // labelBounds edges 50 px beyond each side of the pie.
        final float padding = bounds.width() / 5;
        final int contentCx = bounds.centerX();
        final int contentCy = bounds.centerY();
        float piewidths = padding;
        pieBounds = new RectF(contentCx - piewidths, contentCy - piewidths, contentCx + piewidths, contentCy
                + piewidths);
        labelBounds.left = pieBounds.left - padding / 4;
        labelBounds.right = pieBounds.right + padding / 4;
    }

    public float getHolePercent() {
        return holePercent;
    }

    /**
     * 设置圆心占比
     */
    public void setHolePercent(float holePercent) {
        this.holePercent = holePercent;
    }

    public Paint getHolePaint() {
        return holePaint;
    }

    /**
     * 开始绘制的角度
     */
    public int getStartAngle() {
        return startAngle;
    }

    /**
     * 开始绘制的起始角度
     */
    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * 设置填充数据
     */
    public void setChartData(List<PieEntry> chartData) {
        this.chartData = chartData;
    }

    /**
     * 设置圆心文本
     */
    public void setHoleText(String holeText) {
        this.holeText = holeText;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * percent is a fraction that drawContent multiplies by 360; label is drawn in two parts, its
     * first two characters and the rest.
     */
    public static final class PieEntry {
        public CharSequence label;
        public int color;
        public Double percent;

    }
}
