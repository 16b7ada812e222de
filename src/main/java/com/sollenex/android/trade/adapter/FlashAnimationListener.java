/*
 * Chains a fade-out onto another animation: when the animation this listener is attached to ends,
 * the captured view fades from fully opaque to fully transparent over 600 ms. The start and repeat
 * callbacks do nothing.
 */
package com.sollenex.android.trade.adapter;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class FlashAnimationListener implements Animation.AnimationListener {
    final View val$view;
    final PositionItemHolder val$holder;

    FlashAnimationListener(PositionItemHolder holder, View view) {
        this.val$holder = holder;
        this.val$view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // No fill-after is set, so the view returns to its normal alpha once the fade finishes.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setStartOffset(0);
        this.val$view.startAnimation(alphaAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
