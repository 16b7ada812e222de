/*
 * Lets the user edit an existing limit order on the market-order entry screen, so only amount,
 * direction, duration and session are configured and filled. The order record and the switches
 * come from a hosting ModifyOrderActivity in onCreate. onCreateView applies the switches,
 * updateTradableStock copies the record into the fields, and getOrderInfo stamps the oid. onResume
 * re-runs onInputChanged each time the screen comes back.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.history.ModifyOrderPresenter;
import com.sollenex.android.trade.model.OrderInfo;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TrustDeed;

/**
 * 普通限价单
 */
public final class SimpleLmtOrderModifyFragment extends MarketOrderFragment {

    /**
     * Record of the order being edited; null unless the host is a ModifyOrderActivity.
     */
    private TrustDeed trustDeed;
    /**
     * Switches that decide which inputs may still be changed.
     */
    private OrderFieldSwitches config;

    @Override
    public final BasePresenter2 createPresenter() {
        return newPresenter();
    }

    /**
     * Instantiate fragment with extra arguments.
     *
     *  @param bundle arguments
     */
    public static BaseTradeOrderFragment newInstance(Bundle bundle) {
        BaseTradeOrderFragment fragment = new SimpleLmtOrderModifyFragment();
        // "LMT" is written into the caller's bundle even though the base screen is the
        // market-order one, replacing any earlier value under that key.
        bundle.putString("extra_order_type", "LMT");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this host type supplies the record and the switches; otherwise both fields stay
        // null.
        if (getActivity() instanceof ModifyOrderActivity) {
            trustDeed =((ModifyOrderActivity) getActivity()).trustDeed;
            config = ((ModifyOrderActivity) getActivity()).orderConfig;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Requires a ModifyOrderActivity host, since config is read without a guard; only the
        // amount switch is applied because this screen configures no price input.
        amountInput.setEnabled(config.isAmountEnabled());
        // History is always disabled while editing.
        tradeHistoryButton.setEnabled(false);

        // A locked direction hides the other side's button: "SELL" hides buyButton, and an
        // unrecognised action leaves both buttons shown.
        if (!config.isDirectionEnabled()) {
            if (TextUtils.equals(trustDeed.getAction(), "BUY")) {
                sellButton.setVisibility(View.GONE);
            } else if (TextUtils.equals(trustDeed.getAction(), "SELL")) {
                buyButton.setVisibility(View.GONE);
            }
        }
        // Duration options follow the duration switch, and session options follow pmah.
        for (int i = 0; i < accountInfoView.getGTCGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getGTCGroup().getGroup().getChildAt(i).setEnabled(config.isDurationEnabled());
        }
        for (int i = 0; i < accountInfoView.getRTHGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getRTHGroup().getGroup().getChildAt(i).setEnabled(config.isPmahEnabled());
        }
        return view;
    }

    @Override
    public final void updateTradableStock(TradableStockInfo tradableStock) {
        super.updateTradableStock(tradableStock);
        // Only the amount is copied from the record; no price field is filled on this screen.
        amountInput.getEditText().setText(trustDeed.getAmount());
        // The record's duration must match the tag of one option, because the id of that view is
        // what gets checked.
        accountInfoView.getGTCGroup().getGroup().check(accountInfoView.getGTCGroup().getGroup()
                .findViewWithTag(trustDeed.getDuration()).getId());
        // isForceRth picks "force_only_rth" when true and "no_force_only_rth" when false.
        accountInfoView.getRTHGroup().getGroup().check(accountInfoView.getRTHGroup().getGroup()
                .findViewWithTag(trustDeed.isForceRth() ? "force_only_rth" : "no_force_only_rth").getId());
    }

    @Override
    public final OrderContract.OrderView newPresenter() {
        return new ModifyOrderPresenter(this, orderType);
    }

    @Override
    public final OrderInfo getOrderInfo() {
        // The oid goes on the shared orderInfo before super builds it, so the result refers to the
        // order being edited.
        orderInfo.setOid(trustDeed.getOid());
        return super.getOrderInfo();
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Re-runs the input handling on every resume, so state that depends on the inputs is
        // recomputed from the current field contents.
        onInputChanged();
    }

    @Override
    protected final String getOrderId() {
        // Completion key shared with the limit, stop-limit and trail edit screens.
        return "order_completed";
    }

    @Override
    public final void modifyAmount(int result, String msg) {
        // The presenter's outcome code and message go straight to showEditResult.
        showEditResult(result, msg);
    }
}
