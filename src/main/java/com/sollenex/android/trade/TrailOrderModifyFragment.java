/*
 * Lets the user edit an existing trailing-stop order on the trail entry screen. onCreate reads the
 * order record and the switches from a hosting ModifyOrderActivity. onCreateView enables amount,
 * limit offset, trail value, direction, action, type, duration and session inputs from those
 * switches. updateTradableStock copies the record in: the limit offset goes into priceInput, and
 * the trail value is taken either as an amount or as a percent through popMenu. getOrderInfo
 * stamps the oid before the superclass builds the order.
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

import java.util.Arrays;

/**
 * 跟踪止损单
 */
public final class TrailOrderModifyFragment extends TrailOrderFragment {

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
     *  @param bundle arguments
     */
    public static BaseTradeOrderFragment newInstance(Bundle bundle) {
        BaseTradeOrderFragment fragment = new TrailOrderModifyFragment();
        // "LMT" is written into the caller's bundle although this screen edits trail orders; the
        // record's otype selects the type option later.
        bundle.putString("extra_order_type", "LMT");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ModifyOrderActivity) {
            // Both fields are read from the host only when it is a ModifyOrderActivity.
            trustDeed =((ModifyOrderActivity) getActivity()).trustDeed;
            config = ((ModifyOrderActivity) getActivity()).orderConfig;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Requires a ModifyOrderActivity host, since config is dereferenced directly.
        amountInput.setEnabled(config.isAmountEnabled());

        // priceInput holds the limit offset on this screen, so it follows the limitOffset switch
        // rather than the price switch.
        priceInput.setEnabled(config.limitOffset == 1);
        // The trail value input follows its own switch, which counts as enabled only when it
        // equals 1.
        trailAmountInput.setEnabled(config.trailAmount == 1);
        // Both the price-direction group and the action group follow the single direction switch.
        for (int i = 0; i < priceDirectionChoose.getGroup().getChildCount(); i++) {
            priceDirectionChoose.getGroup().getChildAt(i).setEnabled(config.isDirectionEnabled());
        }
        for (int i = 0; i < actionChoose.getGroup().getChildCount(); i++) {
            actionChoose.getGroup().getChildAt(i).setEnabled(config.isDirectionEnabled());
        }
        // Entries must match exactly. Both "TRAIL_LMT" and "TRAIL" must be present, for example
        // "TRAIL_LMT,TRAIL", before any type option is enabled.
        String[] typeList = config.typeList.split(",");
        // The split entries are not trimmed, so "TRAIL_LMT, TRAIL" produces " TRAIL" and keeps
        // every type option disabled; each option gets the same result.
        for (int i = 0; i < typeChoose.getGroup().getChildCount(); i++) {
            typeChoose.getGroup().getChildAt(i).setEnabled(Arrays.asList(typeList).contains("TRAIL_LMT") && Arrays.asList(typeList).contains("TRAIL"));
        }
        // The price picker and history are disabled whatever the switches say.
        priceChooseType.setEnabled(false);
        tradeHistoryButton.setEnabled(false);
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
        amountInput.getEditText().setText(trustDeed.getAmount());
        // The record's limit offset, not its price, is copied into priceInput.
        priceInput.getEditText().setText(trustDeed.getLimitOffset());

        // A trail amount takes precedence: when both amount and percent are non-empty, the amount
        // mode is chosen and the percent is ignored. When both are empty, neither the menu nor the
        // input is changed.
        if (!TextUtils.isEmpty(trustDeed.getTrailAmount())) {
            popMenu.selectItemByTag("trail_type_amount");
            trailAmountInput.getEditText().setText(trustDeed.getTrailAmount());
        } else if (!TextUtils.isEmpty(trustDeed.getTrailPercent())) {
            popMenu.selectItemByTag("trail_type_percent");
            trailAmountInput.getEditText().setText(trustDeed.getTrailPercent());
        }
        // Both groups are checked using the record's action as the tag, so each group must contain
        // an option tagged with that exact value.
        priceDirectionChoose.getGroup().check(priceDirectionChoose.getGroup().findViewWithTag(trustDeed.getAction()).getId());
        actionChoose.getGroup().check(actionChoose.getGroup().findViewWithTag(trustDeed.getAction()).getId());
        // The type group needs an option tagged with the record's otype.
        typeChoose.getGroup().check(typeChoose.getGroup().findViewWithTag(trustDeed.getOtype()).getId());
        // The record's duration must match the tag of one duration option.
        accountInfoView.getGTCGroup().getGroup().check(accountInfoView.getGTCGroup().getGroup()
                .findViewWithTag(trustDeed.getDuration()).getId());
        // isForceRth selects "force_only_rth" when true and "no_force_only_rth" when false.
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

    /**
     * @return order_completed
     */
    @Override
    protected final String getOrderId() {
        // Completion key shared with the limit and stop-limit edit screens.
        return "order_completed";
    }

    @Override
    public final void modifyAmount(int result, String msg) {
        // The presenter's outcome code and message go straight to showEditResult.
        showEditResult(result, msg);
    }
}
