/*
 * Market-order screen: it inflates the market layout, and the buy and sell buttons write the
 * direction into the inherited orderInfo before handing submission to the presenter. The order is
 * built from the amount field and the latest quoted price, with order type fixed to MKT. The
 * buttons stay enabled only in the orderState values checked in onInputChanged. The price hooks
 * from the base class are empty, since this layout has no price field.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.json.DecimalMath;
import com.sollenex.android.common.ui.widget.PopMenu;
import com.sollenex.android.common.ui.widget.XmlCustomTextView;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.fragment.AccountInfoView;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderInfo;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.view.OrderInputLayout;

public class MarketOrderFragment extends BaseTradeOrderFragment {

  protected XmlCustomTextView buyButton;
  protected XmlCustomTextView sellButton;
  public OrderInputLayout amountInput;
  private View amountChooseType;
  private View rootView;

  public static BaseTradeOrderFragment newInstance(Bundle bundle) {
    BaseTradeOrderFragment fragment = new MarketOrderFragment();
    // The caller's bundle object itself receives the order-type extra and becomes the fragment's
    // arguments.
    bundle.putString("extra_order_type", "MKT");
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.trade_mkt_container, container, false);
    accountInfoView = (AccountInfoView) rootView.findViewById(R.id.order_account_info);
    tradeHistoryButton = rootView.findViewById(R.id.order_history_button);

    amountInput = (OrderInputLayout) rootView.findViewById(R.id.order_amount_input_container);
    amountChooseType = rootView.findViewById(R.id.order_amount_choose_type);

    buyButton = (XmlCustomTextView) rootView.findViewById(R.id.order_buy_button);
    buyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Submits only while the presenter reports isLoading() and orderState is not 5. The
        // direction is written into the shared orderInfo before the presenter is notified.
        if (((OrderContract.OrderView) mPresenter).isLoading() && orderState != 5) {
          orderInfo.setAction("BUY");
          ((OrderContract.OrderView) mPresenter).onOrderSubmitted();
          // Event codes 11 (buy) and 12 (sell) under 28000 keep the two buttons apart in tracking.
          EventTracker.track(28000, 11);
        }
      }
    });

    sellButton = (XmlCustomTextView) rootView.findViewById(R.id.order_sell_button);
    sellButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (((OrderContract.OrderView) mPresenter).isLoading() && orderState != 5) {
          orderInfo.setAction("SELL");
          ((OrderContract.OrderView) mPresenter).onOrderSubmitted();
          EventTracker.track(28000, 12);
        }
      }
    });
    amountInput.setInputLayoutListener(amountInputListener);

    return rootView;
  }

  @Override
  public void updateTradableStock(TradableStockInfo tradableStockInfo) {
    super.updateTradableStock(tradableStockInfo);
    // getString and the view fields need an attached fragment, so all view work is skipped while
    // detached.
    if (isAdded()) {
      ((OrderContract.OrderView) mPresenter).onOrderCancelled();
      if (tradableStockInfo != null) {
        amountInput.setReferencePrice(lotSize, 1.0);
        // On the HKEX exchange type the hint shows the stock's lot size, e.g. the smallest-unit
        // text, then "100", then the share text.
        if (TextUtils.equals(tradableStockInfo.getTrade().getEtype(), "HKEX")) {
          amountInput.setEditTextHint( getString(R.string.order_smallest_unit) + tradableStockInfo.getStock().lotSize + getString(R.string.order_share)  );
        }
      }
    }

  }

  @Override
  protected final void setPriceSelectType(String type) {
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public final void fillPrice(String price, boolean setBaseText) {
  }

  /**
   * Puts the previous amount back into the field and moves the cursor to the end of the restored
   * text.
   */
  @Override
  public final void cancelOrder(String lastOrderAmount) {
    amountInput.getEditText().setText(lastOrderAmount);
    amountInput.getEditText().setSelection(amountInput.getEditText().getText().length());
  }

  @Override
  protected final void onInputChanged() {
    // Both buttons enable in state 1, or in state 0 while the presenter reports isLoading(). Any
    // other state, e.g. 5, disables them, matching the click guard.
    if (orderState == 1 ||
            (orderState == 0 && ((OrderContract.OrderView) mPresenter).isLoading())) {
      buyButton.setEnabled(true);
      sellButton.setEnabled(true);
    } else {
      buyButton.setEnabled(false);
      sellButton.setEnabled(false);
    }
  }

  @Override
  public final void setCondition(OrderCondition condition, double limitPrice) {
    super.setCondition(condition, limitPrice);
    if (condition != null) {
      final PopMenu popMenu = buildAmountPopMenu(condition);
      // A null menu means no amount presets for this condition, so the chooser is greyed out. The
      // click listener is still set and checks for null itself.
      if (popMenu == null) {
        amountChooseType.setEnabled(false);
      } else {
        amountChooseType.setEnabled(true);
      }
      amountChooseType.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (popMenu != null) {
            popMenu.showAt(v, 3);
          }
          EventTracker.track(28000, 9);
        }
      });
    }
  }

  /**
   * The price row shows the market label instead of a number, and the total is tagged as
   * estimated. The amount is cast to int, so 150.7 prints as 150.
   */
  @Override
  protected final void fillConfirmContent(LinearLayout contentLayout, OrderInfo orderInfo, StringBuffer priceBuffer) {
    ((TextView) contentLayout.findViewById(R.id.dialog_order_info_name))
        .setText(String.format("%s: %s %s", getString(R.string.tip_order_name), tradableStockInfo.getStock().name, tradableStockInfo.getStock().symbol));
    ((TextView) contentLayout.findViewById(R.id.dialog_order_info_direction))
        .setText(buildDirectionText(orderInfo));
    ((TextView) contentLayout.findViewById(R.id.dialog_order_info_price))
        .setText(String.format("%s: %s", getString(R.string.tip_order_price), getString(R.string.order_mkt_short)));
    ((TextView) contentLayout.findViewById(R.id.dialog_order_info_amount))
        .setText(String.format("%s: %s", getString(R.string.tip_order_amount), NumberFormatUtils.formatInteger((int) orderInfo.getAmount())));
    ((TextView) contentLayout.findViewById(R.id.dialog_order_info_total_price))
        .setText(String.format("%s: %s(%s)", getString(R.string.tip_order_total_price), NumberFormatUtils.formatPrice(priceBuffer.toString()), getString(R.string.order_price_estimated)));
  }

  @Override
  public final void resetTradeState() {
    super.resetTradeState();
    // Removing the listener stops a menu built for an earlier condition from reopening. Resetting
    // the hint also drops the HKEX lot-size hint.
    priceSelectType = "price_select_type_specified";
    amountChooseType.setEnabled(false);
    amountChooseType.setOnClickListener(null);

    accountInfoView.reset();

    amountInput.reset();
    amountInput.setEditTextHint(getString(R.string.order_input_amount));
  }

  @Override
  public final void updateQuote(StockQuote stockQuote) {
    super.updateQuote(stockQuote);
    if (isAdded()) {
      // Each new quote sets the presenter's loading flag to true, which onInputChanged and the
      // button guards depend on.
      if (mPresenter != null) {
        ((OrderContract.OrderView) mPresenter).setLoading(true);
      }
    }
  }

  @Override
  public OrderInfo getOrderInfo() {
    // The limit price is the latest quoted price, not user input. Commas are stripped from the
    // amount first, so "1,200" parses as 1200.0.
    orderInfo.setLimitPrice(currentPrice);
    orderInfo.setAmount(DecimalMath.parseDoubleOrZero(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString())));

    // tradableStockInfo must already be set, or these calls fail.
    orderInfo.setSymbol(tradableStockInfo.getStock().symbol);
    orderInfo.setEtype(tradableStockInfo.getTrade().getEtype());

    orderInfo.setForceOnlyRTH(accountInfoView == null ? false : accountInfoView.getOrderConditionsForceOnlyRTH());
    // Without an account view the duration keeps whatever value orderInfo already held.
    if (accountInfoView != null) {
      orderInfo.setDuration(accountInfoView.getOrderConditionsPlaceGtc());
    }

    // Reset to MKT on every call before the base class finishes and returns the order.
    orderInfo.setOrderType("MKT");
    return super.getOrderInfo();
  }

  @Override
  protected String getOrderId() {
    return "order_completed";
  }
}
