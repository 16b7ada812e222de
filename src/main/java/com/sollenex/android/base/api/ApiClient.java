/*
 * Builds the session cookie text and sends requests through the shared foundation request queue,
 * with one lazily made instance. buildAuthCookie reads the account state on every call, so it
 * reflects whatever SessionManager holds at that moment. The request methods pair the listener
 * with a GsonRequest for the expected JSON type.
 */
package com.sollenex.android.base.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.parser.GsonRequest;
import com.sollenex.android.trade.model.BrokerAccount;

import java.util.HashMap;
import java.util.Map;

public final class ApiClient {

    private static ApiClient instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ApiClient getInstance() {
        if (instance == null)
            instance = new ApiClient();
        return instance;
    }

    /**
     * Example: userId 42, token "abc" and no broker account give
     * "xq_a_token=abc;u=42;read_access_token=". A null token becomes an empty value rather than
     * the text null.
     */
    public static String buildAuthCookie() {
        long uid = SessionManager.AccountManager.getInstance().userId;
        String at = SessionManager.AccountManager.getInstance().token;
        if (at == null)
            at = "";
        BrokerAccount brokerAccount = SessionManager.AccountManager
                .getInstance().brokerAccount;
        String rat = brokerAccount != null ? brokerAccount.getReadAccessToken() : "";
        return String.format("xq_a_token=%s;u=%s;read_access_token=%s", at, uid, rat);
    }

    public static RequestHandle<JsonElement> sendRequest(String path, String requestMethod, Map<String, String> params, ResponseListener<JsonElement> responseListener) {
        // Only "post", in any letter case, selects POST; every other value, such as "GET" or
        // "put", falls through to GET.
        if (requestMethod.equalsIgnoreCase("post"))
            return FoundationManager.getInstance().getRequestQueue().post(path, params, responseListener, new GsonRequest<>(JsonElement.class));
        else {
            return FoundationManager.getInstance().getRequestQueue().get(path, params, responseListener, new GsonRequest<>(JsonElement.class));
        }
    }

    /**
     * updated_ms is sent in decimal under "updated", e.g. 1500 becomes "1500"; the whole body is
     * parsed as a JsonObject.
     */
    public static RequestHandle<JsonObject> fetchMobileConfig(String type, long updated_ms, ResponseListener<JsonObject> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("updated", String.valueOf(updated_ms));
        return FoundationManager.getInstance().getRequestQueue().get("/mobile_config/content", params, responseListener, new GsonRequest<>(JsonObject.class));
    }


}
