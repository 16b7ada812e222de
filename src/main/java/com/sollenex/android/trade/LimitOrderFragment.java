/*
 * Builds a limit-order form with price and amount inputs, a price-source pop menu and buy and sell
 * buttons, and it always reports order type "LMT". updateTradableStock rebuilds the price-source
 * menu for the current stock, adding the follow-buy-1 and follow-sell-1 entries when the user has
 * the privilege for that stock type. A menu pick goes through setPriceSelectType, which relabels
 * the price title and fills the input from the inherited current or follow prices via fillPrice.
 * The buttons set the action on the shared orderInfo and call the presenter, and getOrderInfo
 * copies the inputs plus the account view's RTH and duration settings into orderInfo before the
 * base class returns it.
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
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.common.json.DecimalMath;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.PopMenu;
import com.sollenex.android.common.ui.widget.XmlCustomTextView;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.util.StockUtils;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderInfo;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.view.OrderInputLayout;

import java.util.ArrayList;

public class LimitOrderFragment extends BaseTradeOrderFragment {

    public OrderInputLayout priceInput;
    public OrderInputLayout amountInput;
    private View rootView;
    private TextView priceTitle;

    protected View priceChooseType;
    protected View amountChooseType;

    protected XmlCustomTextView buyButton;
    protected XmlCustomTextView sellButton;

    public static BaseTradeOrderFragment newInstance(Bundle args) {
        BaseTradeOrderFragment fragment = new LimitOrderFragment();
        // The caller's bundle itself is modified, so args must be non-null, and any later reader
        // of that bundle sees the "LMT" extra.
        args.putString("extra_order_type", "LMT");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_lmt_container, container, false);
        accountInfoView = rootView.findViewById(R.id.order_account_info);
        tradeHistoryButton = rootView.findViewById(R.id.order_history_button);

        priceTitle = rootView.findViewById(R.id.order_price_title);
        priceInput = rootView.findViewById(R.id.order_price_input_container);
        priceChooseType = rootView.findViewById(R.id.order_price_choose_type);
        amountInput = rootView.findViewById(R.id.order_amount_input_container);
        amountChooseType = rootView.findViewById(R.id.order_amount_choose_type);

        buyButton = rootView.findViewById(R.id.order_buy_button);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission proceeds only while isLoading() is true and orderState is not 5; the
                // action is written to orderInfo first so onOrderSubmitted sees it.
                if (((OrderContract.OrderView) mPresenter).isLoading() && orderState != 5) {
                    orderInfo.setAction("BUY");
                    ((OrderContract.OrderView) mPresenter).onOrderSubmitted();
                    EventTracker.logEvent(28000, 11);
                }
            }
        });
        sellButton = rootView.findViewById(R.id.order_sell_button);
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as buy; only the "SELL" action and event sub-code 12 differ.
                if (((OrderContract.OrderView) mPresenter).isLoading() && orderState != 5) {
                    orderInfo.setAction("SELL");
                    ((OrderContract.OrderView) mPresenter).onOrderSubmitted();
                    EventTracker.logEvent(28000, 12);
                }
            }
        });

        // Shared listeners from the base class, attached after the views are found.
        priceInput.setInputLayoutListener(priceInputListener);
        amountInput.setInputLayoutListener(amountInputListener);

        return rootView;
    }

    @Override
    public void updateTradableStock(TradableStockInfo stockInfo) {
        super.updateTradableStock(stockInfo);

        if (!isAdded() || stockInfo == null) {
            return;
        }

        // The menu is rebuilt on every stock update, so its entries follow the current stock's
        // privileges.
        ArrayList<PopMenu.PopMenuItem> popMenuItems = new ArrayList<>();
        PopMenu.PopMenuItem specifiedItem = new PopMenu.PopMenuItem();
        specifiedItem.tag = "price_select_type_specified";
        specifiedItem.text = getString(R.string.order_select_price);
        specifiedItem.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity());
        specifiedItem.textSize = getActivity().getResources().getColor(R.color.light_blue);
        // The specified-price entry is the default choice and leaves any typed price in place when
        // picked.
        specifiedItem.defaultSelected = true;
        popMenuItems.add(specifiedItem);

        PopMenu.PopMenuItem followItem = new PopMenu.PopMenuItem();
        followItem.tag = "price_select_type_market";
        followItem.text = getString(R.string.order_follow_current_price);
        followItem.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity());
        followItem.textSize = getActivity().getResources().getColor(R.color.light_blue);
        popMenuItems.add(followItem);

        int stockType = stockInfo.getStock().type;
        // Privilege is checked per stock type, so the menu has either two or four entries; the
        // buy-1 entry is also flagged as a default selection.
        if (UserPrivilegeManager.instance().havePrivilege(stockType)) {
            PopMenu.PopMenuItem buy1Item = new PopMenu.PopMenuItem();
            buy1Item.tag = "price_select_type_follow_buy_1";
            buy1Item.text = getString(R.string.order_follow_buy_1);
            buy1Item.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity());
            buy1Item.textSize = getActivity().getResources().getColor(R.color.light_blue);
            buy1Item.defaultSelected = true;
            popMenuItems.add(buy1Item);

            PopMenu.PopMenuItem sell1Item = new PopMenu.PopMenuItem();
            sell1Item.tag = "price_select_type_follow_sell_1";
            sell1Item.text = getString(R.string.order_follow_sell_1);
            sell1Item.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity());
            sell1Item.textSize = getActivity().getResources().getColor(R.color.light_blue);
            popMenuItems.add(sell1Item);
        }
        PopMenu popMenu = new PopMenu(getActivity(),
                popMenuItems);
        // Entries are selectable, and each click forwards the entry's tag to setPriceSelectType.
        popMenu.selectable = true;


        popMenu.menuItemListener = new PopMenu.OnPopMenuItemClickListener() {
            @Override
            public void onPopMenuItemClick(String tag) {
                setPriceSelectType(tag);
            }
        };
        // Kept in the inherited amountPopMenu field, which the price trigger shows and
        // resetTradeState restores; the click handler reads the field at click time, so a later
        // assignment changes which menu appears.
        amountPopMenu = popMenu;

        priceChooseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountPopMenu != null) {
                    amountPopMenu.showAt(v, 3);
                }
                EventTracker.logEvent(28000, 8);
            }
        });
        // The price source can only be chosen once a stock is loaded; resetTradeState disables it
        // again.
        priceChooseType.setEnabled(true);

        // The price input steps by tickSize (with 0.01) and the variable table, and the amount
        // input by lotSize (with 1.0).
        priceInput.setReferencePrice(tickSize, 0.01);
        priceInput.setVariableStepSize(variableTickSize);
        amountInput.setReferencePrice(lotSize, 1.0);

        String etype = stockInfo.getTrade().getEtype();
        // Only "HKEX" stocks get a hint that includes the lot size.
        if (TextUtils.equals(etype, "HKEX")) {
            amountInput.setEditTextHint(getString(R.string.order_smallest_unit) + stockInfo.getStock().lotSize + getString(R.string.order_share));
        }
    }

    @Override
    protected void setPriceSelectType(String selectType) {
        this.priceSelectType = selectType;
        switch (priceSelectType) {
            case "price_select_type_specified":
                priceTitle.setText(getString(R.string.order_price));
                break;
            case "price_select_type_market":
                priceTitle.setText(getString(R.string.order_current_price));
                fillPrice(String.valueOf(currentPrice), true);
                break;
            case "price_select_type_follow_buy_1":
                priceTitle.setText(getString(R.string.order_buy_1));
                fillPrice(String.valueOf(followBuyPrice), true);
                break;
            case "price_select_type_follow_sell_1":
                priceTitle.setText(getString(R.string.order_sell_1));
                fillPrice(String.valueOf(followSellPrice), true);
                break;
        }
    }

    @Override
    public void fillPrice(String price, boolean isSelected) {
        if (!isAdded()) {
            return;
        }
        priceInput.getEditText().setTag(isSelected);
        // Unlike the advanced form, only the fixed tickSize is used: a non-zero tick converts the
        // parsed price with it, while a zero tick or non-numeric text is shown unchanged.
        if (!DecimalMath.isNumeric(price)) {
            priceInput.getEditText().setText(price);
        } else {
            if (tickSize != 0) {
                priceInput.getEditText().setText(StockUtils.convertPrice(tickSize, DecimalMath.parseDoubleOrZero(price)));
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
        // Enabled when orderState is 1, or 0 while isLoading() is true; every other combination
        // disables both buttons.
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
        ((TextView)layout.findViewById(R.id.dialog_order_info_price)).setText(
                String.format("%s: %s",
                        getString(R.string.tip_order_price),
                        StockUtils.formatDoubleValue(orderInfo.getLimitPrice())));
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
        // Resets the title to the specified-price label before the menu's default selection is
        // restored and the inputs are cleared.
        setPriceSelectType("price_select_type_specified");
        if(amountPopMenu != null){
            amountPopMenu.restoreDefaultSelection();
        }
        amountChooseType.setEnabled(false);
        amountChooseType.setOnClickListener(null);
        priceInput.reset();
        amountInput.reset();
        priceInput.setEditTextHint(getString(R.string.order_input_price));
        amountInput.setEditTextHint(getString(R.string.order_input_amount));
    }

    @Override
    public OrderInfo getOrderInfo() {
        // Unparsable or empty text becomes 0, and the amount has its commas stripped before
        // parsing.
        orderInfo.setLimitPrice(DecimalMath.parseDoubleOrZero(priceInput.getEditText().getText().toString()));
        orderInfo.setAmount(DecimalMath.parseDoubleOrZero(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString())));
        orderInfo.setSymbol(tradableStockInfo.getStock().symbol);
        orderInfo.setEtype(tradableStockInfo.getTrade().getEtype());
        // RTH is forced false when there is no account view, and the duration is only overwritten
        // when the view exists, so otherwise orderInfo keeps its earlier duration.
        orderInfo.setForceOnlyRTH(accountInfoView != null && accountInfoView.getOrderConditionsForceOnlyRTH());
        if (accountInfoView != null) {
            orderInfo.setDuration(accountInfoView.getOrderConditionsPlaceGtc());
        }
        orderInfo.setOrderType("LMT");
        return super.getOrderInfo();
    }

    @Override
    protected String getOrderId() {
        // Completion id for this form, distinct from the advanced form's id.
        return "order_completed";
    }
}
