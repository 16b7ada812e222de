/*
 * Fills one trade-history row from a TrustDeed and shows an order-detail dialog for it. The row
 * shows direction, status, stock, order and fill figures, an optional reason and an expandable bar
 * of order actions. findViews must run on the item view before bind, because bind and bindActions
 * write into the view fields it caches. Which row is expanded lives outside the holder, in the
 * OrderActionCallback's selected id: tapping a row changes that id and asks the callback to
 * refresh, and the refresh rebinds the rows. The action buttons report a tracking event and then
 * open stock detail through the router, start ModifyOrderActivity, pass the deed to the adapter's
 * listener, or open the detail dialog.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.json.DateUtils2;
import com.sollenex.android.common.ui.display.ColorUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.router.Router;
import com.sollenex.android.trade.ModifyOrderActivity;
import com.sollenex.android.trade.NumberFormatUtils;
import com.sollenex.android.trade.model.TrustDeed;

import java.util.Date;
import java.util.HashMap;

/**
 * The holder keeps no order of its own: each bind overwrites the texts, replaces every click
 * listener with one that captures the new deed, and resets the visibility of the action bar,
 * reason and dividers. This matters because a reused holder must not show traces of the previous
 * order.
 */
public class TradeHistoryHolder {

  /**
   * Used for every string, theme color and drawable lookup, and also as the host for router
   * navigation, startActivity and the detail dialog.
   */
  protected final Context context;

  /**
   * 买卖方向显示的文字
   */
  HashMap<String, String> actionLabels = new HashMap<>();

  /**
   * 买卖方向文字
   */
  TextView actionText;

  /**
   * 委托状态描述文字
   */
  TextView statusHint;

  /**
   * 状态Tag
   */
  ImageView statusTag;

  /**
   * 股票名称
   */
  TextView stockName;

  /**
   * 股票代码
   */
  TextView stockSymbol;

  /**
   * 交易：委托数量
   */
  TextView amountText;

  /**
   * 交易：委托价格
   */
  TextView priceText;

  /**
   * 成交：数量
   */
  TextView filledAmountText;

  /**
   * 成交：成交均价
   */
  TextView filledPriceText;

  /**
   * 分割线
   */
  View divider;
  /**
   * Full-width divider: after bind exactly one of divider and dividerFull is visible, chosen by
   * the fullDiv argument.
   */
  View dividerFull;

  /**
   * item容器
   */
  LinearLayout itemContainer;

  /**
   * 次级操作view容器
   */
  LinearLayout moreActionContainer;

  /**
   * 详情
   */
  private View detailAction;

  /**
   * Each *ActionText view is enabled and disabled together with its action container so the label
   * follows the state of its button; the text views get no listener of their own.
   */
  private View detailActionText;

  /**
   * 撤销
   */
  private View cancelAction;

  private View cancelActionText;

  /**
   * 查看行情
   */
  private View marketAction;

  private View marketActionText;

  /**
   * 删除
   */
  private View deleteAction;

  private View deleteActionText;

  /**
   * 修改
   */
  private View modifyAction;

  private View modifyActionText;

  /**
   * 委托原因说明
   */
  TextView reasonText;

  /**
   * Only BUY and SELL get labels, so any other action value looks up null in bind and in the
   * detail dialog.
   */
  TradeHistoryHolder(Context context) {
    this.context = context;
    this.actionLabels.put("BUY", context.getString(R.string.order_buy));
    this.actionLabels.put("SELL", context.getString(R.string.order_sell));
  }

  /**
   * Implemented by the owner of the list, which holds the single selected order id shared by all
   * rows; bind reads it, and the row click writes it and then calls notifyDataSetChanged.
   */
  public interface OrderActionCallback {
    void selectOrder(String orderId);

    String getSelectedId();

    TrustDeedAdapter.TrustDeedListener getActionListener();

    void notifyDataSetChanged();
  }

