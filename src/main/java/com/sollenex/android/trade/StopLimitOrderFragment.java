/*
 * Stop and stop-limit order screen. Two radio groups choose direction (BUY/SELL) and type (STP
 * with a market label, or STP_LMT), and three inputs hold the stop price, limit price and amount.
 * getOrderInfo reads every widget into the shared orderInfo. onInputChanged calls it to decide
 * whether the submit button is enabled. notifyOrderCompleted compares the stop price with the
 * current quote and shows a tip for the chosen direction. Quote updates, stop-price edits and
 * direction changes all re-run that tip. The fragment creates its own presenter with the STP_LMT
 * type.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.json.DecimalMath;
import com.sollenex.android.common.ui.widget.PopMenu;
import com.sollenex.android.common.ui.widget.XmlCustomTextView;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.util.StockUtils;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.fragment.AccountInfoView;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.history.OrderPresenterImpl;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderInfo;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.TradeRadioGroup;

import java.text.DecimalFormat;

public class StopLimitOrderFragment extends BaseTradeOrderFragment {

    protected XmlCustomTextView submitButton;
    public OrderInputLayout priceInput;
    public OrderInputLayout amountInput;
    protected OrderInputLayout stopPriceInput;
    protected TradeRadioGroup actionGroup;
    protected TradeRadioGroup typeGroup;
    /**
     * Holds the limit-price input. It is hidden when the STP type is chosen.
     */
    private View priceContainer;
    protected View priceChooseType;
    protected View amountChooseType;
    private View rootView;
    private View faqButton;

    /**
     * Tip shown beside the stop-price field with the percentage distance from the current price.
     */
    private View popTipView;
    private TextView popTipText;

    public static BaseTradeOrderFragment newInstance(Bundle bundle) {
        BaseTradeOrderFragment fragment = new StopLimitOrderFragment();
        // Marks the passed bundle itself with the STP_LMT order type before it becomes the
        // arguments.
        bundle.putString("extra_order_type", "STP_LMT");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_stp_container, container, false);

        accountInfoView = (AccountInfoView) rootView.findViewById(R.id.order_account_info);
        tradeHistoryButton = rootView.findViewById(R.id.order_history_button);

        stopPriceInput = (OrderInputLayout) rootView.findViewById(R.id.order_stop_price_input_container);
        popTipView = rootView.findViewById(R.id.order_pop_tip);
        popTipText = (TextView) rootView.findViewById(R.id.order_pop_tip_text);
        rootView.findViewById(R.id.order_stop_price_button).setEnabled(false);

        actionGroup = (TradeRadioGroup) rootView.findViewById(R.id.order_action_choose);
        actionGroup.setTitle(getString(R.string.order_direction));
        // SELL is the option checked at start. The values passed here are compared against the
        // checked option's view tag when the order and tip are built.
        actionGroup.addOption(getString(R.string.order_buy), "BUY", false);
        actionGroup.addOption(getString(R.string.order_sell), "SELL", true);
        actionGroup.setOnCheckChangeListener(new TradeRadioGroup.OnCheckChangeListener() {
            @Override
            public void onOptionSelected(String action) {
                // The valid side of the stop price flips with direction, so the tip is recomputed.
                StopLimitOrderFragment.this.notifyOrderCompleted();
            }
        });

        typeGroup = (TradeRadioGroup) rootView.findViewById(R.id.order_type_choose);
        typeGroup.setTitle(getString(R.string.order_quote));
        typeGroup.addOption(getString(R.string.order_mkt_short), "STP", true);
        typeGroup.addOption(getString(R.string.order_lmt_short), "STP_LMT", false);
        typeGroup.setOnCheckChangeListener(new TradeRadioGroup.OnCheckChangeListener() {
            @Override
            public void onOptionSelected(String type) {
                ((OrderContract.OrderView) mPresenter).onOrderCancelled();
                priceContainer.setVisibility(TextUtils.equals(type, "STP") ? View.GONE : View.VISIBLE);
                onInputChanged();
            }
        });

        priceInput = (OrderInputLayout) rootView.findViewById(R.id.order_price_input_container);
        priceContainer = rootView.findViewById(R.id.order_price_container);
        priceChooseType = rootView.findViewById(R.id.order_price_choose_type);
        amountInput = (OrderInputLayout) rootView.findViewById(R.id.order_amount_input_container);
        amountChooseType = rootView.findViewById(R.id.order_amount_choose_type);

        submitButton = (XmlCustomTextView) rootView.findViewById(R.id.order_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No direction is written here, because getOrderInfo takes it from the action
                // radio group.
                if (((OrderContract.OrderView) mPresenter).isLoading() && orderState != 5) {
                    ((OrderContract.OrderView) mPresenter).onOrderSubmitted();
                    EventTracker.track(28000, 13);
                }
            }
        });
        priceInput.setInputLayoutListener(priceInputListener);
        amountInput.setInputLayoutListener(amountInputListener);
        // The stop-price field has its own listener, defined below, which also refreshes the tip.
        stopPriceInput.setInputLayoutListener(stopPriceListener);

        faqButton = rootView.findViewById(R.id.order_type_faq);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup group = typeGroup.getGroup();
                int sid = group.getCheckedRadioButtonId();
                View view = typeGroup.findViewById(sid);

                // The FAQ anchor follows the currently checked type: #STP for the market variant,
                // #STPLMT otherwise.
                if (TextUtils.equals("STP", (String) view.getTag())) {
                    Navigator.openUrl(UrlBuilder.buildUrl("/ib/assetsExplain?type=order#STP"), getContext());
                } else {
                    Navigator.openUrl(UrlBuilder.buildUrl("/ib/assetsExplain?type=order#STPLMT"), getContext());
                }
            }
        });

        return rootView;
    }

    @Override
    public BasePresenter2 createPresenter() {
        return newPresenter();
    }

    @Override
    public OrderContract.OrderView newPresenter() {
        // The presenter is tied to the STP_LMT order type even when STP is chosen in the type
        // group.
        return new OrderPresenterImpl(this, "STP_LMT");
    }

    @Override
    public void updateTradableStock(TradableStockInfo tradableStockInfo) {
        super.updateTradableStock(tradableStockInfo);
        if (isAdded()) {
            ((OrderContract.OrderView) mPresenter).onOrderCancelled();
            if (tradableStockInfo != null) {
                // Price and stop-price steppers follow the instrument's tick size and variable
                // tick table. The amount stepper follows the lot size.
                priceInput.setReferencePrice(tickSize, 0.01);
                priceInput.setVariableStepSize(variableTickSize);
                amountInput.setReferencePrice(lotSize, 1.0);
                stopPriceInput.setReferencePrice(tickSize, 0.01);
                stopPriceInput.setVariableStepSize(variableTickSize);
                if (TextUtils.equals(tradableStockInfo.getTrade().getEtype(), "HKEX")) {
                    amountInput.setEditTextHint(getString(R.string.order_smallest_unit) + tradableStockInfo.getStock().lotSize + getString(R.string.order_share));
                }
            }
        }
    }

    @Override
    protected final void setPriceSelectType(String type) {
    }

    @Override
    public final void fillPrice(String price, boolean setBaseText) {
    }

    @Override
    public final void cancelOrder(String lastOrderAmount) {
        amountInput.getEditText().setText(lastOrderAmount);
        amountInput.getEditText().setSelection(amountInput.getEditText().getText().length());
    }

    @Override
    protected final void onInputChanged() {
        // State 1 enables submit unconditionally. Any state other than 0 or 1 disables it. State 0
        // needs a complete order.
        if (orderState != 1) {
            if (orderState != 0) {
                submitButton.setEnabled(false);
                return;
            }
            // an order needs an amount, a stop price and, for STP_LMT, a limit price
            boolean complete;
            if (tradableStockInfo == null) {
                complete = false;
            } else {
                // Building the order writes the current widget values into the shared orderInfo as
                // a side effect. For example, STP_LMT with amount 100, stop 10.5 and an empty
                // limit field gives a limit of 0.0, so submit stays off. STP with the same values
                // enables it.
                OrderInfo info = getOrderInfo();
                complete = info.getAmount() != 0.0
                        && !(TextUtils.equals(info.getOrderType(), "STP_LMT") && info.getLimitPrice() == 0.0)
                        && info.getStopPrice() != 0.0;
            }
            if (!complete) {
                submitButton.setEnabled(false);
                return;
            }
        }
        submitButton.setEnabled(true);
    }

    /**
     * Tracks whether a stepper button is held, so loading is turned off during a hold and restored
     * on release.
     */
    private OrderInputLayout.InputLayoutListener stopPriceListener = new OrderInputLayout.InputLayoutListener() {
        private boolean longPressing;

        @Override
        public void onInputValid(EditText editText) {
            if (isAdded()) {
                ((OrderContract.OrderView) mPresenter).setLoading(!longPressing);
                onInputChanged();
                notifyOrderCompleted();
            }
        }

        @Override
        public void onInputSettled() {
            if (isAdded()) {
                notifyOrderCompleted();
            }
        }

        @Override
        public void onValueStepped() {

        }

        @Override
        public boolean isValidInput(CharSequence input) {
            // Accepts up to 7 integer digits with an optional dot and up to 5 decimals, or the
            // empty string. For example "12." and "1234567.12345" pass, while "12345678" and "."
            // fail.
            return input.toString().matches("((\\d{1,7}([\\.]\\d{0,5})?)|(\\s{0}))");
        }

        @Override
        public void onLongPressChanged(boolean isLongPressing) {
            // Acts only on the change from pressed to released. The flag is stored after the check
            // so the old value is compared.
            if (longPressing && !isLongPressing) {
                ((OrderContract.OrderView) mPresenter).setLoading(TextUtils.equals(priceSelectType, "price_select_type_specified"));
            }
            this.longPressing = isLongPressing;
        }
    };

    @Override
    public final void setCondition(final OrderCondition condition, double limitPrice) {
        super.setCondition(condition, limitPrice);

        if (condition != null) {
            // A null menu disables the chooser. The listener below still guards the show call and
            // tracks every click.
            final PopMenu popMenu = buildAmountPopMenu(condition);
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

    @Override
    protected final void fillConfirmContent(LinearLayout contentLayout, OrderInfo orderInfo, StringBuffer price) {
        String priceString;
        // STP has no limit price, so the price row shows the market label and the total is marked
        // estimated. STP_LMT shows the limit price and an unmarked total.
        if (TextUtils.equals(orderInfo.getOrderType(), "STP")) {
            priceString = getString(R.string.order_mkt_short);
            ((TextView) contentLayout.findViewById(R.id.dialog_order_info_total_price))
                    .setText(String.format("%s: %s(%s)", getString(R.string.tip_order_total_price),
                            NumberFormatUtils.formatPrice(price.toString()), getString(R.string.order_price_estimated)));
        } else {
            priceString = StockUtils.formatDoubleValue(orderInfo.getLimitPrice());

            ((TextView) contentLayout.findViewById(R.id.dialog_order_info_total_price))
                    .setText(String.format("%s: %s", getString(R.string.tip_order_total_price),
                            NumberFormatUtils.formatPrice(price.toString())));
        }
        ((TextView) contentLayout.findViewById(R.id.dialog_order_info_name))
                .setText(String.format("%s: %s %s", getString(R.string.tip_order_name),
                        tradableStockInfo.getStock().name, tradableStockInfo.getStock().symbol));
        ((TextView) contentLayout.findViewById(R.id.dialog_order_info_direction)).setText(buildDirectionText(orderInfo));
        ((TextView) contentLayout.findViewById(R.id.dialog_order_info_price)).setText(String.format("%s: %s",
                getString(R.string.tip_order_price), priceString));
        ((TextView) contentLayout.findViewById(R.id.dialog_order_info_amount))
                .setText(String.format("%s: %s",
                        getString(R.string.tip_order_amount),
                        NumberFormatUtils.formatInteger((int) orderInfo.getAmount())));
        ((TextView) contentLayout.findViewById(R.id.dialog_order_info_stop_price)).setText(String.format("%s: %s",
                getString(R.string.tip_order_trigger_price), StockUtils.formatDoubleValue(orderInfo.getStopPrice())));
        // The trigger-price row is set visible here, since it only applies to stop orders.
        contentLayout.findViewById(R.id.dialog_order_info_stop_price).setVisibility(View.VISIBLE);
    }

    @Override
    public final void resetTradeState() {
        super.resetTradeState();
        accountInfoView.reset();
        // Returns the amount preset menu, if one was built, to its default choice before the
        // chooser is disabled.
        if (amountPopMenu != null) {
            amountPopMenu.restoreDefaultSelection();
        }
        amountChooseType.setEnabled(false);
        amountChooseType.setOnClickListener(null);

        priceChooseType.setEnabled(false);

        // INVISIBLE rather than GONE, so the tip keeps its space in the layout.
        popTipView.setVisibility(View.INVISIBLE);

        stopPriceInput.reset();
        priceInput.reset();
        amountInput.reset();

        // Hints are restored after reset, which also replaces any HKEX lot-size hint.
        priceInput.setEditTextHint(getString(R.string.order_input_price));
        amountInput.setEditTextHint(getString(R.string.order_input_amount));
        stopPriceInput.setEditTextHint(getString(R.string.order_input_trigger_price_placeholder));
    }

    @Override
    public OrderInfo getOrderInfo() {
        RadioGroup group = typeGroup.getGroup();
        int sid = group.getCheckedRadioButtonId();
        View view = typeGroup.findViewById(sid);
        // The order type is the checked option's tag, STP or STP_LMT.
        String type = (String) view.getTag();

        orderInfo.setOrderType(type);

        if (TextUtils.equals("STP", type)) {
            // STP sends a zero limit price, so a number left in the hidden price field is ignored.
            orderInfo.setLimitPrice(0);
        } else {
            orderInfo.setLimitPrice(DecimalMath.parseDoubleOrZero(priceInput.getEditText().getText().toString()));
        }

        // Commas are stripped from the amount before parsing, e.g. "2,000" becomes 2000.0. The
        // price fields are parsed as typed.
        orderInfo.setAmount(DecimalMath.parseDoubleOrZero(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString())));

        // tradableStockInfo must be set. onInputChanged checks it before calling here.
        orderInfo.setSymbol(tradableStockInfo.getStock().symbol);
        orderInfo.setEtype(tradableStockInfo.getTrade().getEtype());

        orderInfo.setForceOnlyRTH(accountInfoView == null ? false : accountInfoView.getOrderConditionsForceOnlyRTH());
        // Without an account view the duration keeps its earlier value.
        if (accountInfoView != null) {
            orderInfo.setDuration(accountInfoView.getOrderConditionsPlaceGtc());
        }

        RadioGroup groupAction = actionGroup.getGroup();
        int sidAction = groupAction.getCheckedRadioButtonId();
        View viewAction = actionGroup.findViewById(sidAction);
        String action = (String) viewAction.getTag();
        // The direction comes from the checked action option, BUY or SELL.
        orderInfo.setAction(action);

        orderInfo.setStopPrice(DecimalMath.parseDoubleOrZero(stopPriceInput.getEditText().getText().toString()));

        return super.getOrderInfo();
    }

    @Override
    public final void updateQuote(StockQuote stockQuote) {
        super.updateQuote(stockQuote);
        if (isAdded()) {
            // The latest price becomes the stop field's base text, then the tip is recomputed
            // against it.
            stopPriceInput.setEditTextBaseText(currentPrice);
            notifyOrderCompleted();
        }
    }

    /**
     * Refreshes the stop-price tip. It does nothing until tradableStockInfo is set.
     */
    private void notifyOrderCompleted() {
        if (tradableStockInfo != null) {
            double stopPrice = DecimalMath.parseDoubleOrZero(stopPriceInput.getEditText().getText().toString());

            if (stopPriceInput.getEditText().hasFocus()) {
                // The tip is shown only while the stop field has focus and holds a nonzero price.
                popTipView.setVisibility(stopPrice == 0 ? View.INVISIBLE : View.VISIBLE);
            } else {
                popTipView.setVisibility(View.INVISIBLE);
            }

            // Percentage distance of the stop price from the current price. For example, current
            // 20 and stop 21 give 5.0, and stop 19 gives -5.0. The text uses the absolute value,
            // formatted to two decimals ("5.00").
            double rise = 100 * ((stopPrice - currentPrice) / currentPrice);
            String riseString = new DecimalFormat("0.00").format(rise >= 0 ? rise : -rise);

            RadioGroup group = actionGroup.getGroup();
            int sid = group.getCheckedRadioButtonId();
            View view = actionGroup.findViewById(sid);
            String action = (String) view.getTag();
            if (TextUtils.equals(action, "BUY")) {
                // A buy stop must sit above the current price. Stop 21 against 20 shows the rise
                // label with "5.00%". Stop 45 gives 125, so the more-than-100 text is shown
                // instead. A stop at or below the current price shows the invalid-buy text.
                if (rise > 0) {
                    if (rise < 100) {
                        popTipText.setText(String.format("%s%s%s%%", getString(R.string.order_compare_to_current),
                                getString(R.string.stock_rise_short), riseString));
                    } else {
                        popTipText.setText(String.format("%s%s%s", getString(R.string.order_compare_to_current), getString(R.string.stock_rise_short), getString(R.string.tip_order_trail_more_than_100)));
                    }
                } else {
                    popTipText.setText(getString(R.string.tip_order_trail_buy_invalid_price));
                }

            } else if (TextUtils.equals(action, "SELL")) {
                // A sell stop must sit below the current price. Stop 19 against 20 shows the drop
                // label with "5.00%". A drop of 100 or more gives the more-than-100 text, and a
                // stop at or above the current price gives the invalid-sell text.
                if (rise < 0) {
                    if (rise > -100) {
                        popTipText.setText(String.format("%s%s%s%%", getString(R.string.order_compare_to_current), getString(R.string.stock_drop_short), riseString));
                    } else {
                        popTipText.setText(String.format("%s%s%s", getString(R.string.order_compare_to_current), getString(R.string.stock_drop_short), getString(R.string.tip_order_trail_more_than_100)));
                    }
                } else {
                    popTipText.setText(getString(R.string.tip_order_trail_sell_invalid_price));
                }
            }
        }
    }

    @Override
    protected String getOrderId() {
        // This identifier differs from the market-order screen's "order_completed".
        return "advanced_order_completed";
    }
}
