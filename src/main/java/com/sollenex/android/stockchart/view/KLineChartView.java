/*
 * Draws a candlestick price chart with an optional upper overlay (moving averages or Bollinger
 * bands) and a lower indicator pane (volume, MACD or KDJ), plus date and price labels and markers
 * for the highest high and lowest low in view. Callers pass the full series to setData, which
 * copies it and shifts the startIndex/endIndex window so the view keeps its place. Each onDraw
 * slices that window into showData and derives the price scale into minPrice and pixelsPerPrice;
 * the overlay, lower-pane and label methods then reuse those shared fields in the same pass.
 * Nothing beyond the base drawing happens until setKlineSetting has supplied an
 * IndicatorSelection, and candles appear only once setStock has been called and the data is
 * non-empty. Touch helpers such as getIndexAtX, getItemAt, getLabelAt and getPriceAt read the
 * showData and scale left by the last draw.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;

import com.sollenex.android.stockchart.StockChartResources;
import com.sollenex.android.stockchart.model.IndicatorSelection;
import com.sollenex.android.stockchart.model.KlineEntry;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.RangeCalculator;
import com.sollenex.android.stockchart.util.TypefaceHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class KLineChartView extends BaseChartView {
    /**
     * Number of candles that fit the chart width, set by setCandleWidth; onDraw uses it to place
     * startIndex when no window exists yet.
     */
    public int candleCount;
    /**
     * Horizontal space between neighbouring candles, 1dp; every x step in this class is
     * candleWidth plus this gap.
     */
    public float candleGap = ChartUtils.dpToPx(getContext(), 1.0f);
    /**
     * Full series as copied by setData; startIndex and endIndex are positions in this list.
     */
    public List<KlineEntry> data;
    /**
     * Exclusive end of the visible window in data; 0 means no window yet, which makes the next
     * onDraw anchor the window to the newest entries.
     */
    public int endIndex = 0;
    /**
     * Entries from startIndex up to endIndex, cleared and refilled on every draw; positions passed
     * to getLabelAt, getItemAt and the extremum markers are indexes into this list, not into data.
     */
    public List<KlineEntry> showData = new ArrayList<>();
    /**
     * Size of showData after the last draw; the axis label builders loop over this many entries
     * and getIndexAtX clamps to it.
     */
    public int visibleCount = 0;
    /**
     * Vertical pixels per price unit in the upper pane, derived in onDraw and reused by the
     * overlays, the price axis and getPriceAt.
     */
    float pixelsPerPrice;
    public float scale = 1.0f;
    /**
     * Inclusive start of the visible window in data; when it is 0, candles and overlays are laid
     * out from the left edge, otherwise from the right edge.
     */
    private int startIndex = 0;
    /**
     * Padded bottom of the price scale from the last draw; a price p maps to y = pane bottom - (p
     * - minPrice) * pixelsPerPrice.
     */
    double minPrice;
    /**
     * Name of the lower-pane indicator; the default literal is the value that the switches in
     * onDraw, getLabelAt and getPriceAt route to the volume drawing and formatting.
     */
    private String bottomIndicator = "成交量";
    /**
     * Colour for the extremum marker lines, dots and text, read once in the constructor.
     */
    private int labelColor;

    /**
     * Name of the upper overlay; "MA" and "BOLL" are the values the range code and the drawing
     * switch recognise, and any other value draws no overlay.
     */
    private String topIndicator = "MA";
    private String klineType = "before";
    private StockChartParams stock;
    /**
     * Candle width computed in the constructor, kept apart from later changes and exposed through
     * getOriginCandleWidth.
     */
    private float originCandleWidth;
    /**
     * Current candle width in pixels; setCandleWidth stretches it so a whole number of candles
     * fills the chart width.
     */
    public float candleWidth;
    /**
     * Indicator configuration; onDraw draws nothing of its own while this is null, and the
     * indicator cycling methods, hasBottomIndicator, hasTopIndicator and isFilledCandle read it
     * without a null check.
     */
    private IndicatorSelection klineSetting;
    /**
     * Starting candle width in dp, converted to pixels in the constructor.
     */
    private float defaultCandleWidth = 5f;
    /**
     * Upper limit for candleWidth, 10dp, applied in setCandleWidth.
     */
    private float maxCandleWidth = ChartUtils.dpToPx(getContext(), 10.0f);
    /**
     * Highest high among the visible entries, rebuilt by each onDraw with data and cleared by
     * reset.
     */
    private Extremum highMarker = new Extremum();
    /**
     * Lowest low among the visible entries, rebuilt alongside highMarker.
     */
    private Extremum lowMarker = new Extremum();


    /**
     * Starts from a 5dp candle; setCandleWidth returns without change while getChartWidth() is 0,
     * so candleCount may stay 0 until onDraw calls it again with a laid-out width.
     */
    public KLineChartView(Context context) {
        super(context);
        candleWidth = ChartUtils.dpToPx(context, defaultCandleWidth);
        originCandleWidth = candleWidth;
        setCandleWidth(candleWidth);

        // Reads the label colour from the base view's styled attributes at index 8, falling back
        // to resource id 0.
        labelColor = getResources().getColor(styledAttributes.getResourceId(8, 0));
    }

    /**
     * Draws in a fixed order: borders, then (with data and stock) window slicing, extremum search,
     * price scale, date labels with vertical grid lines, horizontal grid lines, candles and price
     * axis; after that the overlay, the lower pane, the extremum markers and the listener
     * callback. The overlay and lower-pane methods depend on minPrice, pixelsPerPrice and showData
     * set earlier in this same call, so this order must be kept.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (klineSetting != null) {
            measureLayout();
            drawBorders(canvas);
            int start = 0;
            int start2 = 0;

            // Candles, grid and labels need a non-empty series and a stock; without them only the
            // overlay, lower-pane and marker steps further down still run.
            if (data != null && data.size() != 0 && stock != null) {

                // Recomputes candleWidth and candleCount against the current chart width so the
                // window below is sized for it.
                setCandleWidth(candleWidth);
                double height = getTopChartHeight();

                int chartDataSize = data.size();
                // First draw after setData or reset shows the newest candleCount entries: 300
                // entries with candleCount 60 give startIndex 240 and endIndex 300, while 30
                // entries give a negative start that is clamped to 0 two steps on.
                if (endIndex == 0) {
                    endIndex = chartDataSize;
                    startIndex = endIndex - candleCount;
                }

                //数据量变小时，终点不超过数据量
                if (endIndex > chartDataSize) {
                    endIndex = chartDataSize;
                }
                // A window taken from a short series or moved before the first entry is pulled
                // back to start at 0.
                if (startIndex < 0) startIndex = 0;

                // Seed values for the running range; the pair is threaded through
                // RangeCalculator.extendRange for every visible entry and then handed to
                // normalizeRange, so the final bounds are decided by those helpers.
                double minValue = 4.9E-324d;
                double maxValue = 1.7976931348623157E308d;

                showData.clear();
                // Copies only indexes that exist in data, so a window running past the end yields
                // a shorter showData instead of throwing.
                for (int i = startIndex; i < endIndex && i < data.size(); i++) {
                    showData.add(data.get(i));
                }

                int showDataSize = showData.size();
                // Set before the label builders below, which loop over visibleCount entries of
                // showData.
                visibleCount = showDataSize;

                // Fresh markers start at value 0, so any high of 0 or more replaces the high, and
                // the low takes the first entry through the value == 0 clause; because the tests
                // use >= and <=, the last of several equal extremes wins.
                highMarker = new Extremum();
                lowMarker = new Extremum();
                for (int i = 0; i < showData.size(); i++) {
                    KlineEntry entry = showData.get(i);
                    if (entry.high >= highMarker.value) {
                        highMarker.index = i;
                        highMarker.value = entry.high;
                    }

                    if (entry.low <= lowMarker.value || lowMarker.value == 0.0d) {
                        lowMarker.index = i;
                        lowMarker.value = entry.low;
                    }
                }

                // The candle prices, plus the MA or BOLL values when that overlay is active, all
                // widen one common range so the overlay lines stay inside the pane.
                for (KlineEntry item : showData) {
                    Double[] prices = {item.open, item.high, item.low, item.close};
                    double[] range = RangeCalculator.extendRange(prices, minValue, maxValue);
                    minValue = range[0];
                    maxValue = range[1];

                    if ("MA".equals(topIndicator)) {
                        Double[] mas = {item.ma5, item.ma10, item.ma20};
                        range = RangeCalculator.extendRange(mas, minValue, maxValue);
                        minValue = range[0];
                        maxValue = range[1];
                    } else if ("BOLL".equals(topIndicator)) {
                        Double[] boll = {item.ub, item.lb, item.ma20};
                        range = RangeCalculator.extendRange(boll, minValue, maxValue);
                        minValue = range[0];
                        maxValue = range[1];
                    }
                }

                // normalizeRange returns the upper bound first and the lower bound second, hence
                // the crossed assignment.
                double[] range = RangeCalculator.normalizeRange(minValue, maxValue);
                maxValue = range[0];
                minValue = range[1];

                // A flat range would divide by zero in the scale below, so it is replaced by 1.
                double rangeHeight = maxValue - minValue;
                if (rangeHeight == 0.0d) {
                    rangeHeight = 1.0d;
                }


                // Pads 6.5% of the range above and below: a 100 to 110 range becomes 99.35 to
                // 110.65, and a 400px pane then gets about 35.4px per price unit.
                maxValue += rangeHeight * 0.065f;
                minValue -= rangeHeight * 0.065f;

                // Saved for the overlays and getPriceAt, which rebuild y coordinates from the same
                // scale.
                this.minPrice = minValue;
                this.pixelsPerPrice = (float) (height / (maxValue - minValue));

                Paint lineLightPaint = getSplitLinePaint();
                Paint textPaint = createTextPaint(Align.CENTER);
                TypefaceHelper.applyTypeface(textPaint);

                // The period from the base view picks the label rule: "1m" labels 15-minute marks,
                // "5m" a few fixed times, "15m", "30m" and "60m" each new day, and every other
                // period goes to the month rule.
                ArrayList<Pair<String, Float>> dateTexts;
                String period = getPeriod();
                switch (period) {
                    case "1m":
                        dateTexts = getSplitTimesListByMinute(15);
                        break;
                    case "5m":
                        dateTexts = getSplitTimesListByMinute(60);
                        break;
                    case "15m":
                    case "30m":
                    case "60m":
                        dateTexts = getSplitTimesListByDay();
                        break;
                    default:
                        dateTexts = getSplitTimesListByMonth();
                        break;
                }

                // Steps through at most about eight candidate labels: 20 candidates give an
                // interval of 3 and try indexes 0, 3, ..., 18. With no candidates the interval is
                // 0 but the loop never runs. A single candidate is left aligned instead of centred
                // on its candle.
                int size = dateTexts.size();
                int interval = (int) Math.ceil(size / 8.0f);
                if (size == 1) {
                    textPaint.setTextAlign(Align.LEFT);
                }

                //底部dateText Y
                float xAxisTextY = bottomLabelY + labelHeight / 2.0f
                        - (textPaint.descent() + textPaint.ascent()) / 2;
                //绘制底部的x坐标轴数字以及背景线
                float lastleftTextEndX1 = -1;
                // Each label's x is its candle's offset plus the chart start. A label is drawn
                // only when its left guard (x minus 3/4 of its width) lies past the previous drawn
                // label's right guard (x plus 3/4 of its width), which keeps centred texts at
                // least half a width apart. Each drawn label also gets a vertical grid line
                // through the upper pane and another through the lower pane.
                for (int i = 0; i < size; i += interval) {
                    Pair<String, Float> pair = dateTexts.get(i);
                    String text = pair.first;
                    float x = pair.second;
                    float leftTextX = getChartStartX() + x;
                    float textWidth = textPaint.measureText(text);
                    float leftTextEndX1 = leftTextX + textWidth * 3 / 4;
                    //只有一个刻度时直接绘制，否则当前text距离上一个text至少有3/4个textWidth
                    if (size == 1 || (leftTextX - textWidth * 3 / 4 > lastleftTextEndX1)) {
                        //底部的x坐标轴数字绘制
                        canvas.drawText(text, leftTextX, xAxisTextY, textPaint);

                        //底部的背景线绘制
                        canvas.drawLine(leftTextX, 0, leftTextX, topAreaHeight, lineLightPaint);
                        canvas.drawLine(leftTextX, topAreaHeight + topBottomGap, leftTextX, bottomLabelY, lineLightPaint);

                        lastleftTextEndX1 = leftTextEndX1;
                    }
                }
                //绘制价格区间的水平分割线
                double rangVol = maxValue - minValue;

                // Five evenly spaced prices from the padded maximum down to the padded minimum,
                // the same levels drawPriceAxis labels.
                double[] lineArray = {maxValue, minValue + rangVol * 3 / 4, minValue + rangVol
                        / 2, minValue + rangVol / 4, minValue};

                Paint paint = getSplitLinePaint();
                // The maximum at index 0 is skipped, and the minimum maps to about topAreaHeight,
                // where the y < topAreaHeight test usually rejects it, so the lines drawn are the
                // inner quarter marks.
                for (int i = 0; i < lineArray.length; i += 1) {
                    double lineY1 = lineArray[i];
                    if (i != 0) {
                        // Grid y uses topAreaHeight as the pane bottom, while the candles below
                        // use getTopChartHeight().
                        float y1 = (float) (topAreaHeight - ((float) lineY1 - minValue) * this.pixelsPerPrice);
                        if (y1 < topAreaHeight) {
                            float lineY2 = y1;
                            float lineX2 = getViewWidth() - 1;
                            canvas.drawLine(getChartStartX(), lineY2, lineX2, lineY2, paint);
                        }
                    }
                }

                //绘制开盘价，收盘价的柱状线条
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Style.STROKE);
                // Centre x of the first candle from either side: half a candle plus 1px in from
                // the chart start on the left, or from the view's right edge.
                float leftX = candleWidth / 2 + 1 + getChartStartX();
                float rightX = getWidth() - candleWidth / 2 - 1;

                // At startIndex 0 the candles run left to right from the first entry, so a short
                // series hugs the left edge; otherwise they run right to left from the last entry,
                // keeping the newest candle at the right edge.
                boolean leftDraw = startIndex == 0;
                start = leftDraw ? 0 : showData.size() - 1;
                start2 = start;
                //蜡烛显示的范围
                while (start2 >= 0 && start2 < showDataSize) {

                    // Prices map to y against the upper pane height from getTopChartHeight(), so
                    // higher prices give smaller y.
                    KlineEntry item = showData.get(start2);

                    KlineEntry itemPre = null;
                    if (start2 - 1 >= 0) {
                        itemPre = showData.get(start2 - 1);
                    }

                    //开盘价的y坐标
                    float y1 = (float) (height - (item.open - minValue) * this.pixelsPerPrice);

                    //最高价的y坐标
                    float y2 = (float) (height - (item.high - minValue) * this.pixelsPerPrice);

                    //最低价的y坐标
                    float y3 = (float) (height - (item.low - minValue) * this.pixelsPerPrice);

                    //收盘价的y坐标
                    float y4 = (float) (height - (item.close - minValue) * this.pixelsPerPrice);

                    //如果y1坐标超出底部区域
                    if (y1 > height) {
                        // Only the open y is clamped to the pane bottom; high, low and close are
                        // not.
                        y1 = (float) height;
                    }

                    //收盘与开盘价差
                    double offset = item.close - item.open;
                    // A flat candle takes its direction from the change against the previous
                    // close, and a still-flat or first candle counts as +1, so the colour and fill
                    // rules always receive a non-zero value.
                    if (offset == 0.0d) { //如果相同
                        if (itemPre != null) {
                            offset = item.close - itemPre.close;
                        }
                        if (offset == 0.0d) {
                            offset = 1.0d;
                        }
                    }

                    // When drawing from the right, a candle whose centre would fall left of the
                    // chart start is skipped; since x then stops advancing, every older candle
                    // after it is skipped too.
                    float useX = leftDraw ? leftX : rightX;
                    //是否显示图形
                    if (useX >= getChartStartX()) {

                        mPaint.setColor(getChangeColor(offset));

                        //开盘，收盘价格一样，就绘制一根高度为1的线
                        if (y1 == y4) {
                            // A body whose open and close land on the same y is stretched by 1px
                            // so it still shows.
                            y4 += 1;
                        }

                        // Filled candles are one stroke of candleWidth from open to close plus a
                        // 2px wick from high to low; hollow ones are a 2px rectangle outline with
                        // wick pieces drawn only where the high or low reaches beyond the body.
                        if (isFilledCandle(offset)) {
                            mPaint.setStrokeWidth(candleWidth);
                            canvas.drawLine(useX, y1, useX, y4, mPaint);
                            mPaint.setStrokeWidth(2);
                            canvas.drawLine(useX, y2, useX, y3, mPaint);
                        } else {
                            mPaint.setStrokeWidth(2);
                            float rectStartY = y1 < y4 ? y1 : y4;
                            float rectEndY = y1 > y4 ? y1 : y4;
                            float left = useX - candleWidth / 2;
                            float right = useX + candleWidth / 2;
                            float top = rectStartY;
                            float bottom = rectEndY;
                            canvas.drawRect(left, top, right, bottom, mPaint);

                            if (y2 < rectStartY) {
                                canvas.drawLine(useX, y2, useX, rectStartY, mPaint);
                            }
                            if (y3 > rectEndY) {
                                canvas.drawLine(useX, y3, useX, rectEndY, mPaint);
                            }
                        }


                        // Marker indexes are showData positions, so the candle being drawn
                        // supplies the screen position; a marker whose candle was skipped keeps x
                        // and y at 0.
                        if (start2 == highMarker.index) {
                            highMarker.y = y2;
                            highMarker.x = useX;
                            highMarker.value = item.high;
                        }
                        if (start2 == lowMarker.index) {
                            lowMarker.y = y3;
                            lowMarker.x = useX;
                            lowMarker.value = item.low;
                        }

                        // Moves one pitch, candleWidth plus candleGap, in the drawing direction.
                        leftX += getCandleGap() + candleWidth;
                        rightX -= getCandleGap() + candleWidth;
                    }

                    if (leftDraw) {
                        start2++;
                    } else {
                        start2--;
                    }
                }

                // Labels the five price levels at the left of the upper pane using the padded
                // bounds.
                drawPriceAxis(maxValue, minValue, pixelsPerPrice, canvas);
            }


            // Runs even without data or stock; drawMaLines and drawBollLines return at once on an
            // empty showData.
            switch (topIndicator) {
                case "BOLL":
                    drawBollLines(canvas);
                    break;

                case "MA":
                    drawMaLines(canvas);
                    break;
            }

            // An indicator name matching none of these cases leaves the lower pane without a
            // chart.
            switch (bottomIndicator) {
                case "成交量":
                    drawVolume(canvas);
                    break;
                case "MACD":
                    drawMacd(canvas);
                    break;
                case "KDJ":
                    drawKdj(canvas);
                    break;
            }

            // Marker texts and guide lines share labelColor; the text is 10dp and the guides are
            // 1px.
            float middleX = getWidth() / 2;
            Paint mPaint = new Paint();

            TypefaceHelper.applyTypeface(mPaint);

            mPaint.setColor(labelColor);
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(dpToPx(10));


            Paint linePaint = new Paint();
            linePaint.setColor(labelColor);
            linePaint.setStrokeWidth(1f);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // 高价
            if (highMarker.index >= 0) {
                float lineStopX;
                float lineStartX;
                float circleX;
                float textStartX;

                if (highMarker.x > middleX) {
                    lineStartX = highMarker.x - dpToPx(1);
                    lineStopX = lineStartX - dpToPx(12);
                    circleX = lineStopX - dpToPx(1);

                    textStartX = lineStopX - dpToPx(5);
                    mPaint.setTextAlign(Align.RIGHT);
                } else {
                    lineStartX = highMarker.x + dpToPx(1);
                    lineStopX = lineStartX + dpToPx(12);
                    circleX = lineStopX + dpToPx(1);

                    textStartX = lineStopX + dpToPx(5);
                    mPaint.setTextAlign(Align.LEFT);
                }

                float y = highMarker.y - dpToPx(4);
                canvas.drawLine(lineStartX, y, lineStopX, y, linePaint);
                canvas.drawCircle(circleX, y, dpToPx(1), linePaint);

                float textStartY = y - (mPaint.descent() + mPaint.ascent()) / 2;
                // The value is formatted by ChartUtils.formatPrice with stock.volume as its first
                // argument, so this step reads stock.
                canvas.drawText(ChartUtils.formatPrice(stock.volume, highMarker.value), textStartX, textStartY, mPaint);
            }

            // Mirror of the high marker, placed 4dp below the candle's low.
            if (lowMarker.index >= 0) {
                float lineStopX;
                float lineStartX;
                float circleX;
                float textStartX;

                if (lowMarker.x > middleX) {
                    lineStartX = lowMarker.x - dpToPx(1);
                    lineStopX = lineStartX - dpToPx(12);
                    circleX = lineStopX - dpToPx(1);

                    textStartX = lineStopX - dpToPx(5);
                    mPaint.setTextAlign(Align.RIGHT);
                } else {
                    lineStartX = lowMarker.x + dpToPx(1);
                    lineStopX = lineStartX + dpToPx(12);
                    circleX = lineStopX + dpToPx(1);

                    textStartX = lineStopX + dpToPx(5);
                    mPaint.setTextAlign(Align.LEFT);
                }

                float y = lowMarker.y + dpToPx(4);
                canvas.drawLine(lineStartX, y, lineStopX, y, linePaint);
                canvas.drawCircle(circleX, y, dpToPx(1), linePaint);
                float textStartY = y - (mPaint.descent() + mPaint.ascent()) / 2;
                canvas.drawText(ChartUtils.formatPrice(stock.volume, lowMarker.value), textStartX, textStartY, mPaint);
            }
            // Notifies the base view's listener after each draw that had a setting, once showData
            // reflects the new window.
            if (indicatorUpdateListener != null) {
                indicatorUpdateListener.onIndicatorUpdate();
            }
        }
    }

    /**
     * Builds one path per average over showData with the same anchoring, direction and pitch as
     * the candle loop, so each point sits over its candle; y uses topAreaHeight with minPrice and
     * pixelsPerPrice from the current onDraw. Unlike the candle loop, it does not skip points left
     * of the chart start.
     */
    private void drawMaLines(Canvas canvas) {
        if (showData == null || showData.size() == 0) return;

        Path ma5 = new Path();
        Path ma10 = new Path();
        Path ma20 = new Path();

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(2);
        int end = this.showData.size();
        boolean leftDraw = startIndex == 0;
        int start = leftDraw ? 0 : end - 1;
        int start2bak = start;

        float leftX = 1 + candleWidth / 2 + getChartStartX();
        float rightX = getWidth() - candleWidth / 2 - 1;
        //蜡烛显示的范围
        while (start2bak >= 0 && start2bak < end) {
            KlineEntry item = this.showData.get(start2bak);
            float useX = leftDraw ? leftX : rightX;
            // Entries without a value are skipped, so a path begins at the first entry that has
            // one and bridges any later gap with a straight segment.
            if (item.ma5 != null) {
                float ma5Y = (float) (topAreaHeight - (item.ma5 - minPrice) * this.pixelsPerPrice);
                addLinePoint(ma5, useX, ma5Y, !ma5.isEmpty());
            }
            if (item.ma10 != null) {
                float ma10Y = (float) (topAreaHeight - (item.ma10 - minPrice) * this.pixelsPerPrice);
                addLinePoint(ma10, useX, ma10Y, !ma10.isEmpty());
            }
            if (item.ma20 != null) {
                float ma20Y = (float) (topAreaHeight - (item.ma20 - minPrice) * this.pixelsPerPrice);
                addLinePoint(ma20, useX, ma20Y, !ma20.isEmpty());
            }
            leftX += getCandleGap() + candleWidth;
            rightX -= getCandleGap() + candleWidth;
            if (leftDraw) {
                start2bak++;
            } else {
                start2bak--;
            }
        }
        // The 5, 10 and 20 averages use the ma5, ma10 and ma20 colours from StockChartResources.
        Resources res = getResources();
        int ma5Color = res.getColor(StockChartResources.ColorIds.chart_ma5_color);
        int ma10Color = res.getColor(StockChartResources.ColorIds.chart_ma10_color);
        int ma20Color = res.getColor(StockChartResources.ColorIds.chart_ma20_color);

        mPaint.setColor(ma5Color);
        canvas.drawPath(ma5, mPaint);

        mPaint.setColor(ma10Color);
        canvas.drawPath(ma10, mPaint);

        mPaint.setColor(ma20Color);
        canvas.drawPath(ma20, mPaint);
    }

    /**
     * Same layout as drawMaLines, here for the upper band, the middle ma20 line and the lower
     * band.
     */
    private void drawBollLines(Canvas canvas) {
        if (showData == null || showData.size() == 0) return;

        Path ub = new Path();
        Path lb = new Path();
        Path ma20 = new Path();

        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(2);
        int end = this.showData.size();
        boolean leftDraw = startIndex == 0;
        int start = leftDraw ? 0 : end - 1;
        int start2bak = start;

        float leftX = 1 + candleWidth / 2 + getChartStartX();
        float rightX = getWidth() - candleWidth / 2 - 1;
        // 蜡烛显示的范围
        while (start2bak >= 0 && start2bak < end) {
            KlineEntry item = this.showData.get(start2bak);
            float useX = leftDraw ? leftX : rightX;
            if (item.ub != null) {
                float udY = (float) (topAreaHeight - (item.ub - minPrice) * this.pixelsPerPrice);
                addLinePoint(ub, useX, udY, !ub.isEmpty());
            }
            if (item.ma20 != null) {
                float lbY = (float) (topAreaHeight - (item.ma20 - minPrice) * this.pixelsPerPrice);
                addLinePoint(ma20, useX, lbY, !ma20.isEmpty());
            }
            if (item.lb != null) {
                float ma = (float) (topAreaHeight - (item.lb - minPrice) * this.pixelsPerPrice);
                addLinePoint(lb, useX, ma, !lb.isEmpty());
            }
            leftX += getCandleGap() + candleWidth;
            rightX -= getCandleGap() + candleWidth;
            if (leftDraw) {
                start2bak++;
            } else {
                start2bak--;
            }
        }
        // The upper band is painted with the ma5 colour, the middle ma20 line with the ma10 colour
        // and the lower band with the ma20 colour.
        Resources res = getResources();
        int ma5Color = res.getColor(StockChartResources.ColorIds.chart_ma5_color);
        int ma10Color = res.getColor(StockChartResources.ColorIds.chart_ma10_color);
        int ma20Color = res.getColor(StockChartResources.ColorIds.chart_ma20_color);

        mPaint.setColor(ma5Color);
        canvas.drawPath(ub, mPaint);

        mPaint.setColor(ma10Color);
        canvas.drawPath(ma20, mPaint);

        mPaint.setColor(ma20Color);
        canvas.drawPath(lb, mPaint);
    }

    @Override
    public final CharSequence getLatestIndicator() {
        // Caption for the right-most visible entry, or null when nothing is visible.
        if (showData == null || showData.size() == 0) {
            return null;
        }
        int position = showData.size() - 1;
        return getLabelAt(position);
    }

    @Override
    public final CharSequence getLabelAt(int position) {

        // Builds the lower-pane caption for one showData position and returns null for an empty
        // list, an out-of-range position or an unrecognised indicator name. Volume is formatted by
        // ChartUtils.formatVolume, while MACD and KDJ become spanned text where each term has its
        // own colour and missing values read "--".
        if (showData == null || showData.size() == 0 || position < 0 || position >= showData.size()) {
            return null;
        }

        KlineEntry item = showData.get(position);
        CharSequence text = null;
        String indicator = bottomIndicator;
        switch (indicator) {
            case "成交量":
                text = ChartUtils.formatVolume(stock, item.volume);
                break;
            case "MACD":
                DecimalFormat macdFormat = new DecimalFormat("0.00");
                // Each term ends in a space except the MACD one, and indexOf finds each term by
                // its own prefix. For a dif of 0.1234 the term is "DIF:0.12 ", and its span covers
                // those nine characters.
                String difText = String.format("DIF:%s ", item.dif == null ? "--" : macdFormat.format(item.dif));
                String deaText = String.format("DEA:%s ", item.dea == null ? "--" : macdFormat.format(item.dea));
                String macdText = String.format("MACD:%s", item.macd == null ? "--" : macdFormat.format(item.macd));
                String macdString = "(12,26,9) " + difText + deaText + macdText;
                text = new SpannableString(macdString);
                int difIndex = macdString.indexOf(difText);
                ForegroundColorSpan difSpan = new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma5_color));
                ((SpannableString) text).setSpan(difSpan, difIndex, difIndex + difText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int deaIndex = macdString.indexOf(deaText);
                ForegroundColorSpan deaSpan = new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma10_color));
                ((SpannableString) text).setSpan(deaSpan, deaIndex, deaIndex + deaText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The MACD term's colour follows the sign of its value, and a missing value is
                // treated as 0.
                double macd = item.macd == null ? 0 : item.macd;
                int macdIndex = macdString.indexOf(macdText);
                ForegroundColorSpan macdSpan = new ForegroundColorSpan(getChangeColor(macd));
                ((SpannableString) text).setSpan(macdSpan, macdIndex, macdIndex + macdText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "KDJ":
                // K, D and J use the ma5, ma10 and ma20 colours, and the J term keeps its trailing
                // space.
                DecimalFormat kdjFormat = new DecimalFormat("0.00");
                String k = String.format("K:%s ", item.kdjk == null ? "--" : kdjFormat.format(item.kdjk));
                String d = String.format("D:%s ", item.kdjd == null ? "--" : kdjFormat.format(item.kdjd));
                String j = String.format("J:%s ", item.kdjj == null ? "--" : kdjFormat.format(item.kdjj));
                String kdjString = "(9,3,3) " + k + d + j;
                text = new SpannableString(kdjString);
                int kIndex = kdjString.indexOf(k);
                ForegroundColorSpan kSpan = new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma5_color));
                ((SpannableString) text).setSpan(kSpan, kIndex, kIndex + k.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int dIndex = kdjString.indexOf(d);
                ForegroundColorSpan dSpan = new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma10_color));
                ((SpannableString) text).setSpan(dSpan, dIndex, dIndex + d.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int jIndex = kdjString.indexOf(j);
                ForegroundColorSpan jSpan = new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma20_color));
                ((SpannableString) text).setSpan(jSpan, jIndex, jIndex + j.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        return text;
    }

    @Override
    public final String getIndicatorLabelTitle() {
        return bottomIndicator;
    }


    /**
     * Logs and schedules a redraw through invalidate, so onDraw runs later rather than inside this
     * call.
     */
    public final void redraw() {
        Log.w("TAG", "reDraw");
        invalidate();
    }

    /**
     * Walks the visible entries and counts each change of month: "day" labels every change, "week"
     * every fourth, "month", "quarter" and "year" every twelfth, and any other period gets no
     * labels. Weekly data spanning nine month changes is labelled at the 4th and 8th. Texts are
     * "yyyy-MM", and x values are offsets from the chart start for left-to-right placement.
     */
    public final ArrayList<Pair<String, Float>> getSplitTimesListByMonth() {
        float xPos = candleWidth / 2 + 1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        ArrayList<Pair<String, Float>> splitTimesList = new ArrayList<>();
        KlineEntry splitKlineViewItem;
        // lastTime starts at 0, so the first entry is compared against time 0.
        long lastTime = 0;
        int count = 0;
        for (int i = 0; i < visibleCount; i++) {
            splitKlineViewItem = showData.get(i);
            if (!ChartUtils.isSameMonth(lastTime, splitKlineViewItem.timestamp)) {
                count++;
                long splitKlineViewItemTime = splitKlineViewItem.timestamp;
                String period = getPeriod();
                //日线每月显示一次，周线每四个月显示一次，月、季、年线每十二个月显示一次
                if (period.equals("day")
                        || (period.equals("week") && count % 4 == 0)
                        || (("month".equals(period) || "quarter".equals(period) || "year".equals(period))
                        && count % 12 == 0)) {
                    String tempText = sdf.format(new Date(splitKlineViewItemTime));
                    splitTimesList.add(new Pair<>(tempText, xPos));
                }
            }
            lastTime = splitKlineViewItem.timestamp;
            xPos += getCandleGap() + candleWidth;
        }
        return splitTimesList;
    }

    /**
     * One "MM-dd" label at each entry whose day differs from the previous entry's, with the first
     * entry compared against time 0; x advances one pitch per entry.
     */
    public final ArrayList<Pair<String, Float>> getSplitTimesListByDay() {
        float xPos = candleWidth / 2 + 1;
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        ArrayList<Pair<String, Float>> splitTimesList = new ArrayList<>();
        KlineEntry splitKlineViewItem;
        long lastTime = 0;
        for (int i = 0; i < visibleCount; i++) {
            splitKlineViewItem = showData.get(i);
            if (!ChartUtils.isSameDay(lastTime, splitKlineViewItem.timestamp)) {
                long splitKlineViewItemTime = splitKlineViewItem.timestamp;
                String tempText = sdf.format(new Date(splitKlineViewItemTime));
                splitTimesList.add(new Pair<>(tempText, xPos));
            }

            lastTime = splitKlineViewItem.timestamp;
            xPos += getCandleGap() + candleWidth;
        }
        return splitTimesList;
    }


    /**
     * 按分钟间隔获取分时横坐标文字
     */
    private ArrayList<Pair<String, Float>> getSplitTimesListByMinute(int minuteInterval) {
        // With 15-minute spacing, every entry whose minute of day is a multiple of 15 is labelled
        // except 13:00 and 15:00, and the 9:30 entry shows its date instead of a time; an entry at
        // 10:45 is minute 645 and gets "10:45". Any other interval labels only 9:35 (as a date),
        // 11:00 and 14:00. x starts half a candle plus 1px in and moves one pitch per entry.
        float xPos = candleWidth / 2 + 1;
        String time;
        ArrayList<Pair<String, Float>> timeList = new ArrayList<>();
        KlineEntry splitKlineViewItem;
        for (int i = 0; i < visibleCount; i++) {
            splitKlineViewItem = showData.get(i);
            int timeMin = ChartUtils.getMinuteOfDay(splitKlineViewItem.timestamp);

            String dateInfo = "HH:mm";
            if (minuteInterval == 15) {
                if (timeMin % minuteInterval == 0
                        && !ChartUtils.isAtTime(splitKlineViewItem.timestamp, 15, 0)
                        && !ChartUtils.isAtTime(splitKlineViewItem.timestamp, 13, 0)
                        ) {
                    if (ChartUtils.isAtTime(splitKlineViewItem.timestamp, 9, 30)) {
                        dateInfo = "MM-dd";
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat(dateInfo);
                    time = sdf.format(new Date(splitKlineViewItem.timestamp));
                    timeList.add(new Pair<>(time, xPos));
                }
            } else {
                if (ChartUtils.isAtTime(splitKlineViewItem.timestamp, 9, 35)
                        || ChartUtils.isAtTime(splitKlineViewItem.timestamp, 11, 0)
                        || ChartUtils.isAtTime(splitKlineViewItem.timestamp, 14, 0)
                        ) {
                    if (ChartUtils.isAtTime(splitKlineViewItem.timestamp, 9, 35)) {
                        dateInfo = "MM-dd";
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat(dateInfo);
                    time = sdf.format(new Date(splitKlineViewItem.timestamp));
                    timeList.add(new Pair<>(time, xPos));
                }
            }
            xPos += getCandleGap() + candleWidth;
        }
        return timeList;
    }


    // 实心蜡烛：宽度过小、下跌或设置为实心样式时
    private boolean isFilledCandle(double pointOffset) {
        // Filled when candles are 2px or narrower, when the change is zero or negative, or when
        // the setting's selectedIndex is 1; otherwise the candle or bar is hollow. Reads
        // klineSetting, which onDraw has already checked.
        return candleWidth <= 2 || pointOffset <= 0 || klineSetting.selectedIndex == 1;
    }

    private static void addLinePoint(Path path, float x, float y, boolean isLineTo) {
        // A y of exactly 0 is dropped. Callers pass !path.isEmpty(), so the first kept point moves
        // the pen and later ones extend the line.
        if (y == 0) {
            return;
        }

        if (isLineTo) {
            path.lineTo(x, y);
        } else {
            path.moveTo(x, y);
        }
    }

    public final boolean hasBottomIndicator(String bottomIndicatorName) {
        // Needs klineSetting to have been set.
        return klineSetting.bottomIndicators.contains(bottomIndicatorName);
    }

    public final boolean hasTopIndicator(String topIndicatorName) {
        // Needs klineSetting to have been set.
        return klineSetting.topIndicators.contains(topIndicatorName);
    }

    private void drawVolume(Canvas canvas) {


        // Draws a bar for every showData entry, placed left to right from the chart start and
        // scaled so the value at index 0 of RangeCalculator.pointVolumeRange reaches the full
        // lower pane height above bottomLabelY. Colour and fill follow the candle rules, including
        // the flat-change fallback, and bars under 1px are not drawn. The scale maximum is printed
        // at the top left of the pane.
        int number = showData.size();
        double[] range = RangeCalculator.pointVolumeRange(this.showData);
        double max = range[0];


        // Pixels per volume unit: with a 100px pane and a maximum of 5000, a volume of 2500 gives
        // a bar top 50px above bottomLabelY.
        double v = getBottomChartHeight() / max;

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        float leftX = candleWidth / 2 + 1 + getChartStartX();

        Paint lineLightPaint = getSplitLinePaint();
        // Grid line through the middle of the lower pane.
        float volumeY = bottomLabelY - getBottomChartHeight() / 2.0f;
        canvas.drawLine(getChartStartX(), volumeY, getChartWidth(), volumeY, lineLightPaint);
        KlineEntry preItem = null;

        for (int i = 0; i < number; i++) {

            KlineEntry item = showData.get(i);
            float volume = (float) (this.bottomLabelY - item.volume * v);
            double f = item.close - item.open;
            if (f == 0.0) {
                if (preItem != null) {
                    f = item.close - preItem.close;
                }
                if (f == 0.0) {
                    f = 1.0;
                }
            }

            // Height test against the pane bottom; bars end 1px above bottomLabelY.
            if (bottomLabelY - volume > 1) {
                paint.setColor(getChangeColor(f));

                if (isFilledCandle(f)) {
                    paint.setStrokeWidth(candleWidth);
                    canvas.drawLine(leftX, volume, leftX, bottomLabelY - 1, paint);
                } else {
                    paint.setStrokeWidth(2);
                    float left = leftX - candleWidth / 2;
                    float right = leftX + candleWidth / 2;
                    float top = volume;
                    float bottom = bottomLabelY - 1;
                    canvas.drawRect(left, top, right, bottom, paint);
                }
            }
            leftX += getCandleGap() + candleWidth;
            preItem = item;
        }

        //text
        Paint mPaint = createLabelPaint(Align.LEFT);
        TypefaceHelper.applyTypeface(mPaint);
        mPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10.0f));

        float textStopY = getTopChartHeight() + getTopBottomGap() + ChartUtils.dpToPx(getContext(), 10.0f);
        float textStartX = getChartStartX() + ChartUtils.dpToPx(getContext(), 1.0f);
        canvas.drawText(ChartUtils.formatVolume(stock, max), textStartX, textStopY, mPaint);
    }

    private void drawMacd(Canvas canvas) {


        // Draws DIF and DEA paths and a histogram for every showData entry, left to right from the
        // chart start, against a zero line derived from the MACD range, then prints the range
        // limits.
        int number = showData.size();
        double[] range = RangeCalculator.macdRange(this.showData);
        double max = range[0];
        double min = range[1];

        // Pixels per MACD unit over the full range from RangeCalculator.macdRange.
        double dtr = getBottomChartHeight() / (max - min);

        Path difPath = new Path();
        Path deaPath = new Path();

        Paint lineLightPaint = getSplitLinePaint();
        float lineX = 1 + candleWidth / 2;
        // Zero line: with max 2, min -1 and a 90px pane, dtr is 30 and the zero line sits 30px
        // above bottomLabelY; a positive min would put it below the pane, so it is clamped to
        // bottomLabelY.
        float lineY = (float) (this.bottomLabelY + min * dtr);
        if (lineY > bottomLabelY) {
            lineY = bottomLabelY;
        }
        canvas.drawLine(getChartStartX(), lineY, getChartWidth(), lineY, lineLightPaint);
        // Everything after the grid line uses this same paint, now 2px wide.
        lineLightPaint.setStrokeWidth(2);
        float leftX = lineX + getChartStartX();
        for (int i = 0; i < number; i++) {

            KlineEntry item = showData.get(i);
            // DIF and DEA are measured from the zero line; null values are skipped and the path
            // bridges the gap.
            if (item.dif != null) {
                float dy = (float) (lineY - item.dif * dtr);
                if (difPath.isEmpty()) {
                    difPath.moveTo(leftX, dy);
                } else {
                    difPath.lineTo(leftX, dy);
                }
            }
            if (item.dea != null) {
                float dy = (float) (lineY - item.dea * dtr);
                if (deaPath.isEmpty()) {
                    deaPath.moveTo(leftX, dy);
                } else {
                    deaPath.lineTo(leftX, dy);
                }
            }
            // Histogram bars run from the zero line to the value, with tops clipped at the top of
            // the lower pane.
            if (item.macd != null) {
                float height = (float) (lineY - item.macd * dtr);

                //超出
                height = height < topAreaHeight + topBottomGap ? topAreaHeight + topBottomGap : height;
                lineLightPaint.setColor(getChangeColor(item.macd));
                canvas.drawLine(leftX, height, leftX, lineY, lineLightPaint);
            }

            leftX += getCandleGap() + candleWidth;
        }
        lineLightPaint.setColor(getResources().getColor(StockChartResources.ColorIds.chart_ma5_color));
        canvas.drawPath(difPath, lineLightPaint);

        lineLightPaint.setColor(getResources().getColor(StockChartResources.ColorIds.chart_ma10_color));
        canvas.drawPath(deaPath, lineLightPaint);


        //text
        Paint mPaint = createLabelPaint(Align.LEFT);
        TypefaceHelper.applyTypeface(mPaint);
        mPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10.0f));

        // The maximum is printed near the top of the pane and the minimum at its bottom, with
        // "0.0" on the zero line unless that line was clamped to the bottom.
        float maxTextY = bottomLabelY - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 8.0f);
        float minTextY = bottomLabelY - ChartUtils.dpToPx(getContext(), 1.0f);
        float maxX = getChartStartX() + ChartUtils.dpToPx(getContext(), 1.0f);
        range = RangeCalculator.macdRange(this.showData);
        // When macdRange reports Float.MIN_VALUE as its maximum or Float.MAX_VALUE as its minimum,
        // the label shows 0 instead.
        max = range[0] == 1.401298464324817E-45d ? 0 : max;
        min = range[1] == 3.4028234663852886E38d ? 0 : min;
        canvas.drawText(String.format("%.2f", max), maxX, maxTextY, mPaint);
        canvas.drawText(String.format("%.2f", min), maxX, minTextY, mPaint);
        if (lineY != bottomLabelY) {
            canvas.drawText("0.0", maxX, lineY, mPaint);
        }
    }

    private void drawKdj(Canvas canvas) {


        // Draws K, D and J paths for every showData entry, left to right from the chart start, and
        // labels the top, bottom and middle of the scale.
        int number = showData.size();
        double[] range = RangeCalculator.kdjRange(this.showData);
        double max = range[0];
        double min = range[1];
        // Uses pixels per unit over |max - min| from kdjRange with y = pane top - dtr * (value -
        // max), so max lands on the pane top and min on bottomLabelY, where it is pulled up to
        // bottomLabelY - 1. With max 100, min 0 and a 100px pane, a K of 30 is drawn 70px below
        // the pane top.
        double dtr = getBottomChartHeight() / Math.abs(max - min);

        Path kPath = new Path();
        Path dPath = new Path();
        Path jPath = new Path();

        Paint lineLightPaint = getSplitLinePaint();
        float lineX = 1 + candleWidth / 2;
        // Middle grid line; the midpoint of the scale is labelled on it.
        float lineY = bottomLabelY - getBottomChartHeight() / 2.0f;
        canvas.drawLine(getChartStartX(), lineY, getChartWidth(), lineY, lineLightPaint);
        float leftX = getChartStartX() + lineX;
        for (int i = 0; i < number; i++) {

            KlineEntry item = showData.get(i);

            float dy;
            if (item.kdjk != null) {
                dy = (float) ((bottomLabelY - getBottomChartHeight()) - dtr * (item.kdjk - max));
                dy = dy >= bottomLabelY ? bottomLabelY - 1 : dy;

                if (kPath.isEmpty()) {
                    kPath.moveTo(leftX, dy);
                } else {
                    kPath.lineTo(leftX, dy);
                }
            }

            if (item.kdjd != null) {
                dy = (float) ((bottomLabelY - getBottomChartHeight()) - dtr * (item.kdjd - max));
                dy = dy >= bottomLabelY ? bottomLabelY - 1 : dy;

                if (dPath.isEmpty()) {
                    dPath.moveTo(leftX, dy);
                } else {
                    dPath.lineTo(leftX, dy);
                }
            }

            if (item.kdjj != null) {
                dy = (float) ((bottomLabelY - getBottomChartHeight()) - dtr * (item.kdjj - max));
                dy = dy >= bottomLabelY ? bottomLabelY - 1 : dy;

                if (jPath.isEmpty()) {
                    jPath.moveTo(leftX, dy);
                } else {
                    jPath.lineTo(leftX, dy);
                }
            }

            leftX += getCandleGap() + candleWidth;
        }


        // K, D and J use the ma5, ma10 and ma20 colours.
        Resources res = getResources();
        int ma5Color = res.getColor(StockChartResources.ColorIds.chart_ma5_color);
        int ma10Color = res.getColor(StockChartResources.ColorIds.chart_ma10_color);
        int ma20Color = res.getColor(StockChartResources.ColorIds.chart_ma20_color);

        lineLightPaint.setStrokeWidth(2);
        lineLightPaint.setColor(ma5Color);
        canvas.drawPath(kPath, lineLightPaint);

        lineLightPaint.setColor(ma10Color);
        canvas.drawPath(dPath, lineLightPaint);

        lineLightPaint.setColor(ma20Color);
        canvas.drawPath(jPath, lineLightPaint);

        //text
        Paint mPaint = createLabelPaint(Align.LEFT);
        TypefaceHelper.applyTypeface(mPaint);
        mPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10.0f));

        float maxTextY = bottomLabelY - getBottomChartHeight() + ChartUtils.dpToPx(getContext(), 9.0f);
        float minTextY = bottomLabelY - ChartUtils.dpToPx(getContext(), 1.0f);
        float maxX = getChartStartX() + ChartUtils.dpToPx(getContext(), 1.0f);
        // Applies the same Float sentinel rule as drawMacd; the midpoint is computed after that
        // replacement.
        max = max == 1.401298464324817E-45d ? 0 : max;
        min = min == 3.4028234663852886E38d ? 0 : min;
        canvas.drawText(String.format("%.2f", max), maxX, maxTextY, mPaint);
        canvas.drawText(String.format("%.2f", min), maxX, minTextY, mPaint);
        double middleY = (max + min) / 2.0;
        float middleTextY = lineY + mPaint.getTextSize() / 2 - 3;
        String text = String.format("%.2f", middleY);
        canvas.drawText(text, maxX, middleTextY, mPaint);
    }



    private void drawPriceAxis(double maxPrice, double minPrice, double pixelsPerPrice, Canvas c) {
        // Prints the five grid levels at the left edge of the upper pane, each formatted by
        // ChartUtils.formatPrice. The top one uses baseline getFontSize() - 1 from the top, and
        // the rest sit 3px above their grid line, so the minimum appears at topAreaHeight - 3.
        double range = maxPrice - minPrice;
        double[] prices = {maxPrice, range * 3 / 4 + minPrice, range / 2 + minPrice, range / 4 + minPrice, minPrice};
        Paint textPaint = createTextPaint(Align.LEFT);
        TypefaceHelper.applyTypeface(textPaint);
        float startOffset = getChartStartX();
        float leftEndX = ChartUtils.dpToPx(getContext(), 1.0f) + startOffset;

        for (int i = 0; i < 5; i++) {
            double price = prices[i];
            String text = ChartUtils.formatPrice(stock.volume, price);
            if (i == 0) {
                //绘制最大值
                c.drawText(text, leftEndX, getFontSize() - 1, textPaint);
            } else {
                c.drawText(text, leftEndX, (float) (topAreaHeight - ((float) price - minPrice) * pixelsPerPrice) - 3, textPaint);
            }
        }
    }


    //根据x获取在数据的索引
    @Override
    public final int getIndexAtX(float x) {
        // Maps x to a showData position assuming left-to-right placement from the chart start:
        // with a 10px candle and a 2px gap, 25px in gives ceil(2.08) - 1 = 2, and exactly 24px
        // gives 1. Results are clamped to 0..visibleCount - 1, so when nothing is visible it
        // returns -1.
        int index = (int) Math.ceil((x - getChartStartX()) / (candleWidth + candleGap)) - 1;
        if (index < 0) {
            index = 0;
        }

        if (index >= visibleCount) {
            index = visibleCount - 1;
        }
        return index;
    }

    //根据索引获取显示的数据，越界时取最后一个
    public final KlineEntry getItemAt(int index) {
        if (showData == null || showData.size() == 0) {
            return null;
        }

        if (index < 0 || index >= showData.size()) {
            index = showData.size() - 1;
        }

        return showData.get(index);
    }

    /**
     * Returns the live list, which the next onDraw clears and refills.
     */
    public final List<KlineEntry> getShowData() {
        return showData;
    }

    /**
     * Returns the stored copy, which setData and reset replace.
     */
    public final List<KlineEntry> getData() {
        return data;
    }

    public final double getPriceAt(float touchY) {

        // Inverts the pane scales for a touch y. In the upper pane it undoes the candle mapping:
        // 200px above the pane bottom at 35.4px per unit with minPrice 99.35 gives about 105.0,
        // narrowed to float. Touches in the gap between panes, at or below bottomLabelY, or with
        // an unknown lower indicator return Float.MIN_VALUE.
        double v = Float.MIN_VALUE;
        if (touchY <= topAreaHeight) {
            v = (float) ((this.getTopChartHeight() - touchY) / this.pixelsPerPrice + minPrice);
        } else if (touchY > topAreaHeight + topBottomGap && touchY < bottomLabelY) {
            switch (bottomIndicator) {
                case "成交量":
                    // Volume reads the range maximum over the pane height times the distance above
                    // bottomLabelY.
                    double[] result = RangeCalculator.pointVolumeRange(this.showData);
                    return result[0] / getBottomChartHeight() * (bottomLabelY - touchY);
                case "MACD":
                    double[] range = RangeCalculator.macdRange(this.showData);
                    double max = range[0];
                    double min = range[1];
                    // MACD reads a scale symmetric about zero centred on the pane middle: a range
                    // of 3 and -1 gives ±3, so a touch 20px above the middle of a 120px pane reads
                    // 6 / 120 * 20 = 1.0.
                    double maxAbs = Math.max(Math.abs(max), Math.abs(min));
                    max = maxAbs;
                    min = -1 * maxAbs;
                    return (max - min) / getBottomChartHeight() * ((int) (bottomLabelY - getBottomChartHeight() / 2.0f) - touchY);
                case "KDJ":
                    // KDJ undoes drawKdj's mapping, so the pane top reads max and bottomLabelY
                    // reads min.
                    range = RangeCalculator.kdjRange(this.showData);
                    max = range[0];
                    min = range[1];
                    return max - (Math.abs(max - min) / getBottomChartHeight() * ((double) touchY - (bottomLabelY - getBottomChartHeight())));
            }
        }

        return v;
    }


    public final void reset() {
        // Empties the series and the window and clears both markers, so none is drawn until a draw
        // with data rebuilds them; with endIndex back at 0, the next onDraw re-anchors to the
        // newest entries.
        data = new ArrayList<>();
        showData = new ArrayList<>();
        highMarker = new Extremum();
        lowMarker = new Extremum();
        endIndex = 0;
        startIndex = 0;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Only when a window exists are candle width and count recomputed, with the window keeping
        // its end and its start moved back by the new candleCount; this runs before the base class
        // handles the new size.
        if (startIndex != endIndex) {
            setCandleWidth(candleWidth);
            startIndex = endIndex - candleCount;
            if (startIndex < 0) startIndex = 0;
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }



    public final String getBottomIndicator() {
        return bottomIndicator;
    }

    public final String getTopIndicator() {
        return topIndicator;
    }

    public final String nextBottomIndicator() {
        // Cycles through the setting's list: from the last entry it wraps to the first, and a
        // current name missing from the list gives indexOf -1, so the first entry is chosen.
        int position = klineSetting.bottomIndicators.indexOf(bottomIndicator);
        position++;
        //位置修溳
        if (position > klineSetting.bottomIndicators.size() - 1) {
            position = 0;
        }

        bottomIndicator = klineSetting.bottomIndicators.get(position);
        return bottomIndicator;
    }

    public final String nextTopIndicator() {
        // Same cycling for the overlay list.
        int position = klineSetting.topIndicators.indexOf(topIndicator);
        position++;
        //位置修溳
        if (position > klineSetting.topIndicators.size() - 1) {
            position = 0;
        }

        topIndicator = klineSetting.topIndicators.get(position);
        return topIndicator;
    }

    public final void setBottomIndicator(String indicator) {
        // Accepts any name; a name no switch recognises leaves the lower pane blank and its
        // caption null.
        this.bottomIndicator = indicator;
    }

    public final void setTopIndicator(String indicator) {
        this.topIndicator = indicator;
    }

    public final float getOriginCandleWidth() {
        return originCandleWidth;
    }

    public final int getMaxIndex() {
        // Size of the full series, or 0 when none has been set.
        return data == null ? 0 : data.size();
    }

    /**
     * 重新计算k线宽度和数量
     */
    public final void setCandleWidth(float width) {
        // Does nothing while the chart width is 0. It caps the request at maxCandleWidth, fits as
        // many candles as possible, then widens each so the whole count fills the width exactly: a
        // 302px chart with a 2px gap and a 10px request gives floor(302 / 12) = 25 candles of 302
        // / 25 - 2 = 10.08px.
        if (getChartWidth() == 0f) {
            return;
        }

        float newCandleWidth;
        if (width > maxCandleWidth) {
            newCandleWidth = maxCandleWidth;
        } else {
            newCandleWidth = width;
        }
        int candleCount = (int) Math.floor((getChartWidth() - 2 + candleGap) / (candleGap + newCandleWidth));
        this.candleCount = candleCount;
        this.candleWidth = (getChartWidth() - 2 + candleGap) / this.candleCount - candleGap;
    }


    public final float getCandleWidth() {
        return candleWidth;
    }

    public final float getCandleGap() {
        return candleGap;
    }

    public final int getCandleCount() {
        return candleCount;
    }


    public final String getKlineType() {
        return klineType;
    }


    public final void setKlineType(String type) {
        klineType = type;
    }

    public final StockChartParams getStock() {
        return stock;
    }

    /**
     * 股票信息
     */
    public final void setStock(StockChartParams stock) {
        this.stock = stock;
    }

    public final int getStartIndex() {
        return startIndex;
    }

    public final void setStartIndex(int startIndex) {
        // Not checked here; onDraw later lowers a negative start to 0.
        this.startIndex = startIndex;
    }

    public final int getEndIndex() {
        return endIndex;
    }

    /**
     * 设置绘制的终点index
     */
    public final void setEndIndex(int endIndex) {
        // Not checked here; onDraw lowers an end past the data size to that size, and 0 makes it
        // re-anchor to the newest entries.
        this.endIndex = endIndex;
    }

    /**
     * 用户设置
     */
    public final void setKlineSetting(IndicatorSelection klineSetting) {
        // Must be set before onDraw draws anything of its own.
        this.klineSetting = klineSetting;
    }

    public final IndicatorSelection getKlineSetting() {
        return klineSetting;
    }

    /**
     * @param data 会被复制一份保存
     */
    public final void setData(List<KlineEntry> data) {
        //第一次设置的时候，数据为空
        int originSize = this.data == null ? 0 : this.data.size();
        // When the size is unchanged, the window is left as it is even if the contents differ.
        int newSize = data == null ? 0 : data.size();
        if (originSize != newSize) {
            // Same fit formula as setCandleWidth, using the current candleWidth.
            int newCount = (int) Math.floor((getChartWidth() - 2 + candleGap) / (candleWidth + candleGap));
            // lastCount is the number of entries right of the window; lastItemCanShow is the
            // window's width.
            int lastCount = originSize - endIndex;
            int lastItemCanShow = endIndex - startIndex;
            // Growth keeps the same number of entries right of the window, so the view stays put:
            // 100 old entries with window 40..80 and a new size of 110 give endIndex 90 and
            // startIndex 50. A window of width 0, as on the first call, is filled back from the
            // end with newCount entries. Shrinking jumps to the newest newCount entries.
            if (newSize > originSize) {
                endIndex = newSize - lastCount;
                if (lastItemCanShow == 0) {
                    startIndex = endIndex - newCount;
                } else {
                    startIndex = endIndex - lastItemCanShow;
                }
            } else {
                endIndex = newSize;
                startIndex = newSize - newCount;
            }

            if (startIndex < 0) {
                startIndex = 0;
            }
        }
        // A null list is stored as an empty one.
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    /**
     * Screen position and price of one extremum marker; index is a showData position, and -1 means
     * no marker.
     */
    private static final class Extremum {
        float index = -1;
        float x;
        float y;
        double value;
    }




}
