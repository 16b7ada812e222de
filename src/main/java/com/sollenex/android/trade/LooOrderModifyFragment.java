/*
 * Lets the user edit an existing opening- or closing-auction order on the advanced order screen.
 * onCreate reads the order record and the field switches from a hosting ModifyOrderActivity.
 * onCreateView applies those switches and disables the price-type and time-type groups outright.
 * While the fragment is attached, updateTradableStock fills the fields and derives both group
 * selections from the record's otype, then calls onOrderCancelled on the presenter. getOrderInfo
 * copies the oid and the original duration before the superclass builds the order.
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
 * 修改 LOO 订单
 */
public final class LooOrderModifyFragment extends AdvancedOrderFragment {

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
        BaseTradeOrderFragment fragment = new LooOrderModifyFragment();
        // "LOO" is written whatever the record's real type is; the actual otype is read from
        // trustDeed when the fields are filled.
        bundle.putString("extra_order_type", "LOO");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ModifyOrderActivity) {
            trustDeed =((ModifyOrderActivity) getActivity()).trustDeed;
            config = ((ModifyOrderActivity) getActivity()).orderConfig;
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Requires that onCreate ran under a ModifyOrderActivity, because config and trustDeed are
        // dereferenced here directly.
        amountInput.setEnabled(config.isAmountEnabled());
        priceInput.setEnabled(config.isPriceEnabled());
        tradeHistoryButton.setEnabled(false);
        // In edit mode the history button and the price picker are disabled regardless of the
        // switches.
        priceChooseType.setEnabled(false);

        // A locked direction hides the opposite side's button; an action that is neither "BUY" nor
        // "SELL" hides neither.
        if (!config.isDirectionEnabled()) {
            if (TextUtils.equals(trustDeed.getAction(), "BUY")) {
                sellButton.setVisibility(View.GONE);
            } else if (TextUtils.equals(trustDeed.getAction(), "SELL")) {
                buyButton.setVisibility(View.GONE);
            }
        }
        // All duration options follow one switch, and all session options follow the pmah switch.
        for (int i = 0; i < accountInfoView.getGTCGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getGTCGroup().getGroup().getChildAt(i).setEnabled(config.isDurationEnabled());
        }
        for (int i = 0; i < accountInfoView.getRTHGroup().getGroup().getChildCount(); i++) {
            accountInfoView.getRTHGroup().getGroup().getChildAt(i).setEnabled(config.isPmahEnabled());
        }
        // Every price-type and time-type option is disabled, so the selection made in
        // updateTradableStock cannot be changed by the user.
        for (int i = 0; i < priceTypeGroup.getGroup().getChildCount(); i++) {
            priceTypeGroup.getGroup().getChildAt(i).setEnabled(false);
        }
        for (int i = 0; i < timeTypeGroup.getGroup().getChildCount(); i++) {
            timeTypeGroup.getGroup().getChildAt(i).setEnabled(false);
        }
        return view;
    }

    @Override
    public final void updateTradableStock(TradableStockInfo tradableStock) {
        super.updateTradableStock(tradableStock);
        // Stock data may arrive while the fragment is detached; in that case no field is filled
        // and the presenter call at the end is skipped as well.
        if (isAdded()) {
            amountInput.getEditText().setText(trustDeed.getAmount());
            priceInput.getEditText().setText(trustDeed.getPrice());

            // "LOO" or "LOC" selects the limit price type; any other otype, for example "MOO",
            // selects the market price type.
            if (TextUtils.equals(trustDeed.getOtype(), "LOO") || TextUtils.equals(trustDeed.getOtype(), "LOC")) {
                priceTypeGroup.getGroup().check(priceTypeGroup.getGroup().findViewWithTag("price_type_lmt").getId());

            } else {
                priceTypeGroup.getGroup().check(priceTypeGroup.getGroup().findViewWithTag("price_type_mkt").getId());
            }

            // "LOC" or "MOC" selects the close session, and anything else selects open. For
            // example "LOO" gives limit and open, while "MOC" gives market and close.
            if (TextUtils.equals(trustDeed.getOtype(), "LOC") || TextUtils.equals(trustDeed.getOtype(), "MOC")) {
                timeTypeGroup.getGroup().check(timeTypeGroup.getGroup().findViewWithTag("time_type_close").getId());
            } else {
                timeTypeGroup.getGroup().check(timeTypeGroup.getGroup().findViewWithTag("time_type_open").getId());
            }
            ((OrderContract.OrderView) mPresenter).onOrderCancelled();
        }
    }

    @Override
    public final OrderContract.OrderView newPresenter() {
        // Builds the presenter that submits the modification for the current orderType.
        return new ModifyOrderPresenter(this, orderType);
    }

    @Override
    public final OrderInfo getOrderInfo() {
        orderInfo.setOid(trustDeed.getOid());
        // Unlike the other edit screens, both the oid and the record's original duration are set
        // on orderInfo before super builds it.
        orderInfo.setDuration(trustDeed.getDuration());
        return super.getOrderInfo();
    }

    /**
     * @return advanced_order_completed
     */
    @Override
    protected final String getOrderId() {
        // Completion key distinct from the "order_completed" used by the other edit screens.
        return "advanced_order_completed";
    }

    @Override
    public final void modifyAmount(int result, String msg) {
        // The presenter's outcome code and message go straight to showEditResult.
        showEditResult(result, msg);
    }
}
