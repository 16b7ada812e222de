/*
 * Takes up exactly the width of its text, strokes a rounded rectangle over that width from the
 * line's top to its bottom, then draws the text on top of it.
 */
package com.sollenex.android.community;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * A tag drawn as its text inside a stroked rounded box, like RoundedTagSpan but outlined; the
 * colours are "#rrggbb" strings.
 */
public final class TagSpan extends ReplacementSpan {
    private static final int CORNER_RADIUS = 8;
    private final String textColor;
    private final String strokeColor;

    public TagSpan(String textColor, String strokeColor) {
        this.textColor = textColor;
        this.strokeColor = strokeColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // No padding is added and fm is left untouched, so the span changes neither the text width
        // nor the line height.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the rest of the line, so its style is saved here and put back
        // before the text is drawn; otherwise the text would be drawn as a stroke.
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        // Both colours are parsed on every draw, and Color.parseColor throws
        // IllegalArgumentException on a string it cannot read.
        paint.setColor(Color.parseColor(strokeColor));
        // The corner radius is 8 raw pixels, not scaled by screen density.
        canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(text, start, end), bottom), CORNER_RADIUS, CORNER_RADIUS, paint);
        paint.setStyle(style);
        paint.setColor(Color.parseColor(textColor));
        canvas.drawText(text, start, end, x, y, paint);
    }
}
