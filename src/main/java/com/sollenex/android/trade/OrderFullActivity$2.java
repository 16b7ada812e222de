/*
 * Menu listener that passes the chosen size-option tag to the activity's pankouBar via
 * selectSizeOption; nothing else in the activity changes.
 */
package com.sollenex.android.trade;

import com.sollenex.android.common.ui.widget.PopMenu;

final class OrderFullActivity$2 implements PopMenu.OnPopMenuItemClickListener {
    final OrderFullActivity activity;

    OrderFullActivity$2(OrderFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPopMenuItemClick(String tag) {
        activity.pankouBar.selectSizeOption(tag);
    }
}
