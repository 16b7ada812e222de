package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose state backgrounds and text colors come from XmlCustomView attributes or from
 * BackgroundParams built in code (see ViewBackgroundHelper).
 */
public class XmlCustomTextView extends TextView {
    private BackgroundParams params;

    public XmlCustomTextView(Context context, BackgroundParams params) {
        super(context);
        setBackgroundParams(params);
    }

    public XmlCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundParams(ViewBackgroundHelper.fromAttributes(context, attrs));
    }

    public final void setBackgroundParams(BackgroundParams params) {
        this.params = params;
        setBackground(ViewBackgroundHelper.createDrawable(params));
        ColorStateList colors = ViewBackgroundHelper.createTextColorList(this, params);
        if (colors != null) {
            setTextColor(colors);
        }
    }

    /** Replaces the normal-state fill and rebuilds the background. */
    public final void setDefaultBackgroundColor(int color) {
        params.backgroundColor = color;
        setBackground(ViewBackgroundHelper.createDrawable(params));
    }
}
