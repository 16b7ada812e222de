/*
 * Static shortcuts for reading strings, colors, dimensions, drawables and theme attributes, built
 * on the Resources taken once from ThemeManager's context when the class loads. Theme lookups
 * obtain a TypedArray for one attribute, read index 0 and recycle the array before returning. The
 * class also holds two static bitmap caches keyed by integer, one holding weak references and one
 * holding strong references.
 */
package com.sollenex.android.base;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.sollenex.android.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceHelper {

    public static final Resources resources;
    private static BitmapFactory.Options decodeOptions;

    public static Resources getResources2() {
        return resources;
    }

    public static int getColor(int resId) {
        return resources.getColor(resId);
    }

    public static int getDimenPixelSize(int resId) {
        return resources.getDimensionPixelSize(resId);
    }

    public static String getString2(int resId) {
        // Reads through ThemeManager's current context rather than the cached resources.
        return ThemeManager.getInstance().getContext().getString(resId);
    }

    public static String getString(int resId) {
        return getString2(resId);
    }

    public static CharSequence[] getTextArray(int resId) {
        return resources.getTextArray(resId);
    }

    public static Drawable getDrawable(int resId) {
        return resources.getDrawable(resId);
    }

    public static ColorStateList getThemeColorStateList(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.attr_chart_tab_text_color});
        ColorStateList stateList = a.getColorStateList(0);
        a.recycle();
        return stateList;
    }

    public static int getAttrColor(int resId, Activity activity) {
        return getThemeColor(resId, activity);
    }

    public static int getThemeColor(int resId, Activity activity) {
        return getThemeColor(resId, activity.getTheme());
    }

    public static int getThemeColor(int resId, Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{resId});
        // When the theme does not set the attribute, the transparent system color is returned.
        int color = a.getColor(0, resources.getColor(android.R.color.transparent));
        a.recycle();
        return color;
    }

    public static Drawable getThemeDrawable(int resId, Activity activity) {
        return getThemeDrawable(resId, activity.getTheme());
    }

    public static Drawable getThemeDrawable(int resId, Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{resId});
        Drawable d = a.getDrawable(0);
        a.recycle();
        return d;
    }

    public static int makeOpaqueColor(int rgba) {
        // Keeps only the lowest byte and moves it into the alpha position, then sets all color
        // bits; for example 0x11223380 gives 0x80FFFFFF.
        int old = 0x000000FF & rgba;
        old <<= 24;
        return 0x00FFFFFF | old;
    }

	public static final ConcurrentHashMap<Integer, WeakReference<Bitmap>> weakBitmapCache;
	public static final ConcurrentHashMap<Integer, Bitmap> bitmapCache;
	static {
		// Runs at class load, so ThemeManager must already have a context when any member of this
		// class is first used.
		resources = ThemeManager.getInstance().getContext().getResources();
		density = resources.getDisplayMetrics().density;
		decodeOptions = new BitmapFactory.Options();
        weakBitmapCache = new  ConcurrentHashMap<Integer, WeakReference<Bitmap>>();
        bitmapCache = new  ConcurrentHashMap<Integer,Bitmap>();
	}

    /**
     * Declared after the static block but without an initializer, so the value assigned there
     * stays.
     */
    private static float density;
}
