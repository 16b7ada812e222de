/*
 * Share button handler for one position row. It builds a query from the position and picks a color
 * name from the user's red/green scheme and the sign of the income balance. A guest is sent to
 * login; anyone else gets an in-app share page with the query, color, avatar and screen name. A
 * tracking event is reported in both cases.
 */
package com.sollenex.android.trade.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.sollenex.android.account.model.User;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.ShareUtils;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.stock.stockcolor.StockColorType;
import com.sollenex.android.trade.model.TradePosition;

final class ShareClickListener implements View.OnClickListener {
    final TradePosition val$position;
    final PositionItemHolder val$holder;

    ShareClickListener(PositionItemHolder holder, TradePosition tradePosition) {
        this.val$holder = holder;
        this.val$position = tradePosition;
    }

    @Override
    public final void onClick(View view) {
        String a = ShareUtils.buildPositionQuery(this.val$position);
        // Gray stays for a zero balance or for any scheme other than the two checked. Example:
        // under RED_UP_AND_GREED_DOWN a balance of 12.5 gives red and -3 gives green;
        // RED_DOWN_AND_GREED_UP swaps the two.
        String str = "gray";
        if ((this.val$holder.stockColor.getStockColorType() == StockColorType.RED_DOWN_AND_GREED_UP && this.val$position.getIncomeBalance() > 0.0d) || (this.val$holder.stockColor.getStockColorType() == StockColorType.RED_UP_AND_GREED_DOWN && this.val$position.getIncomeBalance() < 0.0d)) {
            str = "green";
        } else if ((this.val$holder.stockColor.getStockColorType() == StockColorType.RED_DOWN_AND_GREED_UP && this.val$position.getIncomeBalance() < 0.0d) || (this.val$holder.stockColor.getStockColorType() == StockColorType.RED_UP_AND_GREED_DOWN && this.val$position.getIncomeBalance() > 0.0d)) {
            str = "red";
        }
        if (SessionManager.AccountManager.getInstance().isGuest) {
            SessionManager.requireLogin((Activity) this.val$holder.context);
        } else {
            User user = SessionManager.AccountManager.getInstance().user;
            String screenName = user.getScreenName();
            // The avatar URL and the screen name are URI-encoded so reserved characters cannot
            // break the query string. The position query from ShareUtils is inserted as built.
            Navigator.open(UrlBuilder.build(String.format("/event/share?%s&stockColor=%s&avatar=%s&username=%s", new Object[]{a, str, Uri.encode(user.getProfileDefaultImageUrl()), Uri.encode(screenName)})), this.val$holder.context);
        }
        EventTracker.trackEvent(24000, 15);
    }
}
