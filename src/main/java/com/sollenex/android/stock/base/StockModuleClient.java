/*
 * Wraps each stock-module endpoint as a static method that builds a parameter map and queues a GET
 * or POST on the request queue of FoundationManager, returning the queue's handle. The parser
 * passed along fixes the answer type: MarketParser, built with an optional field name and a Type,
 * reads the market payload; GsonRequest maps the body to a JsonObject or, for writes, to
 * RequestResult; and one ranking call takes the caller's own Parser. params() drops null values,
 * which is how optional arguments such as a group id stay out of a request.
 */
package com.sollenex.android.stock.base;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.Parser;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.RequestQueue;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.parser.GsonRequest;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.F10Page;
import com.sollenex.android.stock.model.FundType;
import com.sollenex.android.stock.model.MarginFinance;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.RequestResult;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockDataBar;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockReport;
import com.sollenex.android.stock.model.StockReportEarning;
import com.sollenex.android.stock.model.StockReportRate;
import com.sollenex.android.stock.parser.MarketParser;
import com.sollenex.android.stock.stockdetail.MarginInfo;
import com.sollenex.android.stock.stockdetail.OptionInfo;
import com.sollenex.android.stockchart.model.TimeSharingData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The market-data and watchlist API of the stock module: quotes, charts, order book, F10,
 * rankings and the user's watchlist groups. Market answers carry their payload under "data"
 * (read by MarketParser); watchlist writes answer {success, message}.
 */
public final class StockModuleClient {
    /** Bond categories of the quotes centre: government, corporate, convertible, repo. */
    public static final String[] TYPE_BONDS = {"national", "corporate", "convertible", "repurchase"};

    private StockModuleClient() {
    }

    private static RequestQueue queue() {
        // Looked up on every call, so each request uses the queue the FoundationManager singleton
        // holds at that moment.
        return FoundationManager.getInstance().getRequestQueue();
    }

    /**
     * Arguments come as key, value pairs: a pair with a null value is skipped, a trailing key
     * without a value is ignored by the i + 1 bound, and a repeated key keeps its later value.
     * ("uid", "7", "pid", null) gives {uid=7}.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * Reads the named field of the payload into type, as data("items", ...) does for the list
     * answers below.
     */
    private static <T> MarketParser<T> data(String name, Type type) {
        return new MarketParser<T>(name, type);
    }

    /**
     * Without a name the payload as a whole is parsed into type.
     */
    private static <T> MarketParser<T> data(Type type) {
        return new MarketParser<T>(type);
    }

    /**
     * Write endpoints answer with a RequestResult, which GsonRequest reads from the body as a
     * whole.
     */
    private static GsonRequest<RequestResult> result() {
        return new GsonRequest<>(RequestResult.class);
    }

    private static String join(String[] values) {
        // A null array becomes an empty string, which params() sends, unlike a null value; ["A",
        // "B"] becomes "A,B".
        return values == null ? "" : TextUtils.join(",", values);
    }

    // ---- quotes ----

    public static RequestHandle<StockQuote> getStockQuote(String symbol, ResponseListener<StockQuote> listener) {
        // Uses a MarketParser with an empty name and a third flag set, unlike the helpers above;
        // extend=detail is sent with every call.
        return queue().get("/stock/quote", params("symbol", symbol, "extend", "detail"), listener,
                new MarketParser<StockQuote>("", StockQuote.class, true));
    }

    public static RequestHandle<ArrayList<Quotec>> getRealTimeQuotec(String symbols, ResponseListener listener) {
        return queue().get("/stock/realtime/quotec", params("symbol", symbols), listener,
                data("items", new TypeToken<ArrayList<Quotec>>() {
                }.getType()));
    }

    /** symbol -> [current, chg, percent]; isDelay asks for the free, delayed Hong Kong prices. */
    public static RequestHandle<Map<String, JsonArray>> getStockQuoteSimplified(List<String> symbols, boolean isDelay, ResponseListener<Map<String, JsonArray>> listener) {
        // is_delay_hk goes as "true" or "false"; the payload is read whole as a map from symbol to
        // JSON array.
        return queue().get("/stock/quote/simple", params("symbol", TextUtils.join(",", symbols),
                "is_delay_hk", String.valueOf(isDelay)), listener,
                data(new TypeToken<Map<String, JsonArray>>() {
                }.getType()));
    }

