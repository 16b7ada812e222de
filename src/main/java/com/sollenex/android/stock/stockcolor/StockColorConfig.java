/*
 * Mutable set of color and drawable resource ids that StockColor reads directly through the public
 * fields when it builds or recomputes its colors. Each field starts at a library default and can
 * be replaced by a setter or by direct assignment, and subclasses supply applyConfig.
 */
package com.sollenex.android.stock.stockcolor;

import com.sollenex.android.R;

public abstract class StockColorConfig {
    public void setRedColor(int redColor) {
        this.redColor = redColor;
    }

    public void setGreenColor(int greenColor) {
        this.greenColor = greenColor;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setRedDrawable(int redDrawable) {
        this.redDrawable = redDrawable;
    }

    public void setGreenDrawable(int greenDrawable) {
        this.greenDrawable = greenDrawable;
    }

    public void setDefaultDrawable(int defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }

    /**
     * Color fields must hold color resource ids, not raw color values, because StockColor passes
     * them to getColor.
     */
    public int redColor = DEFAULT_RED_COLOR;
    public int greenColor = DEFAULT_GREEN_COLOR;
    public int defaultColor = DEFAULT_COLOR;

    /**
     * Drawable fields are handed on unresolved, so showDrawable returns these ids as they are.
     */
    public int redDrawable = DEFAULT_RED_DRAWABLE;
    public int greenDrawable = DEFAULT_GREEN_DRAWABLE;
    public int defaultDrawable = DEFAULT_DRAWABLE;

    private static final int DEFAULT_RED_COLOR = R.color.stock_color_red;
    private static final int DEFAULT_GREEN_COLOR = R.color.stock_color_green;
    private static final int DEFAULT_COLOR = R.color.stock_color_default;

    private static final int DEFAULT_RED_DRAWABLE = R.drawable.stock_color_red;
    private static final int DEFAULT_GREEN_DRAWABLE = R.drawable.stock_color_green;
    private static final int DEFAULT_DRAWABLE = R.drawable.stock_color_default;

    public abstract void applyConfig();
}
