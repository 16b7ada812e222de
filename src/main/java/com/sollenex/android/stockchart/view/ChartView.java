/*
 * Base view that resolves nine theme attributes once in its constructor. themeColor reads them by
 * position in that order. Each paint helper builds a new Paint on every call, so callers can
 * change the result freely. Rise and fall colours are delegated to StockColors.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.view.View;

import com.sollenex.android.stockchart.StockChartResources;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.StockColors;

/**
 * Base of the chart views: theme colours, paints and the rise/fall colour.
 */
public class ChartView extends View {

    /**
     * Theme colour references by index: 0 border, 1 split line, 2 axis text, 3 price fill, 4 press
     * mask, 5 crosshair line, 6 and 7 red and green, 8 label text.
     */
    protected TypedArray styledAttributes;

    private final StockColors stockColors;

    public ChartView(Context context) {
        super(context);
        // The order of this array defines the indexes themeColor uses, as listed on
        // styledAttributes; inserting or reordering an entry shifts every lookup.
        styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{
                StockChartResources.AttrIds.attr_chart_border_color,
                StockChartResources.AttrIds.attr_chart_split_color,
                StockChartResources.AttrIds.attr_chart_text_color,
                StockChartResources.AttrIds.attr_stock_chart_fill_color,
                StockChartResources.AttrIds.attr_bg_mask_current_press,
                StockChartResources.AttrIds.attr_pre_post_color,
                StockChartResources.AttrIds.attr_chart_red_color,
                StockChartResources.AttrIds.attr_chart_green_color,
                StockChartResources.AttrIds.attr_text_level2_color,
        });
        stockColors = new StockColors(context);
    }

    public float getViewWidth() {
        return getWidth();
    }

    public float getViewHeight() {
        return getHeight();
    }

    /**
     * Rise, fall or flat colour of a change, following the user's red/green setting.
     */
    public int getChangeColor(double change) {
        return stockColors.colorFor(change);
    }

    /**
     * Two steps: the theme attribute gives a colour resource id, which is then resolved through
     * the resources. An attribute with no resource reference yields id 0.
     */
    protected final int themeColor(int index) {
        return getResources().getColor(styledAttributes.getResourceId(index, 0));
    }

    public float getFontSize() {
        // Converts 10 dp to pixels on every call, so the size follows the device density.
        return ChartUtils.dpToPx(getContext(), 10);
    }

    public Paint getSplitLinePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(themeColor(1));
        paint.setStrokeWidth(1);
        return paint;
    }

    public Paint createTextPaint(Paint.Align align) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(themeColor(2));
        paint.setTextSize(getFontSize());
        paint.setTextAlign(align);
        return paint;
    }

    public Paint createLabelPaint(Paint.Align align) {
        // Same size and alignment as the axis text, with the colour replaced by the label colour
        // at index 8.
        Paint paint = createTextPaint(align);
        paint.setColor(themeColor(8));
        return paint;
    }
}
