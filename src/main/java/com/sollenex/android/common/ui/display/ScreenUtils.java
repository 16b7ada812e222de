/*
 * Static helpers that convert dp to pixels, read the screen size and resolve theme attributes into
 * colors, drawables and resource ids. Several are plain aliases: dpToPx calls dipToPx, and
 * getAttrDrawable and getAttrResourceId forward to the getTheme methods. The screen-size methods
 * query the default display through WindowManager, using Display.getSize on newer API levels and
 * getWidth or getHeight otherwise. The Compat variants differ only in the level cutoff, 13 instead
 * of 14. Each theme lookup obtains a one-entry TypedArray, reads index 0 and recycles it.
 */
package com.sollenex.android.common.ui.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.sollenex.android.R;

/**
 * 屏幕相关操作符
 */
public final class ScreenUtils {

    public static float dipToPx(Context context, float dipValue) {
        // Scales by the display density: 16 dp at density 2.0 gives 32.0 px, returned unrounded as
        // a float.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * 获取行业对比中红、绿条的视图的宽度
     *
     * @param context
     * @return
     */
    public static int getIndustryRatioViewWidth(Context context) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.industry_comparison_ratio_view_width);
        return width;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static int getScreenWidth(Context context) {
        int width = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getSize exists from API 13 on, so both cutoffs avoid calling it on older devices; the
        // else branch uses the older width getter.
        if (Build.VERSION.SDK_INT >= 14) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static int getScreenHeight(Context context) {
        int height = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 14) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();
        }
        return height;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidthCompat(Context context) {
        int width = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Identical to getScreenWidth apart from the cutoff of 13.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeightCompat(Context context) {
        int height = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();
        }
        return height;
    }

    /**
     * 获取内容区域的显示高度（不含状态栏）
     *
     * @param context
     * @return
     */
    public static int getContentHeightWithoutStatusBar(Context context) {
        // Uses the Compat height, then subtracts the platform's status bar dimension.
        int windowHeight = getScreenHeightCompat(context);
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The dimension is looked up by name in the "android" package; if it is not found the id
        // is 0 and nothing is subtracted. Example: 1920 px height with a 72 px status bar returns
        // 1848.
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return windowHeight - statusBarHeight;
    }

    public static int getThemeColor(int attrId, Context context) {
        return resolveThemeColor(attrId, context, context.getTheme(), android.R.color.transparent);
    }

    public static int getThemeColorOrWhite(int attrId, Context context) {
        return resolveThemeColor(attrId, context, context.getTheme(), android.R.color.white);
    }

    public static int getThemeColor(int attrId, Context context, Resources.Theme theme) {
        return resolveThemeColor(attrId, context, theme, android.R.color.transparent);
    }

    private static int resolveThemeColor(int attrId, Context context, Resources.Theme theme, int defaultColorId) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{attrId});
        // When the theme does not define the attribute, the default color resource is used
        // instead, transparent or white depending on the caller.
        int color = a.getColor(0, context.getResources().getColor(defaultColorId));
        // The TypedArray is recycled only after its value has been copied out, because it cannot
        // be read after recycling.
        a.recycle();
        return color;
    }

    public static Drawable getThemeDrawable(int attrId, Context context) {
        return getThemeDrawable(attrId, context.getTheme());
    }

    public static Drawable getThemeDrawable(int attrId, Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{attrId});
        // Returns null when the attribute is not defined in the theme.
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }

    public static int getThemeResourceId(int attrId, Resources.Theme theme) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{attrId});
        // Returns 0 when the attribute does not resolve to a resource.
        int resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }

    public static float dpToPx(Context context, float dpValue) {
        return dipToPx(context, dpValue);
    }

    public static Drawable getAttrDrawable(int attrId, Context context) {
        return getThemeDrawable(attrId, context.getTheme());
    }

    public static Drawable getAttrDrawable(int attrId, Resources.Theme theme) {
        return getThemeDrawable(attrId, theme);
    }

    public static int getAttrResourceId(int attrId, Resources.Theme theme) {
        return getThemeResourceId(attrId, theme);
    }

    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿

}
