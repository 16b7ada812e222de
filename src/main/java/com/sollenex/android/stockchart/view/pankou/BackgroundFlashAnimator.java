/*
 * Plays one background flash on a view. Over 800 ms of decelerating progress from 0 to 1, the
 * update callback paints the view's background in the given color's RGB with an alpha that rises,
 * holds, then falls back to 0. flash first cancels any running flash, which resets the previous
 * view to transparent, then stores the new view and color and starts again. The view is held only
 * weakly, so a collected view ends the flash through cancel.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.sollenex.android.stockchart.StockChartResources;

import java.lang.ref.WeakReference;

/**
 * Acts as its own update listener, so every frame goes to onAnimationUpdate below.
 */
public final class BackgroundFlashAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    WeakReference<View> target;
    private int red, green, blue;
    /**
     * Alpha painted on the previous frame, used to keep the fade-out from ever getting darker
     * again.
     */
    private int lastAlpha;

    BackgroundFlashAnimator() {
        setFloatValues(0, 1);
        setDuration(800);
        setInterpolator(new DecelerateInterpolator());
        addUpdateListener(this);
    }

    public void flash(View target, int color) {
        cancel();
        this.target = new WeakReference<View>(target);
        this.red = Color.red(color);
        this.green = Color.green(color);
        this.blue = Color.blue(color);
        start();
    }

    @Override
    public void cancel() {
        if (target == null || target.get() == null) {
            return;
        }

        super.cancel();
        target.get().setBackgroundResource(StockChartResources.ColorIds.transparent);
        target.clear();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (target == null || target.get() == null) {
            cancel();
            return;
        }

        View target = this.target.get();
        // Alpha rises as 255*day*0.5 to 51 at day 0.4, holds between 0.4 and 0.6, and falls to 0
        // at day 1; e.g. day 0.8 gives (int)(255*0.2*0.5) = 25.
        float day = (Float) animation.getAnimatedValue();

        // -1 keeps the color unchanged between 0.4 and 0.6
        int alpha = -1;

        // alpha: 0 -> 50% -> 0
        if (day <= 0.4) {
            alpha = (int) (255 * day * 0.5);

        } else if (day >= 0.6) {
            alpha = (int) (255 * (1 - day) * 0.5);
            if (alpha > this.lastAlpha) {
                // ignore heavier alpha
                alpha = this.lastAlpha;
            }
        }

        if (alpha == -1) {
            return;
        }

        this.lastAlpha = alpha;
        target.setBackgroundColor(Color.argb(this.lastAlpha, this.red, this.green, this.blue));

        // On the last frame the reference is dropped, so a later cancel finds no view to reset.
        if (day == 1) {
            this.target.clear();
        }
    }
}
