/*
 * Specializes OrderPresenterImpl for changing an existing order: it sets the modify title and
 * sends requests through the shared request queue. Replace orders build their form fields from
 * OrderInfo and go to a fixed replace endpoint, while other submissions post caller-supplied
 * fields to a caller-supplied endpoint. Both wrap their data in a RequestCallback and parse
 * responses with a ResultParser built from a TradeApi type.
 */
package com.sollenex.android.trade.history;

import com.sollenex.android.R;
import com.sollenex.android.base.api.ResultParser;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.base.api.TradeApi.ReplaceOrderType;
import com.sollenex.android.base.api.TradeApi.SubmitRequestType;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.model.OrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 *  Desc:  修改订单处理presenter
 **/
public final class ModifyOrderPresenter extends OrderPresenterImpl {
    
    public ModifyOrderPresenter(OrderContract.OrderPresenter view, String accountId) {
        super(view, accountId);
    }

    /**
     * Does nothing until both orderInfo and accountId are set. host must be a ThemedFragment,
     * since it is cast to one to load the order_modify string from its Activity before that string
     * and titleView are passed to host.modifyAmount.
     */
    @Override
    public final void setModifyTitle() {
        if(this.orderInfo==null)
            return;
        if(this.accountId==null)return;
        host.modifyAmount(this.titleView, ((ThemedFragment) host).getActivity().getString(R.string.order_modify));
    }
    
    /**
     * Each OrderInfo value that is not already a string is turned into text with String.valueOf,
     * so a limit price of 12.5 is sent as "12.5" and force_only_RTH as "true" or "false". The
     * callback's RequestData keeps orderInfo itself.
     */
    @Override
    protected final void submitReplaceOrder(String accountId, OrderInfo orderInfo, String writeAccessToken) {
        RequestCallback callback = new RequestCallback(new RequestData(orderInfo));
        TradeApi instance = TradeApi.getInstance();
        ResultParser parser = new ResultParser<>(new ReplaceOrderType(instance).getType());
        Map<String, String> params = new HashMap<>();
        params.put("aid", accountId);
        params.put("oid", orderInfo.getOid());
        params.put("action", orderInfo.getAction());
        params.put("scode", orderInfo.getSymbol());
        params.put("otype", orderInfo.getOrderType());
        params.put("price", String.valueOf(orderInfo.getLimitPrice()));
        params.put("amount", String.valueOf(orderInfo.getAmount()));
        params.put("etype", orderInfo.getEtype());
        params.put("force_only_RTH", String.valueOf(orderInfo.isForceOnlyRTH()));
        params.put("stop_price", String.valueOf(orderInfo.getStopPrice()));
        params.put("trail_amount", String.valueOf(orderInfo.getTrailAmount()));
        params.put("trail_percent", String.valueOf(orderInfo.getTrailPercent()));
        params.put("limit_offset", String.valueOf(orderInfo.getLimitOffset()));
        params.put("duration", orderInfo.getDuration());
        params.put("type", String.valueOf(orderInfo.getType()));
        params.put("exchange", orderInfo.getExchange());
        params.put("write_access_token", writeAccessToken);
        
        FoundationManager instance2 = FoundationManager.getInstance();
        instance2.getRequestQueue().post("/tc/snowx/IB/order/replace", params, callback, parser);
    }

    /**
     * Unlike the replace path, the callback's RequestData records the endpoint and params, and the
     * response is parsed against SubmitRequestType.
     */
    @Override
    protected final void submitRequest(Map<String, String> params, String endPoint) {
        RequestCallback callback = new RequestCallback(new RequestData(endPoint, params));
        TradeApi instance = TradeApi.getInstance();
        ResultParser parser = new ResultParser<>(new SubmitRequestType(instance).getType());
        FoundationManager instance2 = FoundationManager.getInstance();
        instance2.getRequestQueue().post(endPoint, params, callback, parser);
    }
}
