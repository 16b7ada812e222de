/*
 * Auto-resizing text view that applies the shared typeface through TypefaceHelper when built from
 * XML attributes; the context-only constructor keeps the default typeface.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.stockchart.util.TypefaceHelper;

public class ChartAutoResizeDinTextView extends AutoResizeTextView {

    private int fontStyle = 2;

    public ChartAutoResizeDinTextView(Context context) {
        super(context);
    }

    public ChartAutoResizeDinTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypefaceHelper.applyTypeface(this);
    }
}