  /**
   * Must be called once per inflated item view before bind. A layout without one of these ids
   * leaves that field null, and a view of another type makes the cast throw ClassCastException.
   */
  final void findViews(View itemView) {
    this.actionText = (TextView) itemView.findViewById(R.id.column_1_row_1);
    this.statusHint = (TextView) itemView.findViewById(R.id.column_1_row_2);
    this.stockName = (TextView) itemView.findViewById(R.id.column_2_row_1);
    this.stockSymbol = (TextView) itemView.findViewById(R.id.column_2_row_2);
    this.amountText = (TextView) itemView.findViewById(R.id.column_3_row_1);
    this.priceText = (TextView) itemView.findViewById(R.id.column_3_row_2);
    this.filledAmountText = (TextView) itemView.findViewById(R.id.column_4_row_1);
    this.filledPriceText = (TextView) itemView.findViewById(R.id.column_4_row_2);
    this.statusTag = (ImageView) itemView.findViewById(R.id.status_tag);
    this.divider = itemView.findViewById(R.id.divider);
    this.dividerFull = itemView.findViewById(R.id.divider_full);
    this.itemContainer = (LinearLayout) itemView.findViewById(R.id.trade_history_item_container);
    this.moreActionContainer =
        (LinearLayout) itemView.findViewById(R.id.trade_history_more_action_container);
    this.detailAction = itemView.findViewById(R.id.trade_history_action_detail);
    this.detailActionText = itemView.findViewById(R.id.trade_history_action_detail_text);
    this.cancelAction = itemView.findViewById(R.id.trade_history_action_cancel);
    this.cancelActionText = itemView.findViewById(R.id.trade_history_action_cancel_text);
    this.marketAction = itemView.findViewById(R.id.trade_history_action_market);
    this.marketActionText = itemView.findViewById(R.id.trade_history_action_market_text);
    this.deleteAction = itemView.findViewById(R.id.trade_history_action_delete);
    this.deleteActionText = itemView.findViewById(R.id.trade_history_action_delete_text);
    this.modifyAction = itemView.findViewById(R.id.trade_history_action_modify);
    this.modifyActionText = itemView.findViewById(R.id.trade_history_action_modify_text);
    this.reasonText = (TextView) itemView.findViewById(R.id.trade_history_reason);
  }

