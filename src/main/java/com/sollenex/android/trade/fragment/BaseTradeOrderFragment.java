/*
 * Backs a trade order screen. It keeps the chosen stock, its latest quote (price, tick size, lot
 * size) and the account's order condition, and checks a limit order against them. Submission goes
 * updatePrice, then checkOrderAndSubmit, then showPriceWarning when a check fails, then
 * showOrderConfirm, which hands the order to the presenter. The presenter reports back through
 * modifyAmount or showEditResult, and these reset orderState and notify tradeListener. Subclasses
 * supply the price field, the confirm body and the order id through the abstract methods, and the
 * two input listeners feed typed values back through onInputChanged.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.base.BaseMvpFragment;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.DecimalMath;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.BackgroundParams;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.common.ui.widget.PopMenu;
import com.sollenex.android.common.ui.widget.XmlCustomTextView;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.util.StockUtils;
import com.sollenex.android.stockchart.model.PankouData;
import com.sollenex.android.trade.NumberFormatUtils;
import com.sollenex.android.trade.TradeOrderCallback;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.history.OrderPresenterImpl;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderInfo;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.view.OrderInputLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class BaseTradeOrderFragment extends BaseMvpFragment implements OrderContract.OrderPresenter {
    /**
     * Host callback that supplies the initial tradable stock, owns the history button state and is
     * told when an order completes; it must be set before the view is created for onViewCreated to
     * use it.
     */
    protected TradeOrderCallback tradeListener;
    public String orderType;
    public String priceSelectType;
    public double currentPrice;
    public double followBuyPrice;
    public double followSellPrice;
    public double tickSize;
    public double lotSize;
    public String variableTickSize;
    public TradableStockInfo tradableStockInfo;
    public OrderCondition orderCondition;
    public AccountInfoView accountInfoView;
    public View tradeHistoryButton;
    public PopMenu amountPopMenu;
    /**
     * Order progress flag: submitOrder sets 5, the result handlers briefly store the reported
     * state and put 0 back for states 2, 3 and 4, and a cancelled confirm also leaves 0.
     */
    public int orderState = 0;
    private StockColor stockColor;
    /**
     * One shared instance; getOrderInfo fills in type and exchange and returns this same object
     * each time, so every caller sees and changes one order.
     */
    public OrderInfo orderInfo = new OrderInfo();

    /**
     * Called from showOrderConfirm to add the subclass's order rows to the dialog; the buffer
     * holds the price as plain decimal text.
     */
    protected abstract void fillConfirmContent(LinearLayout linearLayout, OrderInfo info, StringBuffer stringBuffer);

    /**
     * When automatic is true the price comes from a quote or the order book (market or follow
     * mode), not from typing.
     */
    public abstract void fillPrice(String price, boolean automatic);

    protected abstract String getOrderId();

    protected abstract void onInputChanged();

    protected abstract void setPriceSelectType(String type);

    /**
     * The presenter is made by newPresenter, so subclasses can override that method to swap the
     * implementation.
     */
    @Override
    public BasePresenter2 createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle; the order type read here is also passed to the presenter
        // in newPresenter.
        this.orderType = getArguments().getString("extra_order_type");
        this.stockColor = StockColor.getInstance();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears stock, tick and lot values before the host's current stock is loaded, so nothing
        // from an earlier stock carries over.
        resetTradeState();
        if (this.tradeListener != null) {
            updateTradableStock(this.tradeListener.getTradableStockInfo());
            if (this.tradeHistoryButton != null) {
                this.tradeHistoryButton.setSelected(this.tradeListener.isTradeHistoryButtonSelected());
                this.tradeHistoryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The button's selection is flipped before the host is told, so the host
                        // reads the new state from the view it is given.
                        view.setSelected(!view.isSelected());
                        BaseTradeOrderFragment.this.tradeListener.onOrderHistoryButtonClick(view);
                    }
                });
            }
        }
    }

    @Override
    public final void queryOrder(String orderId) {
        // The given string is passed to the subclass's fillPrice as a manual, not automatic,
        // value.
        fillPrice(orderId, false);
    }

    @Override
    public OrderInfo getOrderInfo() {
        // Needs tradableStockInfo to be set; calling this before a stock is loaded throws a
        // NullPointerException.
        this.orderInfo.setType(this.tradableStockInfo.getStock().type);
        this.orderInfo.setExchange(this.tradableStockInfo.getStock().exchange);
        return this.orderInfo;
    }

    @Override
    public void setCondition(OrderCondition condition, double eid) {
        // A null condition is ignored, so the last known condition and account view stay in place.
        if (condition != null) {
            this.orderCondition = condition;
            if (this.accountInfoView != null) {
                this.accountInfoView.bind(condition, eid);
            }
        }
    }

    public OrderContract.OrderView newPresenter() {
        // The returned object becomes mPresenter, and the fragment calls it through the OrderView
        // interface throughout.
        return new OrderPresenterImpl(this, this.orderType);
    }

    public void updateTradableStock(TradableStockInfo tradableStock) {
        if (isAdded() && tradableStock != null) {
            resetTradeState();
            updateQuote(tradableStock.getStock());
            // Because resetTradeState has just cleared tradableStockInfo, this check holds
            // whenever the fragment is added, so the stock is stored and passed to the presenter
            // on every call.
            if (this.tradableStockInfo == null || !TextUtils.equals(tradableStock.getStock().symbol, this.tradableStockInfo.getStock().symbol)) {
                this.tradableStockInfo = tradableStock;
                ((OrderContract.OrderView) this.mPresenter).showTradableStock(tradableStock);
            }
        }
    }

    @Override
    public final void submitOrder() {
        showProgressDialog();
        // Marks a submission in progress; the progress dialog stays up until modifyAmount or
        // showEditResult dismisses it.
        this.orderState = 5;
    }

    public void updateQuote(StockQuote quote) {
        if (isAdded()) {
            this.currentPrice = quote.current;
            // A zero tick or lot size in the quote counts as absent, so the value kept from an
            // earlier quote or from resetTradeState stays in use.
            if (quote.tickSize != 0.0d) {
                this.tickSize = quote.tickSize;
            }
            if (quote.lotSize != 0) {
                this.lotSize = (double) quote.lotSize;
            }
            if (quote.variableTickSize != null) {
                this.variableTickSize = quote.variableTickSize;
            }
            // In market price mode every quote rewrites the price field with the current price.
            if (TextUtils.equals(this.priceSelectType, "price_select_type_market")) {
                fillPrice(String.valueOf(this.currentPrice), true);
            }
        }
    }

    public void resetTradeState() {
        if (isAdded()) {
            // Lot size 1 lets every whole amount pass lot rounding, and tick size 0 with no
            // variable tick table turns off the price step check in checkOrderAndSubmit.
            this.tradableStockInfo = null;
            this.lotSize = 1.0d;
            this.tickSize = 0.0d;
            this.variableTickSize = null;
            if (this.mPresenter != null) {
                ((OrderContract.OrderView) this.mPresenter).hideProgress();
            }
        }
    }

    public final PopMenu buildAmountPopMenu(final OrderCondition condition) {
        Double buyAmount = condition.getEnableBuyAmount();
        Double sellAmount = condition.getEnableSellAmount();
        // Gives no menu when neither side has a usable amount, for example both amounts null or
        // both 0.
        if ((condition.getEnableBuyAmount() == null || condition.getEnableBuyAmount().doubleValue() == 0.0d) && (condition.getEnableSellAmount() == null || condition.getEnableSellAmount().doubleValue() == 0.0d)) {
            return null;
        }
        ArrayList<PopMenu.PopMenuItem> menuItems = new ArrayList<>();
        // Buy options are added before sell options, so buy entries come first in the menu.
        addAmountOptions(false, menuItems, buyAmount, getActivity().getResources().getColor(R.color.light_blue));
        addAmountOptions(true, menuItems, sellAmount, getActivity().getResources().getColor(R.color.light_gold));
        int itemCount = menuItems.size();
        // Can still be empty when every portion rounds down to zero lots, for example 50 available
        // with a lot size of 100.
        if (itemCount == 0) {
            return null;
        }
        PopMenu popMenu = new PopMenu(getActivity(), menuItems, (byte) 0);
        popMenu.setItemViewProvider(new PopMenu.ItemViewProvider() {
            @Override
            public final View createItemView(PopMenu.PopMenuItem item) {
                View newView = BaseTradeOrderFragment.this.getActivity().getLayoutInflater().inflate(R.layout.widget_amount_type_item, null);
                XmlCustomTextView menuText = (XmlCustomTextView) newView.findViewById(R.id.widget_amount_type_name);
                BackgroundParams params = new BackgroundParams();
                // The item's colour fields are copied into the background params; addAmountOptions
                // sets only styleId, so the other two keep the item's defaults.
                params.textColor = item.styleId;
                params.textSelectedColor = item.textSize;
                params.textDisabledColor = item.textColor;
                menuText.setBackgroundParams(params);
                menuText.setText(item.text);
                TextView menuNumber = (TextView) newView.findViewById(R.id.widget_amount_type_number);
                menuNumber.setText(item.payload.toString());
                return newView;
            }
        });
        // A tapped item's key is sent to the presenter through showMessage.
        popMenu.menuItemListener = new PopMenu.OnPopMenuItemClickListener() {
            @Override
            public final void onPopMenuItemClick(String key) {
                ((OrderContract.OrderView) BaseTradeOrderFragment.this.mPresenter).showMessage(key);
            }
        };
        return popMenu;
    }

    private void addAmountOptions(boolean isSellOptions, ArrayList<PopMenu.PopMenuItem> outItems, Double availableAmount, int colorCode) {
        // Offers the whole, half and a third of the available amount
        for (int index = 1; index < 4; index++) {
            double baseAmount;
            if (availableAmount == null) {
                baseAmount = 0.0d;
            } else {
                // The cast applies before the division, so the amount is truncated first and then
                // split by integer division; with 1050 available and lot size 100, index 1 gives
                // 1050 and rounds to 1000, index 2 gives 525 and rounds to 500, and index 3 gives
                // 350 and rounds to 300.
                int result = (int) availableAmount.doubleValue() / index;
                if (result < 0) {
                    baseAmount = 0.0d;
                } else {
                    // Round down to a whole number of lots
                    if (((double) result) % this.lotSize != 0.0d) {
                        result = (int) ((int) (result / this.lotSize) * this.lotSize);
                    }
                    baseAmount = (double) result;
                }
            }
            // Portions that come to zero are left out, so the menu can hold fewer than three
            // entries per side.
            if (baseAmount != 0.0d) {
                PopMenu.PopMenuItem menuItem = new PopMenu.PopMenuItem();
                menuItem.styleId = colorCode;
                // The amount is shown with grouping separators, for example 1000 becomes "1,000".
                menuItem.payload = new DecimalFormat("#,###").format(baseAmount);
                // The tag sent on click names the fraction and, for buy items, carries the "buy"
                // marker.
                switch (index) {
                    case 1:
                        menuItem.tag = isSellOptions ? "amount_select_type_all" : "amount_select_type_buy_all";
                        menuItem.text = isSellOptions ? getString(R.string.order_sell_all) : getString(R.string.order_buy_all);
                        break;
                    case 2:
                        menuItem.tag = isSellOptions ? "amount_select_type_half" : "amount_select_type_buy_half";
                        menuItem.text = isSellOptions ? getString(R.string.order_sell_half) : getString(R.string.order_buy_half);
                        break;
                    case 3:
                        menuItem.tag = isSellOptions ? "amount_select_type_oneThird" : "amount_select_type_buy_oneThird";
                        menuItem.text = isSellOptions ? getString(R.string.order_sell_one_third) : getString(R.string.order_buy_one_third);
                        break;
                    default:
                        break;
                }
                outItems.add(menuItem);
            }
        }
    }

    @Override
    public void modifyAmount(int state, String message) {
        if (isAdded()) {
            // The reported state is stored first; states other than 2, 3 and 4 keep it, and a
            // cancel sends 0.
            this.orderState = state;
            dismissProgressDialog();
            switch (state) {
                // State 2: success. The presenter is reset, the host is told and a success toast
                // is shown.
                case 2:
                    this.orderState = 0;
                    ((OrderContract.OrderView) this.mPresenter).onOrderCancelled();
                    notifyOrderCompleted();
                    ErrorHandler.showToast(getString(R.string.tip_order_success));
                    return;
                // State 3: failure. The dialog shows the message given, and no completion callback
                // runs.
                case 3:
                    this.orderState = 0;
                    CommonDialog.create(getActivity(), null).setTitle(getString(R.string.tip_order_failed)).setMessage((CharSequence) message).centerMessage().setLeftButton(getString(R.string.common_confirm)).show();
                    return;
                // State 4: the status is unknown. The host is notified only after the dialog is
                // confirmed.
                case 4:
                    this.orderState = 0;
                    // A null or empty message falls back to the failed-order text, so the dialog
                    // never shows a blank body.
                    if (message == null || message.length() == 0) {
                        message = getResources().getString(R.string.tip_order_failed);
                    }
                    CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                        @Override
                        public final void click(CommonDialog dialog, int which) {
                            ((OrderContract.OrderView) BaseTradeOrderFragment.this.mPresenter).onOrderCancelled();
                            BaseTradeOrderFragment.this.notifyOrderCompleted();
                        }
                    }).setTitle(getString(R.string.tip_order_status_unknown)).setMessage((CharSequence) message).centerMessage().setLeftButton(getString(R.string.common_confirm)).show();
                    return;
                default:
                    return;
            }
        }
    }

    public final void showEditResult(int state, String message) {
        if (isAdded()) {
            // Follows the same state handling as modifyAmount, but with the edit texts.
            this.orderState = state;
            dismissProgressDialog();
            switch (state) {
                case 2:
                    this.orderState = 0;
                    ((OrderContract.OrderView) this.mPresenter).onOrderCancelled();
                    notifyOrderCompleted();
                    ErrorHandler.showToast(getString(R.string.tip_order_edit_success));
                    return;
                case 3:
                    this.orderState = 0;
                    CommonDialog.create(getActivity(), null).setTitle(getString(R.string.tip_order_edit_failed)).setMessage((CharSequence) message).centerMessage().setLeftButton(getString(R.string.common_confirm)).show();
                    return;
                case 4:
                    this.orderState = 0;
                    // Unlike modifyAmount, the unknown-status dialog always shows fixed text and
                    // does not use the message.
                    CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                        @Override
                        public final void click(CommonDialog dialog, int which) {
                            ((OrderContract.OrderView) BaseTradeOrderFragment.this.mPresenter).onOrderCancelled();
                            BaseTradeOrderFragment.this.notifyOrderCompleted();
                        }
                    }).setTitle(getString(R.string.tip_order_edit_status_unknown)).setMessage((CharSequence) getString(R.string.tip_order_status_unknown_text)).centerMessage().setLeftButton(getString(R.string.common_confirm)).show();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs after a success, or after the unknown-status dialog is confirmed.
     */
    private void notifyOrderCompleted() {
        if (this.tradeListener != null) {
            // The subclass supplies the id through getOrderId.
            this.tradeListener.onOrderCompleted(getOrderId());
            // A disabled history button is skipped; otherwise it is selected and the host gets the
            // same callback as a manual tap.
            if (this.tradeHistoryButton != null && this.tradeHistoryButton.isEnabled()) {
                this.tradeHistoryButton.setSelected(true);
                this.tradeListener.onOrderHistoryButtonClick(this.tradeHistoryButton);
            }
        }
    }

    @Override
    public final void updatePrice(final double limitPrice, final String bestPriceType) {
        // When there is no condition, no active order, or the user has ticked the opt-out before,
        // the checks run at once with no alert.
        if (this.orderCondition == null || !this.orderCondition.isCurrentActive() || SettingsStore.getInstance().getBoolean("key_show_current_active_order", false)) {
            checkOrderAndSubmit(limitPrice, bestPriceType);
            return;
        }
        CommonDialog dialog = CommonDialog.create(getContext());
        dialog.setTitle(getString(R.string.tip_order_alert));
        View content = LayoutInflater.from(getContext()).inflate(R.layout.tip_content_with_checkbox, null);
        ((TextView) content.findViewById(R.id.tip_content_text)).setText(getString(R.string.tip_order_current_active));
        // Ticking the checkbox saves the opt-out at once, so it lasts even if this dialog is
        // cancelled.
        content.findViewById(R.id.tip_content_text_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                v.setSelected(!v.isSelected());
                SettingsStore.getInstance().putBoolean("key_show_current_active_order", v.isSelected());
            }
        });
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the content fills the dialog width.
        content.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        CommonDialog confirmDialog = dialog.addContent(content).setLeftButton(getString(R.string.common_cancel)).setRightButton(getString(R.string.tip_order_continue));
        confirmDialog.buttonClickListener = new CommonDialog.ButtonClickListener() {
            @Override
            public final void click(CommonDialog clickedDialog, int which) {
                // Only button code 2 continues to the checks; any other code drops the submission.
                if (which == 2) {
                    BaseTradeOrderFragment.this.checkOrderAndSubmit(limitPrice, bestPriceType);
                }
            }
        };
        confirmDialog.show();
    }

    final boolean checkOrderAndSubmit(final double limitPrice, final String bestPriceType) {
        OrderInfo info = getOrderInfo();
        // Level 1 check: a limit, limit-on-close or limit-on-open price above ten times the
        // current price is flagged, for example a limit of 105 when the price is 10 (105 > 100); a
        // zero on either side skips it.
        if ((TextUtils.equals(info.getOrderType(), "LMT") || TextUtils.equals(info.getOrderType(), "LOC") || TextUtils.equals(info.getOrderType(), "LOO")) && info.getLimitPrice() != 0.0d && this.currentPrice != 0.0d && info.getLimitPrice() > this.currentPrice * 10.0d) {
            showPriceWarning(1, limitPrice, bestPriceType, getString(R.string.tip_order_invalid_max_price_android, StockUtils.formatDoubleValue(info.getLimitPrice()), this.tradableStockInfo.getStock().name, this.tradableStockInfo.getStock().symbol, StockUtils.formatDoubleValue(this.currentPrice)), StockUtils.formatDoubleValue(info.getLimitPrice()), StockUtils.formatDoubleValue(this.currentPrice));
            EventTracker.track(28000, 15);
            return true;
        } else if ((TextUtils.equals(info.getOrderType(), "LMT") || TextUtils.equals(info.getOrderType(), "LOC") || TextUtils.equals(info.getOrderType(), "LOO") || TextUtils.equals(info.getOrderType(), "STP_LMT") || TextUtils.equals(info.getOrderType(), "TRAIL_LMT")) && info.getLimitPrice() != 0.0d && (this.tickSize != 0.0d || this.variableTickSize != null)) {
            // The step size may depend on the price when a variable tick table is present;
            // otherwise the fixed tick size is used.
            double stepSize = StockUtils.parseTickSize(this.variableTickSize, this.tickSize, info.getLimitPrice());
            // For example, a limit of 10.03 with a step of 0.05 leaves 0.03, so a warning is
            // shown.
            if (DecimalMath.remainder(info.getLimitPrice(), stepSize) != 0.0d) {
                showPriceWarning(3, limitPrice, bestPriceType, getString(R.string.tip_order_invalid_price_step_android, this.tradableStockInfo.getStock().name, this.tradableStockInfo.getStock().symbol, StockUtils.formatDoubleValue(stepSize), StockUtils.formatDoubleValue(info.getLimitPrice())), StockUtils.formatDoubleValue(info.getLimitPrice()), StockUtils.formatDoubleValue(stepSize));
                EventTracker.track(28000, 17);
                return true;
            }
        }
        // Level 2 check: the lot check runs only for a non-zero limit price and a non-zero lot
        // size; an amount of 150 with lot size 100 leaves 50 and fails.
        if (info.getLimitPrice() == 0.0d || this.lotSize == 0.0d || DecimalMath.remainder(info.getAmount(), this.lotSize) == 0.0d) {
            showOrderConfirm(limitPrice, bestPriceType);
            return false;
        }
        // Returns true whenever a warning dialog was shown instead of the confirm, and false when
        // the confirm was opened directly.
        showPriceWarning(2, limitPrice, bestPriceType, getString(R.string.tip_order_invalid_lot_size_android, this.tradableStockInfo.getStock().name, this.tradableStockInfo.getStock().symbol, NumberFormatUtils.formatInteger(this.lotSize), NumberFormatUtils.formatInteger(info.getAmount())), NumberFormatUtils.formatInteger(info.getAmount()), NumberFormatUtils.formatInteger(this.lotSize));
        EventTracker.track(28000, 19);
        return true;
    }

    private void showPriceWarning(final int level, final double limitPrice, final String bestPriceType, String text, Object... highlightText) {
        // highlightText must hold at least two values; the first two are the numbers put into the
        // message text.
        SpannableString msg = new SpannableString(text);
        // Highlights every space-padded occurrence of the first two values
        for (int i = 0; i < 2; i++) {
            // Only copies with a space on each side are coloured, so the same digits inside a
            // longer number are not.
            String substring = " " + highlightText[i] + " ";
            int lastIndex = 0;
            while (text.indexOf(substring, lastIndex) != -1) {
                int start = text.indexOf(substring, lastIndex);
                int end = substring.length() + start;
                if (start < 0 || end < start) {
                    return;
                }
                msg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_red)), start, end, 0);
                lastIndex = end;
            }
        }
        // Continuing past a warning skips any remaining checks and goes straight to the confirm
        // dialog.
        CommonDialog dialog = CommonDialog.create(getContext()).setTitle(getString(R.string.tip_order_alert_title)).setMessage(msg).setLeftButton(getString(R.string.tip_order_alert_cancel)).setRightButton(getString(R.string.tip_order_alert_continue));
        dialog.buttonClickListener = new CommonDialog.ButtonClickListener() {
            @Override
            public final void click(CommonDialog clickedDialog, int which) {
                // Each level logs its own continue event, matching the event logged when that
                // warning was shown.
                if (which == 2) {
                    BaseTradeOrderFragment.this.showOrderConfirm(limitPrice, bestPriceType);
                    switch (level) {
                        case 1:
                            EventTracker.track(28000, 16);
                            return;
                        case 2:
                            EventTracker.track(28000, 20);
                            return;
                        case 3:
                            EventTracker.track(28000, 18);
                            return;
                        default:
                            return;
                    }
                }
            }
        };
        dialog.show();
    }

    public final void showOrderConfirm(double price, String title) {
        // Sets orderState to 5 and shows progress before the dialog appears; cancelling calls
        // modifyAmount(0, null) to dismiss it and reset the state.
        submitOrder();
        final OrderInfo confirmOrderInfo = getOrderInfo();
        double amount = confirmOrderInfo.getAmount();
        // Callers pass the best-price type as the title; null falls back to the default confirm
        // title.
        if (title == null) {
            title = getString(R.string.tip_order_confirm);
        }
        View confirmView = getActivity().getLayoutInflater().inflate(R.layout.dialog_order_info_content, null);
        LinearLayout confirmContentLayout = (LinearLayout) confirmView.findViewById(R.id.dialog_order_info_layout);
        View hasPendingOrder = confirmView.findViewById(R.id.has_pending_order_view);
        View notEnoughShortSell = confirmView.findViewById(R.id.has_short_sell_tip_view);
        View notEnoughLeverage = confirmView.findViewById(R.id.has_leverage_tip_view);
        // Going through BigDecimal keeps the text out of scientific notation, for example 1.0E-4
        // becomes "0.0001".
        StringBuffer newPriceBuffer = new StringBuffer(new BigDecimal(String.valueOf(price)).toPlainString());
        // 8 and 0 are GONE and VISIBLE; the leverage tip shows only for a BUY whose price is above
        // the enabled balance.
        notEnoughLeverage.setVisibility((this.orderCondition == null || !"BUY".equals(confirmOrderInfo.getAction()) || this.orderCondition.getEnableBalance() == null || price <= this.orderCondition.getEnableBalance().doubleValue()) ? 8 : 0);
        // The short-sell tip shows only for a SELL whose amount is above the enabled sell amount.
        notEnoughShortSell.setVisibility((this.orderCondition == null || !"SELL".equals(confirmOrderInfo.getAction()) || this.orderCondition.getEnableSellAmount() == null || amount <= this.orderCondition.getEnableSellAmount().doubleValue()) ? 8 : 0);
        fillConfirmContent(confirmContentLayout, confirmOrderInfo, newPriceBuffer);
        // The pending-order notice shows whenever the condition reports an active order.
        if (this.orderCondition == null || !this.orderCondition.isActive()) {
            hasPendingOrder.setVisibility(8);
        } else {
            hasPendingOrder.setVisibility(0);
        }
        CommonDialog dialog = CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public final void click(CommonDialog commonDialog, int which) {
                // Button code 2 sends the confirmed order to the presenter; code 0 and any other
                // code release the progress state.
                switch (which) {
                    case 2:
                        ((OrderContract.OrderView) BaseTradeOrderFragment.this.mPresenter).showOrderInfo(confirmOrderInfo);
                        EventTracker.track(28000, 22);
                        return;
                    default:
                        BaseTradeOrderFragment.this.modifyAmount(0, null);
                        return;
                    case 0:
                        BaseTradeOrderFragment.this.modifyAmount(0, null);
                        return;
                }
            }
        }).setTitle(title);
        // The dialog's content view is filled and made visible by hand, because the dialog was
        // built without one.
        dialog.contentView.addView(confirmView, -1, -2);
        dialog.contentView.setVisibility(0);
        dialog.setLeftButton(getString(R.string.cancel)).setRightButton(getString(R.string.confirm)).show();
        EventTracker.track(28000, 21);
    }

    public final SpannableString buildDirectionText(OrderInfo info) {
        String direction;
        int color;
        if (TextUtils.equals(info.getAction(), "BUY")) {
            direction = getString(R.string.order_buy);
            color = ScreenUtils.getThemeColor(R.attr.attr_light_blue, getContext());
        } else {
            direction = getString(R.string.order_sell);
            color = ScreenUtils.getThemeColor(R.attr.attr_light_gold, getContext());
        }
        String confirmMessage = String.format("%s: %s", new Object[]{getString(R.string.order_direction), direction});
        // indexOf takes the first copy of the direction word, and the span covers that copy.
        int directionStartIndex = confirmMessage.indexOf(direction);
        int directionEndIndex = directionStartIndex + direction.length();
        SpannableString msg = new SpannableString(confirmMessage);
        msg.setSpan(new ForegroundColorSpan(color), directionStartIndex, directionEndIndex, 0);
        return msg;
    }

    public final void resetPresenterState() {
        // Tells the presenter the order was cancelled, but only while the fragment is attached and
        // a presenter exists.
        if (isAdded() && this.mPresenter != null) {
            ((OrderContract.OrderView) this.mPresenter).onOrderCancelled();
        }
    }

    public final void updateFollowPrices(PankouData.PankouTradeItem priceItem) {
        if (isAdded()) {
            // Both order book prices are stored on every update, but only the side the user
            // follows is written into the price field.
            this.followBuyPrice = priceItem.getBuyPrice();
            this.followSellPrice = priceItem.getSellPrice();
            if (TextUtils.equals(this.priceSelectType, "price_select_type_follow_buy_1")) {
                fillPrice(String.valueOf(this.followBuyPrice), true);
            } else if (TextUtils.equals(this.priceSelectType, "price_select_type_follow_sell_1")) {
                fillPrice(String.valueOf(this.followSellPrice), true);
            }
        }
    }

    public final void setTradeListener(TradeOrderCallback tradeListener) {
        this.tradeListener = tradeListener;
    }

    /**
     * Marks price changes as typed by the user unless the field's Boolean tag is true, and holds
     * off loading while a stepper is held down.
     */
    public OrderInputLayout.InputLayoutListener priceInputListener = new OrderInputLayout.InputLayoutListener() {
        private boolean longPressing;

        @Override
        public final void onInputSettled() {
        }

        @Override
        public final void onInputValid(EditText editText) {
            // Loading is turned on only in specified-price mode (or with no mode set) and never
            // during a long press, so holding a stepper does not reload on every step.
            if (BaseTradeOrderFragment.this.isAdded()) {
                ((OrderContract.OrderView) BaseTradeOrderFragment.this.mPresenter).setLoading((BaseTradeOrderFragment.this.priceSelectType == null || TextUtils.equals(BaseTradeOrderFragment.this.priceSelectType, "price_select_type_specified")) && !this.longPressing);
                BaseTradeOrderFragment.this.onInputChanged();
                // Any tag other than Boolean true means the user typed the price, so the amount
                // menu goes back to its default and the mode becomes specified-price; a tag of any
                // other type would throw ClassCastException.
                if ((editText.getTag() == null || !((Boolean) editText.getTag()).booleanValue()) && BaseTradeOrderFragment.this.amountPopMenu != null) {
                    BaseTradeOrderFragment.this.amountPopMenu.restoreDefaultSelection();
                    BaseTradeOrderFragment.this.setPriceSelectType("price_select_type_specified");
                }
            }
        }

        @Override
        public final boolean isValidInput(CharSequence s) {
            // Accepts up to 7 whole digits and an optional point with up to 5 decimals, or an
            // empty field; "12.5" and "1." pass, "12345678" fails.
            return s.toString().matches("((\\d{1,7}([\\.]\\d{0,5})?)|(\\s{0}))");
        }

        // Stepping the price sends the default amount key, the same channel the amount menu uses.
        @Override
        public final void onValueStepped() {
            ((OrderContract.OrderView) BaseTradeOrderFragment.this.mPresenter).showMessage("amount_select_type_default");
        }

        @Override
        public final void onLongPressChanged(boolean longPressed) {
            // When a long press ends, the loading skipped during the hold is applied once.
            if (this.longPressing && !longPressed) {
                ((OrderContract.OrderView) BaseTradeOrderFragment.this.mPresenter).setLoading(TextUtils.equals(BaseTradeOrderFragment.this.priceSelectType, "price_select_type_specified"));
            }
            this.longPressing = longPressed;
        }
    };
    public OrderInputLayout.InputLayoutListener amountInputListener = new OrderInputLayout.InputLayoutListener() {
        @Override
        public final void onInputSettled() {
        }

        @Override
        public final void onInputValid(EditText editText) {
            // Reformats the amount with grouping commas and moves the cursor to the end, so typing
            // keeps going after the reformatted text.
            if (!NumberFormatUtils.isFormatted(editText.getText().toString())) {
                editText.setText(NumberFormatUtils.formatIntegerText(NumberFormatUtils.stripCommas(editText.getText().toString())));
                editText.setSelection(editText.getText().length());
            }
            // Progress is shown only once a stock is chosen, and only while the fragment is
            // resumed.
            if (BaseTradeOrderFragment.this.isAdded() && BaseTradeOrderFragment.this.isResumed()) {
                if (BaseTradeOrderFragment.this.tradableStockInfo != null) {
                    ((OrderContract.OrderView) BaseTradeOrderFragment.this.mPresenter).showProgress();
                }
                BaseTradeOrderFragment.this.onInputChanged();
            }
        }

        @Override
        public final boolean isValidInput(CharSequence s) {
            // Commas are removed first, so "12,345,678" counts as eight digits and passes, while
            // nine digits fail.
            return s.toString().replace(",", "").matches("(\\d{1,8})|(\\s{0})");
        }

        // Stepping the amount also sends the default amount key to the presenter.
        @Override
        public final void onValueStepped() {
            ((OrderContract.OrderView) BaseTradeOrderFragment.this.mPresenter).showMessage("amount_select_type_default");
        }

        @Override
        public final void onLongPressChanged(boolean longPressed) {
        }
    };
}
