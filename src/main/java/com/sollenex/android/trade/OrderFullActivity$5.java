/*
 * Click handler that opens the activity's position-list popup below the clicked view. Each click
 * wraps menuView in a new focusable PopupWindow, aims the arrow at the view, starts loading
 * positions and dims the activity window to 0.8 alpha. The view is marked selected and handed to
 * the dismiss listener. With a null menuView nothing is shown, but the click is still tracked.
 */
package com.sollenex.android.trade;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.ui.display.ScreenUtils;

final class OrderFullActivity$5 implements View.OnClickListener {
    final OrderFullActivity activity;

    OrderFullActivity$5(OrderFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PositionListMenu popupWindow = activity.orderTypePopup;
        if (popupWindow.menuView != null) {
            v.setSelected(true);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            popupWindow.popupWindow = new PopupWindow(popupWindow.menuView, -1, -2, true);
            popupWindow.popupWindow.setBackgroundDrawable(popupWindow.activity.getResources().getDrawable(R.drawable.transparent));
            popupWindow.popupWindow.setOutsideTouchable(true);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupWindow.arrowView.getLayoutParams();
            // The arrow margin is the view's right edge minus dipToPx(20).
            layoutParams.leftMargin = v.getRight() - (int) ScreenUtils.dipToPx(popupWindow.activity, 20.0f);
            popupWindow.arrowView.setLayoutParams(layoutParams);
            popupWindow.menuView.invalidate();
            popupWindow.popupWindow.showAsDropDown(v, 0, -20);
            popupWindow.loadPositions(true);
            popupWindow.popupWindow.setOnDismissListener(new PositionListMenu.MenuDismissListener(popupWindow, v));
            if (popupWindow.arrowView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                int[] iArr = new int[2];
                v.getLocationOnScreen(iArr);
                // Twice the left edge plus the width is twice the view's centre x. For example,
                // left 100 and width 200 give 400, which is below a 1080 screen, so the arrow
                // takes Gravity.LEFT (3); otherwise it takes Gravity.RIGHT (5).
                if (iArr[0] * 2 + v.getWidth() < ScreenUtils.getScreenWidthCompat(popupWindow.activity)) {
                    ((FrameLayout.LayoutParams) popupWindow.arrowView.getLayoutParams()).gravity = 3;
                } else {
                    ((FrameLayout.LayoutParams) popupWindow.arrowView.getLayoutParams()).gravity = 5;
                }
            }
            WindowManager.LayoutParams attributes = popupWindow.activity.getWindow().getAttributes();
            attributes.alpha = 0.8f;
            popupWindow.activity.getWindow().setAttributes(attributes);
        }
        EventTracker.track(28000, 4);
    }
}
