package com.sollenex.android.common.ui.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Color and drawable look-ups by resource id, and background setting.
 */
public final class ColorUtils {

    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes, context.getTheme());
    }

    public static Drawable getDrawable(Resources resources, int drawableRes) {
        return resources.getDrawable(drawableRes, null);
    }

    /** The sort arrow for a header; id 0 (no icon for this sort state) gives null. */
    public static Drawable getSortDrawable(Resources resources, int drawableRes) {
        return drawableRes == 0 ? null : getDrawable(resources, drawableRes);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
