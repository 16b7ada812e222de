/*
 * Draws a compact two-row quote summary straight onto the canvas. setData stores the items, and
 * each onDraw with a nonzero width splits up to six of them alternately into a top and a bottom
 * row. It then sizes three columns from the view width and draws each cell as a title followed by
 * a coloured value that shrinks to fit. Value colours come from StockColor: price fields are
 * compared with the quote's last close, ratio fields with fixed baselines, and other fields use
 * the theme's level-1 text colour. reDraw only invalidates, so new data shows on the next draw
 * pass.
 */
package com.sollenex.android.stock.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DinFontHelper;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.stock.manager.StockDataZoneManager;
import com.sollenex.android.stock.manager.StockDataZoneManager.DataZoneItem;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map.Entry;

/**
 * 详情页简版行情数据自定义控件
 */
@SuppressLint("ViewConstructor")
@SuppressWarnings("deprecation")
public class QuoteInfoLiteView extends View {

    /**
     * Used as the number of columns per row and, converted from dp, as the gap between columns. It
     * is also subtracted without conversion from the second row's baseline.
     */
    public static final int COLUMN_DIVIDER = 3;

    public static final int ROW_HEIGHT_DIP = 20;
    public static final int COMPACT_ROW_HEIGHT_DIP = 24;
    /**
     * 标题字体
     */
    public static final int FONT_SIZE_DIP = 11;
    /**
     * Converted into mFontSize, the size each cell's title and value start drawing at.
     */
    public static final int COMPACT_FONT_SIZE_DIP = 12;
    /**
     * 标题和数值的间隔
     */
    public static final int TITLE_VALUE_PADDING_DIP = 5;
    /**
     * At most six items are drawn, three per row; items after index 5 are ignored.
     */
    public static final int SHOW_INFO_SIZE = 6;
    /**
     * Fields whose colour depends on the value minus the quote's last close.
     */
    private static final String[] COLOR_COLUMNS_LAST_CLOSE = new String[]{
            "high", "low", "open", "limit_up", "limit_down",
            "last_close", "current"
    };
    /**
     * Stays null until setData is called, and onDraw draws nothing while it is null.
     */
    private List<DataZoneItem> mData = null;
    private StockColor stockColor;
    private StockQuote quote;
    /**
     * Holds the canvas of the onDraw call in progress so the draw helpers can reach it; it is only
     * meaningful during that call.
     */
    private Canvas mCanvas = null;
    /**
     * Recreated on each drawTable. drawColumn changes its size and colour for every cell, so each
     * cell resets the size first.
     */
    private TextPaint mTextPaint = null;
    private int[] mColumnsWidth = new int[QuoteInfoLiteView.COLUMN_DIVIDER];
    /**
     * 每行的高度
     */
    private int mRowHeight;
    /**
     * 表格字体
     */
    private int mFontSize;
    /**
     * 标题和数值的间隔
     */
    private float mTitlePadding;
    /**
     * 列与列之间的间隔
     */
    private int mColumnDivider;
    /**
     * Index 0 (level-1 text colour) is the default value colour; index 1 (level-2) is the title
     * colour.
     */
    public TypedArray typeArray = getContext().getTheme()
            .obtainStyledAttributes(new int[]{
                    R.attr.attr_text_level1_color,
                    R.attr.attr_text_level2_color
            });

    /**
     * Both rows are rebuilt from mData on every draw.
     */
    private List<DataZoneItem> firstRowData = new ArrayList<>();
    private List<DataZoneItem> secondRowData = new ArrayList<>();

    private List<String> colorColumnLastClose = new ArrayList<>();

    /**
     * quote is read during any draw that includes a price field, so it needs to be non-null by
     * then.
     */
    public QuoteInfoLiteView(Context context, StockColor stockColor, StockQuote quote) {
        super(context);
        this.stockColor = stockColor;
        this.quote = quote;
        colorColumnLastClose = Arrays.asList(COLOR_COLUMNS_LAST_CLOSE);
        initData();
    }

