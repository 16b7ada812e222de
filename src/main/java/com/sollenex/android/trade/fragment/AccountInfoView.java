/*
 * Shows an order ticket's account figures and its optional order conditions, and reads the chosen
 * conditions back for the order request. The constructor inflates one layout, wires every child,
 * and restores two stored choices from SettingsStore: the outside-regular-hours flag and whether
 * the conditions panel is expanded. bind (or reset) fills the total, the leverage hint and the
 * buy/sell quantities from an OrderCondition, and it also decides which condition groups are
 * visible. The two getters then read the checked option tags, and their results depend on the
 * visibility set by the last bind. The time-in-force choice is never stored, so each new instance
 * starts at DAY.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.trade.NumberFormatUtils;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.view.TradeRadioGroup;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class AccountInfoView extends LinearLayout {

    private final Context context;
    private OrderCondition orderCondition;

    private TextView enableBuyBalanceView;
    private TextView enableSellBalanceView;
    public TextView  totalPriceView; //总价或者可买市值
    public TextView  leverageView;
    public TextView  totalPriceTitle; //总价或者可买市值文字
    private View     buyingPowerRow;

    private View conditionsContainer;
    private View conditionsTitle; //标题
    private View conditionsContent; //内容
    private View conditionsArrow; //展开/收起 箭头
    private TradeRadioGroup  rthGroup; //盘前盘后交易
    private TradeRadioGroup  gtcGroup; //有效时间

    public AccountInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflated without attaching so that the view is added only once, by addView further down,
        // after all of its children are wired.
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.trade_account_info_layout, this, false);

        buyingPowerRow = view.findViewById(R.id.order_up_buying_power);
        buyingPowerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the buying-power page from a path built by UrlBuilder, then records a
                // tracking event.
                Navigator.openUrl(UrlBuilder.buildUrl("/ib/buyingPower"), AccountInfoView.this.context);
                EventTracker.track(28000, 10);
            }
        });

        enableBuyBalanceView = (TextView) view.findViewById(R.id.order_account_enable_buy_balance);
        enableSellBalanceView = (TextView) view.findViewById(R.id.order_account_enable_sell_balance);

        totalPriceTitle = (TextView) view.findViewById(R.id.order_total_price_title);
        totalPriceView = (TextView) view.findViewById(R.id.order_total_price);
        leverageView = (TextView) view.findViewById(R.id.order_leverage);

        conditionsContainer = view.findViewById(R.id.order_conditions_container);
        conditionsTitle = view.findViewById(R.id.order_conditions_title);
        conditionsContent = view.findViewById(R.id.order_conditions_content);
        conditionsArrow = view.findViewById(R.id.order_conditions_arrow);

        rthGroup = (TradeRadioGroup) view.findViewById(R.id.order_condition_force_only_rth);
        rthGroup.setTitle(this.context.getString(R.string.order_outside_rth));

        // load from settings
        boolean onlyRTH = SettingsStore.getInstance().getBoolean("key_force_only_rth", true);
        // The stored flag defaults to true (regular hours only), so on a fresh start "No" is
        // checked. "Yes" carries the tag no_force_only_rth, which is why it is checked by the
        // inverse of the stored value.
        rthGroup.addOption(this.context.getString(R.string.order_yes), "no_force_only_rth", !onlyRTH);
        rthGroup.addOption(this.context.getString(R.string.order_no), "force_only_rth", onlyRTH);
        rthGroup.setOnCheckChangeListener(new TradeRadioGroup.OnCheckChangeListener() {
            @Override
            public void onOptionSelected(String optionTag) {
                // Stores true only when the force_only_rth option is picked. Any other tag stores
                // false, which the next instance reads back as "Yes".
                SettingsStore.getInstance().putBoolean("key_force_only_rth",
                        TextUtils.equals(optionTag, "force_only_rth"));
            }
        });

        gtcGroup = (TradeRadioGroup) view.findViewById(R.id.order_condition_place_gtc);
        gtcGroup.setTitle(this.context.getString(R.string.order_time_in_force));
        // DAY is pre-checked, and this choice is not persisted.
        gtcGroup.addOption(this.context.getString(R.string.order_day), "DAY", true);
        gtcGroup.addOption(this.context.getString(R.string.order_gtc), "GTC", false);

        addView(view);

        // The total shows a dash until bind receives a non-zero amount. The leverage hint text is
        // set once here, and later only its visibility changes.
        totalPriceView.setText("--");
        leverageView.setVisibility(View.GONE);
        leverageView.setText(String.format("(%s)", this.context.getString(R.string.order_margin_tip)));

        conditionsTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by passing the inverse of the content's current visibility, with isInit
                // false so that the new state is saved.
                setConditionsExpanded(false,
                        conditionsContent.getVisibility() != View.VISIBLE);
            }
        });

        // load from settings
        boolean expanded = SettingsStore.getInstance().getBoolean("key_show_order_conditions", false);
        // isInit is true so the restored state is applied without being written back to settings.
        setConditionsExpanded(true, expanded);
    }

    /**
     * Swaps the arrow icon and the content visibility together. It persists the state only for
     * user toggles, not for the initial restore.
     */
    private void setConditionsExpanded(boolean isInit, boolean expanded) {
        conditionsArrow.setBackgroundResource(expanded ?
                R.drawable.arrow_up : R.drawable.arrow_down);
        conditionsContent.setVisibility(expanded ? VISIBLE : GONE);
        if (!isInit) SettingsStore.getInstance().putBoolean("key_show_order_conditions", expanded);
    }

    public final void reset() {
        // Binds a fresh OrderCondition with a zero total, so the total shows a dash. The other
        // fields follow whatever the new condition's getters return.
        bind(new OrderCondition(), 0);
    }

    public final void bind(OrderCondition condition, double totalAmount) {
        orderCondition = condition;

        // An exact zero is treated as "no amount" and shows a dash instead of a formatted price.
        if (totalAmount != 0D) {

            // Going through BigDecimal avoids scientific notation. For example, 1.5E7 becomes
            // "15000000" before it is handed to formatPrice.
            StringBuffer totalAmountWords = new StringBuffer(
                    new BigDecimal(String.valueOf(totalAmount)).toPlainString());
            totalPriceView.setText(NumberFormatUtils.formatPrice(totalAmountWords.toString()));

        } else {

            totalPriceView.setText("--");

        }

        // With a null condition only the total is updated, and the other views keep their previous
        // content.
        if (condition != null) {

            // leverage
            Double enableBalance = condition.getEnableBalance();
            if (enableBalance != null) {

                // The hint appears only when the total exceeds the available balance. For example,
                // a balance of 1000 and a total of 1200 give -200, so the hint is shown; a total
                // of 800 gives 200, so it is hidden.
                Double leverageAmount = enableBalance - totalAmount;
                leverageView.setVisibility(leverageAmount >= 0 ? View.GONE : View.VISIBLE);

            } else {

                leverageView.setVisibility(View.GONE);

            }

            if (condition.getEnableBuyAmount() != null) {

                // "#,###" groups thousands and drops the fraction with half-even rounding, so
                // 12345.6 is shown as "12,346".
                String enableBuyBalance = new DecimalFormat("#,###")
                        .format(condition.getEnableBuyAmount());

                enableBuyBalanceView.setText(enableBuyBalance);

            } else {

                enableBuyBalanceView.setText("--");

            }

            if (condition.getEnableSellAmount() != null) {

                String enableSellBalance = new DecimalFormat("#,###")
                        .format(condition.getEnableSellAmount());

                enableSellBalanceView.setText(enableSellBalance);

            } else {

                enableSellBalanceView.setText("--");

            }

            // The whole conditions block is hidden when neither extended-hours trading nor GTC is
            // allowed. Otherwise each group is shown on its own flag.
            boolean hasConditions = condition.isCanExtTrade() || condition.isCanPlaceGtc();
            conditionsContainer.setVisibility(hasConditions ? VISIBLE : GONE);
            rthGroup.setVisibility(condition.isCanExtTrade() ? VISIBLE : GONE);
            gtcGroup.setVisibility(condition.isCanPlaceGtc() ? VISIBLE : GONE);

        }
    }

    /**
     * Returns true only if the RTH group is visible and its checked option is force_only_rth. A
     * hidden group gives false whatever is checked.
     */
    public boolean getOrderConditionsForceOnlyRTH() {
        int selected = rthGroup.getGroup().getCheckedRadioButtonId();
        String tag = (String) rthGroup.findViewById(selected).getTag();
        return rthGroup.getVisibility() == View.VISIBLE
                && TextUtils.equals(tag, "force_only_rth");
    }

    /**
     * Returns null when GTC is not offered. Otherwise it returns the checked option's tag, "DAY"
     * or "GTC".
     */
    public String getOrderConditionsPlaceGtc() {
        if (gtcGroup.getVisibility() != View.VISIBLE) {
            return null;
        } else {
            int selected = gtcGroup.getGroup().getCheckedRadioButtonId();
            return (String) gtcGroup.findViewById(selected).getTag();
        }
    }

    public TradeRadioGroup getRTHGroup() {
        return rthGroup;
    }

    public TradeRadioGroup getGTCGroup() {
        return gtcGroup;
    }
}
