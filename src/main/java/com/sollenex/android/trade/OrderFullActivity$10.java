/*
 * Menu listener that forwards the chosen order-type tag to the activity's showOrderFragment, which
 * replaces the order form.
 */
package com.sollenex.android.trade;

import com.sollenex.android.common.ui.widget.PopMenu;

final class OrderFullActivity$10 implements PopMenu.OnPopMenuItemClickListener {
    final OrderFullActivity activity;

    OrderFullActivity$10(OrderFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPopMenuItemClick(String tag) {
        activity.showOrderFragment(tag);
    }
}