    /** Full quotes of several symbols (comma separated), for lists such as the watchlist. */
    public static RequestHandle<ArrayList<StockQuoteV4>> getStockQuotes(String symbols, ResponseListener<ArrayList<StockQuoteV4>> listener) {
        // symbols must already be comma-joined; PortfolioItemFragment passes the output of
        // TextUtils.join.
        return queue().get("/stock/quotes", params("symbol", symbols), listener,
                data("items", new TypeToken<ArrayList<StockQuoteV4>>() {
                }.getType()));
    }

    public static RequestHandle<JsonObject> getHistoryTrade(String symbol, int count, ResponseListener listener) {
        return queue().get("/stock/history/trade", params("symbol", symbol, "count", String.valueOf(count)),
                listener, new GsonRequest<>(JsonObject.class));
    }

    /** Level 2 (ten levels) is sent only when asked and the user has it; otherwise five. */
    public static RequestHandle<JsonObject> getRealTimePankou(String symbol, boolean level2, ResponseListener listener) {
        // level2 true sends level=2; false sends level=1.
        return queue().get("/stock/realtime/pankou", params("symbol", symbol, "level", level2 ? "2" : "1"),
                listener, new GsonRequest<>(JsonObject.class));
    }

    public static RequestHandle<JsonObject> getRealTimeBroker(String symbol, ResponseListener listener) {
        return queue().get("/stock/realtime/broker", params("symbol", symbol), listener,
                new GsonRequest<>(JsonObject.class));
    }

    /** params: symbol and period ("1d" or "5d"). */
    public static RequestHandle<TimeSharingData> getTimeSharingList(Map<String, String> params, ResponseListener<TimeSharingData> listener) {
        // The caller's map goes to the queue as given, so the null filtering of params() does not
        // apply here or in getChartKline.
        return queue().get("/stock/chart/minute", params, listener, data(TimeSharingData.class));
    }

    /** params: symbol, period, type (before/normal/after), begin, count; answers {column, item}. */
    public static RequestHandle<JsonElement> getChartKline(Map<String, String> params, ResponseListener<JsonElement> listener) {
        return queue().get("/stock/chart/kline", params, listener, data(JsonElement.class));
    }

    public static RequestHandle<List<StockDataBar>> getStockDataBar(String symbol, ResponseListener<List<StockDataBar>> listener) {
        return queue().get("/stock/data_bar", params("symbol", symbol), listener,
                data("items", new TypeToken<List<StockDataBar>>() {
                }.getType()));
    }

    public static RequestHandle<ArrayList<Stock>> searchStock(String query, int count, int page, int market, String source, long uid, ResponseListener<ArrayList<Stock>> listener) {
        // Numbers are sent as strings; a null query or source is left out of the request.
        return queue().get("/stock/search", params("q", query, "size", String.valueOf(count),
                "page", String.valueOf(page), "market", String.valueOf(market), "source", source,
                "uid", String.valueOf(uid)), listener,
                data("stocks", new TypeToken<ArrayList<Stock>>() {
                }.getType()));
    }

    public static RequestHandle<JsonObject> getUserPrivilege(ResponseListener<JsonObject> listener) {
        return queue().get("/stock/user/privilege", params(), listener, new GsonRequest<>(JsonObject.class));
    }

    // ---- watchlist ----

    /** With a symbol, each group tells whether it holds that symbol (include). */
    public static RequestHandle<List<Portfolio>> getPortfolioList(long uid, String symbol, int category, ResponseListener<List<Portfolio>> listener) {
        // A null symbol is left out, so the groups come back without the per-symbol flag.
        return queue().get("/stock/portfolio/list", params("uid", String.valueOf(uid), "symbol", symbol,
                "category", String.valueOf(category)), listener,
                data("portfolios", new TypeToken<List<Portfolio>>() {
                }.getType()));
    }

