/*
 * Draws one trade tick as a single text row: the HH:mm time on the left, the price right-aligned
 * at the end of the second column, and the volume right-aligned at the view's right edge. The
 * width is split 30:32:38 between the columns. Each text shrinks until it fits its column. Nothing
 * is drawn until stock, quote and colorUtil are all set. Price is coloured by its move from the
 * previous close, and volume by the trade side.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.StockChartResources;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.model.TradeTick;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.StockColors;
import com.sollenex.android.stockchart.util.TypefaceHelper;

public class PankouDetailTextView extends View {
    StockChartParams stock;
    TradeTick quote;
    private Paint paint;
    private StockColors colorUtil;
    private int priceWeight = 30;
    private int amountWeight = 32;
    private int sideWeight = 38;
    /**
     * Weights add up to 100, so a 300 px view gives columns of 90, 96 and 114 px.
     */
    private float totalWeight = priceWeight + amountWeight + sideWeight;
    private float priceColumnWidth;
    private float amountColumnWidth;
    private float sideColumnWidth;
    private float textSizePx;
    private int textColor;
    private int gapPx = 2;

    public PankouDetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        textSizePx = ChartUtils.dpToPx(context, 11);
        // The field first holds 2 dp and is then replaced by its pixel value; this padding keeps
        // right-aligned text away from the previous column.
        gapPx = (int) ChartUtils.dpToPx(context, gapPx);
        paint.setAntiAlias(true);
        TypefaceHelper.applyTypeface(paint);
        paint.setTextSize(textSizePx);
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(
                        new int[]{
                                StockChartResources.AttrIds.attr_text_level1_color});
        textColor = a.getColor(0, 0);
        a.recycle();

    }

    void setColorUtil(StockColors colorUtil) {
        this.colorUtil = colorUtil;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stock == null || quote == null || colorUtil == null)
            return;

        int height = getHeight();
        if (height == 0)
            return;

        // Column widths are computed once, on the first draw with a nonzero height, and then
        // reused.
        if (priceColumnWidth == 0) {
            priceColumnWidth = getWidth() * priceWeight / totalWeight;
            amountColumnWidth = getWidth() * amountWeight / totalWeight;
            sideColumnWidth = getWidth() * sideWeight / totalWeight;
        }
        // A zero price leaves all three fields as "--" and keeps the price in the default text
        // colour.
        String time = "--", price = "--", amount = "--";
        if (quote.price != 0) {
            time = ChartUtils.formatTime("HH:mm", stock.getTimeZone(), quote.timestamp);
            price = ChartUtils.formatPrice(stock.volume, quote.price);
            float vol = quote.volume;
            int lotSize = stock.period;
            if (ChartUtils.hasLotSize(stock.index) && lotSize != 0) {
                // For instruments with a lot size in stock.period, volume is shown in lots: 2500
                // shares with period 100 becomes 25.
                vol = (long) Math.round(vol / ((float) lotSize));
            }
            amount = ChartUtils.formatAmount(vol);
        }

        paint.setColor(textColor);
        paint.setTextSize(textSizePx);
        paint.setTextAlign(Paint.Align.LEFT);
        float size = fitTextSize(paint, time, priceColumnWidth);
        // Centers the text vertically using the fitted size, minus 3 px: a height of 60 and a size
        // of 33 gives a baseline at 43.5.
        canvas.drawText(time, 0, (height + size) / 2 - 3, paint);

        if (quote.price != 0) {
            paint.setColor(colorUtil.colorFor(quote.price - stock.prevClose));
        }
        // The text size is reset before each column because fitTextSize leaves the paint at the
        // shrunken size.
        paint.setTextSize(textSizePx);
        size = fitTextSize(paint, price, amountColumnWidth - gapPx);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(price, getWidth() - sideColumnWidth, (height + size) / 2 - 3,
                paint);

        paint.setColor(colorUtil.colorFor(quote.side));
        paint.setTextSize(textSizePx);
        size = fitTextSize(paint, amount, sideColumnWidth - gapPx);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(amount, getWidth(), (height + size) / 2 - 3, paint);
    }

    /**
     * Lowers the paint's text size 1 px at a time until the text is no wider than width, then
     * returns that size. The paint keeps this size afterwards.
     */
    private static float fitTextSize(Paint paint, String text, float width) {
        float txtLength = paint.measureText(text);
        float currentSize = paint.getTextSize();

        while (txtLength > width) {
            currentSize--;
            paint.setTextSize(currentSize);
            txtLength = paint.measureText(text);
        }
        return paint.getTextSize();
    }

}
