/*
 * Draws the normal text first and then, only while selected, a filled bar along the bottom edge.
 * The bar is as wide as the text measured with the view's own paint, is centered in the view and
 * uses the current text color.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tab label of an IndicatorTabLayout; while selected it draws a bar under its text in the text
 * color.
 */
public class IndicatorTabView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // 2 dp in pixels, e.g. 6 px at density 3.
            float barHeight = 2 * getResources().getDisplayMetrics().density;
            float textWidth = getPaint().measureText(getText().toString());
            // Centers the bar on the view's width, e.g. a width of 300 and a text width of 120
            // give left = 90.
            float left = (getWidth() - textWidth) / 2;
            paint.setColor(getCurrentTextColor());
            canvas.drawRect(left, getHeight() - barHeight, left + textWidth, getHeight(), paint);
        }
    }
}
