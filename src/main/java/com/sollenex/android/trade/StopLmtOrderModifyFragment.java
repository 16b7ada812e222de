/*
 * Lets the user edit an existing stop-limit order on the stop-limit entry screen. onCreate reads
 * the order record and the switches from a hosting ModifyOrderActivity. onCreateView enables
 * amount, limit price, stop price, direction, type, duration and session inputs from those
 * switches. Direction and type are radio groups that are enabled or disabled here, not hidden.
 * updateTradableStock checks the options whose tags equal the record's values, and getOrderInfo
 * stamps the oid.
 */
package com.sollenex.android.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * 修改止损限价单
 */
public final class StopLmtOrderModifyFragment extends StopLimitOrderFragment {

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
        BaseTradeOrderFragment fragment = new StopLmtOrderModifyFragment();
        // "LMT" is written into the caller's bundle although this screen edits stop orders; the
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
            trustDeed = ((ModifyOrderActivity) getActivity()).trustDeed;
            config = ((ModifyOrderActivity) getActivity()).orderConfig;
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        amountInput.setEnabled(config.isAmountEnabled());
        priceInput.setEnabled(config.isPriceEnabled());
        // The stop-price switch is read as a raw field and counts as enabled only when it equals
        // 1.
        stopPriceInput.setEnabled(config.stopPrice == 1);
        // Every direction option follows the direction switch, so the side can be locked without
        // hiding either choice.
        for (int i = 0; i < actionGroup.getGroup().getChildCount(); i++) {
            actionGroup.getGroup().getChildAt(i).setEnabled(config.isDirectionEnabled());
        }
        // split does not trim, so a config of "STP_LMT, STP" yields " STP", which fails the exact
        // match below; typeList must also be present for the split to run.
        String[] typeList = config.typeList.split(",");
        for (int i = 0; i < typeGroup.getGroup().getChildCount(); i++) {
            // The type options are enabled as a block: "STP_LMT,STP" enables all of them, while
            // "STP_LMT" alone disables all of them.
            typeGroup.getGroup().getChildAt(i).setEnabled(Arrays.asList(typeList).contains("STP_LMT") && Arrays.asList(typeList).contains("STP"));
        }
        // The price picker and history are disabled regardless of the switches.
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
        // Runs after the superclass call, so the record's amount, price and stop price are written
        // last.
        amountInput.getEditText().setText(trustDeed.getAmount());
        priceInput.getEditText().setText(trustDeed.getPrice());
        stopPriceInput.getEditText().setText(trustDeed.getStopPrice());
        // The direction and type groups must each contain an option tagged with the record's
        // action and otype, because the id of that view is what gets checked.
        actionGroup.getGroup().check(actionGroup.getGroup().findViewWithTag(trustDeed.getAction()).getId());
        typeGroup.getGroup().check(typeGroup.getGroup().findViewWithTag(trustDeed.getOtype()).getId());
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
        // The oid goes on the shared orderInfo before super builds it, so the result targets the
        // order being edited.
        orderInfo.setOid(trustDeed.getOid());
        return super.getOrderInfo();
    }

    /**
     * @return order_completed
     */
    @Override
    protected final String getOrderId() {
        // Completion key shared with the limit and trail edit screens.
        return "order_completed";
    }

    @Override
    public final void modifyAmount(int result, String msg) {
        // The presenter's outcome code and message go straight to showEditResult.
        showEditResult(result, msg);
    }
}
