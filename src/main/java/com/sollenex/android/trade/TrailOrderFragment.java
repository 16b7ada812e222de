/*
 * Builds and drives the entry screen for trailing stop orders, which come as a market variant
 * ("TRAIL") or a limit variant ("TRAIL_LMT"), with the trail given either as an amount or as a
 * percent. onCreateView wires the radio groups, the trail-type pop menu and three input fields,
 * each with a listener that validates its text by regex and then calls onInputChanged and
 * updateTrailHint. The state shared across methods is trailType: setTrailType sets it, and the
 * validation, the trigger-price preview, getOrderInfo and fillConfirmContent all read it.
 * getOrderInfo copies every widget into the inherited orderInfo before delegating to the base
 * class, and onInputChanged reads that result to enable or disable the submit button.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.json.DecimalMath;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.PopMenu;
import com.sollenex.android.common.ui.widget.XmlCustomTextView;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.util.StockUtils;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.history.OrderPresenterImpl;
import com.sollenex.android.trade.model.OrderInfo;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.view.OrderInputLayout;
import com.sollenex.android.trade.view.TradeRadioGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Depends on base-class state it never declares: orderState, tickSize, lotSize, currentPrice,
 * tradableStockInfo, orderInfo, mPresenter, accountInfoView, amountPopMenu and priceSelectType.
 */
public class TrailOrderFragment extends BaseTradeOrderFragment {

    /**
     * Carries the tags "SELL" for a falling price and "BUY" for a rising one; its listener copies
     * the choice into actionChoose.
     */
    protected TradeRadioGroup priceDirectionChoose;
    protected OrderInputLayout trailAmountInput;
    protected TextView trailTypeTitle;
    protected PopMenu popMenu;

    protected TextView priceTitle;
    public OrderInputLayout priceInput;

    private View container;
    private View priceContainer;

    /**
     * Holds either "trail_type_amount" or "trail_type_percent"; it starts as amount, which matches
     * amountItem.defaultSelected in the pop menu.
     */
    protected String trailType = "trail_type_amount";
    protected View priceChooseType;
    public OrderInputLayout amountInput;
    protected View amountChooseType;
    protected XmlCustomTextView submitButton;

    private View faqButton;

    protected ImageView trailAmountButton;
    /**
     * Floating preview of the initial trigger price; updateTrailHint shows it only while the trail
     * field has focus and holds text.
     */
    private View popTip;
    private TextView popTipText;

    /**
     * Display only: its buttons are disabled and unclickable, so the direction listener is the
     * only thing that changes it.
     */
    protected TradeRadioGroup actionChoose;
    protected TradeRadioGroup typeChoose;

    @Override
    public BasePresenter2 createPresenter() {
        return newPresenter();
    }