    /**
     * Converts the dp constants to pixels once, using the context's density at construction.
     */
    private void initData() {
        this.mRowHeight = (int) ChartUtils.dpToPx(getContext(), QuoteInfoLiteView.COMPACT_ROW_HEIGHT_DIP);
        this.mFontSize = (int) ChartUtils.dpToPx(getContext(), QuoteInfoLiteView.COMPACT_FONT_SIZE_DIP);
        this.mTitlePadding = ChartUtils.dpToPx(getContext(), QuoteInfoLiteView.TITLE_VALUE_PADDING_DIP);
        this.mColumnDivider = (int) ChartUtils.dpToPx(getContext(), QuoteInfoLiteView.COLUMN_DIVIDER);
    }

    /**
     * Only stores the list and empties the rows; nothing is redrawn until reDraw or another
     * invalidation.
     */
    @SuppressWarnings("unused")
    public void setData(List<StockDataZoneManager.DataZoneItem> data) {
        mData = data;
        firstRowData.clear();
        secondRowData.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of 0 means layout has not happened yet, and the column widths are derived from
        // the width.
        if (this.getWidth() != 0) {
            this.mCanvas = canvas;
            if (mData != null) {
                drawTable();
            }
        }
    }

    /**
     * 填充每行的数据
     */
    private void fillRowData() {
        TextPaint paint = new TextPaint();
        paint.setTextSize(ChartUtils.dpToPx(getContext(), QuoteInfoLiteView.FONT_SIZE_DIP));
        // Caps the count at six. With 5 items, indices 0, 2 and 4 go to the first row and 1 and 3
        // to the second.
        int length = mData.size() > QuoteInfoLiteView.SHOW_INFO_SIZE ?
                QuoteInfoLiteView.SHOW_INFO_SIZE : mData.size();
        firstRowData.clear();
        secondRowData.clear();
        for (int i = 0; i < length; i++) {
            if (i % 2 == 0) {
                firstRowData.add(mData.get(i));
            } else {
                secondRowData.add(mData.get(i));
            }
        }
    }

    /**
     * 计算，每列的宽度
     */
    private void caculateColumnsWidth() {
        // Splits the width into 1 : 1 : 1.3 shares of 3.3. A width of 330 gives columns of 100,
        // 100 and 130.
        if (this.getWidth() != 0) {
            int displayWidth = this.getWidth();
            mColumnsWidth[0] = (int) (displayWidth / 3.3f);
            mColumnsWidth[1] = (int) (displayWidth / 3.3f);
            mColumnsWidth[2] = (int) (displayWidth * 1.3 / 3.3f);
        }
    }

    /**
     * 绘制表格
     */
    private void drawTable() {
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setTypeface(DinFontHelper.getDinMediumTypeface(getContext()));
        mTextPaint.setAntiAlias(true);
        fillRowData();
        caculateColumnsWidth();
        // The first baseline sits one font height plus 3dp below the top; the second is measured
        // up from the bottom.
        int firstBaseLineY = (int) (mFontSize + ScreenUtils.dipToPx(getContext(), (float) 3.0));
        drawRow(firstRowData, firstBaseLineY);
        int secondBaseLineY = (int) (this.getHeight() - COLUMN_DIVIDER - ScreenUtils.dipToPx(getContext(), (float) 3.0));
        drawRow(secondRowData, secondBaseLineY);
    }

    /**
     * 根据序列号画一行
     *
     * @param row          需要画的行集合数据
     * @param baseLineDiff 基线距 view 顶部高度
     */
    private void drawRow(List<DataZoneItem> row, int baseLineDiff) {
        // Each column after the first shifts right by the divider and narrows by the same amount,
        // so the row still ends at the view width. For widths 100, 100, 130 and a 3px divider,
        // columns start at 0, 103 and 203 with widths 100, 97 and 127. Missing items leave their
        // column blank, but startX still advances.
        int startX = 0;
        for (int i = 0; i < QuoteInfoLiteView.COLUMN_DIVIDER; i++) {
            int width = this.mColumnsWidth[i];
            if (i != 0) {
                startX += this.mColumnDivider;
                width -= this.mColumnDivider;
            }
            if (i < row.size()) {
                drawColumn(row.get(i), startX, baseLineDiff, width);
            }
            startX += width;
        }
    }