    public static RequestHandle<List<PortfolioStock>> getPortfolioStockList(long uid, Integer groupId, int category, int type, ResponseListener<List<PortfolioStock>> listener) {
        // A null groupId leaves pid out; uid, category and type are sent every time.
        return queue().get("/stock/portfolio/stocks", params("uid", String.valueOf(uid),
                "pid", groupId == null ? null : String.valueOf(groupId), "category", String.valueOf(category),
                "type", String.valueOf(type)), listener,
                data("stocks", new TypeToken<List<PortfolioStock>>() {
                }.getType()));
    }

    /** Answers {"portfolio": the new group}. */
    public static RequestHandle<JsonObject> createPortfolio(int category, List<String> names, ResponseListener<JsonObject> listener) {
        // Group names are comma-joined into pnames: ["Tech", "Banks"] becomes "Tech,Banks".
        return queue().post("/stock/portfolio/create", params("category", String.valueOf(category),
                "pnames", TextUtils.join(",", names)), listener, new GsonRequest<>(JsonObject.class));
    }

    public static RequestHandle<RequestResult> updatePortfolioGroup(long pid, String name, ResponseListener<RequestResult> listener) {
        return queue().post("/stock/portfolio/update", params("pid", String.valueOf(pid), "pname", name), listener, result());
    }

    public static RequestHandle<RequestResult> deletePortfolioGroup(long pid, ResponseListener<RequestResult> listener) {
        return queue().post("/stock/portfolio/delete", params("pid", String.valueOf(pid)), listener, result());
    }

    public static RequestHandle<RequestResult> modifyPortfolioGroupOrder(long[] pids, int category, ResponseListener<RequestResult> listener) {
        // A comma goes before every id except the first: {1, 2, 3} gives "1,2,3", and an empty
        // array sends pids as an empty string.
        StringBuilder ids = new StringBuilder();
        for (long pid : pids) {
            ids.append(ids.length() == 0 ? "" : ",").append(pid);
        }
        return queue().post("/stock/portfolio/order", params("pids", ids.toString(),
                "category", String.valueOf(category)), listener, result());
    }

    public static RequestHandle<RequestResult> modifyStockOrder(List<String> symbols, Integer pid, Integer type, ResponseListener<RequestResult> listener) {
        // symbols is joined directly and is required, while a null pid or type is left out of the
        // request.
        return queue().post("/stock/portfolio/stock/order", params("symbols", TextUtils.join(",", symbols),
                "pid", pid == null ? null : String.valueOf(pid), "type", type == null ? null : String.valueOf(type)), listener, result());
    }

    public static RequestHandle<RequestResult> followStock(String[] symbols, String[] groupNames, int category, ResponseListener<RequestResult> listener) {
        // Both arrays pass through join, so a null one is sent as an empty string instead of being
        // left out.
        return queue().post("/stock/portfolio/stock/add", params("symbols", join(symbols),
                "pnames", join(groupNames), "category", String.valueOf(category)), listener, result());
    }

    public static RequestHandle<RequestResult> followStock(String symbol, int category, ResponseListener<RequestResult> listener) {
        // Single-symbol form with null group names, so pnames goes out empty.
        return followStock(new String[]{symbol}, null, category, listener);
    }

    public static RequestHandle<RequestResult> unFollowStock(String symbol, ResponseListener<RequestResult> listener) {
        // A single symbol goes through the batch endpoint as a one-element array.
        return unfollowBatchStocks(new String[]{symbol}, listener);
    }

    public static RequestHandle<RequestResult> unfollowBatchStocks(String[] symbols, ResponseListener<RequestResult> listener) {
        return queue().post("/stock/portfolio/stock/cancel", params("symbols", join(symbols)), listener, result());
    }

    public static RequestHandle<RequestResult> deleteStocksFromGroup(String[] symbols, String groupName, int category, ResponseListener<RequestResult> listener) {
        return queue().post("/stock/portfolio/stock/remove", params("symbols", join(symbols),
                "pname", groupName, "category", String.valueOf(category)), listener, result());
    }

