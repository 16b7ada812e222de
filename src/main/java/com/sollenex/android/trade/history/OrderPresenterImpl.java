/*
 * Keeps an order form in step with the server. Each time the stock, the loading flag or an open
 * order changes, it fetches the account's condition for the stock at the form's limit price and
 * passes it to the host with the order total. Calls must come in order: start reads the account
 * id, and showTradableStock sets the stock that gates every later step. hideProgress, also reached
 * from destroy, cancels the fetch in flight and clears the stock, so late answers are dropped.
 * Submits post to SUBMIT_PATH. An expired write token is renewed through the trade password
 * dialog, and the same request is then sent again.
 */
package com.sollenex.android.trade.history;

import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.api.ResultParser;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.base.api.TradeApi.SubmitRequestType;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.trade.NumberFormatUtils;
import com.sollenex.android.trade.TradeElevationHelper;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderInfo;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.TradableStockInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives an order form: loads what the account may buy or sell of the stock at the form's price
 * (setCondition), fills the amount from the amount menu (modifyAmount's siblings), checks the
 * order before the form's warnings and confirmation (updatePrice), and submits it. Results come
 * back through modifyAmount: 2 placed, 3 refused, 4 status unknown, 0 nothing happened.
 */
public class OrderPresenterImpl implements OrderContract.OrderView {
    static final String CONDITION_PATH = "/tc/snowx/IB/order/condition";
    static final String SUBMIT_PATH = "/tc/snowx/IB/order/submit";

    /**
     * The form this presenter drives. form(), onOrderSubmitted and RequestCallback cast it, so it
     * must be both a BaseTradeOrderFragment and a ThemedFragment.
     */
    protected final OrderContract.OrderPresenter host;
    protected final String orderType;
    /**
     * Set only in start. While it is null, requestCondition sends nothing.
     */
    protected String accountId;
    /**
     * The last order passed to showOrderInfo.
     */
    protected OrderInfo orderInfo;
    /** The state modifyAmount receives with the edit title. */
    protected int titleView;
    /**
     * A non-null stock means the form is live. Each response handler checks it, so answers that
     * arrive after hideProgress change nothing.
     */
    private TradableStockInfo tradableStock;
    /**
     * The last condition answer. It is null before the first answer, after an error and after
     * hideProgress; while it is null the amount menu does nothing.
     */
    private OrderCondition condition;
    private boolean loading;
    /**
     * The condition fetch in flight. Both callbacks clear it.
     */
    private RequestHandle<?> conditionRequest;

    public OrderPresenterImpl(OrderContract.OrderPresenter host, String orderType) {
        this.host = host;
        this.orderType = orderType;
    }

    @Override
    public void start() {
        // Without a broker account, accountId stays null and no condition is ever fetched.
        BrokerAccount account = SessionManager.AccountManager.getInstance().account;
        accountId = account == null ? null : account.getAid();
    }

    @Override
    public void destroy() {
        // Reuses hideProgress, so closing the form cancels the pending fetch and drops the stock
        // and condition.
        hideProgress();
    }

    public void setModifyTitle() {
    }

    private BaseTradeOrderFragment form() {
        return (BaseTradeOrderFragment) host;
    }

    @Override
    public void showTradableStock(TradableStockInfo info) {
        // The stock must be stored first, because requestCondition returns early while it is null.
        tradableStock = info;
        requestCondition();
    }

    @Override
    public void onOrderCancelled() {
        // Cancelling an order changes what may be bought or sold, so the condition is fetched
        // again.
        requestCondition();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        // Only switching loading on starts a fetch; switching it off just records the flag.
        if (loading) {
            requestCondition();
        }
    }

    /** The amount changed: the total follows. */
    @Override
    public void showProgress() {
        if (tradableStock != null) {
            // The condition may still be null here, before its first answer; the host receives it
            // as it is.
            host.setCondition(condition, total(host.getOrderInfo()));
        }
    }

    @Override
    public void hideProgress() {
        if (conditionRequest != null) {
            conditionRequest.cancel();
            conditionRequest = null;
        }
        // Clearing the stock makes any answer still on its way be ignored, since each handler
        // checks it.
        tradableStock = null;
        condition = null;
    }

    /** An amount menu item: a share of what may be bought or sold, in whole lots. */
    @Override
    public void showMessage(String type) {
        // Skips menu types without the "amount_select_type_" prefix and "_default" entries. While
        // no condition has arrived, every item is ignored.
        if (condition == null || !type.startsWith("amount_select_type_") || type.endsWith("_default")) {
            return;
        }
        // A type containing "_buy_" takes the buy amount; any other type takes the sell amount.
        Double available = type.contains("_buy_") ? condition.getEnableBuyAmount() : condition.getEnableSellAmount();
        int parts = type.endsWith("_half") ? 2 : type.endsWith("_oneThird") ? 3 : 1;
        double lot = form().lotSize;
        // The cast binds before the division, so the amount is truncated and then integer-divided.
        // For example, 1050.7 available with "_half" gives 1050 / 2 = 525. A null amount gives 0.
        int amount = available == null ? 0 : (int) available.doubleValue() / parts;
        // Rounds down to whole lots. With a lot of 100: 525 % 100 = 25, so 5 * 100 = 500. A lot
        // size of 0 leaves the amount as it is.
        if (lot != 0 && amount % lot != 0) {
            amount = (int) ((int) (amount / lot) * lot);
        }
        // The amount goes to the host's cancelOrder as formatted integer text.
        host.cancelOrder(NumberFormatUtils.formatInteger(amount));
    }

    /**
     * A buy or sell was pressed: an order with no amount, or no price where its type has one, is
     * refused here; otherwise the form checks it and asks for confirmation.
     */
    @Override
    public void onOrderSubmitted() {
        // Before a stock is loaded, pressing buy or sell does nothing.
        if (tradableStock == null) {
            return;
        }
        OrderInfo info = host.getOrderInfo();
        ThemedFragment fragment = (ThemedFragment) host;
        String type = info.getOrderType();
        // Only these four types need a limit price. Any other type passes with a price of 0.
        boolean priced = TextUtils.equals(type, "LMT") || TextUtils.equals(type, "LOO") || TextUtils.equals(type, "LOC") || TextUtils.equals(type, "STP_LMT");
        // The amount is checked first, so an order missing both amount and price shows only the
        // amount toast.
        if (info.getAmount() <= 0) {
            ErrorHandler.showToast(fragment.getString(R.string.order_input_amount));
        } else if (priced && info.getLimitPrice() <= 0) {
            ErrorHandler.showToast(fragment.getString(R.string.order_input_price));
        } else {
            host.updatePrice(total(info), null);
        }
    }

    private double total(OrderInfo info) {
        // A limit price of 0 falls back to the form's current price. For example, current price
        // 12.5 with amount 200 gives 2500.
        double price = info.getLimitPrice() != 0 ? info.getLimitPrice() : form().currentPrice;
        return price * info.getAmount();
    }

    private void requestCondition() {
        if (tradableStock == null || accountId == null) {
            return;
        }
        // Cancelling the older fetch stops its answer from overwriting a newer one.
        if (conditionRequest != null) {
            conditionRequest.cancel();
        }
        Map<String, String> params = new HashMap<>();
        params.put("aid", accountId);
        params.put("symbol", tradableStock.getStock().symbol);
        // String.valueOf of a double, so no limit price is sent as "0.0".
        params.put("price", String.valueOf(host.getOrderInfo().getLimitPrice()));
        conditionRequest = FoundationManager.getInstance().getRequestQueue().get(CONDITION_PATH, params, new ResponseListener<OrderCondition>() {
            @Override
            public void onResponse(OrderCondition response) {
                // Cleared first, so a later hideProgress does not cancel a request that has
                // already finished.
                conditionRequest = null;
                if (tradableStock != null) {
                    condition = response;
                    host.setCondition(response, total(host.getOrderInfo()));
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                conditionRequest = null;
                if (tradableStock != null) {
                    // After an error the condition is dropped, so the amount menu stays inert
                    // until a later fetch succeeds.
                    condition = null;
                    host.setCondition(null, total(host.getOrderInfo()));
                    // The toast appears only when the error carries a message.
                    if (error != null && error.getMessage() != null) {
                        ErrorHandler.showToast(error.getMessage());
                    }
                }
            }
        }, new ResultParser<>(OrderCondition.class));
    }

    /** The confirmed order: placed, or, when it carries an oid, put in place of that order. */
    @Override
    public void showOrderInfo(OrderInfo info) {
        orderInfo = info;
        BrokerAccount account = SessionManager.AccountManager.getInstance().account;
        // Without an account the token is null and goes into the parameters as null.
        String token = account == null ? null : account.getWriteAccessToken();
        // An order carrying an oid takes the replace path; in this class that path only reports 0.
        if (info.getOid() != null) {
            submitReplaceOrder(accountId, info, token);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("aid", accountId);
        params.put("action", info.getAction());
        params.put("scode", info.getSymbol());
        params.put("otype", info.getOrderType());
        params.put("price", String.valueOf(info.getLimitPrice()));
        params.put("amount", String.valueOf(info.getAmount()));
        params.put("etype", info.getEtype());
        // Booleans and doubles go out as String.valueOf text, for example "false" or "0.0".
        params.put("force_only_RTH", String.valueOf(info.isForceOnlyRTH()));
        params.put("stop_price", String.valueOf(info.getStopPrice()));
        params.put("trail_amount", String.valueOf(info.getTrailAmount()));
        params.put("trail_percent", String.valueOf(info.getTrailPercent()));
        params.put("limit_offset", String.valueOf(info.getLimitOffset()));
        params.put("duration", info.getDuration());
        params.put("write_access_token", token);
        submitRequest(params, SUBMIT_PATH);
    }

    /** Placing a new order has nothing to replace; ModifyOrderPresenter posts the replace. */
    protected void submitReplaceOrder(String accountId, OrderInfo orderInfo, String writeAccessToken) {
        host.modifyAmount(0, null);
    }

    protected void submitRequest(Map<String, String> params, String endPoint) {
        // RequestData holds the same params map, so a renewed token can be written into it and the
        // request resent unchanged.
        FoundationManager.getInstance().getRequestQueue().post(endPoint, params, new RequestCallback(new RequestData(endPoint, params)),
                new ResultParser<>(new SubmitRequestType(TradeApi.getInstance()).getType()));
    }

    /** What was sent, so that it can be sent again once the trade password renews the token. */
    protected static final class RequestData {
        /**
         * Exactly one form is filled: orderInfo for a replace, or endPoint with params for a plain
         * post. onElevated picks its path by checking orderInfo.
         */
        final OrderInfo orderInfo;
        final String endPoint;
        final Map<String, String> params;

        public RequestData(OrderInfo orderInfo) {
            this.orderInfo = orderInfo;
            this.endPoint = null;
            this.params = null;
        }

        public RequestData(String endPoint, Map<String, String> params) {
            this.orderInfo = null;
            this.endPoint = endPoint;
            this.params = params;
        }
    }

    /** Answer of a submit or replace: an expired write token asks for the trade password. */
    protected class RequestCallback implements ResponseListener<ArrayList<OrderSheet>> {
        private final RequestData data;

        public RequestCallback(RequestData data) {
            this.data = data;
        }

        @Override
        public void onResponse(ArrayList<OrderSheet> response) {
            // Any success reports 2; the returned order sheets are not read.
            host.modifyAmount(2, null);
        }

        @Override
        public void onErrorResponse(RequestError error) {
            // Errors that are not an ErrorResponse report 4, with the error's message when there
            // is one.
            if (!(error instanceof ErrorResponse)) {
                host.modifyAmount(4, error == null ? null : error.getMessage());
                return;
            }
            ErrorResponse response = (ErrorResponse) error;
            // Any server error other than an expired token reports 3 with the server's message.
            if (!TradeElevationHelper.isTokenExpired(response.errorCode)) {
                host.modifyAmount(3, response.getMessage());
                return;
            }
            TradeElevationHelper.buildErrorDialog(response.errorCode, ((ThemedFragment) host).getActivity(), new TradeElevationHelper.ElevationDialogCallback() {
                @Override
                public void onElevated() {
                    String token = SessionManager.AccountManager.getInstance().account.getWriteAccessToken();
                    if (data.orderInfo != null) {
                        submitReplaceOrder(accountId, data.orderInfo, token);
                    } else {
                        // Writes the new token into the kept map and posts again. submitRequest
                        // builds a fresh callback, so a second expiry prompts again.
                        data.params.put("write_access_token", token);
                        submitRequest(data.params, data.endPoint);
                    }
                }

                @Override
                public void onCancel() {
                    // Closing the password dialog reports 0, and nothing is sent.
                    host.modifyAmount(0, null);
                }
            }).show();
        }
    }
}
