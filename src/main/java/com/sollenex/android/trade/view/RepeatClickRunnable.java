/*
 * One repeat step of an OrderInputLayout long press. While longPressing stays set, it steps up or
 * down for the pressed button and posts a fresh instance 100 ms later, so repetition stops at the
 * first run after release clears the flag.
 */
package com.sollenex.android.trade.view;

import android.view.View;

final class RepeatClickRunnable implements Runnable {

    final OrderInputLayout layout;
    final View view;

    RepeatClickRunnable(OrderInputLayout argLayout, View argView) {
        layout = argLayout;
        view = argView;
    }

    @Override
    public void run() {
        if (layout.longPressing) {
            if (view == layout.plusButton && layout.enabled) {
                layout.stepUp();
            } else if (view == layout.minusButton && layout.enabled) {
                layout.stepDown();
            }

            layout.postDelayed(new RepeatClickRunnable(layout, view), 100);
        }

        // The next instance is posted on the layout, not the button, so this removal from the
        // button does not cancel it.
        view.removeCallbacks(this);
    }

}
