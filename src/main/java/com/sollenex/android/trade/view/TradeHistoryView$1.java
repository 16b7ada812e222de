package com.sollenex.android.trade.view;

import android.animation.ValueAnimator;
import android.view.View;

// fades the update bar in and makes it visible once fully opaque
public final class TradeHistoryView$1 implements ValueAnimator.AnimatorUpdateListener {
    final TradeHistoryView view;

    public TradeHistoryView$1(TradeHistoryView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Visibility changes only on an alpha of exactly 1.0, so the animator's range has to end
        // at 1.0.
        float alpha = (Float) valueAnimator.getAnimatedValue();
        view.updateBar.setAlpha(alpha);
        if (alpha == 1.0f) {
            view.updateBar.setVisibility(View.VISIBLE);
        }
    }
}
