/*
 * Draws an on/off switch whose state is the public opened field; setOpened and changeState store
 * it and redraw, while a click flips it before the listener runs. It measures 51 by 31 dp unless
 * the parent's spec dictates otherwise.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap flips the state before the
 * click listener runs, so listeners read the new state.
 */
public class SwitchView extends View {
    /**
     * Public; assigning it directly does not redraw, unlike setOpened.
     */
    public boolean opened;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so a tap reaches performClick even with no listener set.
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void changeState(boolean opened) {
        setOpened(opened);
    }

    @Override
    public boolean performClick() {
        setOpened(!opened);
        // Flip first, then super runs the OnClickListener, which reads the new state.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the spec is EXACTLY or a smaller AT_MOST; 51 dp at
        // density 2 is 102 px.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        // Grey when disabled whatever the state, green when on, light grey when off.
        paint.setColor(!isEnabled() ? 0xffcccccc : opened ? 0xff4cd964 : 0xffe5e5e5);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(0xffffffff);
        // The thumb is 2 px smaller than half the height and centred at one end: with h 62 and w
        // 102 it sits at x 71 when on and x 31 when off.
        float r = h / 2 - 2;
        canvas.drawCircle(opened ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
