/*
 * Plain text view that applies the shared typeface through TypefaceHelper when built from XML
 * attributes; the context-only constructor keeps the default typeface.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.stockchart.util.TypefaceHelper;

public class ChartDinTextView extends TextView {

    private int fontStyle = 2;

    public ChartDinTextView(Context context) {
        super(context);
    }

    public ChartDinTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypefaceHelper.applyTypeface(this);
    }
}