    /** Puts the symbol in exactly the named groups. */
    public static RequestHandle<RequestResult> updateStockGoupInfos(int category, String symbol, String[] groupNames, ResponseListener<RequestResult> listener) {
        // groupNames passes through join, so a null array sends pnames as an empty string.
        return queue().post("/stock/portfolio/stock/groups", params("symbol", symbol,
                "pnames", join(groupNames), "category", String.valueOf(category)), listener, result());
    }

    public static RequestHandle<StockFollowInfo> getStockFollowInfo(String uid, String symbol, ResponseListener<StockFollowInfo> listener) {
        // uid arrives already as a string and is left out when null.
        return queue().get("/stock/follow/info", params("uid", uid, "symbol", symbol), listener,
                data(StockFollowInfo.class));
    }

    // ---- stock detail: F10, margin, industry, capital flow, reports ----

    public static RequestHandle<JsonObject> getF10Data(String path, String symbol, int page, int count, String timeRegion, ResponseListener<JsonObject> listener) {
        // The caller supplies the endpoint path; timeRegion goes as type and is left out when
        // null.
        return queue().get(path, params("symbol", symbol, "page", String.valueOf(page),
                "size", String.valueOf(count), "type", timeRegion), listener, data(JsonObject.class));
    }

    public static RequestHandle<F10Page> getF10Page(String symbol, int page, ResponseListener<F10Page> listener) {
        return queue().get("/stock/f10/page", params("symbol", symbol, "page", String.valueOf(page)), listener,
                data(F10Page.class));
    }

    public static RequestHandle<JsonObject> getF10Table(String symbol, String api, ResponseListener<JsonObject> listener) {
        // api is the endpoint path itself, chosen by the caller.
        return queue().get(api, params("symbol", symbol), listener, data(JsonObject.class));
    }

    public static RequestHandle<JsonObject> getF10Intro(String symbol, ResponseListener<JsonObject> listener) {
        return queue().get("/stock/f10/compinfo", params("symbol", symbol), listener, data(JsonObject.class));
    }

    public static RequestHandle<JsonObject> getF10Shares(String symbol, ResponseListener<JsonObject> listener) {
        return queue().get("/stock/f10/shareschg", params("symbol", symbol), listener, data(JsonObject.class));
    }

    public static RequestHandle<MarginFinance> getMarginFinancingInfo(String symbol, ResponseListener<MarginFinance> listener) {
        return queue().get("/stock/margin/info", params("symbol", symbol), listener, data(MarginFinance.class));
    }

    /** The list of marginable stocks of an area ("US"/"HK"), pages 1 to maxPage. */
    public static RequestHandle<ArrayList<MarginInfo>> getMarginList(String area, String orderBy, String order, int page, int maxPage, ResponseListener<ArrayList<MarginInfo>> listener) {
        // area goes as market; page and max_page are sent together.
        return queue().get("/stock/margin/list", params("market", area, "order_by", orderBy, "order", order,
                "page", String.valueOf(page), "max_page", String.valueOf(maxPage)), listener,
                data("items", new TypeToken<ArrayList<MarginInfo>>() {
                }.getType()));
    }

    public static RequestHandle<ArrayList<OptionInfo>> getOptionList(String symbol, String bondType, String dueDate, String orderBy, String order, int page, int size, ResponseListener<ArrayList<OptionInfo>> listener) {
        // Optional filters and ordering (bond type, due date, order_by, order) are left out when
        // null; page and size are sent every time.
        return queue().get("/stock/option/list", params("symbol", symbol, "bond_type", bondType,
                "due_date", dueDate, "order_by", orderBy, "order", order, "page", String.valueOf(page),
                "size", String.valueOf(size)), listener,
                data("items", new TypeToken<ArrayList<OptionInfo>>() {
                }.getType()));
    }

