package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * LoadMoreListView that measures as tall as all its rows, for use inside a scrolling parent.
 */
public class FullHeightListView extends LoadMoreListView {

    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
