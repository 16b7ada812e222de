/*
 * Caches the DIN typefaces in static fields and applies them to TextViews. Each font is read from
 * the application's assets only on first use, and later calls reuse the cached instance.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public final class DinFontHelper {

    public static Typeface boldTypeface;
    public static Typeface mediumTypeface;
    public static Typeface regularTypeface;

    /**
     * Shares mediumTypeface with applyDinMedium, so whichever runs first loads the font and the
     * other reuses it.
     */
    public static Typeface getDinMediumTypeface(Context context) {
        if (mediumTypeface == null) {
            // Going through the application context means the cached typeface is obtained without
            // involving the caller's own context.
            mediumTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
        }
        return mediumTypeface;
    }

    public static void applyDinRegular(Context context, TextView textView) {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Regular.otf");
        }
        textView.setTypeface(regularTypeface);
    }

    public static void applyDinMedium(Context context, TextView textView) {
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Medium.otf");
        }
        textView.setTypeface(mediumTypeface);
    }

    /**
     * Same lazy pattern: the bold font is created once, then every later call just sets the cached
     * instance.
     */
    public static void applyDinBold(Context context, TextView textView) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/DIN-Bold.otf");
        }
        textView.setTypeface(boldTypeface);
    }
}
