/*
 * Chart press listener: while a press lasts, the order list is told not to intercept touches, so
 * dragging on the chart does not scroll the list. onPressEnd hands interception back, and the
 * other callbacks do nothing.
 */
package com.sollenex.android.trade;

import com.sollenex.android.stockchart.gesture.PressListener;

final class OrderFullActivity$8 implements PressListener {
    final OrderFullActivity activity;

    OrderFullActivity$8(OrderFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPressStart(float x, float y) {
        activity.orderListView.getRefreshableView().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public final void onPress(float x, float y) {
    }

    @Override
    public final void onPressUp(float x, float y) {
    }

    @Override
    public final void onPressEnd() {
        activity.orderListView.getRefreshableView().requestDisallowInterceptTouchEvent(false);
    }
}
