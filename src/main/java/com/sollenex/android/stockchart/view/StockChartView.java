/*
 * Draws the time-sharing chart. setData copies the entry list. Each onDraw measures the layout,
 * sets the point spacing from the point count, builds a price range symmetric around lastClose and
 * draws the fill, price line and average line. It then hands the volume bars to indexView and
 * draws the axis labels. maxPrice, minPrice and chartWidth are only set during a draw, so getYAt,
 * getPriceAt, getXAt and getIndexAtX, which the overlay uses, reflect the most recent draw.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.sollenex.android.stockchart.StockChartResources;
import com.sollenex.android.stockchart.model.PriceBand;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.model.TimeSharingData;
import com.sollenex.android.stockchart.model.TimeSharingEntry;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.RangeCalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * The time-sharing chart: price and average lines around the last close on top, volume bars (in
 * indexView) below. Points sit chartWidth apart from the chart start.
 */
public class StockChartView extends BaseChartView {

    /**
     * Receives freshly computed bars on every draw and follows this view's visibility.
     */
    public ChartIndexView indexView;
    /**
     * Distance between two neighbouring points.
     */
    public float chartWidth;

    /**
     * Never null: setData replaces it with a new list, empty when the input has no items.
     */
    private List<TimeSharingEntry> data = new ArrayList<>();
    private double lastClose;
    private StockChartParams stock;
    /**
     * Recomputed on each draw; both stay 0 before the first one.
     */
    private double maxPrice;
    private double minPrice;

    public StockChartView(Context context) {
        super(context);
    }

    public void setStock(StockChartParams stock) {
        this.stock = stock;
    }

    public void setData(TimeSharingData timeSharing) {
        lastClose = timeSharing.lastClose;
        // Copies the list itself, so later changes to timeSharing.items do not change what is
        // drawn; the entries are shared, and setChartQuotec changes them in place.
        data = timeSharing.items == null ? new ArrayList<TimeSharingEntry>() : new ArrayList<>(timeSharing.items);
    }

    public List<TimeSharingEntry> getData() {
        return data;
    }

    public int getDataSize() {
        return data.size();
    }

    public double getLastClose() {
        return lastClose;
    }

    public void refresh() {
        invalidate();
    }

