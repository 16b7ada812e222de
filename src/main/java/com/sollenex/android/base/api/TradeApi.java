/*
 * Trading-account requests: each method puts its arguments into a string map, chooses a
 * ResultParser for the expected type, and sends a GET or POST through the shared foundation
 * request queue, returning the queue's handle. A parser built with the name "list" reads only
 * result_data.list; otherwise result_data is read whole. Static methods need no instance, while
 * the final instance methods, most of which build generic list types, are reached through
 * getInstance. The TypeToken subclasses exist to carry generic list types at runtime.
 */
package com.sollenex.android.base.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.kotlin.AssetInfo;
import com.sollenex.android.kotlin.AssetRankInfo;
import com.sollenex.android.kotlin.AssetTransactionsInfo;
import com.sollenex.android.trade.TradePrefKeys;
import com.sollenex.android.trade.model.AccountFundInfo;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.PositionGroup;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TrustDeed;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class TradeApi {

    private static TradeApi instance = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards; the instance
     * itself holds no state.
     */
    public static TradeApi getInstance() {
        if (instance == null)
            instance = new TradeApi();
        return instance;
    }

    /**
     * Uses the same endpoint as getPositions, but auto_refresh is fixed to "false" and scode
     * narrows the list to one code; result_data comes back whole as a JsonObject.
     */
    public static RequestHandle<JsonObject> getPositionsByCode(String aid, String code, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("auto_refresh", "false");
        params.put("scode", code);
        ResultParser<JsonObject> resultParser = new ResultParser<>(JsonObject.class);
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/position/list", params, listener, resultParser);
    }

    /**
     * autoRefresh goes out as the text "true" or "false" through String.valueOf.
     */
    public static RequestHandle<JsonObject> getPositions(String aid, boolean autoRefresh, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("auto_refresh", String.valueOf(autoRefresh));
        ResultParser<JsonObject> resultParser = new ResultParser<>(JsonObject.class);
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/position/list", params, listener, resultParser);
    }

    /**
     * Sends the same aid and auto_refresh fields as getPositions, but to the group list endpoint.
     */
    public final RequestHandle<ArrayList<PositionGroup>> getPositionGroups(String aid, boolean autoRefresh, ResponseListener<ArrayList<PositionGroup>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("auto_refresh", String.valueOf(autoRefresh));
        // The anonymous TypeToken subclass captures ArrayList<PositionGroup>; with the name
        // "list", only result_data.list is deserialized into it.
        ResultParser<ArrayList<PositionGroup>> resultParser = new ResultParser<>("list", (new TypeToken<ArrayList<PositionGroup>>() {
        }).getType());
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/position/group_list", params, listener, resultParser);
    }

    /**
     * current_tid is always "IB", the same segment found in every path of this class; the symbol
     * is sent as given.
     */
    public static RequestHandle<TradableStockInfo> queryTradableStock(String symbol, ResponseListener<TradableStockInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("current_tid", "IB");
        params.put("symbol", symbol);
        ResultParser<TradableStockInfo> resultParser = new ResultParser<>(TradableStockInfo.class);
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/trade/stock/query", params, listener, resultParser);
    }

    /**
     * count is fixed at "1000", page is passed through as text, and scode limits the list to one
     * code.
     */
    public final RequestHandle<ArrayList<TrustDeed>> getOrderList(String code, String aid, String page, ResponseListener<ArrayList<TrustDeed>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("page", page);
        params.put("count", "1000");
        params.put("scode", code);
        ResultParser<ArrayList<TrustDeed>> resultParser = new ResultParser<>("list", (new TypeToken<ArrayList<TrustDeed>>() {
        }).getType());
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/order/list", params, listener, resultParser);
    }

    /**
     * Same page and count rules as getOrderList, without scode, against the advanced order list.
     */
    public final RequestHandle<ArrayList<TrustDeed>> getAdvancedOrderList(String aid, String page, ResponseListener<ArrayList<TrustDeed>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("page", page);
        params.put("count", "1000");
        ResultParser<ArrayList<TrustDeed>> resultParser = new ResultParser<>("list", (new TypeToken<ArrayList<TrustDeed>>() {
        }).getType());
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/order/advanced/list", params, listener, resultParser);
    }

    /**
     * count is the caller's int in decimal, e.g. 20 becomes "20"; unlike getOrderList, the whole
     * result_data comes back as a JsonObject.
     */
    public static RequestHandle<JsonObject> getTransactionList(String aid, String code, String page, int count, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("scode", code);
        params.put("page", page);
        params.put("count", String.valueOf(count));
        ResultParser<JsonObject> resultParser = new ResultParser<>(JsonObject.class);
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/transaction/list", params, listener, resultParser);
    }

    /**
     * POSTs the order id as oid, together with etype and the write access token as form fields;
     * the answer is read as a JsonArray.
     */
    public static RequestHandle<JsonArray> cancelOrder(String aid, String orderId, String writeAccessToken, String eType, ResponseListener<JsonArray> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("oid", orderId);
        params.put("etype", eType);
        params.put("write_access_token", writeAccessToken);
        ResultParser<JsonArray> resultParser = new ResultParser<>(JsonArray.class);
        return FoundationManager.getInstance().getRequestQueue().post("/tc/snowx/IB/order/cancel", params, listener, resultParser);
    }

    /**
     * Like cancelOrder, but without etype and against the delete endpoint.
     */
    public static RequestHandle<JsonArray> deleteOrder(String aid, String orderId, String writeAccessToken, ResponseListener<JsonArray> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("oid", orderId);
        params.put("write_access_token", writeAccessToken);
        ResultParser<JsonArray> resultParser = new ResultParser<>(JsonArray.class);
        return FoundationManager.getInstance().getRequestQueue().post("/tc/snowx/IB/order/delete", params, listener, resultParser);
    }

    /**
     * The password goes through TradePrefKeys.encrypt before it is put in the map. If that throws,
     * one of the declared checked exceptions reaches the caller and no request is queued. The
     * reply is read into a BrokerAccount.
     */
    public static RequestHandle<BrokerAccount> refreshAccessToken(String type, String account, String password, ResponseListener<BrokerAccount> listener) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("account", account);
        params.put("password", TradePrefKeys.encrypt(password));
        ResultParser<BrokerAccount> resultParser = new ResultParser<>(BrokerAccount.class);
        return FoundationManager.getInstance().getRequestQueue().post("/tc/snowx/IB/account/access_token/refresh", params, listener, resultParser);
    }


    /**
     * Builds a JSON object of device fields, turns it into text, and sends it through
     * TradePrefKeys.encrypt as the single notification parameter. Example: device id "d1", uid 0
     * and a null aid give only device_id, device_os "Android" and token, because uid is added only
     * when positive and aid only when non-null.
     */
    public static RequestHandle<JsonPrimitive> registerDevice(String deviceId, long uid, String aid, ResponseListener<JsonPrimitive> listener) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        JsonObject notification = new JsonObject();
        notification.addProperty("device_id", deviceId);
        notification.addProperty("device_os", "Android");

        if (uid > 0) {
            notification.addProperty("uid", String.valueOf(uid));
        }

        if (aid != null) {
            notification.addProperty("aid", aid);
        }

        // The registration id comes from the push client using the foundation context. Without
        // one, the method returns null and queues nothing, so callers must allow a null handle.
        String pushToken = com.xiaomi.mipush.sdk.MiPushClient.getRegId(FoundationManager.getInstance().context);
        if (pushToken == null) {
            return null;
        }

        notification.addProperty("token", pushToken);

        Map<String, String> params = new HashMap<>();
        params.put("notification", TradePrefKeys.encrypt(notification.toString()));

        ResultParser<JsonPrimitive> resultParser = new ResultParser<>(JsonNull.class);
        return FoundationManager.getInstance().getRequestQueue().post("/tc/snowx/IB/account/device", params, listener, resultParser);
    }

    /**
     * aid and uid are each optional; with a null aid and a uid of 0 or less, the POST goes out
     * with an empty map.
     */
    public static RequestHandle<JsonPrimitive> unregisterDevice(long uid, String aid, ResponseListener<JsonPrimitive> listener) {
        Map<String, String> params = new HashMap<>();
        if (aid != null) {
            params.put("aid", aid);
        }
        if (uid > 0) {
            params.put("uid", String.valueOf(uid));
        }

        ResultParser<JsonPrimitive> resultParser = new ResultParser<>(JsonNull.class);
        return FoundationManager.getInstance().getRequestQueue().post("/tc/snowx/IB/account/device/remove", params, listener, resultParser);
    }

    /**
     * All four filters are sent as the given strings, and the reply is read into an AssetInfo.
     */
    public static RequestHandle<AssetInfo> getAssetAnalysis(String aid, String period, String currency, String index, ResponseListener<AssetInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("period", period);
        params.put("currency", currency);
        params.put("index", index);

        ResultParser<AssetInfo> resultParser = new ResultParser<>(AssetInfo.class);
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/analysis/asset", params, listener, resultParser);
    }

    /**
     * page and size are sent in decimal, e.g. page 2 with size 20 becomes "2" and "20"; only
     * result_data.list is read.
     */
    public final RequestHandle<ArrayList<AssetRankInfo>> getPnlRank(String aid, String type, String period, String currency, int page, int size, ResponseListener<ArrayList<AssetRankInfo>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("type", type);
        params.put("period", period);
        params.put("currency", currency);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        ResultParser<ArrayList<AssetRankInfo>> resultParser = new ResultParser<>("list", (new TypeToken<ArrayList<AssetRankInfo>>() {
        }).getType());
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/analysis/pnl/rank", params, listener, resultParser);
    }

    /**
     * Same paging as getPnlRank, filtered by symbol and period rather than by type and currency.
     */
    public final RequestHandle<ArrayList<AssetTransactionsInfo>> getTransactionAnalysis(String aid, String symbol, String period, int page, int size, ResponseListener<ArrayList<AssetTransactionsInfo>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("symbol", symbol);
        params.put("period", period);
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));

        ResultParser<ArrayList<AssetTransactionsInfo>> resultParser = new ResultParser<>("list", (new TypeToken<ArrayList<AssetTransactionsInfo>>() {
        }).getType());
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/analysis/transactions", params, listener, resultParser);
    }

    /**
     * Fund info per currency, read from result_data.list. autoRefresh is sent as "true" or "false",
     * as for the positions.
     */
    public final RequestHandle<List<AccountFundInfo>> queryFundInfo(String aid, boolean autoRefresh, ResponseListener<List<AccountFundInfo>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("auto_refresh", String.valueOf(autoRefresh));
        // AccountFundListType supplies List<AccountFundInfo> as the target type and takes this as
        // its stored reference.
        ResultParser<List<AccountFundInfo>> resultParser = new ResultParser<>("list", new AccountFundListType(this).getType());
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/fund/list", params, listener, resultParser);
    }

    /**
     * The account's fund notice (message, tips, buttons), asked for after code 72104.
     */
    public final RequestHandle<JsonObject> queryFundStatus(String aid, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        // The whole result_data is returned as a JsonObject, and the caller picks the fields from
        // it.
        ResultParser<JsonObject> resultParser = new ResultParser<>(JsonObject.class);
        return FoundationManager.getInstance().getRequestQueue().get("/tc/snowx/IB/fund/status", params, listener, resultParser);
    }

    /**
     * A POST carrying the write access token, like the order changes; result_data is read as a
     * JsonObject.
     */
    public final RequestHandle<JsonObject> reopenAccountApply(String aid, String writeAccessToken, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("write_access_token", writeAccessToken);
        ResultParser<JsonObject> resultParser = new ResultParser<>(JsonObject.class);
        return FoundationManager.getInstance().getRequestQueue().post("/tc/snowx/IB/account/reopen/apply", params, listener, resultParser);
    }

    /**
     * Delegates to cancelOrder with the same arguments, so the request is identical to a cancel.
     */
    public static RequestHandle<JsonArray> buildTransactionGenerateRequest(String aid, String orderId, String writeAccessToken, String eType, ResponseListener<JsonArray> listener) {
        return cancelOrder(aid, orderId, writeAccessToken, eType, listener);
    }

    /**
     * Delegates to deleteOrder with the same arguments.
     */
    public static RequestHandle<JsonArray> buildDeleteOrderRequest(String aid, String orderId, String writeAccessToken, ResponseListener<JsonArray> listener) {
        return deleteOrder(aid, orderId, writeAccessToken, listener);
    }

    /**
     * The types the order replace and submit answers are read as.
     */
    public static final class ReplaceOrderType extends TypeToken<ArrayList<OrderSheet>> {
        public ReplaceOrderType(TradeApi api) {
        }
    }

    /**
     * Captures the same ArrayList<OrderSheet> type as ReplaceOrderType and, like it, stores
     * nothing from its constructor argument.
     */
    public static final class SubmitRequestType extends TypeToken<ArrayList<OrderSheet>> {
        public SubmitRequestType(TradeApi api) {
        }
    }

    /**
     * Named counterpart of the anonymous list tokens, used by queryFundInfo; it keeps the TradeApi
     * it was built with.
     */
    public static final class AccountFundListType extends TypeToken<List<AccountFundInfo>> {

        final TradeApi tradeApi;

        public AccountFundListType(TradeApi api) {
            tradeApi = api;
        }
    }
}
