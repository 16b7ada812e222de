package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose state backgrounds come from XmlCustomView attributes.
 */
public class XmlCustomRelativeLayout extends RelativeLayout {
    private final BackgroundParams params;

    public XmlCustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        params = ViewBackgroundHelper.fromAttributes(context, attrs);
        setBackground(ViewBackgroundHelper.createDrawable(params));
    }

    /** Replaces the normal-state fill and rebuilds the background. */
    public final void setDefaultBackgroundColor(int color) {
        params.backgroundColor = color;
        setBackground(ViewBackgroundHelper.createDrawable(params));
    }
}
