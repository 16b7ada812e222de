/*
 * Reads values that a theme defines for an attribute. A drawable is read through ScreenUtils, and
 * a color is read from a one-entry styled-attribute array.
 */
package com.sollenex.android.base;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.sollenex.android.common.ui.display.ScreenUtils;

/**
 * Resolves theme attributes.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static Drawable resolveDrawable(int attrId, Resources.Theme theme) {
        return ScreenUtils.getThemeDrawable(attrId, theme);
    }

    /** Transparent when the theme does not define attrId. */
    public static int resolveColor(int attrId, Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{attrId});
        int color = a.getColor(0, 0);
        // Recycling hands the TypedArray back to the system, so the color must be read before this
        // call and the array is not touched afterwards.
        a.recycle();
        return color;
    }
}