  /**
   * fullDiv chooses the full-width divider over the normal one, for example for the last row of a
   * group.
   */
  public void bind(final OrderActionCallback callback, final TrustDeed deed, boolean fullDiv) {
    this.actionText.setText(this.actionLabels.get(deed.getAction()));

    // BUY uses the blue theme color and SELL the gold one; any other or null action falls back to
    // the level-1 text color.
    if (TextUtils.equals(deed.getAction(), "BUY")) {
      this.actionText.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_blue, this.context));
    } else if (TextUtils.equals(deed.getAction(), "SELL")) {
      this.actionText.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_gold, this.context));
    } else {
      this.actionText.setTextColor(
          ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, this.context));
    }

    this.statusHint.setText(deed.getOstatusHint());
    this.statusHint.setTextColor(colorForTone(deed.getOstatusColor())); // 按状态染色

    // The status icon value and, on the line above, the status color must not be null, because
    // both helpers switch on the String and a null switch throws NullPointerException.
    setStatusIcon(this.statusTag, deed.getOstatusIcon());
    this.stockName.setText(deed.getSname());
    this.stockSymbol.setText(deed.getSymbol());
    this.amountText.setText(NumberFormatUtils.formatIntegerText(deed.getAmount()));
    // The price column shows the short market label when oprop contains MKT, for example oprop
    // "MKT" gives the label. A null or empty oprop shows the raw price.
    if (TextUtils.isEmpty(deed.getOprop()) || !deed.getOprop().contains("MKT")) {
      this.priceText.setText(deed.getPrice());
    } else {
      this.priceText.setText(this.context.getString(R.string.order_mkt_short));
    }
    this.filledAmountText.setText(NumberFormatUtils.formatIntegerText(deed.getCamount()));
    this.filledPriceText.setText(deed.getCprice());

    // The action bar is hidden first because the holder is reused; it reopens only for the row
    // whose oid equals the callback's selected id.
    this.moreActionContainer.setVisibility(View.GONE);

    if (TextUtils.equals(deed.getOid(), callback.getSelectedId())) {
      this.moreActionContainer.setVisibility(View.VISIBLE);
    }

    // An empty or null reason hides the line; otherwise it reads as the localized reason label, a
    // colon and the reason.
    if (!TextUtils.isEmpty(deed.getReason())) {
      String multipleInfo =
          String.format("%s: %s", this.context.getString(R.string.order_reason), deed.getReason());
      this.reasonText.setText(multipleInfo);
      this.reasonText.setVisibility(View.VISIBLE);
    } else {
      this.reasonText.setVisibility(View.GONE);
    }

    // The click toggles selection. If A is selected and B is tapped, B is selected; tapping B
    // again passes "-1" as the id. The refresh afterwards rebinds rows so the old row's bar closes
    // and the new one opens.
    this.itemContainer.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (TextUtils.equals(deed.getOid(), callback.getSelectedId())) {
              callback.selectOrder("-1");
            } else {
              callback.selectOrder(deed.getOid());
            }
            callback.notifyDataSetChanged();
          }
        });

    this.bindActions(callback, deed);

    if (fullDiv) {
      this.divider.setVisibility(View.GONE);
      this.dividerFull.setVisibility(View.VISIBLE);
    } else {
      this.divider.setVisibility(View.VISIBLE);
      this.dividerFull.setVisibility(View.GONE);
    }
  }

  /**
   * Each action's enabled state comes from its own flag on the deed, and each listener captures
   * the deed bound here, so a click always acts on the order currently shown in the row.
   */
  final void bindActions(final OrderActionCallback callback, final TrustDeed deed) {
    // 查看行情
    this.marketAction.setEnabled(deed.isCanShowMarket());
    this.marketActionText.setEnabled(deed.isCanShowMarket());
    this.marketAction.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // All five actions report the same first tracking argument with a distinct second one;
            // here it is 3.
            EventTracker.track(29000, 3);
            Bundle bundle = new Bundle();
            // The symbol is the only data passed to the stock-detail route, under the key
            // extra_string_symbol.
            bundle.putString("extra_string_symbol", deed.getSymbol());
            Router.getInstance().openWithBundle(TradeHistoryHolder.this.context, "router://stock_detail", bundle);
          }
        });
    // 点击撤销
    this.cancelAction.setEnabled(deed.isRevokeable());
    this.cancelActionText.setEnabled(deed.isRevokeable());
    // Tapping cancel passes the deed to the listener's onDetailClick and does nothing when the
    // callback has no listener.
    this.cancelAction.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            EventTracker.track(29000, 5);
            if (callback.getActionListener() != null) {
              callback.getActionListener().onDetailClick(deed);
            }
          }
        });

    // 修改
    this.modifyAction.setEnabled(deed.isCanReplaceOrder());
    this.modifyActionText.setEnabled(deed.isCanReplaceOrder());
    this.modifyAction.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            EventTracker.track(29000, 4);
            // The modify screen is built entirely from the deed by
            // ModifyOrderActivity.createIntent and started from this holder's context.
            TradeHistoryHolder.this.context.startActivity(
                ModifyOrderActivity.createIntent(TradeHistoryHolder.this.context, deed));
          }
        });
    // 委托详情
    this.detailActionText.setEnabled(deed.isCanShowDetail());
    this.detailAction.setEnabled(deed.isCanShowDetail());
    this.detailAction.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            EventTracker.track(29000, 7);
            // The dialog is built from the same deed, with a fresh view inflated on every tap.
            TradeHistoryHolder.this.showDetailDialog(deed);
          }
        });

    // 删除订单
    this.deleteAction.setEnabled(deed.isCanDeleteOrder());
    this.deleteActionText.setEnabled(deed.isCanDeleteOrder());
    // Tapping delete passes the deed to the listener's onCancelClick and is likewise skipped
    // without a listener.
    this.deleteAction.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            EventTracker.track(29000, 6);
            if (callback.getActionListener() != null) {
              callback.getActionListener().onCancelClick(deed);
            }
          }
        });

    this.deleteAction.setVisibility(View.GONE);
    this.cancelAction.setVisibility(View.GONE);
    // Delete and cancel share one slot: when isCanDeleteOrder is true only delete shows; otherwise
    // cancel shows, and it is still disabled if isRevokeable is false.
    this.deleteAction.setVisibility(deed.isCanDeleteOrder() ? View.VISIBLE : View.GONE);
    this.cancelAction.setVisibility(deed.isCanDeleteOrder() ? View.GONE : View.VISIBLE);
  }

  /**
   * red, yellow and green map to fixed color resources. gray and any unknown tone both resolve the
   * theme's level-4 text color through its attribute, so an unexpected tone shows the muted color.
   */
  final int colorForTone(String tone) {
    int color;
    switch (tone) {
      case "red":
        color = ContextCompat.getColor(context, R.color.primary_red);
        break;
      case "yellow":
        color = ContextCompat.getColor(context, R.color.primary_yellow);
        break;
      case "gray":
        color = ContextCompat.getColor(context, ScreenUtils.getThemeResourceId(R.attr.attr_text_level4_color, this.context.getTheme()));
        break;
      case "green":
        color = ContextCompat.getColor(context, R.color.stock_green);
        break;
      default:
        color = ContextCompat.getColor(context, ScreenUtils.getThemeResourceId(R.attr.attr_text_level4_color, this.context.getTheme()));
        break;
    }
    return color;
  }

  /**
   * Each known status name maps to its own drawable; DEFAULT and any unrecognized value get the
   * default icon. The result is set on the given view, so both the row and the dialog use this.
   */
  final void setStatusIcon(ImageView iconTV, String val) {
    Drawable drawable;
    switch (val) {
      case "PROCESSING":
        drawable = ColorUtils.getDrawable(context.getResources(), R.drawable.icon_order_status_processing);
        break;
      case "WAITING":
        drawable = ColorUtils.getDrawable(context.getResources(), R.drawable.icon_order_status_waiting);

        break;
      case "CONCLUDED":
        drawable = ColorUtils.getDrawable(context.getResources(), R.drawable.icon_order_status_done);

        break;
      case "CANCELED":
        drawable = ColorUtils.getDrawable(context.getResources(), R.drawable.icon_order_status_cancel);

        break;
      case "CLOSED":
        drawable = ColorUtils.getDrawable(context.getResources(), R.drawable.icon_order_status_invalid);

        break;
      case "DEFAULT":
        drawable = ColorUtils.getDrawable(context.getResources(), R.drawable.icon_order_status_default);

        break;
      default:
        drawable = ColorUtils.getDrawable(context.getResources(), R.drawable.icon_order_status_default);
        break;
    }
    iconTV.setImageDrawable(drawable);
  }

  // 显示委托详情对话框
  void showDetailDialog(TrustDeed deed) {
    // The content is inflated without a parent, which is why layout params are set explicitly
    // before it is added to the dialog.
    View dialogContentView =
        LayoutInflater.from(this.context).inflate(R.layout.order_detail_dialog_content, null, false);

    // utimestamp is read as epoch milliseconds and formatted with seconds precision, then followed
    // by the localized update tip.
    String utime = DateUtils2.formatDate(
        new java.util.Date(deed.getUtimestamp()), "yyyy-MM-dd HH:mm:ss")
        + " " + this.context.getString(R.string.tip_update);
    ((TextView) dialogContentView.findViewById(R.id.order_detail_refresh_time)).setText(utime);

    ((TextView) dialogContentView.findViewById(R.id.order_detail_action))
        .setText(this.actionLabels.get(deed.getAction()));

    ImageView statusTag =
        (ImageView) dialogContentView.findViewById(R.id.order_detail_status_tag);

    setStatusIcon(statusTag, deed.getOstatusIcon());

    ((TextView) dialogContentView.findViewById(R.id.order_detail_status))
        .setText(deed.getOstatusHint());
    ((TextView) dialogContentView.findViewById(R.id.order_detail_status))
        .setTextColor(this.colorForTone(deed.getOstatusColor()));

    if (!TextUtils.isEmpty(deed.getReason())) {
      ((TextView) dialogContentView.findViewById(R.id.order_detail_reason))
          .setText(String.format("%s: %s", this.context.getString(R.string.order_reason),
              deed.getReason()));
      dialogContentView.findViewById(R.id.order_detail_reason).setVisibility(View.VISIBLE);
    } else {
      dialogContentView.findViewById(R.id.order_detail_reason).setVisibility(View.GONE);
    }

    ((TextView) dialogContentView.findViewById(R.id.order_detail_dialog_stock))
        .setText(deed.getSname() + " " + deed.getSymbol());

    // Only LMT and MKT have labels; any other otype leaves the order-type line empty.
    String orderType = "";
    if (TextUtils.equals(deed.getOtype(), "LMT")) {
      orderType = this.context.getString(R.string.order_lmt);
    } else if (TextUtils.equals(deed.getOtype(), "MKT")) {
      orderType = this.context.getString(R.string.order_mkt);
    }

    ((TextView) dialogContentView.findViewById(R.id.order_detail_dialog_order_type))
        .setText(orderType);

    // Here the market label is chosen from otype equal to MKT, while the row chooses it from oprop
    // containing MKT. Otherwise the raw price is used, so an amount of 100 at 12.50 reads
    // 100/12.50.
    String price = "";
    if (TextUtils.equals(deed.getOtype(), "MKT")) {
      price = this.context.getString(R.string.order_mkt_short);
    } else {
      price = deed.getPrice();
    }
    ((TextView) dialogContentView.findViewById(R.id.order_detail_dialog_transaction))
        .setText(deed.getAmount() + "/" + price);

    // A filled amount or average price equal to zero shows as "--", so an unfilled order reads
    // --/--, while a fill of 50 at 12.30 reads 50/12.30.
    String camount =
        Double.valueOf(deed.getCamount()) == 0
            ? "--"
            : String.valueOf(deed.getCamount());
    String cprice =
        Double.valueOf(deed.getCprice()) == 0 ? "--" : String.valueOf(deed.getCprice());

    ((TextView) dialogContentView.findViewById(R.id.order_detail_dialog_commission))
        .setText(camount + "/" + cprice);

    // DAY and GTC map to their labels and anything else gives an empty text. The next field shows
    // order_no when isForceRth is true and order_yes otherwise, and the order time uses the same
    // format as the update time.
    String durationStr = "";
    if (TextUtils.equals(deed.getDuration(), "DAY")) {
      durationStr = this.context.getString(R.string.order_day);
    } else if (TextUtils.equals(deed.getDuration(), "GTC")) {
      durationStr = this.context.getString(R.string.order_gtc);
    }

    ((TextView) dialogContentView.findViewById(R.id.order_detail_dialog_gtc))
        .setText(durationStr);

    ((TextView) dialogContentView.findViewById(R.id.order_detail_dialog_rth))
        .setText(
            deed.isForceRth()
                ? this.context.getString(R.string.order_no)
                : this.context.getString(R.string.order_yes));

    ((TextView) dialogContentView.findViewById(R.id.order_detail_dialog_time))
        .setText(
            DateUtils2.formatDate(
                new java.util.Date(deed.getOtimestamp()), "yyyy-MM-dd HH:mm:ss"));

    // 附加条件
    dialogContentView.findViewById(R.id.order_detail_dialog_condition).setVisibility(View.GONE);
    // The condition line and its tag are hidden on every call, so this dialog never shows them.
    dialogContentView.findViewById(R.id.order_detail_dialog_condition_tag)
        .setVisibility(View.GONE);

    dialogContentView.setLayoutParams(
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // A new dialog is created on each call and can be dismissed by touching outside it; the title
    // is the localized order-detail tip.
    CommonDialog cd = CommonDialog.create(this.context);
    cd.setCanceledOnTouchOutside(true);
    cd.addContent(dialogContentView);
    cd.setTitle(this.context.getString(R.string.tip_order_detail));

    cd.show();
  }
}
