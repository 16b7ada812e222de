/*
 * Draws a table of text straight onto a canvas, taking every row height, cell text, size, color,
 * width share, column alignment and underline flag from an abstract adapter. setAdapter must run
 * before drawing: it stores the adapter, sizes the view to the sum of the row heights and requests
 * a redraw. onDraw then walks rows top to bottom and cells left to right, shrinking text that is
 * too wide and moving a horizontal cursor according to each column's alignment.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.display.ScreenUtils;

public class SNBTextTableView extends View {

    private TextTableAdapter adapter;
    private int borderPadding = 0;
    private int columnPadding = 0;
    private Paint paint;
    private Paint linePaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int offsetY = 0;
        for (int r = 0; r < adapter.getRowCount(); r++) {
            int offsetX = borderPadding;
            int rowHeight = adapter.getRowHeight(r);
            int centerY = offsetY + rowHeight / 2;
            for (int c = 0; c < adapter.getColumnCount(); c++) {
                int textSize = adapter.getTextSize(r, c);
                int textColor = adapter.getTextColor(r, c);
                paint.setTextSize(textSize);
                paint.setColor(textColor);
                String text = adapter.getText(r, c);
                // Centres the text vertically. Ascent is negative, so with an ascent of -30 and a
                // descent of 8 the baseline sits 11 px below the row's centre line.
                float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
                float textOffsetX;
                // Width shares apply to the area inside both border paddings. For example, a 1000
                // px view with 20 px padding and a 0.25 share gives a 240 px column.
                float columnWidth = getCanvasWidth() * adapter.getColumnWidthPercent(r, c);
                Align align = adapter.getAlign(c);
                paint.setTextAlign(align);

                // shrink the text until it fits the column
                float measureTextWidth = getMeasureTextWidth(paint, text);
                // The measured width includes column padding on both sides. The loop stops at size
                // 8, so a very long text is drawn at that size even if it still doesn't fit.
                while (measureTextWidth > columnWidth && paint.getTextSize() > 8) {
                    paint.setTextSize(paint.getTextSize() - 0.5f);
                    measureTextWidth = getMeasureTextWidth(paint, text);
                }

                // distance from the text anchor to the start of the next column
                float advance;
                // For CENTER and RIGHT the cursor ends at the column's right edge. For LEFT it
                // lands one column padding further right, because the anchor was already shifted
                // by that padding.
                if (align == Align.CENTER) {
                    advance = columnWidth / 2;
                    textOffsetX = (int) (offsetX + columnWidth / 2);
                } else if (align == Align.RIGHT) {
                    advance = 0;
                    textOffsetX = (int) (offsetX + columnWidth);
                } else {
                    textOffsetX = offsetX + columnPadding;
                    advance = columnWidth;
                }

                canvas.drawText(text, 0, text.length(), textOffsetX, baseline, paint);
                offsetX = (int) (textOffsetX + advance);
            }

            // Advances by the full row height, matching the height set in setAdapter.
            offsetY += rowHeight;
            if (adapter.haveUnderLine(r)) {
                // The underline sits on the row's bottom edge and spans the full view width, not
                // just the area inside the border padding.
                canvas.drawLine(0, offsetY, getWidth(), offsetY, linePaint);
            }
        }
    }

    private int getCanvasWidth() {
        return getWidth() - borderPadding * 2;
    }

    private float getMeasureTextWidth(Paint paint, String text) {
        return paint.measureText(text) + columnPadding * 2;
    }

    public SNBTextTableView(Context context) {
        this(context, null);
    }

    public SNBTextTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(ScreenUtils.getThemeColor(R.attr.attr_bg_line, context));
    }

    public void setAdapter(TextTableAdapter adapter) {
        this.adapter = adapter;

        int height = 0;
        for (int i = 0; i < adapter.getRowCount(); i++) {
            height += adapter.getRowHeight(i);
        }
        // getLayoutParams returns null until the view has layout params, so this must be called
        // after the view is inflated or added to a parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);

        invalidate();
    }

    public void setBorderPadding(int borderPadding) {
        // The padding setters don't invalidate; new padding only shows on the next draw.
        this.borderPadding = borderPadding;
    }

    public void setColumnPadding(int columnPadding) {
        this.columnPadding = columnPadding;
    }

    public static abstract class TextTableAdapter {

        abstract public String getText(int row, int col);

        abstract public int getTextSize(int row, int col);

        abstract public int getTextColor(int row, int col);

        abstract public float getColumnWidthPercent(int row, int col);

        abstract public Align getAlign(int col);

        abstract public int getRowHeight(int row);

        abstract public int getRowCount();

        abstract public int getColumnCount();

        abstract public boolean haveUnderLine(int row);
    }

}
