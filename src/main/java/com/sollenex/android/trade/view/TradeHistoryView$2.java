package com.sollenex.android.trade.view;

import android.animation.ValueAnimator;
import android.view.View;

public final class TradeHistoryView$2 implements Runnable {
    final TradeHistoryView view;

    public TradeHistoryView$2(TradeHistoryView view) {
        this.view = view;
    }

    /**
     * Fades the update bar from fully opaque to transparent over 300 ms.
     */
    @Override
    public final void run() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float alpha = (Float) valueAnimator.getAnimatedValue();
                view.updateBar.setAlpha(alpha);
                // The animator's final frame reports exactly 0.0, so GONE is set once at the end
                // and the bar stops taking layout space.
                if (alpha == 0.0f) {
                    view.updateBar.setVisibility(View.GONE);
                }
            }
        });
        valueAnimator.start();
    }
}
