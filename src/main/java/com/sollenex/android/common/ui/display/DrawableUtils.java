/*
 * Fetches a drawable by resource id from the given Resources, passing a null theme to getDrawable.
 */
package com.sollenex.android.common.ui.display;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Drawable look-up by resource id.
 */
public final class DrawableUtils {

    public static Drawable getDrawable(Resources resources, int drawableRes) {
        return resources.getDrawable(drawableRes, null);
    }
}
