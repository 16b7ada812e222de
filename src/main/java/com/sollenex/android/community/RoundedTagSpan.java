/*
 * Draws a span of text as a tag: a filled rounded rectangle sized to the measured text width, with
 * the text painted over it in a second color.
 */
package com.sollenex.android.community;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.ui.display.ScreenUtils;

public final class RoundedTagSpan extends ReplacementSpan {
    private int cornerRadius = 8;
    private String backgroundColor = "#c0a26f";
    private String textColor = "#ffffff";
    private boolean inset;

    public RoundedTagSpan(boolean inset) {
        super();
        this.inset = inset;
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        RectF rect;
        // With inset set and a line at least 25dp tall, the rectangle is pulled in 1.8dp from the
        // top and the bottom so the badge does not fill the whole line; shorter lines use the full
        // top-to-bottom height.
        if (inset && bottom - top >= ScreenUtils.dipToPx(ThemeManager.getInstance().getContext(), 25f)) {
            rect = new RectF(x, top + ScreenUtils.dipToPx(ThemeManager.getInstance().getContext(), 1.8f),
                    (x + paint.measureText(text, start, end)),
                    bottom - ScreenUtils.dipToPx(ThemeManager.getInstance().getContext(), 1.8f));
        } else {
            rect = new RectF(x, top, (x + paint.measureText(text, start, end)), bottom);
        }
        paint.setColor(Color.parseColor(backgroundColor));
        // The corner radius is used as raw pixels, not converted from dp.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(Color.parseColor(textColor));
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Only the width is reported and fm is left unchanged, so the span does not alter the
        // line's height.
        return Math.round(paint.measureText(text, start, end));
    }

}
