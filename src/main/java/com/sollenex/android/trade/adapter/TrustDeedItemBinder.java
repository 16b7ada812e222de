/*
 * Binds one trust-deed order row and builds its detail dialog. bind colors the action, shows
 * status, stock and amount, and fills the price and two secondary fields by order type. It shows
 * the action area only for the order whose oid matches the callback's selected id, and wires a row
 * click that toggles that selection. showDetailDialog derives a type label and condition text from
 * the same order types and fills a dialog layout; getTrailText serves both.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.json.DateUtils2;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.trade.NumberFormatUtils;
import com.sollenex.android.trade.model.TrustDeed;

import java.util.Date;

public final class TrustDeedItemBinder extends TradeHistoryHolder {
    TrustDeedItemBinder(Context context) {
        super(context);
    }

    @Override
    public final void bind(final OrderActionCallback callback, final TrustDeed deed, boolean isLastItem) {
        actionText.setText(actionLabels.get(deed.getAction()));
        // BUY is drawn in the theme's blue, SELL in gold, and any other action in the level-1 text
        // color. TextUtils.equals treats null and text as unequal, so a null action takes the last
        // branch.
        if (TextUtils.equals(deed.getAction(), "BUY")) {
            actionText.setTextColor(
                    ScreenUtils.getThemeColor(R.attr.attr_blue, context));
        } else if (TextUtils.equals(deed.getAction(), "SELL")) {
            actionText.setTextColor(
                    ScreenUtils.getThemeColor(R.attr.attr_gold, context));
        } else {
            actionText.setTextColor(
                    ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, context));
        }

        statusHint.setText(deed.getOstatusHint());
        statusHint.setTextColor(colorForTone(deed.getOstatusColor()));
        setStatusIcon(statusTag, deed.getOstatusIcon());
        stockName.setText(deed.getSname());
        stockSymbol.setText(deed.getSymbol());
        amountText.setText(
                NumberFormatUtils.formatIntegerText(deed.getAmount()));

        // priceText gets the deed's price or the short market label, filledAmountText the stop
        // price, trail text or auction-session label, and filledPriceText the condition phrase.
        // Example: STP_LMT with price 10 and stop 9.5 shows 10, 9.5, and the price-reach label
        // followed by 9.5.
        if (TextUtils.equals(deed.getOtype(), "STP_LMT")) {
            priceText.setText(deed.getPrice());
            filledAmountText.setText(deed.getStopPrice());
            filledPriceText.setText(context.getString(R.string.order_price_reach) + deed.getStopPrice());
        } else if (TextUtils.equals(deed.getOtype(), "STP")) {
            priceText.setText(context.getString(R.string.order_mkt_short));
            filledAmountText.setText(deed.getStopPrice());
            filledPriceText.setText(context.getString(R.string.order_price_reach) + deed.getStopPrice());
        } else if (TextUtils.equals(deed.getOtype(), "TRAIL_LMT")) {
            priceText.setText(context.getString(R.string.order_offset_short) + deed.getLimitOffset());
            filledAmountText.setText(getTrailText(deed));
            filledPriceText.setText(
                    TextUtils.equals(deed.getAction(), "BUY")
                            ? context.getString(R.string.order_price_up) : context.getString(R.string.order_price_down));
        } else if (TextUtils.equals(deed.getOtype(), "TRAIL")) {
            priceText.setText(context.getString(R.string.order_mkt_short));
            filledAmountText.setText(getTrailText(deed));
            filledPriceText.setText(
                    TextUtils.equals(deed.getAction(), "BUY")
                            ? context.getString(R.string.order_price_up) : context.getString(R.string.order_price_down));
        } else if (TextUtils.equals(deed.getOtype(), "LOC")
                || TextUtils.equals(deed.getOtype(), "LOO")) {
            priceText.setText(deed.getPrice());
            // LOO and LOC share this branch; only LOO gets the open-auction label, so LOC gets the
            // close label. MOO and MOC below split the same way, with the market label as the
            // price.
            filledAmountText.setText(TextUtils.equals(deed.getOtype(), "LOO")
                    ? context.getString(R.string.order_auction_on_open)
                    : context.getString(R.string.order_auction_on_close));
            filledPriceText.setText("");
        } else if (TextUtils.equals(deed.getOtype(), "MOC")
                || TextUtils.equals(deed.getOtype(), "MOO")) {
            priceText.setText(context.getString(R.string.order_mkt_short));
            filledAmountText.setText(TextUtils.equals(deed.getOtype(), "MOO")
                    ? context.getString(R.string.order_auction_on_open)
                    : context.getString(R.string.order_auction_on_close));
            filledPriceText.setText("");
        } else {
            // An unknown or null order type clears all three fields, so no text from an earlier
            // bind stays behind.
            priceText.setText("");
            filledAmountText.setText("");
            filledPriceText.setText("");
        }
        // Reset to GONE on every bind, then shown only when this deed's oid equals the callback's
        // selected id.
        moreActionContainer.setVisibility(View.GONE);
        if (TextUtils.equals(deed.getOid(), callback.getSelectedId())) {
            moreActionContainer.setVisibility(View.VISIBLE);
        }

        // The reason line appears only for a non-empty reason, shown as the localized reason
        // label, a colon and the text.
        if (!TextUtils.isEmpty(deed.getReason())) {
            reasonText.setText(String.format("%s: %s", context.getString(R.string.order_reason), deed.getReason()));
            reasonText.setVisibility(View.VISIBLE);
        } else {
            reasonText.setVisibility(View.GONE);
        }

        // A new listener capturing this deed and callback replaces the old one on every bind.
        // After changing the selection it calls the callback's notifyDataSetChanged so the list
        // redraws with the new selection.
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tapping the selected order again clears the selection ("-1")
                if (TextUtils.equals(deed.getOid(), callback.getSelectedId())) {
                    callback.selectOrder("-1");
                } else {
                    callback.selectOrder(deed.getOid());
                }
                callback.notifyDataSetChanged();
            }
        });

        bindActions(callback, deed);
    }

    /**
     * Returns the trail amount if it is non-empty, else the trail percent with a % sign, else an
     * empty string. Example: an empty amount and percent 2.5 give 2.5%; amount 0.3 wins over any
     * percent.
     */
    private static String getTrailText(TrustDeed deed) {
        if (!TextUtils.isEmpty(deed.getTrailAmount())) {
            return deed.getTrailAmount();
        } else if (!TextUtils.isEmpty(deed.getTrailPercent())) {
            return deed.getTrailPercent() + "%";
        } else {
            return "";
        }
    }

    @Override
    protected final void showDetailDialog(TrustDeed deed) {
        // Both start empty, so an order type outside the cases below leaves the type and condition
        // fields blank.
        String condition = "";
        String type = "";
        if (TextUtils.equals(deed.getOtype(), "STP_LMT")) {
            condition = context.getString(R.string.order_price_reach) + deed.getStopPrice();
            type = context.getString(R.string.order_stp);
        } else if (TextUtils.equals(deed.getOtype(), "STP")) {
            condition = context.getString(R.string.order_price_reach) + deed.getStopPrice();
            type = context.getString(R.string.order_stp);
        } else if (TextUtils.equals(deed.getOtype(), "TRAIL_LMT")) {
            // The trailing condition is the direction label followed by the trail text, for
            // example the price-up label plus 2.5% for a BUY with a 2.5 percent trail.
            condition = (TextUtils.equals(deed.getAction(), "BUY")
                    ? context.getString(R.string.order_price_up)
                    : context.getString(R.string.order_price_down)) + getTrailText(deed);
            type = context.getString(R.string.order_trail_stp);
        } else if (TextUtils.equals(deed.getOtype(), "TRAIL")) {
            condition = (TextUtils.equals(deed.getAction(), "BUY")
                    ? context.getString(R.string.order_price_up)
                    : context.getString(R.string.order_price_down)) + getTrailText(deed);
            type = context.getString(R.string.order_trail_stp);
        } else if (TextUtils.equals(deed.getOtype(), "LOC")
                || TextUtils.equals(deed.getOtype(), "LOO")
                || TextUtils.equals(deed.getOtype(), "MOC")
                || TextUtils.equals(deed.getOtype(), "MOO")) {

            // All four auction types share one type label. The condition is the open label for LOO
            // and MOO and the close label for LOC and MOC.
            type = context.getString(R.string.order_auction);
            if (TextUtils.equals(deed.getOtype(), "LOO")
                    || TextUtils.equals(deed.getOtype(), "MOO")) {
                condition = context.getString(R.string.order_auction_on_open);
            } else if (TextUtils.equals(deed.getOtype(), "LOC")
                    || TextUtils.equals(deed.getOtype(), "MOC")) {
                condition = context.getString(R.string.order_auction_on_close);
            }
        }

        // The dialog shows two timestamps as yyyy-MM-dd HH:mm:ss: the update time at the top and
        // the order time lower down. new Date reads each value as milliseconds since the epoch.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.order_detail_dialog_content, null, false);
        ((TextView) dialogView.findViewById(R.id.order_detail_refresh_time)).setText(
                DateUtils2.formatDate(new Date(deed.getUtimestamp()), "yyyy-MM-dd HH:mm:ss"));
        ((TextView) dialogView.findViewById(R.id.order_detail_action)).setText(actionLabels.get(deed.getAction()));
        setStatusIcon((ImageView) dialogView.findViewById(R.id.order_detail_status_tag), deed.getOstatusIcon());
        ((TextView) dialogView.findViewById(R.id.order_detail_status)).setText(deed.getOstatusHint());
        ((TextView) dialogView.findViewById(R.id.order_detail_status)).setTextColor(colorForTone(deed.getOstatusColor()));

        if (!TextUtils.isEmpty(deed.getReason())) {
            ((TextView) dialogView.findViewById(R.id.order_detail_reason)).setText(
                    String.format("%s: %s", context.getString(R.string.order_reason), deed.getReason()));
            dialogView.findViewById(R.id.order_detail_reason).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(R.id.order_detail_reason).setVisibility(View.GONE);
        }

        ((TextView) dialogView.findViewById(R.id.order_detail_dialog_stock)).setText(deed.getSname() + " " + deed.getSymbol());
        ((TextView) dialogView.findViewById(R.id.order_detail_dialog_order_type)).setText(type);

        // The transaction row shows amount/price. TRAIL, STP, MOO and MOC get the short market
        // label in place of a price; every other type shows the deed's price. Example: 100 shares
        // on an STP order shows 100/ followed by the market label.
        String price = (!TextUtils.equals(deed.getOtype(), "TRAIL")
                && !TextUtils.equals(deed.getOtype(), "STP")
                && !TextUtils.equals(deed.getOtype(), "MOO")
                && !TextUtils.equals(deed.getOtype(), "MOC"))
                ? deed.getPrice() : context.getString(R.string.order_mkt_short);
        ((TextView) dialogView.findViewById(R.id.order_detail_dialog_transaction)).setText(deed.getAmount() + "/" + price);

        // A filled amount or price that parses to zero shows as --, so camount 0 and cprice 12.3
        // give --/12.3. Double.valueOf throws on null or non-numeric text, so both values must be
        // numeric strings.
        String amount = Double.valueOf(deed.getCamount()) == 0 ? "--" : deed.getCamount();
        price = Double.valueOf(deed.getCprice()) == 0 ? "--" : deed.getCprice();
        ((TextView) dialogView.findViewById(R.id.order_detail_dialog_commission)).setText(amount + "/" + price);

        if (TextUtils.equals(deed.getOtype(), "MOO")
                || TextUtils.equals(deed.getOtype(), "MOC")
                || TextUtils.equals(deed.getOtype(), "LOO")
                || TextUtils.equals(deed.getOtype(), "LOC")) {

            dialogView.findViewById(R.id.order_detail_dialog_gtc_tag).setVisibility(View.GONE);
            dialogView.findViewById(R.id.order_detail_dialog_gtc).setVisibility(View.GONE);
            dialogView.findViewById(R.id.order_detail_dialog_rth_tag).setVisibility(View.GONE);
            dialogView.findViewById(R.id.order_detail_dialog_rth).setVisibility(View.GONE);
        } else {
            // DAY and GTC map to localized duration labels, and any other value leaves the field
            // blank. The regular-hours row shows the no label when isForceRth is true and yes
            // otherwise.
            String duration = "";
            if (TextUtils.equals(deed.getDuration(), "DAY")) {
                duration = context.getString(R.string.order_day);
            } else if (TextUtils.equals(deed.getDuration(), "GTC")) {
                duration = context.getString(R.string.order_gtc);
            }
            ((TextView) dialogView.findViewById(R.id.order_detail_dialog_gtc)).setText(duration);

            ((TextView) dialogView.findViewById(R.id.order_detail_dialog_rth)).setText(
                    deed.isForceRth()
                            ? context.getString(R.string.order_no)
                            : context.getString(R.string.order_yes));
        }

        ((TextView) dialogView.findViewById(R.id.order_detail_dialog_time)).setText(
                DateUtils2.formatDate(new Date(deed.getOtimestamp()), "yyyy-MM-dd HH:mm:ss"));
        ((TextView) dialogView.findViewById(R.id.order_detail_dialog_condition)).setText(condition);
        // A view inflated with a null parent has no layout params from its layout, so full width
        // and wrap-content height are set before it goes into the dialog.
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // A new dialog is created on each call; it closes on a touch outside it.
        CommonDialog dialog = CommonDialog.create(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addContent(dialogView);
        dialog.setTitle(context.getString(R.string.tip_order_detail));
        dialog.show();
    }
}
