/*
 * Draws the crosshair for either chart type. The press position arrives through setters. On each
 * draw, locate maps it to an entry through the K-line or time-sharing view and fills the crosshair
 * x, value and time. drawCrosshair then draws the two lines and the label boxes. The listener is
 * called after each draw, even when nothing was drawn, and the getters expose the texts only while
 * isOnPress is set.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.sollenex.android.stockchart.StockChartResources;
import com.sollenex.android.stockchart.model.KlineEntry;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.model.TimeSharingEntry;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.util.List;

/**
 * The crosshair over the charts while pressed: a vertical line through the point or candle under
 * the finger, a horizontal line at the finger, the value there on the left edge and the entry's
 * time at the bottom. Each draw tells the listener, so the header follows the press.
 */
public class ChartOverlayView extends ChartView {

    public interface OnLongPressValueUpdateListener {
        void onLongPressValueUpdate();
    }

    /**
     * Public flag checked both when drawing and by the text getters.
     */
    public boolean isOnPress = false;

    private float pressEventX;
    private float pressEventY;
    private boolean simpleMode;
    private boolean actionMove;
    /**
     * 1 time-sharing, 2 K-line.
     */
    private int chartType = 1;
    private String period;
    private StockChartParams stock;
    private KLineChartView klineChartView;
    private StockChartView stockChartView;
    private OnLongPressValueUpdateListener listener;
    /**
     * Filled by locate and kept until the next successful locate.
     */
    private String valueText;
    private String timeText;
    /**
     * x of the vertical crosshair line, snapped to the located entry rather than taken from the
     * finger.
     */
    private float crossX;

    public ChartOverlayView(Context context) {
        super(context);
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setStock(StockChartParams stock) {
        this.stock = stock;
    }

    public void setKlineChartView(KLineChartView view) {
        this.klineChartView = view;
    }

    public void setStockChartView(StockChartView view) {
        this.stockChartView = view;
    }

    public void setOnLongPressValueUpdateListener(OnLongPressValueUpdateListener listener) {
        this.listener = listener;
    }

    public void setIsOnPress(boolean onPress) {
        this.isOnPress = onPress;
    }

    public void setPressEventX(float x) {
        this.pressEventX = x;
    }

    public void setPressEventY(float y) {
        this.pressEventY = y;
    }

    public float getPressEventX() {
        return pressEventX;
    }

    /**
     * Set while the float buttons step the chart, so the crosshair follows the stepped candle.
     */
    public void setActionMove(boolean actionMove) {
        this.actionMove = actionMove;
    }

    /**
     * The value and time the crosshair shows, or null when not pressed.
     */
    public String getValueText() {
        return isOnPress ? valueText : null;
    }

    public String getTimeText() {
        return isOnPress ? timeText : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isOnPress && stock != null && locate()) {
            drawCrosshair(canvas);
        }
        // Cleared after every draw, so a value set by setActionMove lasts for one frame only.
        actionMove = false;
        // Called even when no crosshair was drawn, so the listener also learns when the press has
        // ended.
        if (listener != null) {
            listener.onLongPressValueUpdate();
        }
    }

    /**
     * Finds the entry under pressEventX and fills x, value and time texts; false with no data.
     */
    private boolean locate() {
        // The stock's volume field is passed as the first argument of each formatPrice call below.
        double tick = stock.volume;
        if (chartType == 2) {
            List<KlineEntry> shown = klineChartView == null ? null : klineChartView.getShowData();
            if (shown == null || shown.isEmpty()) {
                return false;
            }
            int index = klineChartView.getIndexAtX(pressEventX);
            KlineEntry entry = klineChartView.getItemAt(index);
            float step = klineChartView.getCandleWidth() + klineChartView.getCandleGap();
            // Centre of the candle at index: start + 1 + half a candle + index × (width + gap).
            // For example, start 10, width 6, gap 2 and index 3 give 10 + 1 + 3 + 24 = 38.
            crossX = klineChartView.getChartStartX() + 1 + klineChartView.getCandleWidth() / 2 + index * step;
            double value = klineChartView.getPriceAt(pressEventY);
            // getPriceAt returns Float.MIN_VALUE when it has no price; that becomes an empty text,
            // and drawCrosshair then skips the value box.
            valueText = value == Float.MIN_VALUE ? "" : ChartUtils.formatPrice(tick, value);
            // Periods ending in "m" show month, day and time; every other period shows the full
            // date.
            boolean minute = period != null && period.endsWith("m");
            timeText = ChartUtils.formatTime(minute ? "MM-dd HH:mm" : "yyyy-MM-dd", stock.getTimeZone(), entry.timestamp);
        } else {
            List<TimeSharingEntry> data = stockChartView == null ? null : stockChartView.getData();
            if (data == null || data.isEmpty()) {
                return false;
            }
            int index = stockChartView.getIndexAtX(pressEventX);
            crossX = stockChartView.getXAt(index);
            // y is capped at the top chart's height, so a press over the volume area reads the
            // price at the bottom of the price chart.
            valueText = ChartUtils.formatPrice(tick, stockChartView.getPriceAt(Math.min(pressEventY, stockChartView.getTopChartHeight())));
            // "5d" shows month and day before the time, because its points span several days.
            timeText = ChartUtils.formatTime("5d".equals(period) ? "MM-dd HH:mm" : "HH:mm", stock.getTimeZone(), data.get(index).timestamp);
        }
        return true;
    }

    private void drawCrosshair(Canvas canvas) {
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setColor(themeColor(5));
        line.setStrokeWidth(1);
        canvas.drawLine(crossX, 0, crossX, getHeight(), line);
        // Keeps the horizontal line inside the view even when the finger is dragged above or below
        // it.
        float y = Math.max(0, Math.min(pressEventY, getHeight()));
        canvas.drawLine(0, y, getWidth(), y, line);

        Paint text = createTextPaint(Paint.Align.LEFT);
        text.setColor(getResources().getColor(StockChartResources.ColorIds.chart_mask_current_text_color));
        Paint box = new Paint();
        box.setColor(themeColor(5));
        float pad = ChartUtils.dpToPx(getContext(), 2);
        float height = getFontSize() + 2 * pad;
        if (!simpleMode && valueText.length() > 0) {
            // Centres the value box on the line, then clamps its top to 0 … height − box height so
            // the box never leaves the view.
            float top = Math.min(Math.max(0, y - height / 2), getHeight() - height);
            canvas.drawRect(new RectF(0, top, text.measureText(valueText) + 2 * pad, top + height), box);
            canvas.drawText(valueText, pad, top + height - pad - 1, text);
        }
        float width = text.measureText(timeText) + 2 * pad;
        // Centres the time box under crossX and clamps it to both edges; if the box is wider than
        // the view, the max with 0 wins and it starts at the left edge.
        float left = Math.max(0, Math.min(crossX - width / 2, getWidth() - width));
        canvas.drawRect(new RectF(left, getHeight() - height, left + width, getHeight()), box);
        canvas.drawText(timeText, left + pad, getHeight() - pad - 1, text);
    }
}
