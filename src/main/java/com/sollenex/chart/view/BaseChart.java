/*
 * Drives the chart views. setData stores the data, lets the subclass prepare it in loadData and
 * asks for a redraw. Every onDraw with a non-empty series list calls layoutContent with the padded
 * view area. It then draws the content into contentBounds and draws the labels only into label
 * bounds left non-null. The legend and the two axis label configs are created once and changed in
 * place through the getters.
 */
package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.style.ChartStyle;
import com.sollenex.chart.util.ValueFormatter;

/**
 * Base of the chart views. setData hands the data to loadData; each draw lays the view out with
 * layoutContent, then draws the content and the x and y labels into the bounds it set.
 */
public abstract class BaseChart extends View {

    /**
     * SOLID reserves a title strip above the content; FLOAT does not.
     */
    public enum TitleMode { SOLID, FLOAT }

    public enum LabelPosition { LEFT, RIGHT }

    public enum LabelAlign { START, CENTER, END }

    public static final class TextStyle {
        /**
         * In dp.
         */
        public float textSize = 12;
    }

    /**
     * The title strip (legend) above the chart.
     */
    public static final class LegendConfig extends ChartStyle {
        public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        public final TextStyle textStyle = new TextStyle();
        public TitleMode mode = TitleMode.FLOAT;
        public boolean hidden;
    }

    /**
     * Labels of one axis; margins are in dp.
     */
    public static final class LabelConfig extends ChartStyle {
        public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Formats with two decimals in the default locale, then strips trailing zeros and a
         * trailing separator. 3.50 gives "3.5", 10.00 gives "10" and 0.00 gives "0". The regex
         * takes a dot or a comma, so either decimal separator is handled.
         */
        public ValueFormatter labelFormat = new ValueFormatter() {
            @Override
            public String format(float value) {
                return String.format("%.2f", value).replaceAll("[.,]?0*$", "");
            }
        };
        public LabelPosition position = LabelPosition.LEFT;
        private LabelAlign labelAlign = LabelAlign.START;
        public boolean showAll;

        /**
         * Package-private, so only code in this package creates label configs; the size is already
         * in pixels.
         */
        LabelConfig(float textSizePx) {
            textPaint.setTextSize(textSizePx);
        }

        public LabelAlign getLabelAlign() {
            return labelAlign;
        }

        public void alignToCenter() {
            labelAlign = LabelAlign.CENTER;
        }

        public void showAllLabels() {
            showAll = true;
        }
    }

    protected ChartData data;
    protected boolean reversed = false;
    protected final Paint chartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Rect contentBounds;
    protected Rect titleBounds;
    protected Rect xLabelBounds;
    protected Rect yLabelBounds;
    /**
     * Despite its name, this is the legend config returned by getLegend.
     */
    protected final LegendConfig axisConfig = new LegendConfig();
    protected final LabelConfig xAxisConfig;
    protected final LabelConfig yAxisConfig;

    public BaseChart(Context context) {
        this(context, null);
    }

    public BaseChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 10 sp in pixels; with a scaledDensity of 3 both axes start at 30 px text.
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;
        xAxisConfig = new LabelConfig(textSize);
        yAxisConfig = new LabelConfig(textSize);
    }

    /**
     * The data is stored before loadData runs, and invalidate runs afterwards so the next draw
     * uses the prepared data.
     */
    public void setData(ChartData data) {
        this.data = data;
        loadData(data);
        invalidate();
    }

    public ChartData getData() {
        return data;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public LegendConfig getLegend() {
        return axisConfig;
    }

    public LabelConfig getXLabel() {
        return xAxisConfig;
    }

    public LabelConfig getYLabel() {
        return yAxisConfig;
    }

    protected abstract void loadData(ChartData data);

    /**
     * Sets contentBounds and, where the chart has them, the title and label bounds.
     */
    protected abstract void layoutContent(Rect bounds);

    protected abstract void drawContent(Canvas canvas, Rect bounds);

    /**
     * No-op by default; a subclass overrides it only where it sets xLabelBounds.
     */
    protected void drawXLabels(Canvas canvas, Rect bounds) {
    }

    protected void drawYLabels(Canvas canvas, Rect bounds) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or no series, nothing is laid out or drawn.
        if (data == null || data.series == null || data.series.isEmpty()) {
            return;
        }
        // The area inside the padding: a 400 x 300 view with 10 px padding all round gives
        // Rect(10, 10, 390, 290). Layout runs on every draw, so size changes need no extra
        // handling.
        layoutContent(new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()));
        // layoutContent must have set contentBounds before this call.
        drawContent(canvas, contentBounds);
        if (xLabelBounds != null) {
            drawXLabels(canvas, xLabelBounds);
        }
        if (yLabelBounds != null) {
            drawYLabels(canvas, yLabelBounds);
        }
    }
}