    public static RequestHandle<JsonObject> getIndustryIndexInfo(String symbol, String industryTypes, ResponseListener<JsonObject> listener) {
        return queue().get("/stock/industry/index", params("symbol", symbol, "types", industryTypes), listener,
                data(JsonObject.class));
    }

    public static RequestHandle<JsonObject> getIndustryCompanyList(String symbol, String industryCode, ResponseListener<JsonObject> listener) {
        return queue().get("/stock/industry/compare", params("symbol", symbol, "ind_code", industryCode), listener,
                data(JsonObject.class));
    }

    public static RequestHandle<JsonObject> getCapFlow(String symbol, int days, ResponseListener<JsonObject> listener) {
        return queue().get("/stock/capital/flow", params("symbol", symbol, "count", String.valueOf(days)), listener,
                data(JsonObject.class));
    }

    public static RequestHandle<ArrayList<StockReport>> getStockReportList(String symbol, int count, ResponseListener<ArrayList<StockReport>> listener) {
        return queue().get("/stock/report/list", params("symbol", symbol, "count", String.valueOf(count)), listener,
                data("items", new TypeToken<ArrayList<StockReport>>() {
                }.getType()));
    }

    public static RequestHandle<ArrayList<StockReportRate>> getStockReportRate(String symbol, ResponseListener<ArrayList<StockReportRate>> listener) {
        return queue().get("/stock/report/rating", params("symbol", symbol), listener,
                data("items", new TypeToken<ArrayList<StockReportRate>>() {
                }.getType()));
    }

    public static RequestHandle<ArrayList<StockReportEarning>> getStockReportEarnForecast(String symbol, ResponseListener<ArrayList<StockReportEarning>> listener) {
        return queue().get("/stock/report/earningforecast", params("symbol", symbol), listener,
                data("items", new TypeToken<ArrayList<StockReportEarning>>() {
                }.getType()));
    }

    // ---- quotes centre ----

    public static RequestHandle<List<FundType>> getFundTypes(int parentType, ResponseListener<List<FundType>> listener) {
        return queue().get("/stock/fund/types", params("parent_type", String.valueOf(parentType)), listener,
                data("types", new TypeToken<List<FundType>>() {
                }.getType()));
    }

    /** The five best funds of each type, keyed by type id. */
    public static RequestHandle<Map<String, List<OldPortFolio>>> getTop5FundQuoteOfMultiTypes(int[] types, int parentType, ResponseListener<Map<String, List<OldPortFolio>>> listener) {
        // Joins the int type ids the same way modifyPortfolioGroupOrder joins group ids: {3, 5}
        // gives "3,5".
        StringBuilder ids = new StringBuilder();
        for (int type : types) {
            ids.append(ids.length() == 0 ? "" : ",").append(type);
        }
        // The payload is read whole as a map from type id string to that type's list.
        return queue().get("/stock/fund/top5", params("types", ids.toString(),
                "parent_type", String.valueOf(parentType)), listener,
                data(new TypeToken<Map<String, List<OldPortFolio>>>() {
                }.getType()));
    }

    /** A ranking of one category; the parser reads the caller's answer shape. */
    public static <T> RequestHandle<T> getStockOrderByCata(ResponseListener<T> listener, String exchange, String cata, String type, String order, String orderBy, int size, int page, Parser<T> parser) {
        // The caller's parser decides how the answer is read and what T is; only the parameters
        // are built here.
        return queue().get("/stock/rank", params("exchange", exchange, "cata", cata, "type", type,
                "order", order, "order_by", orderBy, "size", String.valueOf(size), "page", String.valueOf(page)),
                listener, parser);
    }

    public static RequestHandle<ArrayList<AHStockQuote>> getAhStockQuotes(String orderBy, String order, int page, int size, ResponseListener<ArrayList<AHStockQuote>> listener) {
        // The list is read from the payload's items field, like the other paged lists.
        return queue().get("/stock/ah/compare", params("order_by", orderBy, "order", order,
                "page", String.valueOf(page), "size", String.valueOf(size)), listener,
                data("items", new TypeToken<ArrayList<AHStockQuote>>() {
                }.getType()));
    }
}
