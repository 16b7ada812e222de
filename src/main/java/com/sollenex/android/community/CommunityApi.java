/*
 * Builds the parameter maps for the community status endpoints and sends them through the request
 * queue held by FoundationManager, giving each call a parser that fits its response. A single
 * status goes through StatusParser, which also reads recommend cards. Search and stock timelines
 * use a GsonListRequest keyed on "list" to get an ArrayList of Status. Posting returns a Status,
 * replying returns a Comment, comment pages return a PagedResponse of Comment, and like or unlike
 * return a raw JsonObject. Some methods are static and others go through the shared instance, but
 * all of them use the same queue.
 */
package com.sollenex.android.community;

import android.os.Build;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.common.json.JsonHelper;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.parser.GsonListRequest;
import com.sollenex.android.net.parser.GsonRequest;
import com.sollenex.android.net.parser.PagedResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CommunityApi {

    /**
     * Shared instance, created on the first call to getInstance and returned by every later call.
     */
    private static CommunityApi instance;

    public static CommunityApi getInstance() {
        if (instance == null) {
            instance = new CommunityApi();
        }
        return instance;
    }

    /**
     * Loads one status; StatusParser reads it with its recommend cards. The source tells the
     * server where the status was opened from (e.g. "ptl" from the public timeline).
     */
    public final RequestHandle<Status> loadStatus(long statusId, ResponseListener<Status> listener, String source) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(statusId));
        params.put("source", source);
        // The parser gets this instance and turns the body into a Status with its recommend cards
        // attached.
        return FoundationManager.getInstance().getRequestQueue().get("/statuses/show", params, listener, new StatusParser(this));
    }

    /**
     * Passes a null keyword and turns highlighting off, then delegates to the full overload.
     */
    public final RequestHandle<ArrayList<Status>> searchStatuses(String symbol, String topic, int page, int count, String sort, ResponseListener<ArrayList<Status>> listener) {
        return searchStatuses(null, symbol, topic, page, count, sort, false, listener);
    }

    public final RequestHandle<ArrayList<Status>> searchStatuses(String keyword, String symbol, String topic, int page, int count, String sort, boolean hl, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", keyword);
        params.put("page", String.valueOf(page));
        params.put("uid", 0L == 0L ? null : "0");
        params.put("source", topic);
        params.put("count", String.valueOf(count));
        params.put("sort", sort);
        params.put("comment", "0");
        // The boolean is sent as "1" when true and "0" when false.
        params.put("hl", hl ? "1" : "0");
        params.put("symbol", symbol);
        params.put("filter_text", "1");
        params.put("filter_retweet_text", "1");

        // An anonymous TypeToken subclass keeps the generic ArrayList of Status type, which a
        // plain class literal would lose to erasure.
        GsonListRequest request = new GsonListRequest("list", new TypeToken<ArrayList<Status>>(){}.getType());
        return FoundationManager.getInstance().getRequestQueue().get("/statuses/search", params, listener, request);
    }

    /**
     * Static, so a caller can post without getInstance; the response is read straight into a
     * Status.
     */
    public static RequestHandle<Status> postStatus(String comment, ResponseListener<Status> listener) {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("title", null);
        postParams.put("status", comment);
        postParams.put("module_id", null);
        // Joins model and brand with an underscore, so model "X1" and brand "acme" give "X1_acme";
        // replyToStatus builds the same string.
        String deviceInfo = String.format("%s_%s", android.os.Build.MODEL, Build.BRAND);
        postParams.put("device", deviceInfo);
        postParams.put("card_type", null);
        postParams.put("card_param", null);
        postParams.put("right", "false");
        postParams.put("original", "false");
        return FoundationManager.getInstance().getRequestQueue().post("/statuses/update", postParams, listener, new GsonRequest<Status>(Status.class));
    }

    public static RequestHandle<Comment> replyToStatus(long statusId, long replyId, String comment, ResponseListener<Comment> listener) {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("id", String.valueOf(statusId));
        // A replyId of 0 sends null for cid; any other id is sent as its decimal string, so 42
        // becomes "42".
        postParam.put("cid", replyId == 0 ? null : String.valueOf(replyId));
        postParam.put("comment", comment);
        postParam.put("device", String.format("%s_%s", android.os.Build.MODEL, Build.BRAND));
        postParam.put("forward", "0");
        postParam.put("split", "true");

        return FoundationManager.getInstance().getRequestQueue().post("/statuses/reply", postParam, listener, new GsonRequest<Comment>(Comment.class));
    }

    public final RequestHandle<PagedResponse<Comment>> getExcellentComments(long statusId, long uid, int page, ResponseListener<PagedResponse<Comment>> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(statusId));
        params.put("count", String.valueOf(uid));
        params.put("page", String.valueOf(page));
        // The TypeToken keeps the nested PagedResponse of Comment type so Gson can fill in the
        // paging wrapper and its comments.
        GsonRequest<PagedResponse<Comment>> request = new GsonRequest<PagedResponse<Comment>>(new TypeToken<PagedResponse<Comment>>() {}.getType());
        return FoundationManager.getInstance().getRequestQueue().get("/statuses/comments_excellent", params, listener, request);
    }

    public final RequestHandle<PagedResponse<Comment>> getComments(long statusId, int count, int type, String asc, ResponseListener<PagedResponse<Comment>> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(statusId));
        params.put("count", "20");
        params.put("page", String.valueOf(count));
        params.put("type", asc);
        params.put("asc", String.valueOf(type));
        params.put("split", "true");
        GsonRequest<PagedResponse<Comment>> request = new GsonRequest<PagedResponse<Comment>>(new TypeToken<PagedResponse<Comment>>() {}.getType());
        return FoundationManager.getInstance().getRequestQueue().get("/statuses/comments", params, listener, request);
    }

    /**
     * Sends only the status id; the reply is kept as an untyped JsonObject.
     */
    public static RequestHandle<JsonObject> likeStatus(long statusId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(statusId));
        return FoundationManager.getInstance().getRequestQueue().post("/statuses/like", params, listener, new GsonRequest<JsonObject>(JsonObject.class));
    }

    /**
     * Same as likeStatus but against the unlike endpoint.
     */
    public static RequestHandle<JsonObject> unlikeStatus(long statusId, ResponseListener<JsonObject> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(statusId));
        return FoundationManager.getInstance().getRequestQueue().post("/statuses/unlike", params, listener, new GsonRequest<JsonObject>(JsonObject.class));
    }

    public final RequestHandle<ArrayList<Status>> getStockTimeline(String symbolId, String topic, int page, int count, ResponseListener<ArrayList<Status>> listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("symbol_id", symbolId);
        params.put("source", topic);
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        // Sends "1" unless JsonHelper reports that retweet filtering is off for the app context,
        // in which case null is put.
        params.put("filter_retweet_text", JsonHelper.isRetweetFilterDisabled(FoundationManager.getInstance().context) ? null : "1");

        GsonListRequest request = new GsonListRequest("list", new TypeToken<ArrayList<Status>>(){}.getType());
        return FoundationManager.getInstance().getRequestQueue().get("/statuses/stock_timeline", params, listener, request);
    }

}
