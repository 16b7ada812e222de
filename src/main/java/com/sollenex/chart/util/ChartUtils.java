/*
 * Converts dp to pixels with the display metrics and measures text with a Paint, by height of its
 * ink bounds or by advance width.
 */
package com.sollenex.chart.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

/**
 * Size helpers of the small chart library.
 */
public final class ChartUtils {

    private ChartUtils() {
    }

    /**
     * With density 2, 12 dp gives 24 px.
     */
    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Height of the text's ink, from its bounds.
     */
    public static float getTextHeight(Paint paint, String text) {
        // Uses the ink bounds of the given characters, so the height depends on the text: "ace"
        // measures lower than "Ag" at the same size.
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static float getTextWidth(Paint paint, String text) {
        // The advance width from measureText, which can differ from the ink bounds' width.
        return paint.measureText(text);
    }
}
