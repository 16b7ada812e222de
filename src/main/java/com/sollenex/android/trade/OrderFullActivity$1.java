/*
 * Click handler that builds the order-type menu and shows it at the clicked view. It makes one
 * item per order type, tagged LMT, MKT, AUCTION, STP and TRAIL, and pre-selects the item whose
 * fragment class matches the activity's current orderFragment. Picking an item hands its tag to
 * the activity's showOrderFragment, which swaps the order form; the handler reads orderFragment
 * and stockQuote and replaces the activity's popMenu.
 */
package com.sollenex.android.trade;

import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.PopMenu;

import java.util.ArrayList;

final class OrderFullActivity$1 implements View.OnClickListener {
    final OrderFullActivity activity;

    OrderFullActivity$1(OrderFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The list and menu are rebuilt on every click, so the pre-selected row follows whichever
        // fragment is shown at that moment.
        ArrayList<PopMenu.PopMenuItem> items =
                new ArrayList<>();

        PopMenu.PopMenuItem pmiLmt = new PopMenu.PopMenuItem();
        pmiLmt.tag = "LMT";
        pmiLmt.text = activity.getString(R.string.order_lmt);
        // Pre-selected when the current fragment is a LimitOrderFragment; a null orderFragment
        // leaves every item unselected.
        pmiLmt.defaultSelected = activity.orderFragment instanceof LimitOrderFragment;
        pmiLmt.textSize = activity.getResources().getColor(R.color.light_blue);
        pmiLmt.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, activity);
        items.add(pmiLmt);

        PopMenu.PopMenuItem pmiMkt = new PopMenu.PopMenuItem();
        pmiMkt.tag = "MKT";
        pmiMkt.text = activity.getString(R.string.order_mkt);
        pmiMkt.defaultSelected = activity.orderFragment instanceof MarketOrderFragment;
        pmiMkt.textSize = activity.getResources().getColor(R.color.light_blue);
        pmiMkt.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, activity);
        items.add(pmiMkt);

        // not hk, hide auction button
        if (activity.stockQuote == null || StockTypeUtils2.isHkStock(activity.stockQuote.type)) {
            // Reached with no quote loaded or with a quote of Hong Kong type per StockTypeUtils2,
            // giving five items instead of four.
            PopMenu.PopMenuItem pmiAuction = new PopMenu.PopMenuItem();
            pmiAuction.tag = "AUCTION";
            pmiAuction.text = activity.getString(R.string.order_auction);
            pmiAuction.defaultSelected = activity.orderFragment instanceof AdvancedOrderFragment;
            pmiAuction.textSize = activity.getResources().getColor(R.color.light_blue);
            pmiAuction.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, activity);
            items.add(pmiAuction);
        }

        PopMenu.PopMenuItem pmiStp = new PopMenu.PopMenuItem();
        pmiStp.tag = "STP";
        pmiStp.text = activity.getString(R.string.order_stp);
        pmiStp.defaultSelected = activity.orderFragment instanceof StopLimitOrderFragment;
        pmiStp.textSize = activity.getResources().getColor(R.color.light_blue);
        pmiStp.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, activity);
        items.add(pmiStp);

        PopMenu.PopMenuItem pmiTrailStp = new PopMenu.PopMenuItem();
        pmiTrailStp.tag = "TRAIL";
        pmiTrailStp.text = activity.getString(R.string.order_trail_stp);
        pmiTrailStp.defaultSelected = activity.orderFragment instanceof TrailOrderFragment;
        pmiTrailStp.textSize = activity.getResources().getColor(R.color.light_blue);
        pmiTrailStp.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, activity);
        items.add(pmiTrailStp);

        // Each click drops the previous menu reference and stores the new one on the activity.
        activity.popMenu = new PopMenu(activity, items);
        activity.popMenu.selectable = true;
        // The tag reaches createOrderFragment's switch unchanged, so tags here must match its
        // cases.
        activity.popMenu.menuItemListener = new PopMenu.OnPopMenuItemClickListener() {
            @Override
            public final void onPopMenuItemClick(String tag) {
                activity.showOrderFragment(tag);
            }
        };

        if (activity.popMenu != null) {
            activity.popMenu.showAt(v, 3);
        }
        // Tracked after the menu is shown, with the same codes that the menu built in initViews
        // uses.
        EventTracker.track(28000, 2);
    }
}
