/*
 * Applies one process-wide Typeface to text views and paints. While the static field is null, both
 * methods leave their target untouched, so it must be set before they are called.
 */
package com.sollenex.android.stockchart.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public final class TypefaceHelper {

    /**
     * 全局字体设置
     */
    public static Typeface typeface;

    /**
     * 设置全局字体
     */
    public static void applyTypeface(final TextView textView) {
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * 设置全局字体
     */
    public static void applyTypeface(final Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