    public int getFirstNotNullIndex() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).current != null) {
                return i;
            }
        }
        // Also 0 when no entry has a price or the list is empty, so the caller cannot tell those
        // cases apart.
        return 0;
    }

    /**
     * Points across the chart: a trading day of minutes, five of them for "5d", or the data size if
     * larger.
     */
    public int getPointCount() {
        // -1 is passed when no stock is set. For example, a 240-minute day gives 1200 points for
        // "5d", but 1300 entries would give 1300.
        int day = ChartUtils.getTradingMinutes(stock == null ? -1 : stock.index);
        return Math.max("5d".equals(getPeriod()) ? 5 * day : day, data.size());
    }

    /**
     * The newest tick updates the last point's price and average.
     */
    public void setChartQuotec(PriceBand band) {
        if (data.isEmpty()) {
            return;
        }
        TimeSharingEntry last = data.get(data.size() - 1);
        // A zero field is treated as "no value" and leaves that field of the last point unchanged.
        if (band.closePrice != 0) {
            last.current = band.closePrice;
        }
        if (band.avgPrice != 0) {
            last.avgPrice = band.avgPrice;
        }
        invalidate();
    }

    @Override
    public int getIndexAtX(float x) {
        // Rounds to the nearest point. With start 10 and spacing 2, x 16 gives (16 − 10 − 1) / 2 =
        // 2.5, which rounds to 3. The result is then clamped to the data; empty data gives 0, as
        // does a spacing not yet set.
        int index = chartWidth <= 0 ? 0 : Math.round((x - getChartStartX() - 1) / chartWidth);
        return Math.max(0, Math.min(index, data.size() - 1));
    }

    public float getXAt(int index) {
        // The +1 matches the offset subtracted in getIndexAtX, so the two conversions invert each
        // other.
        return getChartStartX() + 1 + index * chartWidth;
    }

    public float getYAt(double price) {
        // maxPrice maps to y 0 and minPrice to topAreaHeight. With min 9, max 11 and height 200, a
        // price of 10.5 gives 200 − 1.5 / 2 × 200 = 50; getPriceAt(50) gives 10.5 back.
        return (float) (topAreaHeight - (price - minPrice) / (maxPrice - minPrice) * topAreaHeight);
    }

    public double getPriceAt(float y) {
        return maxPrice - y / topAreaHeight * (maxPrice - minPrice);
    }

    @Override
    public String getIndicatorLabelTitle() {
        return "成交量";
    }

    @Override
    public CharSequence getLatestIndicator() {
        return getLabelAt(data.size() - 1);
    }

    @Override
    public CharSequence getLabelAt(int index) {
        // null for an index outside the data, an entry without volume or no stock, which also
        // covers getLatestIndicator on empty data.
        if (index < 0 || index >= data.size() || data.get(index).volume == null || stock == null) {
            return null;
        }
        return ChartUtils.formatVolume(stock, data.get(index).volume);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (indexView != null) {
            indexView.setVisibility(visibility);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measureLayout();
        drawBorders(canvas);
        // Points span the chart width minus 2, which leaves count − 1 gaps. For example, width 482
        // and 241 points give a spacing of 2. The max with 1 avoids dividing by zero when there
        // are one or no points.
        chartWidth = (getChartWidth() - 2) / Math.max(1, getPointCount() - 1);
        boolean average = stock != null && ChartUtils.showsAveragePrice(stock.index);

        // The range is symmetric about the last close, 10% wider than the largest move.
        double maxDiff = 0;
        for (TimeSharingEntry entry : data) {
            // The average price widens the range only when it is drawn.
            Double[] prices = {entry.current, average ? entry.avgPrice : null};
            for (Double price : prices) {
                if (price != null) {
                    maxDiff = Math.max(maxDiff, Math.abs(price - lastClose));
                }
            }
        }
        // With no move at all, the range falls back to ±1% of lastClose, or ±1 when lastClose is
        // 0. For example, a close of 50 with a largest move of 2 gives a range of 47.8 to 52.2.
        if (maxDiff == 0) {
            maxDiff = lastClose == 0 ? 1 : lastClose * 0.01;
        }
        maxPrice = lastClose + maxDiff * 1.1;
        minPrice = lastClose - maxDiff * 1.1;

        Paint split = getSplitLinePaint();
        // Three dashed-free split lines at one, two and three quarters of the price area's height.
        for (int i = 1; i < 4; i++) {
            float y = topAreaHeight * i / 4;
            canvas.drawLine(getChartStartX(), y, getChartStartX() + getChartWidth(), y, split);
        }

        Path line = new Path();
        Path fill = new Path();
        Path avg = new Path();
        int count = data.size();
        float[] xs = new float[count];
        float[] tops = new float[count];
        int[] colors = new int[count];
        double[] volumes = RangeCalculator.volumeRange(data);
        // Each bar is coloured by the change from the previous priced point, starting from
        // lastClose; points without a price keep colour 0, which is transparent.
        Double previous = lastClose;
        float lastX = getXAt(0);
        for (int i = 0; i < count; i++) {
            TimeSharingEntry entry = data.get(i);
            float x = getXAt(i);
            xs[i] = x;
            tops[i] = bottomLabelY;
            // Bars are scaled against volumes[0] from RangeCalculator; without volume, or when
            // that value is not positive, the top stays at bottomLabelY.
            if (entry.volume != null && volumes[0] > 0) {
                tops[i] = (float) (bottomLabelY - entry.volume / volumes[0] * bottomAreaHeight);
            }
            // Unpriced points still get a bar position, but they are left out of the paths and do
            // not move lastX.
            if (entry.current == null) {
                continue;
            }
            colors[i] = getChangeColor(entry.current - previous);
            previous = entry.current;
            float y = getYAt(entry.current);
            if (line.isEmpty()) {
                line.moveTo(x, y);
                // The fill starts at the bottom of the price area, below the first priced point,
                // so the closed shape covers the area under the line.
                fill.moveTo(x, topAreaHeight);
            } else {
                line.lineTo(x, y);
            }
            fill.lineTo(x, y);
            lastX = x;
            if (average && entry.avgPrice != null) {
                if (avg.isEmpty()) {
                    avg.moveTo(x, getYAt(entry.avgPrice));
                } else {
                    avg.lineTo(x, getYAt(entry.avgPrice));
                }
            }
        }
        // Drops the fill back to the baseline at the last priced x before closing it.
        fill.lineTo(lastX, topAreaHeight);
        fill.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(themeColor(3));
        canvas.drawPath(fill, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(getResources().getColor(StockChartResources.ColorIds.chart_line_color));
        canvas.drawPath(line, paint);
        paint.setColor(getResources().getColor(StockChartResources.ColorIds.chart_average_color));
        canvas.drawPath(avg, paint);
        if (indexView != null) {
            // Bars end 1 px above the label band and are 60% of the point spacing wide.
            indexView.setBars(xs, tops, colors, bottomLabelY - 1, chartWidth * 0.6f);
        }
        drawAxis(canvas);
    }

    /**
     * Prices on the left and percents on the right at the top, middle and bottom; first and last
     * times below.
     */
    private void drawAxis(Canvas canvas) {
        // Reads the maxPrice and minPrice set just before in onDraw, so it has to run after the
        // range is computed.
        double tick = stock == null ? 0 : stock.volume;
        double[] prices = {maxPrice, lastClose, minPrice};
        // The top label sits one font height down; the middle and bottom labels sit 3 px above
        // their lines.
        float[] ys = {getFontSize(), topAreaHeight / 2 - 3, topAreaHeight - 3};
        Paint left = createTextPaint(Paint.Align.LEFT);
        Paint right = createTextPaint(Paint.Align.RIGHT);
        for (int i = 0; i < 3; i++) {
            // The percent is 0 when lastClose is 0, avoiding a division by zero. Otherwise the top
            // row is positive, the middle row 0 and the bottom row negative, each coloured by its
            // sign.
            double percent = lastClose == 0 ? 0 : (prices[i] - lastClose) / lastClose * 100;
            left.setColor(getChangeColor(percent));
            right.setColor(getChangeColor(percent));
            canvas.drawText(ChartUtils.formatPrice(tick, prices[i]), getChartStartX() + 2, ys[i], left);
            canvas.drawText(ChartUtils.formatPercent(percent), getChartStartX() + getChartWidth() - 2, ys[i], right);
        }
        if (!data.isEmpty() && stock != null) {
            String pattern = "5d".equals(getPeriod()) ? "MM-dd" : "HH:mm";
            // Places the baseline of the first and last times roughly in the middle of the label
            // band.
            float y = bottomLabelY + labelHeight / 2 + getFontSize() / 3;
            Paint text = createTextPaint(Paint.Align.LEFT);
            canvas.drawText(ChartUtils.formatTime(pattern, stock.getTimeZone(), data.get(0).timestamp), getChartStartX() + 2, y, text);
            text.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(ChartUtils.formatTime(pattern, stock.getTimeZone(), data.get(data.size() - 1).timestamp),
                    getChartStartX() + getChartWidth() - 2, y, text);
        }
    }
}
