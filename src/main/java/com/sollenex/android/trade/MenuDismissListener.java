/*
 * When the position popup closes, this clears the anchor's selected state and sets the activity
 * window back to full opacity. It also cancels any reload that PositionListMenu.resetHideTimer has
 * posted on the menu view, so no refresh runs after dismissal.
 */
package com.sollenex.android.trade;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

final class MenuDismissListener implements PopupWindow.OnDismissListener {
    final View anchor;
    final PositionListMenu menu;

    MenuDismissListener(PositionListMenu menu, View anchor) {
        this.menu = menu;
        this.anchor = anchor;
    }

    @Override
    public final void onDismiss() {
        anchor.setSelected(false);
        WindowManager.LayoutParams params = menu.activity.getWindow().getAttributes();
        params.alpha = 1;
        menu.activity.getWindow().setAttributes(params);
        // hideRunnable is only created once the menu has been shown while logged in, so it can
        // still be null here.
        if (menu.hideRunnable != null) {
            menu.menuView.removeCallbacks(menu.hideRunnable);
        }
    }
}
