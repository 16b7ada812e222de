/*
 * Lays out every cell as a StaticLayout and paints them itself rather than using child views.
 * onMeasure builds the rows for the given width and sums their heights; onDraw paints the cached
 * rows, building them first if the cache is empty, and draws each row's bottom line. reDraw
 * empties the cache and asks for a new layout and draw, which is how setter changes reach the
 * screen. The column count is the widest of the header and the data rows, and short rows get empty
 * cells.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.display.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text table drawn in one view: an optional header row, then the data rows, with a line under
 * each row. Columns share the width by the weights of setColumnsWidth (equal without them);
 * per column come the alignment ("left", "center", "right"), the style ("bold" or plain) and
 * whether text stays on one line (ellipsized) or wraps. Setters take effect on reDraw.
 */
public class SNBTableView extends View {
    private String[] headNames;
    /**
     * Empty by default so the loops over data need no null check; rows inside it may be null and
     * count as empty.
     */
    private String[][] data = new String[0][];
    /**
     * Relative weights, not pixels; a missing or non-positive entry counts as 1.
     */
    private int[] columnsWidth;
    private String[] columnsAlign;
    private String[] textStyle;
    private boolean[] singleLine;
    /**
     * Text size in sp, converted to pixels in buildRows.
     */
    private int fontSizeSp = 14;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Cached cell layouts per row, header first; rowHeights holds the matching heights in pixels,
     * padding included.
     */
    private final List<StaticLayout[]> rows = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();
    /**
     * 8 dp in pixels: the gap between columns and the space above and below each row's text.
     */
    private int padding;

    public SNBTableView(Context context) {
        this(context, null);
    }

    public SNBTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) ScreenUtils.dipToPx(context, 8);
        linePaint.setColor(ScreenUtils.getThemeColor(R.attr.attr_bg_line, context));
    }

    public void setHeadNames(String[] headNames) {
        this.headNames = headNames;
    }

    public void setData(String[][] data) {
        this.data = data;
    }

    public void setColumnsWidth(int[] columnsWidth) {
        this.columnsWidth = columnsWidth;
    }

    public void setColumnsAlign(String[] columnsAlign) {
        this.columnsAlign = columnsAlign;
    }

    public void setTextStyle(String[] textStyle) {
        this.textStyle = textStyle;
    }

    public void setSingleLineConfig(boolean[] singleLine) {
        this.singleLine = singleLine;
    }

    public void setFontSize(int fontSizeSp) {
        this.fontSizeSp = fontSizeSp;
    }

    public void reDraw() {
        // Emptying the cache makes onDraw rebuild even if no new measure comes first.
        rows.clear();
        requestLayout();
        invalidate();
    }

    private int columnCount() {
        // Example: a header of 3 names and data rows of 2 and 4 cells give 4 columns.
        int count = headNames != null ? headNames.length : 0;
        for (String[] row : data) {
            count = Math.max(count, row == null ? 0 : row.length);
        }
        return count;
    }

    private void buildRows(int width) {
        rows.clear();
        rowHeights.clear();
        int columns = columnCount();
        // With no columns or no width the cache stays empty, so the measured height is 0.
        if (columns == 0 || width <= 0) {
            return;
        }
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSizeSp, getResources().getDisplayMetrics()));
        // Example: weights {2, 1, 1} at 400 px give cells of 200 - padding, 100 - padding and 100
        // - padding px.
        int totalWeight = 0;
        for (int c = 0; c < columns; c++) {
            totalWeight += weight(c);
        }
        List<String[]> all = new ArrayList<>();
        if (headNames != null) {
            all.add(headNames);
        }
        for (String[] row : data) {
            all.add(row == null ? new String[0] : row);
        }
        for (String[] cellsText : all) {
            StaticLayout[] cells = new StaticLayout[columns];
            int height = 0;
            for (int c = 0; c < columns; c++) {
                // Integer division drops the remainder; the 1 px floor keeps StaticLayout's width
                // positive.
                int cellWidth = Math.max(1, width * weight(c) / totalWeight - padding);
                // A copy per cell so one column's bold typeface does not carry into the next.
                TextPaint paint = new TextPaint(textPaint);
                paint.setTypeface(textStyle != null && c < textStyle.length && "bold".equals(textStyle[c])
                        ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                CharSequence text = c < cellsText.length && cellsText[c] != null ? cellsText[c] : "";
                if (singleLine != null && c < singleLine.length && singleLine[c]) {
                    // Single-line columns are cut to the cell width with an ending ellipsis before
                    // layout; other columns wrap.
                    text = TextUtils.ellipsize(text, paint, cellWidth, TextUtils.TruncateAt.END);
                }
                cells[c] = new StaticLayout(text, paint, cellWidth, alignment(c), 1f, 0f, false);
                // A row is as tall as its tallest cell.
                height = Math.max(height, cells[c].getHeight());
            }
            rows.add(cells);
            rowHeights.add(height + padding * 2);
        }
    }

    private int weight(int column) {
        return columnsWidth != null && column < columnsWidth.length && columnsWidth[column] > 0 ? columnsWidth[column] : 1;
    }

    private Layout.Alignment alignment(int column) {
        String align = columnsAlign != null && column < columnsAlign.length ? columnsAlign[column] : null;
        if ("right".equals(align)) {
            // ALIGN_OPPOSITE is right-aligned for left-to-right text; a missing or unknown value
            // aligns to the start.
            return Layout.Alignment.ALIGN_OPPOSITE;
        }
        return "center".equals(align) ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is taken as the width whatever its mode; resolveSize then fits the summed
        // row heights to the height spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        buildRows(width);
        int height = 0;
        for (int h : rowHeights) {
            height += h;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A cache emptied by reDraw without a fresh measure is rebuilt at the current width.
        if (rows.isEmpty()) {
            buildRows(getWidth());
        }
        int y = 0;
        for (int r = 0; r < rows.size(); r++) {
            // Cells start half a padding in and advance by their own width plus padding.
            int x = padding / 2;
            for (StaticLayout cell : rows.get(r)) {
                canvas.save();
                // Text starts one padding below the row's top.
                canvas.translate(x, y + padding);
                cell.draw(canvas);
                canvas.restore();
                x += cell.getWidth() + padding;
            }
            y += rowHeights.get(r);
            // A 1 px line in the theme's line colour along the bottom of each row.
            canvas.drawRect(0, y - 1, getWidth(), y, linePaint);
        }
    }
}
