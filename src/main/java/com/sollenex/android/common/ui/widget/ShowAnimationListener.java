/*
 * Animation listener that makes a TradeKeyboard's keyboardView visible when the slide-in animation
 * it is attached to ends; start and repeat events do nothing.
 */
package com.sollenex.android.common.ui.widget;

import android.view.View;
import android.view.animation.Animation;

final class ShowAnimationListener implements Animation.AnimationListener {
    final TradeKeyboard keyboard;

    ShowAnimationListener(TradeKeyboard tradeKeyboard) {
        keyboard = tradeKeyboard;
    }

    @Override
    public final void onAnimationEnd(Animation arg0) {
        keyboard.keyboardView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
