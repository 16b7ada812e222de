/*
 * Lets the user edit an existing limit order on the limit-order entry screen. onCreate reads the
 * order record (trustDeed) and the field switches (config) from a hosting ModifyOrderActivity.
 * onCreateView then locks or unlocks each input according to those switches. When stock data
 * arrives, updateTradableStock fills the inputs from the record. getOrderInfo stamps the record's
 * oid before the superclass builds the order, and a ModifyOrderPresenter reports the result back
 * through modifyAmount.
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
 * 修改普通限价单
 */
public final class LmtOrderModifyFragment extends LimitOrderFragment {

    /**
     * Record of the order being edited; stays null unless the host is a ModifyOrderActivity.
     */
    private TrustDeed trustDeed;
    /**
     * Switches that decide which inputs may still be changed.
     */
    private OrderFieldSwitches config;

    @Override
    public final BasePresenter2 createPresenter() {
        // Delegates to newPresenter so both presenter paths produce a ModifyOrderPresenter for the
        // current orderType.
        return newPresenter();
    }

    /**
     * Instantiate fragment with extra arguments.
     *  @param bundle arguments
     */
    public static BaseTradeOrderFragment newInstance(Bundle bundle) {
        BaseTradeOrderFragment fragment = new LmtOrderModifyFragment();
        // The caller's bundle is changed in place: the order type key is written into it before it
        // becomes the arguments, and any earlier value is replaced.
        bundle.putString("extra_order_type", "LMT");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only this host type supplies the record and the switches; under any other host both
        // fields keep their null default.
        if (getActivity() instanceof ModifyOrderActivity) {
            trustDeed =((ModifyOrderActivity) getActivity()).trustDeed;
            config = ((ModifyOrderActivity) getActivity()).orderConfig;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // With no switches there is nothing to configure, so the host is closed and the bare view
        // is returned, skipping every step below.
        if (config == null) {
            getActivity().finish();
            return view;
        }
        amountInput.setEnabled(config.isAmountEnabled());
        priceInput.setEnabled(config.isPriceEnabled());
        // In edit mode the history button and the price-type picker are disabled whatever the
        // switches say.
        tradeHistoryButton.setEnabled(false);
        priceChooseType.setEnabled(false);

        // When the direction is locked, the opposite side is hidden: action "BUY" hides
        // sellButton, and any action other than "BUY" or "SELL" leaves both buttons shown.
        if (!config.isDirectionEnabled()) {
            if (TextUtils.equals(trustDeed.getAction(), "BUY")) {
                sellButton.setVisibility(View.GONE);
            } else if (TextUtils.equals(trustDeed.getAction(), "SELL")) {
                buyButton.setVisibility(View.GONE);
            }
        }
        // Every option in the duration group follows the one duration switch, and the session
        // group below follows the pmah switch.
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
        // Runs after the superclass call, so the saved amount and price are written last.
        amountInput.getEditText().setText(trustDeed.getAmount());
        priceInput.getEditText().setText(trustDeed.getPrice());
        // The record's duration must equal the tag of one option in this group, because the
        // matching view's id is what gets checked.
        accountInfoView.getGTCGroup().getGroup().check(accountInfoView.getGTCGroup().getGroup()
                .findViewWithTag(trustDeed.getDuration()).getId());
        // isForceRth true selects the option tagged "force_only_rth", and false selects
        // "no_force_only_rth".
        accountInfoView.getRTHGroup().getGroup().check(accountInfoView.getRTHGroup().getGroup()
                .findViewWithTag(trustDeed.isForceRth() ? "force_only_rth" : "no_force_only_rth").getId());
    }

    @Override
    public final OrderContract.OrderView newPresenter() {
        return new ModifyOrderPresenter(this, orderType);
    }

    @Override
    public final OrderInfo getOrderInfo() {
        // The oid is set on the shared orderInfo before super builds the result, so the returned
        // order carries the id of the order being edited.
        orderInfo.setOid(trustDeed.getOid());
        return super.getOrderInfo();
    }

    /**
     * @return order_completed
     */
    @Override
    protected final String getOrderId() {
        // Completion key; the limit, stop-limit and trail edit screens return "order_completed",
        // while the LOO screen returns "advanced_order_completed".
        return "order_completed";
    }

    @Override
    public final void modifyAmount(int result, String msg) {
        // The presenter's outcome code and message go straight to showEditResult.
        showEditResult(result, msg);
    }
}
