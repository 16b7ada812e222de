/*
 * Builds an auction-time order form in which a price-type radio group (market or limit) and a time
 * radio group (open or close) together pick one of four order types. getOrderType combines the two
 * checked option tags into LOO, MOO, LOC or MOC, and that one value drives the description text,
 * the confirmation dialog's price line and the order type written into orderInfo.
 * updateTradableStock sets the tick and lot steps on the inputs and locks the time choice for one
 * stock type. The buy and sell buttons write the action into the inherited orderInfo before
 * handing off to the presenter. getOrderInfo copies the typed price and amount into orderInfo
 * before deferring to the base class.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.json.DecimalMath;
import com.sollenex.android.common.ui.widget.PopMenu;
import com.sollenex.android.common.ui.widget.XmlCustomTextView;
import com.sollenex.android.stock.util.StockUtils;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.history.OrderPresenterImpl;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderInfo;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.TradeRadioGroup;

public class AdvancedOrderFragment extends BaseTradeOrderFragment {

    /**
     * Tags stored on the two time options; getOrderType compares the checked option's tag with
     * these to choose the open or close variant.
     */
    private static final String TAG_TIME_OPEN = "time_type_open";
    private static final String TAG_TIME_CLOSE = "time_type_close";

    public OrderInputLayout priceInput;
    public OrderInputLayout amountInput;

    protected View priceChooseType;
    protected View amountChooseType;
    private View rootView;
    private TextView priceTitle;
    protected TradeRadioGroup priceTypeGroup;
    protected TradeRadioGroup timeTypeGroup;

    protected XmlCustomTextView buyButton;
    protected XmlCustomTextView sellButton;

    private TextView introductionView;


    /**
     * Delegates to newPresenter so both base-class hooks produce the same presenter type.
     */
    @Override
    public BasePresenter2 createPresenter() {
        return newPresenter();
    }

    /**
     * Unlike the limit form, the bundle is attached unchanged, with no order-type extra added.
     */
    public static BaseTradeOrderFragment newInstance(Bundle args) {
        BaseTradeOrderFragment fragment = new AdvancedOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public OrderContract.OrderView newPresenter() {
        // The presenter is built with "LOO", which is also what getOrderType returns for the
        // initially checked options (limit, open).
        return new OrderPresenterImpl(this, "LOO");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_auction_container, container, false);
        accountInfoView = rootView.findViewById(R.id.order_account_info);
        tradeHistoryButton = rootView.findViewById(R.id.order_history_button);

        priceTypeGroup = rootView.findViewById(R.id.order_price_type);
        priceTypeGroup.setTitle(getString(R.string.order_quote));
        // Market is added unchecked and limit checked, so the form opens on a limit order.
        priceTypeGroup.addOption(getString(R.string.order_mkt_short), "price_type_mkt", false);
        priceTypeGroup.addOption(getString(R.string.order_lmt_short), "price_type_lmt", true);
        priceTypeGroup.setOnCheckChangeListener(new TradeRadioGroup.OnCheckChangeListener() {
            @Override
            public void onOptionSelected(String tag) {
                ((OrderContract.OrderView) mPresenter).onOrderCancelled();
                // Market orders carry no limit price, so the price row is hidden for market and
                // shown for limit; the presenter's onOrderCancelled call comes first, and
                // onInputChanged then re-evaluates the buttons before the description is
                // refreshed.
                rootView.findViewById(R.id.order_price_container).setVisibility(TextUtils.equals(tag, "price_type_mkt") ? View.GONE : View.VISIBLE);
                onInputChanged();

                notifyOrderCompleted();
            }
        });

        timeTypeGroup = rootView.findViewById(R.id.order_time_type);
        timeTypeGroup.setTitle(getString(R.string.order_period));
        timeTypeGroup.addOption(getString(R.string.order_period_open), TAG_TIME_OPEN, true);
        timeTypeGroup.addOption(getString(R.string.order_period_close), TAG_TIME_CLOSE, false);
        timeTypeGroup.setOnCheckChangeListener(new TradeRadioGroup.OnCheckChangeListener() {
            @Override
            public void onOptionSelected(String tag) {
                // A time change only refreshes the description; price visibility and button state
                // stay as they are.
                notifyOrderCompleted();
            }
        });

        priceTitle = rootView.findViewById(R.id.order_price_title);
        priceInput = rootView.findViewById(R.id.order_price_input_container);
        priceChooseType = rootView.findViewById(R.id.order_price_choose_type);
        // The price menu trigger starts disabled, and setPriceSelectType does nothing in this
        // form; resetTradeState disables it again.
        priceChooseType.setEnabled(false);
        amountInput = rootView.findViewById(R.id.order_amount_input_container);
        amountChooseType = rootView.findViewById(R.id.order_amount_choose_type);

        buyButton = rootView.findViewById(R.id.order_buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission goes ahead only while the presenter's isLoading() is true and
                // orderState is not 5; the action is set on the shared orderInfo before
                // onOrderSubmitted, so the submitted order carries BUY.
                if (((OrderContract.OrderView) mPresenter).isLoading() && orderState != 5) {
                    orderInfo.setAction("BUY");
                    ((OrderContract.OrderView) mPresenter).onOrderSubmitted();
                    // Logs event 28000 with sub-code 11; the sell handler logs 12 instead.
                    EventTracker.logEvent(28000, 11);
                }
            }
        });
        sellButton = rootView.findViewById(R.id.order_sell_button);
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the buy button; only the action string and the event sub-code
                // differ.
                if (((OrderContract.OrderView) mPresenter).isLoading() && orderState != 5) {
                    orderInfo.setAction("SELL");
                    ((OrderContract.OrderView) mPresenter).onOrderSubmitted();
                    EventTracker.logEvent(28000, 12);
                }
            }
        });

        introductionView = rootView.findViewById(R.id.order_introduction);
        // Must run after both groups have a checked option and after introductionView is assigned,
        // because getOrderType dereferences the checked option view of each group.
        notifyOrderCompleted();

        priceInput.setInputLayoutListener(priceInputListener);
        amountInput.setInputLayoutListener(amountInputListener);

        return rootView;
    }

    /**
     * The switch covers every value getOrderType can return, so some description is always set;
     * for example market plus close gives "MOC" and the MOC description.
     */
    private void notifyOrderCompleted() {
        String type = getOrderType();
        switch (type){
            case "MOO":
                introductionView.setText(getResources().getString(R.string.order_moo_desc));
                break;
            case "MOC":
                introductionView.setText(getResources().getString(R.string.order_moc_desc));
                break;
            case "LOO":
                introductionView.setText(getResources().getString(R.string.order_loo_desc));
                break;
            case "LOC":
                introductionView.setText(getResources().getString(R.string.order_loc_desc));
                break;
        }
    }

    @Override
    public void updateTradableStock(TradableStockInfo stockInfo) {
        super.updateTradableStock(stockInfo);

        // The base update runs before this guard; only the widget setup below is skipped when the
        // fragment is detached or the info is null.
        if (!isAdded() || stockInfo == null) {
            return;
        }

        // The price input receives both the fixed tickSize and the variableTickSize table, the
        // same pair fillPrice uses when converting a numeric price.
        priceInput.setReferencePrice(tickSize, 0.01);
        priceInput.setVariableStepSize(variableTickSize);
        amountInput.setReferencePrice(lotSize, 1.0);

        String etype = stockInfo.getTrade().getEtype();
        // Only for exchange type "HKEX" does the amount hint show the stock's lot size, for
        // example the smallest-unit text, then 500, then the share text.
        if (TextUtils.equals(etype, "HKEX")) {
            amountInput.setEditTextHint(getString(R.string.order_smallest_unit) + stockInfo.getStock().lotSize + getString(R.string.order_share));
        }

        // For stock type 32 the open option is checked and every time option is disabled, so only
        // LOO or MOO can result; other types re-enable all options, undoing an earlier lock after
        // the stock changes.
        if (stockInfo.getStock().type == 32) {
            timeTypeGroup.getGroup().check(timeTypeGroup.getGroup().findViewWithTag(TAG_TIME_OPEN).getId());
            for (int i=0; i<timeTypeGroup.getGroup().getChildCount(); i++) {
                timeTypeGroup.getGroup().getChildAt(i).setEnabled(false);
            }
        } else {
            for (int i=0; i<timeTypeGroup.getGroup().getChildCount(); i++) {
                timeTypeGroup.getGroup().getChildAt(i).setEnabled(true);
            }
        }
    }

    @Override
    protected void setPriceSelectType(String selectType) {
        //not need to do
    }

    @Override
    public void fillPrice(String price, boolean isSelected) {
        if (!isAdded()) {
            return;
        }
        // The selection flag is kept as the EditText's tag.
        priceInput.getEditText().setTag(isSelected);
        // Non-numeric text is shown as given and the cursor is left alone; a numeric price is
        // converted with the tick that parseTickSize picks from variableTickSize for that price,
        // but only when tickSize is non-zero and the table is present, otherwise the raw text is
        // kept.
        if (!DecimalMath.isNumeric(price)) {
            priceInput.getEditText().setText(price);
        } else {
            if (tickSize != 0 && variableTickSize != null) {
                priceInput.getEditText().setText(StockUtils.convertPrice(StockUtils.parseTickSize(variableTickSize, tickSize, DecimalMath.parseDoubleOrZero(price)), DecimalMath.parseDoubleOrZero(price)));
            } else {
                priceInput.getEditText().setText(price);
            }
            priceInput.getEditText().setSelection(priceInput.getEditText().getText().length());
        }
    }

    @Override
    public void cancelOrder(String holdingAmount) {
        amountInput.getEditText().setText(holdingAmount);
        amountInput.getEditText().setSelection(amountInput.getEditText().getText().length());
    }

    @Override
    protected void onInputChanged() {
        // Both buttons are enabled when orderState is 1, or when it is 0 and isLoading() is true;
        // for example state 0 with isLoading() false, or state 2 with any result, disables both.
        if (orderState != 1 && (orderState != 0 || !((OrderContract.OrderView) mPresenter).isLoading())) {
            buyButton.setEnabled(false);
            sellButton.setEnabled(false);
        } else {
            buyButton.setEnabled(true);
            sellButton.setEnabled(true);
        }
    }

    @Override
    public void setCondition(OrderCondition orderCondition, double holdingAmount) {
        super.setCondition(orderCondition, holdingAmount);
        if (orderCondition != null) {
            final PopMenu popMenu = buildAmountPopMenu(orderCondition);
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
                    EventTracker.logEvent(28000, 9);
                }
            });
        }

    }

    @Override
    protected void fillConfirmContent(LinearLayout layout, OrderInfo orderInfo, StringBuffer totalPriceStr) {

        ((TextView)layout.findViewById(R.id.dialog_order_info_name)).setText(
                String.format("%s: %s %s",
                        getString(R.string.tip_order_name),
                        tradableStockInfo.getStock().name,
                        tradableStockInfo.getStock().symbol));
        ((TextView)layout.findViewById(R.id.dialog_order_info_direction)).setText(buildDirectionText(orderInfo));
        String orderType = getOrderType();
        if(TextUtils.equals(orderType, "MOC") || TextUtils.equals(orderType, "MOO")){
            ((TextView)layout.findViewById(R.id.dialog_order_info_price)).setText(
                    String.format("%s: %s",
                            getString(R.string.tip_order_price),
                            getString(R.string.order_mkt_short)));
        }else{
            ((TextView)layout.findViewById(R.id.dialog_order_info_price)).setText(
                    String.format("%s: %s",
                            getString(R.string.tip_order_price),
                            StockUtils.formatDoubleValue(orderInfo.getLimitPrice())));
        }
        ((TextView)layout.findViewById(R.id.dialog_order_info_amount)).setText(
                String.format("%s: %s",
                        getString(R.string.tip_order_amount),
                        NumberFormatUtils.formatInteger((int)orderInfo.getAmount())));
        ((TextView)layout.findViewById(R.id.dialog_order_info_total_price)).setText(
                String.format("%s: %s",
                        getString(R.string.tip_order_total_price),
                        NumberFormatUtils.formatPrice(totalPriceStr.toString())));
    }

    @Override
    public void resetTradeState() {
        super.resetTradeState();
        accountInfoView.reset();
        priceChooseType.setEnabled(false);
        // amountPopMenu stays null until a menu has been assigned, hence the check.
        if(amountPopMenu != null){
            amountPopMenu.restoreDefaultSelection();
        }
        amountChooseType.setEnabled(false);
        // Clearing the listener also drops the menu captured by setCondition.
        amountChooseType.setOnClickListener(null);
        priceInput.reset();
        amountInput.reset();
        priceInput.setEditTextHint(getString(R.string.order_input_price));
        amountInput.setEditTextHint(getString(R.string.order_input_amount));

        for (int i=0; i<timeTypeGroup.getGroup().getChildCount(); i++) {
            timeTypeGroup.getGroup().getChildAt(i).setEnabled(true);
        }
    }

    @Override
    public OrderInfo getOrderInfo() {
        // Empty or unparsable text becomes 0; commas are stripped from the amount first, so
        // "1,000" parses as 1000. tradableStockInfo must be set before this is called.
        orderInfo.setLimitPrice(DecimalMath.parseDoubleOrZero(priceInput.getEditText().getText().toString()));
        orderInfo.setAmount(DecimalMath.parseDoubleOrZero(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString())));
        orderInfo.setSymbol(tradableStockInfo.getStock().symbol);
        orderInfo.setEtype(tradableStockInfo.getTrade().getEtype());
        // The type comes from the radio groups at call time, so it matches what the form currently
        // shows.
        orderInfo.setOrderType(getOrderType());
        return super.getOrderInfo();
    }

    @Override
    protected String getOrderId() {
        // Differs from the limit form's "order_completed" id.
        return "advanced_order_completed";
    }


    /**
     * Maps the pair of tags: limit plus open gives LOO, market plus open MOO, limit plus close
     * LOC, market plus close MOC; if no pair matches, the LOO default stands.
     */
    private String getOrderType() {
        int checkId = priceTypeGroup.getGroup().getCheckedRadioButtonId();
        String priceOrderType = (String) priceTypeGroup.findViewById(checkId).getTag();
        int timeId = timeTypeGroup.getGroup().getCheckedRadioButtonId();
        String timeOrderType = (String) timeTypeGroup.findViewById(timeId).getTag();

        String orderType = "LOO";
        if (TextUtils.equals(priceOrderType, "price_type_lmt") && TextUtils.equals(timeOrderType, TAG_TIME_OPEN)) {
            orderType =  "LOO";
        } else if (TextUtils.equals(priceOrderType, "price_type_mkt") && TextUtils.equals(timeOrderType, TAG_TIME_OPEN)) {
            orderType =  "MOO";
        } else if (TextUtils.equals(priceOrderType, "price_type_lmt") && TextUtils.equals(timeOrderType, TAG_TIME_CLOSE)) {
            orderType =  "LOC";
        } else if (TextUtils.equals(priceOrderType, "price_type_mkt") && TextUtils.equals(timeOrderType, TAG_TIME_CLOSE)) {
            orderType =  "MOC";
        }
        return orderType;
    }
}
