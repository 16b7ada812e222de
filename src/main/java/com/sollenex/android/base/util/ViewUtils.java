/*
 * Static helper that sets a view's background drawable by calling View.setBackground on it.
 */
package com.sollenex.android.base.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
