package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView, which its H5 pages load in.
 */
public class SNBWebView extends WebView {

    public SNBWebView(Context context) {
        super(context);
    }

    public SNBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