    /**
     * 缩小字号，直到文字在给定宽度内只占一行
     *
     * @param length    可用宽度
     * @param str       要绘制的文字
     * @param textPaint 要调整字号的画笔
     */
    private float setScaledTextSize(float length, String str, TextPaint textPaint) {
        // Steps the paint's size down 1px at a time until StaticLayout lays the text out on one
        // line or the size drops below 5. The paint itself keeps the reduced size, which is what
        // the caller relies on. At 36px, if the text fits only at 33px, the loop runs three times
        // and the paint is left at 33.
        final float defaultTextSize = textPaint.getTextSize();
        float textSize = defaultTextSize;
        Alignment alignment = Alignment.ALIGN_NORMAL;
        StaticLayout lineHelper = new StaticLayout(str, textPaint,
                                        (int) (length), alignment, 1.2f, 0.0f, false);
        // 默认文字大小的情况下没有超过1行，则直接返回
        if (lineHelper.getLineCount() <= 1) {
            return textSize;
        }

        while (true) {
            // 每次字号减1
            textSize--;
            textPaint.setTextSize(textSize);
            lineHelper = new StaticLayout(str, textPaint, (int) (length),
                    alignment, 1.2f, 0.0f, false);

            if (lineHelper.getLineCount() <= 1
                    || textSize < 5.0f) {
                break;
            }
        }
        return textSize;

    }

    /**
     * Adds the title width, the 5dp title-value gap and the value width, measuring an empty value
     * as "--". It reads mTextPaint, so drawTable must have created it first.
     */
    private int getColumnTextWidth(Entry<String, Object> entry) {
        String title = entry.getKey();
        String value = entry.getValue().toString();
        value = TextUtils.isEmpty(value) ? "--" : value;
        int width = 0;
        int padding = 0;
        width += mTextPaint.measureText(title);
        width += padding;
        width += ChartUtils.dpToPx(getContext(), QuoteInfoLiteView.TITLE_VALUE_PADDING_DIP);
        width += mTextPaint.measureText(value);
        return width;
    }

    /**
     * 绘制每格内容，包括标题和值
     *
     * @param dataItem     每列数据（包括标题和值）
     * @param startX       绘制起始点X坐标
     * @param baseLineDiff 基线距 view 顶部高度
     * @param length       当前列的宽度
     */
    private void drawColumn(DataZoneItem dataItem, int startX,
                            int baseLineDiff, int length) {
        String title = dataItem.title;
        String value = dataItem.value.toString();
        // Resets the size because the previous cell's value may have shrunk the shared paint.
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setColor(getResources().getColor(this.typeArray
                .getResourceId(1, 0)));
        mCanvas.drawText(title, startX, baseLineDiff, mTextPaint);
        int titleTextWidth = (int) mTextPaint.measureText(title);
        // The value begins after the title's measured width plus the title padding.
        startX += titleTextWidth;
        startX += (int) mTitlePadding;
        mTextPaint.setColor(getColor(dataItem));
        // What is left of the column after the title and gap is the width the value has to fit
        // into.
        length = (int) (length - titleTextWidth - mTitlePadding);
        // The return value is ignored; the value is drawn with the size this leaves on mTextPaint.
        setScaledTextSize(length, value, mTextPaint);
        mCanvas.drawText(value, startX, baseLineDiff, mTextPaint);
    }

    public void reDraw() {
        this.invalidate();
    }

    /**
     * For price fields the colour follows value minus lastClose: current 10.5 with last close 10
     * gives 0.5. A non-numeric value or a last close of 0 gives 0. volume_ratio is compared with
     * 1, so 1.2 gives 0.2, and pankou_ratio uses its own sign. A non-numeric volume_ratio falls
     * through to the pankou_ratio check, fails it too, and ends on the default theme colour.
     */
    private int getColor(DataZoneItem item) {
        if (colorColumnLastClose.contains(item.fieldName)) {
            double value = 0;
            if (NumberUtils.isNumeric(item.value)) {
                value = Double.parseDouble(item.value.toString()) - quote.lastClose;
                if (quote.lastClose == 0) {
                    value = 0;
                }
            }
            return stockColor.showColor(value);
        } else {
            switch (item.fieldName) {
                case "volume_ratio":
                    if (NumberUtils.isNumeric(item.value)) {
                        double value = Double.parseDouble(item.value.toString()) - 1;
                        return stockColor.showColor(value);
                    }
                case "pankou_ratio":
                    if (NumberUtils.isNumeric(item.value)) {
                        double value = Double.parseDouble(item.value.toString());
                        return stockColor.showColor(value);
                    }
            }
        }
        return getResources().getColor(
                this.typeArray.getResourceId(0, 0));
    }

}
