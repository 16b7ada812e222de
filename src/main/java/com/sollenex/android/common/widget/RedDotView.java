package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Icon view (its background is the icon) with a small red dot at its top right corner.
 */
public class RedDotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotVisibility = View.GONE;

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xfff24957);
    }

    /** View.VISIBLE shows the dot; any other value hides it. */
    public void setDotVisible(int visibility) {
        dotVisibility = visibility;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotVisibility == View.VISIBLE) {
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - r, r, r, paint);
        }
    }
}