    /**
     * Writes "TRAIL_LMT" into the caller's bundle itself, so args must be non-null and comes back
     * modified.
     */
    public static BaseTradeOrderFragment newInstance(Bundle args) {
        BaseTradeOrderFragment fragment = new TrailOrderFragment();
        args.putString("extra_order_type", "TRAIL_LMT");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored in a field of the same name as the parameter, which is why every lookup goes
        // through this.container.
        this.container = inflater.inflate(R.layout.trade_trail_container, container, false);

        accountInfoView = this.container.findViewById(R.id.order_account_info);
        tradeHistoryButton = this.container.findViewById(R.id.order_history_button);

        priceDirectionChoose = this.container.findViewById(R.id.price_direction_choose);
        priceDirectionChoose.setTitle(getString(R.string.order_if_share_price));
        priceDirectionChoose.addOption(getString(R.string.order_down), "SELL", true);
        priceDirectionChoose.addOption(getString(R.string.order_up), "BUY", false);
        // Checks the action button whose tag equals the chosen tag, so up selects BUY and down
        // selects SELL. It then re-reads the checked tag to set the limit hint: BUY shows limit =
        // trigger + offset and SELL shows limit = trigger - offset.
        priceDirectionChoose.setOnCheckChangeListener(new TradeRadioGroup.OnCheckChangeListener() {
            @Override
            public void onOptionSelected(String optionTag) {
                actionChoose.getGroup().check(actionChoose.getGroup().findViewWithTag(optionTag).getId());
                int priceDirectionChosenId = priceDirectionChoose.getGroup().getCheckedRadioButtonId();
                String direction = (String) priceDirectionChoose.findViewById(priceDirectionChosenId).getTag();
                if (TextUtils.equals(direction, "BUY")) {
                    priceInput.getEditText().setHint(
                            String.format("%s=%s+%s", getString(R.string.order_lmt_short), getString(R.string.order_trigger_market_price),
                                    getString(R.string.order_offset_short)));
                } else if (TextUtils.equals(direction, "SELL")) {
                    priceInput.getEditText().setHint(
                            String.format("%s=%s-%s", getString(R.string.order_lmt_short), getString(R.string.order_trigger_market_price),
                                    getString(R.string.order_offset_short)));
                }
                // A percent value is cleared on a direction change because the allowed range
                // differs: "150" is valid for BUY (up to four integer digits) but not for SELL (up
                // to two).
                if (TextUtils.equals(trailType, "trail_type_percent")) {
                    trailAmountInput.getEditText().setText("");
                }
                updateTrailHint();
            }
        });

        trailAmountInput = this.container.findViewById(R.id.order_trail_amount_input_container);
        trailTypeTitle = this.container.findViewById(R.id.order_trail_type_title);
        popTip = this.container.findViewById(R.id.order_pop_tip);
        popTipText = this.container.findViewById(R.id.order_pop_tip_text);
        trailAmountButton = this.container.findViewById(R.id.order_trail_amount_button);
        trailAmountButton.setImageDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_icon_trade_trail_amount_selector, getContext()));

        // Each item's tag is exactly the string passed to setTrailType when that item is clicked.
        ArrayList<PopMenu.PopMenuItem> itemList = new ArrayList<>();
        PopMenu.PopMenuItem percentItem = new PopMenu.PopMenuItem();
        percentItem.tag = "trail_type_percent";
        percentItem.text = getString(R.string.tip_order_trailing_percent);
        percentItem.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity());
        percentItem.textSize = getActivity().getResources().getColor(R.color.light_blue);
        itemList.add(percentItem);

        PopMenu.PopMenuItem amountItem = new PopMenu.PopMenuItem();
        amountItem.tag = "trail_type_amount";
        amountItem.text = getString(R.string.tip_order_trailing_amount);
        amountItem.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity());
        amountItem.textSize = getActivity().getResources().getColor(R.color.light_blue);
        amountItem.defaultSelected = true;
        itemList.add(amountItem);

        popMenu = new PopMenu(getActivity(), itemList);
        popMenu.selectable = true;
        popMenu.menuItemListener = new PopMenu.OnPopMenuItemClickListener() {
            @Override
            public void onPopMenuItemClick(String tag) {
                setTrailType(tag);
            }
        };

        trailAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popMenu != null) {
                    popMenu.showAt(v, 3);
                }
                EventTracker.track(28000, 14);
            }
        });

        actionChoose = this.container.findViewById(R.id.order_action_choose);
        actionChoose.setTitle(getString(R.string.order_direction));
        actionChoose.addOption(getString(R.string.order_buy), "BUY", false);
        actionChoose.addOption(getString(R.string.order_sell), "SELL", true);

        // Both action buttons are locked, so the order side can only follow the price-direction
        // choice.
        actionChoose.getGroup().findViewWithTag("BUY").setClickable(false);
        actionChoose.getGroup().findViewWithTag("SELL").setClickable(false);

        for (int i = 0; i < actionChoose.getGroup().getChildCount(); i++) {
            actionChoose.getGroup().getChildAt(i).setEnabled(false);
        }

        typeChoose = this.container.findViewById(R.id.order_type_choose);
        typeChoose.setTitle(getString(R.string.order_quote));
        typeChoose.addOption(getString(R.string.order_mkt_short), "TRAIL", true);
        typeChoose.addOption(getString(R.string.order_lmt_short), "TRAIL_LMT", false);
        // Any type switch calls the presenter's onOrderCancelled. It hides the price field for
        // "TRAIL", since that type has no limit offset, then re-evaluates the submit button.
        typeChoose.setOnCheckChangeListener(new TradeRadioGroup.OnCheckChangeListener() {
            @Override
            public void onOptionSelected(String optionTag) {
                ((OrderContract.OrderView) mPresenter).onOrderCancelled();
                priceContainer.setVisibility(TextUtils.equals(optionTag, "TRAIL") ? View.GONE : View.VISIBLE);
                onInputChanged();
            }
        });

        priceTitle = this.container.findViewById(R.id.order_price_title);
        priceInput = this.container.findViewById(R.id.order_price_input_container);
        priceContainer = this.container.findViewById(R.id.order_price_container);

        priceChooseType = this.container.findViewById(R.id.order_price_choose_type);

        amountInput = this.container.findViewById(R.id.order_amount_input_container);
        amountChooseType = this.container.findViewById(R.id.order_amount_choose_type);

        submitButton = this.container.findViewById(R.id.order_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission needs the presenter's isLoading() to be true and orderState to differ
                // from 5; otherwise the click does nothing.
                if (((OrderContract.OrderView) mPresenter).isLoading() && orderState != 5) {
                    ((OrderContract.OrderView) mPresenter).onOrderSubmitted();
                    EventTracker.track(28000, 13);
                }
            }
        });

        // Listeners are attached only after every view lookup, because their callbacks touch
        // priceInput, popTip and the radio groups.
        priceInput.setInputLayoutListener(priceInputListener2);
        amountInput.setInputLayoutListener(amountInputListener);
        trailAmountInput.setInputLayoutListener(trailAmountListener);

        faqButton = this.container.findViewById(R.id.order_type_faq);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help-page anchor follows the checked type tag; anything other than "TRAIL"
                // opens the limit variant's page.
                int id = typeChoose.getGroup().getCheckedRadioButtonId();
                String checkedTag = (String) typeChoose.findViewById(id).getTag();
                if (TextUtils.equals("TRAIL", checkedTag)) {
                    Navigator.open(UrlBuilder.build("/ib/assetsExplain?type=order#TRAIL"), getContext());
                } else {
                    Navigator.open(UrlBuilder.build("/ib/assetsExplain?type=order#TRAILLIMIT"), getContext());
                }
            }
        });

        return this.container;
    }

    /**
     * Clears the text before updateTrailHint, so the preview hides because the field is empty. It
     * then swaps the title, text size, step reference and icon. An amount steps by tickSize and a
     * percent by 0.01. An unknown tag is still stored and still clears the text, but leaves the
     * labels unchanged.
     */
    protected final void setTrailType(String tag) {
        trailType = tag;
        trailAmountInput.getEditText().setText("");
        updateTrailHint();
        switch (tag) {
            case "trail_type_amount":
                trailTypeTitle.setText(getString(R.string.order_trail_amount_short));
                trailTypeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                trailAmountInput.setReferencePrice(tickSize, 0.01);
                trailAmountInput.setEditTextHint(getString(R.string.order_trail_amount_input));

                trailAmountButton.setImageDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_icon_trade_trail_amount_selector, getContext()));
                break;
            case "trail_type_percent":
                trailTypeTitle.setText(getString(R.string.order_trail_percent_short));
                trailTypeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                trailAmountInput.setReferencePrice(0.01, 0.01);
                trailAmountInput.setEditTextHint(getString(R.string.order_trail_percent_input));

                trailAmountButton.setImageDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_icon_trade_trail_percent_selector, getContext()));
                break;
        }
    }

    /**
     * Handles the single trail field, whose meaning depends on trailType at the moment each
     * callback runs.
     */
    private OrderInputLayout.InputLayoutListener trailAmountListener = new OrderInputLayout.InputLayoutListener() {
        // True while a long press is stepping the value; setLoading is passed !longPressing on
        // each valid input during that time.
        private boolean longPressing = false;

        @Override
        public boolean isValidInput(CharSequence inputText) {
            boolean isValid;
            // Percent mode allows up to 4 integer digits for BUY (for example "1234.56") and up to
            // 2 for SELL (for example "99.99"), each with at most 2 decimals. Amount mode allows 7
            // integer and 5 decimal digits. The empty alternative lets the field be cleared, and
            // "12." also matches because zero decimals are allowed.
            if (TextUtils.equals(trailType, "trail_type_percent")) {
                int id = priceDirectionChoose.getGroup().getCheckedRadioButtonId();
                String action = (String) priceDirectionChoose.findViewById(id).getTag();

                if (TextUtils.equals(action, "BUY")) {
                    isValid = inputText.toString().matches("((\\d{1,4}([\\.]\\d{0,2})?)|(\\s{0}))");
                } else {
                    isValid = inputText.toString().matches("((\\d{1,2}([\\.]\\d{0,2})?)|(\\s{0}))");
                }

            } else {
                isValid = inputText.toString().matches("((\\d{1,7}([\\.]\\d{0,5})?)|(\\s{0}))");
            }
            return isValid;
        }

        @Override
        public void onInputValid(EditText input) {
            // The callback can arrive after the fragment is detached; getString and the views
            // would then be unusable.
            if (!isAdded())
                return;
            ((OrderContract.OrderView) mPresenter).setLoading(!longPressing);
            onInputChanged();
            updateTrailHint();
        }

        @Override
        public void onInputSettled() {
            updateTrailHint();
        }

        @Override
        public void onLongPressChanged(boolean longPressing) {
            // Acts only on release (true to false). Loading is then restored only when
            // priceSelectType equals "price_select_type_specified".
            if (this.longPressing && !longPressing) {
                ((OrderContract.OrderView) mPresenter).setLoading(TextUtils.equals(priceSelectType, "price_select_type_specified"));
            }
            this.longPressing = longPressing;
        }

        @Override
        public void onValueStepped() {

        }
    };


    protected OrderInputLayout.InputLayoutListener priceInputListener2 = new OrderInputLayout.InputLayoutListener() {
        private boolean longPressing = false;

        @Override
        public boolean isValidInput(CharSequence inputText) {
            // The integer part is optional and a leading minus is allowed, so "", "-" and "-0.5"
            // all pass while a value is being typed.
            boolean isValid = inputText.toString().matches("((-?(\\d{1,7}([\\.]\\d{0,5})?)?)|(\\s{0}))");
            return isValid;
        }

        @Override
        public void onInputValid(EditText input) {
            if (!isAdded()) {
                return;
            }
            ((OrderContract.OrderView) mPresenter).setLoading(TextUtils.equals(priceSelectType, "price_select_type_specified") && !longPressing);
            onInputChanged();

            // A Boolean true tag on the EditText keeps amountPopMenu open; any other state
            // dismisses it. A non-null tag must be a Boolean for the cast to succeed.
            boolean appendRequested = input.getTag() != null && (boolean) input.getTag();
            if (!appendRequested && amountPopMenu != null) {
                amountPopMenu.dismiss();
            }
        }

        @Override
        public void onInputSettled() {
        }

        @Override
        public void onLongPressChanged(boolean longPressing) {
            if (this.longPressing && !longPressing) {
                ((OrderContract.OrderView) mPresenter).setLoading(TextUtils.equals(priceSelectType, "price_select_type_specified"));
            }
            this.longPressing = longPressing;
        }

        @Override
        public void onValueStepped() {
            ((OrderContract.OrderView) mPresenter).showMessage("amount_select_type_default");
        }
    };

    @Override
    public OrderContract.OrderView newPresenter() {
        // The presenter is always built for "TRAIL_LMT", whichever type radio is checked later.
        return new OrderPresenterImpl(this, "TRAIL_LMT");
    }

    @Override
    public void updateTradableStock(TradableStockInfo tradableStock) {
        // The base update runs first; the reference prices set below read tickSize and lotSize
        // only after it.
        super.updateTradableStock(tradableStock);

        if (!isAdded()) {
            return;
        }

        ((OrderContract.OrderView) mPresenter).onOrderCancelled();

        // Step references: price by tickSize with 0.01 as the second argument, amount by lotSize
        // with 1, and trail by tickSize or 0.01 according to trailType. For "HKEX" stocks the
        // amount hint also shows the lot size.
        if (tradableStock != null) {
            priceInput.setReferencePrice(tickSize, 0.01);
            amountInput.setReferencePrice(lotSize, 1.);

            if (TextUtils.equals(trailType, "trail_type_amount")) {
                trailAmountInput.setReferencePrice(tickSize, 0.01);
            } else {
                trailAmountInput.setReferencePrice(0.01, 0.01);
            }

            if (TextUtils.equals(tradableStock.getTrade().getEtype(), "HKEX")) {
                amountInput.setEditTextHint(getString(R.string.order_smallest_unit) + tradableStock.getStock().lotSize + getString(R.string.order_share));
            }
        }
    }

    /**
     * Left empty so that base-class price selection has no effect on this screen.
     */
    @Override
    protected final void setPriceSelectType(String selectType) {

    }

    /**
     * Left empty so that outside price fills are ignored here.
     */
    @Override
    public final void fillPrice(String price, boolean isHK) {

    }

    @Override
    public final void cancelOrder(String amount) {
        // Puts the amount back into the field and moves the cursor after the last character.
        amountInput.getEditText().setText(amount);
        amountInput.getEditText().setSelection(amountInput.getEditText().getText().length());
    }

    @Override
    protected final void onInputChanged() {

        // State 1 always enables the button, state 0 validates the inputs and every other state
        // disables it. Validation fails when no stock is loaded, when the amount is 0, or for
        // "TRAIL_LMT" with an empty price field. Otherwise it passes if the trail amount or the
        // trail percent is non-zero. Example: amount 100, type TRAIL and trail "0.5" enables the
        // button, while an empty trail parses to 0 and disables it. The price check tests text
        // length, so a typed "0" counts as filled.
        switch (orderState) {
            case 1:
                submitButton.setEnabled(true);
                break;
            case 0:
                boolean isValidInput;
                if (tradableStockInfo == null) {
                    isValidInput = false;
                } else {
                    OrderInfo info = getOrderInfo();
                    if (info.getAmount() == 0) {
                        isValidInput = false;
                    } else if (TextUtils.equals(info.getOrderType(), "TRAIL_LMT")
                            && priceInput.getEditText().getText().length() == 0) {
                        isValidInput = false;
                    } else {
                        isValidInput = info.getTrailAmount() != 0 || info.getTrailPercent() != 0;
                    }
                }

                if (isValidInput) {
                    // 合法输入
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }

                break;
            default:
                submitButton.setEnabled(false);
                break;
        }
    }


    @Override
    protected final void fillConfirmContent(LinearLayout content, OrderInfo orderInfo, StringBuffer confirmInfo) {
        // A market trail shows the market label; a limit trail shows the offset label followed by
        // the formatted limit offset.
        String priceStr;
        if (TextUtils.equals(orderInfo.getOrderType(), "TRAIL")) {
            priceStr = getString(R.string.order_mkt_short);
        } else {
            priceStr = getString(R.string.tip_order_limit_offset) + StockUtils.formatDoubleValue(orderInfo.getLimitOffset());
        }

        TextView name = content.findViewById(R.id.dialog_order_info_name);
        name.setText(String.format("%s: %s %s", getString(R.string.tip_order_name), tradableStockInfo.getStock().name, tradableStockInfo.getStock().symbol));

        TextView direction = content.findViewById(R.id.dialog_order_info_direction);
        direction.setText(buildDirectionText(orderInfo));

        TextView price = content.findViewById(R.id.dialog_order_info_price);
        price.setText(String.format("%s: %s", getString(R.string.tip_order_price), priceStr));

        TextView amount = content.findViewById(R.id.dialog_order_info_amount);
        // The cast to int drops any fraction of the amount before it is formatted.
        amount.setText(String.format("%s: %s", getString(R.string.tip_order_amount), NumberFormatUtils.formatInteger((int) orderInfo.getAmount())));

        content.findViewById(R.id.dialog_order_info_total_price).setVisibility(View.GONE);

        // BUY shows the up label and anything else shows down, matching the mapping in
        // priceDirectionChoose.
        TextView trailDirection = content.findViewById(R.id.dialog_order_info_trail_direction);
        trailDirection.setText(String.format("%s: %s", getString(R.string.order_condition),
                (TextUtils.equals(orderInfo.getAction(), "BUY") ? getString(R.string.order_up) : getString(R.string.order_down))));
        content.findViewById(R.id.dialog_order_info_trail_direction).setVisibility(View.VISIBLE);

        // The row is chosen by the live trailType, not by orderInfo. The percent form appends a
        // literal "%", so 5.0 displays as "5%" after StockUtils formatting.
        if (TextUtils.equals(trailType, "trail_type_amount")) {
            TextView trailAmount = content.findViewById(R.id.dialog_order_info_trail_amount);
            trailAmount.setText(String.format("%s: %s", getString(R.string.tip_order_trailing_amount), StockUtils.formatDoubleValue(orderInfo.getTrailAmount())));
            content.findViewById(R.id.dialog_order_info_trail_amount).setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(trailType, "trail_type_percent")) {
            TextView trailAmount = content.findViewById(R.id.dialog_order_info_trail_amount);
            trailAmount.setText(String.format("%s: %s%%", getString(R.string.tip_order_trailing_percent), StockUtils.formatDoubleValue(orderInfo.getTrailPercent())));
            content.findViewById(R.id.dialog_order_info_trail_amount).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs the base reset first and then restores this screen's widgets. The price hint is set to
     * the minus form, which matches the default SELL direction, and the trail hint follows the
     * current trailType.
     */
    @Override
    public final void resetTradeState() {
        super.resetTradeState();
        accountInfoView.reset();
        if (amountPopMenu != null) amountPopMenu.dismiss();

        amountChooseType.setEnabled(false);
        amountChooseType.setOnClickListener(null);
        popTip.setVisibility(View.INVISIBLE);

        priceChooseType.setEnabled(false);

        trailAmountInput.reset();
        trailAmountInput.setAutoAddPoint(true);
        priceInput.reset();
        amountInput.reset();
        priceInput.getEditText().setHint(String.format("%s=%s-%s", getString(R.string.order_lmt_short), getString(R.string.order_trigger_market_price),
                getString(R.string.order_offset_short)));
        amountInput.setEditTextHint(getString(R.string.order_input_amount));

        if (TextUtils.equals(trailType, "trail_type_amount")) {
            trailAmountInput.setEditTextHint(getString(R.string.order_trail_amount_input));
        } else {
            trailAmountInput.setEditTextHint(getString(R.string.order_trail_percent_input));
        }
    }


    @Override
    public OrderInfo getOrderInfo() {
        // Reading the checked tag needs a checked button; onCreateView makes "TRAIL" the default.
        // The "TRAIL" type forces a limit offset of 0.
        int priceTypeCheckedId = typeChoose.getGroup().getCheckedRadioButtonId();
        String priceType = (String) typeChoose.findViewById(priceTypeCheckedId).getTag();
        orderInfo.setOrderType(priceType);

        if (TextUtils.equals("TRAIL", priceType)) {
            orderInfo.setLimitOffset(0);
        } else {
            orderInfo.setLimitOffset(DecimalMath.parseDoubleOrZero(priceInput.getEditText().getText().toString()));
        }

        // Commas are stripped before parsing, so "1,000" becomes 1000; text that cannot be parsed
        // becomes 0. tradableStockInfo must be non-null here, which onInputChanged checks before
        // calling.
        orderInfo.setAmount(DecimalMath.parseDoubleOrZero(NumberFormatUtils.stripCommas(amountInput.getEditText().getText().toString())));
        orderInfo.setSymbol(tradableStockInfo.getStock().symbol);
        orderInfo.setEtype(tradableStockInfo.getTrade().getEtype());
        orderInfo.setForceOnlyRTH(accountInfoView != null && accountInfoView.getOrderConditionsForceOnlyRTH());
        if (accountInfoView != null) {
            orderInfo.setDuration(accountInfoView.getOrderConditionsPlaceGtc());
        }

        int actionCheckedId = actionChoose.getGroup().getCheckedRadioButtonId();
        String action = (String) actionChoose.findViewById(actionCheckedId).getTag();
        orderInfo.setAction(action);

        // Only one trail field is filled and the other is zeroed. If trailType held any other
        // value, both would keep their previous values.
        if (TextUtils.equals(trailType, "trail_type_amount")) {
            orderInfo.setTrailPercent(0);
            orderInfo.setTrailAmount(DecimalMath.parseDoubleOrZero(trailAmountInput.getEditText().getText().toString()));
        } else if (TextUtils.equals(trailType, "trail_type_percent")) {
            orderInfo.setTrailAmount(0);
            orderInfo.setTrailPercent(DecimalMath.parseDoubleOrZero(trailAmountInput.getEditText().getText().toString()));
        }
        return super.getOrderInfo();
    }

    @Override
    protected String getOrderId() {
        return "advanced_order_completed";
    }

    @Override
    public final void updateQuote(StockQuote quote) {
        // The preview is refreshed after the base class has processed the new quote.
        super.updateQuote(quote);
        if (!isAdded()) {
            return;
        }
        updateTrailHint();
    }

    /**
     * Builds the initial trigger-price preview from the trail text, the price direction and
     * currentPrice.
     */
    private void updateTrailHint() {

        if (!isAdded()) {
            return;
        }

        // 显示浮层逻辑
        if (tradableStockInfo == null || trailAmountInput.getEditText().getText().length() == 0) {
            // The preview is hidden when no stock is loaded or the trail field is empty.
            popTip.setVisibility(View.INVISIBLE);
        } else {
            // 方向
            int priceDirectionId = priceDirectionChoose.getGroup().getCheckedRadioButtonId();
            String direction = (String) priceDirectionChoose.findViewById(priceDirectionId).getTag();

            if (TextUtils.equals(trailType, "trail_type_amount")) {
                double offset = DecimalMath.parseDoubleOrZero(trailAmountInput.getEditText().getText().toString());

                // The relative move, for example an offset of 2 at price 50, gives 0.04, which
                // formats as "4.00%". A ratio above 1 shows the more-than-100 text instead, and a
                // negative ratio is shown as its absolute value.
                double percentDelta = offset / currentPrice;

                String percentFormat;
                if (percentDelta > 1.0) {
                    percentFormat = getString(R.string.tip_order_trail_more_than_100);
                } else {
                    percentFormat = new DecimalFormat("0.00%").format(percentDelta >= 0.0 ? percentDelta : -percentDelta);
                }

                // Focus decides visibility before the early return below, so the zero case still
                // follows focus.
                if (trailAmountInput.getEditText().hasFocus()) {
                    popTip.setVisibility(View.VISIBLE);
                } else {
                    popTip.setVisibility(View.INVISIBLE);
                }

                // A zero offset returns early with the trigger equal to the current price, rounded
                // with tickSize.
                if (offset == 0) {
                    popTipText.setText(String.format("%s%s，%s",
                            getString(R.string.order_initial_trigger_price),
                            String.valueOf(StockUtils.convertPrice(tickSize, currentPrice + offset)),
                            getString(R.string.tip_order_equal_current)));//初始触发价 offset+ 与最新价相等
                    return;
                }

                // BUY triggers at currentPrice + offset as a rise and SELL at currentPrice -
                // offset as a drop. Example: price 50 and offset 2 with SELL gives trigger 48 and
                // a drop of 4.00%.
                if (TextUtils.equals(direction, "BUY")) { // 买
                    popTipText.setText(String.format("%s%s，%s%s%s",
                            getString(R.string.order_initial_trigger_price),
                            String.valueOf(StockUtils.convertPrice(tickSize, currentPrice + offset)),
                            getString(R.string.order_compare_to_current),
                            getString(R.string.stock_rise_short),
                            percentFormat)); // 与最新价相比 涨 percentFormat
                } else if (TextUtils.equals(direction, "SELL")) {
                    popTipText.setText(String.format("%s%s，%s%s%s",
                            getString(R.string.order_initial_trigger_price),
                            String.valueOf(StockUtils.convertPrice(tickSize, currentPrice - offset)),
                            getString(R.string.order_compare_to_current),
                            getString(R.string.stock_drop_short),
                            percentFormat)); // 与最新价相比 跌 percentFormat
                }
            } else if (TextUtils.equals(trailType, "trail_type_percent")) {
                double percent = DecimalMath.parseDoubleOrZero(trailAmountInput.getEditText().getText().toString());

                // The percent becomes a price offset; for example price 80 and 5 gives 4. The
                // preview then states the move as this rounded amount, not as a percent.
                double offset = currentPrice * percent / 100d;
                String offsetFormat = StockUtils.convertPrice(tickSize, offset);

                if (trailAmountInput.getEditText().hasFocus()) {
                    popTip.setVisibility(View.VISIBLE);
                } else {
                    popTip.setVisibility(View.INVISIBLE);
                }

                if (percent == 0) {
                    popTipText.setText(String.format("%s%s，%s",
                            getString(R.string.order_initial_trigger_price),
                            StockUtils.convertPrice(tickSize, currentPrice),
                            getString(R.string.tip_order_equal_current)));//初始触发价 offset+ 与最新价相等
                    return;
                }

                // With price 80 and 5%, BUY shows trigger 84 and a rise of 4, while SELL shows
                // trigger 76 and a drop of 4.
                if (TextUtils.equals(direction, "BUY")) { // 买
                    popTipText.setText(String.format("%s%s，%s%s%s",
                            getString(R.string.order_initial_trigger_price),
                            StockUtils.convertPrice(tickSize, currentPrice + offset),
                            getString(R.string.order_compare_to_current),
                            getString(R.string.stock_rise_short),
                            offsetFormat)); // 与最新价相比 涨 offsetFormat
                } else if (TextUtils.equals(direction, "SELL")) {
                    popTipText.setText(String.format("%s%s，%s%s%s",
                            getString(R.string.order_initial_trigger_price),
                            StockUtils.convertPrice(tickSize, currentPrice - offset),
                            getString(R.string.order_compare_to_current),
                            getString(R.string.stock_drop_short),
                            offsetFormat)); // 与最新价相比 跌 offsetFormat
                }
            }
        }
    }
}
