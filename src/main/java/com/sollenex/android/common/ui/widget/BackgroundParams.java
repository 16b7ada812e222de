package com.sollenex.android.common.ui.widget;

import android.graphics.drawable.Drawable;

/**
 * Filled by ViewBackgroundHelper.fromAttributes. Color fields use 0 for "not set", and resource
 * fields use null.
 */
public final class BackgroundParams {

    public int backgroundColor;
    /** Fill set in code; createDrawable uses it (or color) when backgroundColor is 0. */
    public int fillColor;
    public int color;
    /** One radius for all four corners, used when no per-corner radii are set. */
    public float radius;
    int backgroundAlpha;
    Drawable backgroundResource;

    int pressedColor;
    int pressedAlpha;
    Drawable pressedResource;

    int selectedColor;
    int selectedAlpha;
    Drawable selectedResource;

    int focusedColor;
    int focusedAlpha;
    Drawable focusedResource;

    int disabledColor;
    int disabledAlpha;
    Drawable disabledResource;

    boolean square;
    /**
     * Eight values, an x/y pair per corner clockwise from top-left. All zeros when square.
     */
    float[] radii;

    public float strokeWidth;

    public int strokeColor;

    int alpha;

    public int textColor;

    int textPressedColor;

    public int textDisabledColor;

    int textFocusedColor;

    public int textSelectedColor;

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setTextDisabledColor(int textDisabledColor) {
        this.textDisabledColor = textDisabledColor;
    }
}
