/*
 * Builds the inbox notification requests. Each static method puts the caller's access token under
 * "aid", adds any call-specific values as strings, and pairs the map with a ResultParser for the
 * expected reply type. It then hands the path, map and listener to the request queue held by
 * FoundationManager. The three list reads go through the queue's query method and the two changes
 * through update. Results reach the caller through the ResponseListener, and each method returns
 * whatever RequestHandle the queue gives back.
 */
package com.sollenex.android.inbox;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.api.ResultParser;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class InboxApi {

    public static RequestHandle<ArrayList<MessageSummary>> querySummary(String accessToken,
                                                                 ResponseListener<ArrayList<MessageSummary>> listener) {

        Map<String,String> params = new HashMap<>();
        params.put("aid", accessToken);

        // The anonymous TypeToken subclass keeps the full ArrayList<MessageSummary> type, which
        // erasure would otherwise drop, and the parser receives it together with the key "list".
        ResultParser<ArrayList<MessageSummary>> resultParser = new ResultParser<>("list", new TypeToken<ArrayList<MessageSummary>>(){}.getType());

        return FoundationManager.getInstance().getRequestQueue().query("/tc/snowx/IB/account/notification/query_msg_summary", params, listener, resultParser);
    }

    /**
     * page, count and messageType go out as decimal strings, so page 2 becomes "2". Nothing here
     * checks their range, so any int reaches the server unchanged.
     */
    public static RequestHandle<ArrayList<InboxMessage>> queryListByType(String accessToken,
                                                                  int messageType,
                                                                  int page,
                                                                  int count,
                                                                  ResponseListener<ArrayList<InboxMessage>> listener) {

        Map<String,String> params = new HashMap<>();
        params.put("aid", accessToken);
        params.put("page", String.valueOf(page));
        params.put("msg_type", String.valueOf(messageType));
        params.put("count", String.valueOf(count));

        ResultParser<ArrayList<InboxMessage>> resultParser = new ResultParser<>("list", new TypeToken<ArrayList<InboxMessage>>(){}.getType());

        return FoundationManager.getInstance().getRequestQueue().query("/tc/snowx/IB/account/notification/query_list_by_msg_type", params, listener, resultParser);
    }

    public static RequestHandle<String> updateMsgStatus(String accessToken,
                                                 int message_type,
                                                 @NotNull ResponseListener<String> listener) {

        Map<String,String> params = new HashMap<>();
        params.put("aid", accessToken);
        params.put("msg_type", String.valueOf(message_type));

        // The reply is parsed as a plain String.class value rather than as a keyed list.
        ResultParser<String> resultParser = new ResultParser<>(String.class);

        // Sent through the queue's update method, as updateSetting is, while the three list calls
        // use query.
        return FoundationManager.getInstance().getRequestQueue().update("/tc/snowx/IB/account/notification/update_msg_status", params, listener, resultParser);
    }

    public static RequestHandle<ArrayList<InboxSetting>> querySettings(String accessToken,
                                                                @NotNull ResponseListener<ArrayList<InboxSetting>> listener) {

        Map<String,String> params = new HashMap<>();
        params.put("aid", accessToken);

        ResultParser<ArrayList<InboxSetting>> resultParser = new ResultParser<>("list", new TypeToken<ArrayList<InboxSetting>>(){}.getType());

        return FoundationManager.getInstance().getRequestQueue().query("/tc/snowx/IB/account/notification/query_setting", params, listener, resultParser);
    }

    /**
     * writeAccessToken is sent as its own "write_access_token" value next to the usual "aid"
     * token, and both are passed on exactly as given.
     */
    public static RequestHandle<String> updateSetting(String accessToken,
                                               int message_type,
                                               int setting_status,
                                               String writeAccessToken,
                                               @NotNull ResponseListener<String> listener) {

        Map<String,String> params = new HashMap<>();
        params.put("aid", accessToken);
        params.put("msg_type", String.valueOf(message_type));
        params.put("setting_status", String.valueOf(setting_status));
        params.put("write_access_token", writeAccessToken);

        ResultParser<String> resultParser = new ResultParser<>(String.class);

        return FoundationManager.getInstance().getRequestQueue().update("/tc/snowx/IB/account/notification/update_setting", params, listener, resultParser);
    }
}
