// Part of the stand-in API server (see ApiServer): the market of stock/base/StockModuleClient.
// Securities and their daily history come from market.json beside this file, with each Hong Kong
// stock's warrants and CBBCs derived from its history (warrants); from them it keeps a
// trading day per security that moves on every read (price steps of whole ticks, trades, minute
// bars), and computes quotes, time-sharing, K-lines (day to year, minutes, before/after/normal
// adjustment, MA/MACD/BOLL/KDJ), order books, trade ticks, Hong Kong broker queues and search.
// Watchlist groups and follows are kept per user in memory. Every user is unpaid: level-2 data
// (ten levels, broker queues) and US level-1 prices need a privilege only tests can grant.
// The push stand-in (push.PushServer) moves and reads these same securities (read), so both show one price.
package com.sollenex.stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MarketArea implements ApiServer.Area {
    static final String DATA = "stubs/com/sollenex/stub/api/market.json";
    /** The Hong Kong spread table: below each price, its tick. */
    static final String HK_SPREADS = "0.25:0.001;0.5:0.005;10:0.01;20:0.02;100:0.05;200:0.1;500:0.2;1000:0.5;2000:1;5000:2;9995:5";
    final Map<String, Security> securities = new LinkedHashMap<>();
    private final Map<String, Watchlist> watchlists = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> privileges = new ConcurrentHashMap<>();
    private final AtomicInteger groupIds = new AtomicInteger(100);
    private List<String> hkBrokers = new ArrayList<>();
    private JsonArray fundTypes;
    double hkdCny;
    private ApiServer server;

    @Override
    public void register(ApiServer server) {
        this.server = server;
        load();
        server.on("/stock/quote", call -> {
            JsonObject data = new JsonObject();
            Security s = securities.get(call.param("symbol"));
            if (s == null) {
                JsonObject quote = new JsonObject();
                quote.addProperty("symbol", call.param("symbol"));
                quote.addProperty("status", 3);
                data.add("quote", quote);
            } else {
                synchronized (s) {
                    s.advance();
                    data.add("quote", s.quote());
                    data.add("market", s.marketState());
                    data.add("tags", new JsonArray());
                }
            }
            return wrap(data);
        });
        server.on("/stock/realtime/quotec", call -> {
            JsonArray list = new JsonArray();
            for (Security s : find(call.param("symbol"))) {
                synchronized (s) {
                    s.advance();
                    list.add(s.quotec());
                }
            }
            JsonObject data = new JsonObject();
            data.add("items", list);
            return wrap(data);
        });
        server.on("/stock/quote/simple", call -> {
            JsonObject prices = new JsonObject();
            for (Security s : find(call.param("symbol"))) {
                synchronized (s) {
                    s.advance();
                    JsonArray p = new JsonArray();
                    p.add(s.current);
                    p.add(s.round(s.current - s.lastClose()));
                    p.add(s.percent());
                    prices.add(s.symbol, p);
                }
            }
            return wrap(prices);
        });
        server.on("/stock/quotes", call -> {
            JsonArray items = new JsonArray();
            for (Security s : find(call.param("symbol"))) {
                synchronized (s) {
                    s.advance();
                    JsonObject q = s.quote();
                    q.addProperty("change", q.get("chg").getAsDouble());
                    q.addProperty("percentage", q.get("percent").getAsDouble());
                    q.addProperty("flag", 1);
                    q.addProperty("market", s.market);
                    q.addProperty("market_status", s.marketState().get("status").getAsString());
                    items.add(q);
                }
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return wrap(data);
        });
        server.on("/stock/history/trade", call -> {
            Security s = security(call);
            int count = call.param("count") == null ? 20 : Integer.parseInt(call.param("count"));
            JsonObject data = new JsonObject();
            data.addProperty("symbol", s.symbol);
            JsonArray items = new JsonArray();
            synchronized (s) {
                for (int i = s.trades.size() - 1; i >= 0 && items.size() < count; i--) {
                    items.add(s.trades.get(i));
                }
            }
            data.add("items", items);
            return wrap(data);
        });
        server.on("/stock/realtime/pankou", call -> pankou(call, security(call)));
        server.on("/stock/realtime/broker", call -> broker(call, security(call)));
        server.on("/stock/chart/minute", call -> timeSharing(security(call), "5d".equals(call.param("period"))));
        server.on("/stock/chart/kline", this::kline);
        server.on("/stock/search", call -> {
            String q = String.valueOf(call.param("q")).toLowerCase(Locale.ROOT);
            int size = intParam(call, "size", 20);
            int page = intParam(call, "page", 1);
            List<Security> hits = new ArrayList<>();
            for (Security s : securities.values()) {
                if (s.warrant == null && (s.symbol.toLowerCase(Locale.ROOT).contains(q) || s.code.toLowerCase(Locale.ROOT).contains(q)
                        || s.name.toLowerCase(Locale.ROOT).contains(q))) {
                    hits.add(s);
                }
            }
            JsonArray stocks = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
                Security s = hits.get(i);
                JsonObject stock = new JsonObject();
                stock.addProperty("symbol", s.symbol);
                stock.addProperty("name", s.name);
                stock.addProperty("type", s.type);
                stocks.add(stock);
            }
            JsonObject data = new JsonObject();
            data.add("stocks", stocks);
            return wrap(data);
        });
        // A ranking of one market: ETFs only for cata ETF, one category (data "categories") or
        // industry for a type, ordered by percent, amount or turnover_rate.
        server.on("/stock/rank", call -> {
            List<Security> rows = new ArrayList<>();
            for (Security s : securities.values()) {
                boolean market = s.region().equalsIgnoreCase(String.valueOf(call.param("exchange")));
                boolean cata = !"ETF".equals(call.param("cata")) || s.type == 4;
                boolean type = call.param("type") == null ? s.categories.isEmpty() && s.fundType == 0 : s.categories.contains(call.param("type")) || call.param("type").equals(s.industry);
                if (market && cata && type && s.shares > 0 && s.warrant == null) {
                    synchronized (s) {
                        s.advance();
                    }
                    rows.add(s);
                }
            }
            String orderBy = String.valueOf(call.param("order_by"));
            rows.sort((a, b) -> Double.compare(orderBy.equals("amount") ? a.amount : orderBy.equals("turnover_rate") ? a.volume / a.shares : a.percent(),
                    orderBy.equals("amount") ? b.amount : orderBy.equals("turnover_rate") ? b.volume / b.shares : b.percent()));
            if (!"asc".equals(call.param("order"))) {
                Collections.reverse(rows);
            }
            int size = intParam(call, "size", 20);
            int page = intParam(call, "page", 1);
            JsonArray stocks = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
                Security s = rows.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("symbol", s.symbol);
                row.addProperty("name", s.name);
                row.addProperty("type", s.type);
                row.addProperty("current", s.current);
                row.addProperty("change", s.round(s.current - s.lastClose()));
                row.addProperty("percentage", s.percent());
                row.addProperty("volume", s.volume);
                row.addProperty("amount", Math.round(s.amount));
                row.addProperty("turnover_rate", Math.round(s.volume / s.shares * 1000000) / 10000.0);
                if (s.categories.contains("repurchase")) {
                    // A repo's price is its yearly yield in percent; the gain of 100,000 over its term in days.
                    row.addProperty("net_profit", Math.round(100000.0 * s.current * Integer.parseInt(s.name.replaceAll("\\D", "")) / 365) / 100.0);
                }
                stocks.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("stocks", stocks);
            return answer;
        });
        server.on("/stock/user/privilege", call -> {
            JsonObject data = new JsonObject();
            Set<String> granted = privileges.getOrDefault(owner(call), Collections.emptySet());
            for (String key : new String[] {"US_L1", "HK_L2", "SH_L2", "SZ_L2"}) {
                JsonObject status = new JsonObject();
                status.addProperty("status", granted.contains(key) ? 1 : 0);
                data.add(key, status);
            }
            return wrap(data);
        });
        registerWatchlist(server);
        registerDetail(server);
    }

    // ---- margin, capital flow, industries, funds ----

    private JsonObject row(Security s) {
        JsonObject row = new JsonObject();
        row.addProperty("symbol", s.symbol);
        row.addProperty("name", s.name);
        row.addProperty("type", s.type);
        row.addProperty("current", s.current);
        return row;
    }

    private void registerDetail(ApiServer server) {
        server.on("/stock/margin/info", call -> {
            Security s = security(call);
            if (s.margin == null) {
                throw new ApiServer.ApiError(400, "400", "not marginable: " + s.symbol);
            }
            JsonObject data = s.margin.deepCopy();
            data.addProperty("symbol", s.symbol);
            return wrap(data);
        });
        // Marginable stocks of a market, sorted on a column, 20 a page from page to max_page.
        server.on("/stock/margin/list", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Security s : securities.values()) {
                if (s.margin != null && s.region().equalsIgnoreCase(String.valueOf(call.param("market")))) {
                    synchronized (s) {
                        s.advance();
                        JsonObject row = row(s);
                        row.addProperty("chg", s.round(s.current - s.lastClose()));
                        row.addProperty("percent", s.percent());
                        for (String key : s.margin.keySet()) {   // margins in percent, as the list shows them
                            row.add(key, key.endsWith("_margin") ? new JsonPrimitive(Math.round(s.margin.get(key).getAsDouble() * 10000) / 100.0) : s.margin.get(key));
                        }
                        rows.add(row);
                    }
                }
            }
            String key = call.param("order_by") == null ? "percent" : call.param("order_by");
            rows.sort((a, b) -> a.has(key) && b.has(key) ? Double.compare(a.get(key).getAsDouble(), b.get(key).getAsDouble()) : 0);
            if (!"asc".equals(call.param("order"))) {
                Collections.reverse(rows);
            }
            JsonArray items = new JsonArray();
            int from = (intParam(call, "page", 1) - 1) * 20;
            for (int i = from; i < Math.min(rows.size(), intParam(call, "max_page", 1) * 20); i++) {
                items.add(rows.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return wrap(data);
        });
        // The other listing of an A/H pair, with the A share's premium over the H share.
        server.on("/stock/data_bar", call -> {
            Security s = security(call);
            JsonArray items = new JsonArray();
            if (s.pair != null) {
                Security other = securities.get(s.pair);
                Security a = s.region().equals("CN") ? s : other;
                Security h = a == s ? other : s;
                synchronized (other) {
                    other.advance();
                    JsonObject row = row(other);
                    row.addProperty("percent", other.percent());
                    row.addProperty("chg", other.round(other.current - other.lastClose()));
                    row.addProperty("premium", Math.round((ratio(a, h) - 1) * 10000) / 100.0);
                    row.addProperty("type", other == h ? 2 : 1);
                    items.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return wrap(data);
        });
        // A/H pairs ranked on the price ratio of the A share to the H share in yuan.
        server.on("/stock/ah/compare", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Security a : securities.values()) {
                if (a.pair != null && a.region().equals("CN")) {
                    Security h = securities.get(a.pair);
                    JsonObject row = new JsonObject();
                    row.addProperty("symbol", a.symbol);
                    row.addProperty("name", a.name);
                    row.addProperty("current_cn", a.current);
                    row.addProperty("percent_cn", a.percent());
                    row.addProperty("symbol_hk", h.symbol);
                    row.addProperty("name_hk", h.name);
                    row.addProperty("current_hk_hkd", h.current);
                    row.addProperty("percent_hk", h.percent());
                    row.addProperty("price_ratio", Math.round(ratio(a, h) * 10000) / 10000.0);
                    rows.add(row);
                }
            }
            rows.sort((x, y) -> Double.compare(x.get("price_ratio").getAsDouble(), y.get("price_ratio").getAsDouble()));
            if (!"asc".equals(call.param("order"))) {
                Collections.reverse(rows);
            }
            int size = intParam(call, "size", 20);
            JsonArray items = new JsonArray();
            for (int i = (intParam(call, "page", 1) - 1) * size; i < Math.min(rows.size(), intParam(call, "page", 1) * size); i++) {
                items.add(rows.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return wrap(data);
        });
        server.on("/stock/capital/flow", call -> capitalFlow(security(call), intParam(call, "count", 5)));
        // Each industry of the stock: the members' mean move and the best member.
        server.on("/stock/industry/index", call -> {
            Security s = security(call);
            JsonArray industries = new JsonArray();
            if (s.industry != null) {
                Security top = null;
                double sum = 0;
                int n = 0;
                for (Security m : securities.values()) {
                    if (s.industry.equals(m.industry)) {
                        synchronized (m) {
                            sum += m.percent();
                        }
                        n++;
                        top = top == null || m.percent() > top.percent() ? m : top;
                    }
                }
                JsonObject industry = new JsonObject();
                industry.addProperty("name", s.industry);
                industry.addProperty("percent", Math.round(sum / n * 100) / 100.0);
                industry.addProperty("top_stock_name", top.name);
                industry.addProperty("top_stock_current", top.current);
                industry.addProperty("top_stock_percent", top.percent());
                industries.add(industry);
            }
            JsonObject data = new JsonObject();
            data.add("industryList", industries);
            return wrap(data);
        });
        server.on("/stock/fund/types", call -> {
            JsonArray types = new JsonArray();
            for (JsonElement type : fundTypes) {
                if (String.valueOf(type.getAsJsonObject().get("parent").getAsInt()).equals(call.param("parent_type"))) {
                    types.add(type);
                }
            }
            JsonObject data = new JsonObject();
            data.add("types", types);
            return wrap(data);
        });
        server.on("/stock/fund/top5", call -> {
            JsonObject data = new JsonObject();
            for (String type : list(call.param("types"))) {
                List<Security> funds = new ArrayList<>();
                for (Security s : securities.values()) {
                    if (String.valueOf(s.fundType).equals(type)) {
                        funds.add(s);
                    }
                }
                funds.sort((a, b) -> Double.compare(b.percent(), a.percent()));
                JsonArray rows = new JsonArray();
                for (Security s : funds.subList(0, Math.min(5, funds.size()))) {
                    JsonObject row = row(s);
                    row.addProperty("change", s.round(s.current - s.lastClose()));
                    row.addProperty("percentage", s.percent());
                    row.addProperty("unit_net_value", s.current);
                    rows.add(row);
                }
                data.add(type, rows);
            }
            return wrap(data);
        });
    }

    private double ratio(Security a, Security h) {
        return a.current / (h.current * hkdCny);
    }

    /**
     * Money in and out by order size (small under 10 lots, large from 30): today's from its
     * trades, earlier days' from their bars (the close's place in the day's range splits the
     * amount into in and out). Newest first.
     */
    private Object capitalFlow(Security s, int count) {
        JsonArray list = new JsonArray();
        synchronized (s) {
            double[] today = new double[6];
            for (JsonObject t : s.trades) {
                long lots = t.get("trade_volume").getAsLong() / s.lot;
                int size = lots < 10 ? 0 : lots < 30 ? 1 : 2;
                today[size + (t.get("side").getAsInt() > 0 ? 0 : 3)] += t.get("trade_volume").getAsLong() * t.get("current").getAsDouble();
            }
            list.add(flow(s.timestamp, today));
            for (int i = s.history.size() - 1; i >= 0 && list.size() < count; i--) {
                Bar b = s.history.get(i);
                double amount = b.volume * (b.open + b.high + b.low + b.close) / 4;
                double in = b.high == b.low ? 0.5 : (b.close - b.low) / (b.high - b.low);
                double[] split = {0.5, 0.3, 0.2};
                double[] day = new double[6];
                for (int k = 0; k < 3; k++) {
                    day[k] = amount * split[k] * in;
                    day[k + 3] = amount * split[k] * (1 - in);
                }
                list.add(flow(b.time, day));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return wrap(data);
    }

    private static JsonObject flow(long time, double[] a) {
        JsonObject f = new JsonObject();
        f.addProperty("time", time);
        String[] sizes = {"S", "M", "L"};
        double in = a[0] + a[1] + a[2];
        double out = a[3] + a[4] + a[5];
        for (int k = 0; k < 3; k++) {
            f.addProperty("in" + sizes[k], Math.round(a[k]));
            f.addProperty("out" + sizes[k], Math.round(a[k + 3]));
            f.addProperty("in" + sizes[k] + "Pct", in + out == 0 ? 0 : Math.round(a[k] / (in + out) * 10000) / 100.0);
            f.addProperty("out" + sizes[k] + "Pct", in + out == 0 ? 0 : Math.round(a[k + 3] / (in + out) * 10000) / 100.0);
            f.addProperty("inSubOut" + sizes[k], Math.round(a[k] - a[k + 3]));
        }
        f.addProperty("inSubOutTotal", Math.round(in - out));
        return f;
    }

    /** Only tests call this: gives a user one of US_L1, HK_L2, SH_L2, SZ_L2. */
    public void grant(String owner, String privilege) {
        privileges.computeIfAbsent(owner, k -> ConcurrentHashMap.newKeySet()).add(privilege);
    }

    private boolean has(ApiServer.Call call, String privilege) {
        return privileges.getOrDefault(owner(call), Collections.emptySet()).contains(privilege);
    }

    /** The logged-in user's id, else the uid the client sends, else "guest" (a uid of 0 or less is the caller's own). */
    String owner(ApiServer.Call call) {
        try {
            return String.valueOf(server.area(AccountArea.class).user(call).id);
        } catch (RuntimeException notLoggedIn) {
            String uid = call.param("uid");
            return uid == null || uid.startsWith("-") || uid.equals("0") ? "guest" : uid;
        }
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static int intParam(ApiServer.Call call, String name, int fallback) {
        return call.param(name) == null ? fallback : Integer.parseInt(call.param(name));
    }

    private List<Security> find(String symbols) {
        List<Security> found = new ArrayList<>();
        for (String symbol : String.valueOf(symbols).split(",")) {
            if (securities.containsKey(symbol.trim())) {
                found.add(securities.get(symbol.trim()));
            }
        }
        return found;
    }

    private Security security(ApiServer.Call call) {
        Security s = securities.get(call.param("symbol"));
        if (s == null) {
            throw new ApiServer.ApiError(400, "400", "unknown symbol: " + call.param("symbol"));
        }
        return s;
    }

    /** Loads market.json; the push stand-in (push.PushServer) loads one of its own when it is given none. */
    public MarketArea load() {
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("stub.market", DATA)), StandardCharsets.UTF_8)) {
            JsonObject root = new Gson().fromJson(reader, JsonObject.class);
            for (JsonElement broker : root.getAsJsonArray("hk_brokers")) {
                hkBrokers.add(broker.getAsString());
            }
            fundTypes = root.getAsJsonArray("fund_types");
            hkdCny = root.getAsJsonObject("fx").get("HKDCNY").getAsDouble();
            long start = System.currentTimeMillis();
            for (JsonElement element : root.getAsJsonArray("securities")) {
                Security s = new Security(element.getAsJsonObject(), start);
                securities.put(s.symbol, s);
            }
            for (Security u : new ArrayList<>(securities.values())) {
                if (u.market.equals("HK") && u.shares > 0) {
                    for (JsonObject o : warrants(u)) {
                        Security w = new Security(o, start);
                        securities.put(w.symbol, w);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("market data " + DATA, e);
        }
        return this;
    }

    /**
     * A Hong Kong stock's warrants and CBBCs in market.json's form: calls, puts, bulls and bears
     * struck 5-15% off its last close, due in 1, 3, 6 and 12 months, ten to one; each bar priced
     * from the stock's at the intrinsic value plus 1% a month, its volume a share of the stock's.
     */
    private List<JsonObject> warrants(Security u) {
        List<JsonObject> list = new ArrayList<>();
        String[] types = {"C", "P", "CB", "PB"};
        LocalDate last = java.time.Instant.ofEpochMilli(u.history.get(u.history.size() - 1).time).atZone(u.zone).toLocalDate();
        for (int months : new int[]{1, 3, 6, 12}) {
            for (int t = 0; t < 4; t++) {
                for (int k = 1; k <= 3; k++) {
                    boolean up = t % 2 == 0;
                    double strike = u.round(u.lastClose() * (1 + (up ? 0.05 : -0.05) * k));
                    int m = months;
                    java.util.function.DoubleUnaryOperator price = spot -> Math.round((Math.max(0, up ? spot - strike : strike - spot) + spot * 0.01 * m) / 10 * 1000) / 1000.0;
                    JsonObject o = new JsonObject();
                    String symbol = String.format("%05d", 10000 + Math.abs((u.symbol + list.size()).hashCode()) % 80000);
                    o.addProperty("symbol", symbol);
                    o.addProperty("code", symbol);
                    o.addProperty("name", u.name + (t < 2 ? (up ? "购" : "沽") : (up ? "牛" : "熊")) + months + "-" + k);
                    o.addProperty("exchange", u.exchange);
                    o.addProperty("market", u.market);
                    o.addProperty("type", 32);
                    o.addProperty("tick", 0.001);
                    o.addProperty("lot", 1000);
                    o.addProperty("shares", 5e8);
                    JsonObject warrant = new JsonObject();
                    warrant.addProperty("underlying", u.symbol);
                    warrant.addProperty("bondType", types[t]);
                    warrant.addProperty("strike", strike);
                    warrant.addProperty("months", months);
                    warrant.addProperty("due_date", last.plusMonths(months).toString());
                    warrant.addProperty("ratio", 10);
                    o.add("warrant", warrant);
                    JsonArray history = new JsonArray();
                    for (Bar b : u.history) {
                        double[] p = {price.applyAsDouble(b.open), price.applyAsDouble(b.high), price.applyAsDouble(b.low), price.applyAsDouble(b.close)};
                        JsonArray d = new JsonArray();
                        d.add(java.time.Instant.ofEpochMilli(b.time).atZone(u.zone).toLocalDate().toString());
                        d.add(p[0]);
                        d.add(Math.max(Math.max(p[0], p[1]), Math.max(p[2], p[3])));
                        d.add(Math.min(Math.min(p[0], p[1]), Math.min(p[2], p[3])));
                        d.add(p[3]);
                        d.add(Math.round(b.volume * 10.0 / (k * months)));
                        history.add(d);
                    }
                    o.add("history", history);
                    list.add(o);
                }
            }
        }
        return list;
    }

    /**
     * The push stand-in's read of a security, so that both stand-ins show one price: after one
     * more trade when asked, its quote with the latest trade and the price before it.
     */
    public JsonObject read(String symbol, boolean trade) {
        Security s = securities.get(symbol);
        synchronized (s) {
            if (trade) {
                s.advance();
            }
            JsonObject q = s.quote();
            q.add("trade", s.trades.get(s.trades.size() - 1));
            q.addProperty("previous", s.trades.get(s.trades.size() - 2).get("current").getAsDouble());
            return q;
        }
    }

    // ---- order book and broker queue ----

    private Object pankou(ApiServer.Call call, Security s) {
        JsonObject data = new JsonObject();
        synchronized (s) {
            s.advance();
            boolean level2 = "2".equals(call.param("level")) && has(call, s.region() + "_L2");
            int levels = s.region().equals("US") ? (has(call, "US_L1") ? 1 : 0) : level2 ? 10 : 5;
            // The order book here is drawn from a random seed made of the symbol and the second of
            // the last trade, not from real orders, so reads within one second see the same book.
            // Each level sits one more tick from the current price: at 10.00 with a 0.01 tick, bp1
            // is 9.99 and sp1 is 10.01.
            Random rnd = new Random(s.symbol.hashCode() * 31L + s.timestamp / 1000);
            data.addProperty("symbol", s.symbol);
            data.addProperty("timestamp", s.timestamp);
            data.addProperty("current", s.current);
            data.addProperty("level", level2 ? 2 : 1);
            long buy = 0;
            long sell = 0;
            for (int i = 1; i <= levels; i++) {
                long bc = (long) s.lot * (1 + rnd.nextInt(200));
                long sc = (long) s.lot * (1 + rnd.nextInt(200));
                data.addProperty("bp" + i, s.round(s.current - i * s.tick));
                data.addProperty("bc" + i, bc);
                data.addProperty("bn" + i, 1 + rnd.nextInt(30));
                data.addProperty("sp" + i, s.round(s.current + i * s.tick));
                data.addProperty("sc" + i, sc);
                data.addProperty("sn" + i, 1 + rnd.nextInt(30));
                buy += bc;
                sell += sc;
            }
            long total = buy + sell;
            data.addProperty("buypct", total == 0 ? 0 : Math.round(buy * 10000.0 / total) / 100.0);
            data.addProperty("sellpct", total == 0 ? 0 : Math.round(sell * 10000.0 / total) / 100.0);
            data.addProperty("diff", buy - sell);
            data.addProperty("ratio", total == 0 ? 0 : Math.round((buy - sell) * 10000.0 / total) / 100.0);
        }
        return wrap(data);
    }

    /** Brokers queued at each of the best five prices; Hong Kong level 2 only. */
    private Object broker(ApiServer.Call call, Security s) {
        JsonObject data = new JsonObject();
        data.addProperty("symbol", s.symbol);
        boolean allowed = s.region().equals("HK") && has(call, "HK_L2");
        Random rnd = new Random(s.symbol.hashCode() * 17L + s.timestamp / 1000);
        for (int side = 1; side <= 2; side++) {
            JsonArray queue = new JsonArray();
            for (int level = 1; allowed && level <= 5; level++) {
                JsonObject row = new JsonObject();
                row.addProperty("symbol", s.symbol);
                row.addProperty("side", side);
                row.addProperty("level", level);
                JsonArray brokers = new JsonArray();
                for (int n = 1 + rnd.nextInt(4); n > 0; n--) {
                    brokers.add(hkBrokers.get(rnd.nextInt(hkBrokers.size())));
                }
                row.add("brokers", brokers);
                queue.add(row);
            }
            data.add(side == 1 ? "buy" : "sell", queue);
        }
        return wrap(data);
    }

    // ---- charts ----

    private Object timeSharing(Security s, boolean fiveDays) {
        JsonObject data = new JsonObject();
        JsonArray items = new JsonArray();
        synchronized (s) {
            s.advance();
            if (fiveDays) {
                for (Bar day : s.history.subList(Math.max(0, s.history.size() - 4), s.history.size())) {
                    double[] path = {day.open, day.high, day.low, day.close};
                    for (int i = 0; i < path.length; i++) {
                        items.add(point(day.time + s.openMinute * 60000L + i * s.sessionMinutes / 3 * 60000L,
                                path[i], s.round((day.open + day.close) / 2), day.volume / 4));
                    }
                }
            }
            double amount = 0;
            long volume = 0;
            for (double[] m : s.minutes) {
                amount += m[6];
                volume += (long) m[5];
                items.add(point((long) m[0], m[4], volume == 0 ? m[4] : s.round(amount / volume), (long) m[5]));
            }
            data.addProperty("last_close", s.lastClose());
        }
        data.add("items", items);
        return wrap(data);
    }

    private static JsonObject point(long time, double current, double avg, long volume) {
        JsonObject point = new JsonObject();
        point.addProperty("timestamp", time);
        point.addProperty("current", current);
        point.addProperty("avg_price", avg);
        point.addProperty("volume", volume);
        return point;
    }

    private Object kline(ApiServer.Call call) {
        Security s = security(call);
        String period = String.valueOf(call.param("period"));
        String type = call.param("type") == null ? "normal" : call.param("type");
        List<Bar> bars;
        synchronized (s) {
            s.advance();
            bars = period.endsWith("m") ? s.minuteBars(Integer.parseInt(period.substring(0, period.length() - 1)))
                    : aggregate(s, s.adjusted(type), period);
        }
        String[] columns = {"timestamp", "volume", "open", "high", "low", "close", "chg", "percent", "turnoverrate",
                "ma5", "ma10", "ma20", "ma30", "dif", "dea", "macd", "ub", "lb", "kdjk", "kdjd", "kdjj"};
        Double[][] ind = Indicators.of(bars);
        long begin = call.param("begin") == null ? Long.MAX_VALUE : Long.parseLong(call.param("begin"));
        int count = intParam(call, "count", -142);
        int from;
        int to;
        if (count < 0) {
            to = 0;
            while (to < bars.size() && bars.get(to).time <= begin) {
                to++;
            }
            from = Math.max(0, to + count);
        } else {
            from = 0;
            while (from < bars.size() && bars.get(from).time < begin) {
                from++;
            }
            to = Math.min(bars.size(), from + count);
        }
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            Bar b = bars.get(i);
            double prev = i > 0 ? bars.get(i - 1).close : b.open;
            JsonArray row = new JsonArray();
            row.add(b.time);
            row.add(b.volume);
            row.add(b.open);
            row.add(b.high);
            row.add(b.low);
            row.add(b.close);
            row.add(s.round(b.close - prev));
            row.add(Math.round((b.close - prev) / prev * 10000) / 100.0);
            row.add(s.shares > 0 ? Math.round(b.volume / s.shares * 1000000) / 10000.0 : 0);
            for (Double value : ind[i]) {
                row.add(value);
            }
            items.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("symbol", s.symbol);
        JsonArray column = new JsonArray();
        for (String name : columns) {
            column.add(name);
        }
        data.add("column", column);
        data.add("item", items);
        return wrap(data);
    }

    /** Daily bars (with today's) merged into weeks, months, quarters or years. */
    private static List<Bar> aggregate(Security s, List<Bar> days, String period) {
        if (period.equals("day")) {
            return days;
        }
        List<Bar> out = new ArrayList<>();
        long key = Long.MIN_VALUE;
        for (Bar day : days) {
            LocalDate date = LocalDate.ofEpochDay(Math.floorDiv(day.time + s.zoneOffset(day.time), 86400000L));
            long k = period.equals("week") ? date.get(IsoFields.WEEK_BASED_YEAR) * 100L + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : period.equals("month") ? date.getYear() * 100L + date.getMonthValue()
                    : period.equals("quarter") ? date.getYear() * 10L + (date.getMonthValue() + 2) / 3 : date.getYear();
            if (k != key) {
                out.add(new Bar(day.time, day.open, day.high, day.low, day.close, day.volume));
                key = k;
            } else {
                Bar b = out.get(out.size() - 1);
                b.high = Math.max(b.high, day.high);
                b.low = Math.min(b.low, day.low);
                b.close = day.close;
                b.volume += day.volume;
            }
        }
        return out;
    }

    // ---- watchlists ----

    private static final class Group {
        final int id;
        String name;
        final int type;
        int order;
        final List<String> symbols = new ArrayList<>();

        Group(int id, String name, int type, int order) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.order = order;
        }
    }

    /** One user's groups: 1 all (the follows), 3 holdings, 5/6/7 A-share/US/HK, 2 the user's own. */
    private static final class Watchlist {
        final List<Group> groups = new ArrayList<>(Arrays.asList(new Group(1, "全部", 1, 0),
                new Group(5, "沪深", 5, 1), new Group(6, "美股", 6, 2), new Group(7, "港股", 7, 3), new Group(3, "持仓", 3, 4)));
    }

    private Watchlist watchlist(ApiServer.Call call) {
        return watchlists.computeIfAbsent(owner(call), k -> new Watchlist());
    }

    private List<String> members(Watchlist w, Group g) {
        if (g.type == 1 || g.type == 2) {
            return g.symbols;
        }
        List<String> all = new ArrayList<>();
        String region = g.type == 5 ? "CN" : g.type == 6 ? "US" : g.type == 7 ? "HK" : "";
        for (String symbol : w.groups.get(0).symbols) {
            Security s = securities.get(symbol);
            if (s != null && s.region().equals(region)) {
                all.add(symbol);
            }
        }
        return all;
    }

    private static Group named(Watchlist w, String name) {
        for (Group g : w.groups) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        throw new ApiServer.ApiError(400, "400", "no group named " + name);
    }

    private static Group byId(Watchlist w, String id) {
        for (Group g : w.groups) {
            if (String.valueOf(g.id).equals(id)) {
                return g;
            }
        }
        throw new ApiServer.ApiError(400, "400", "no group " + id);
    }

    private JsonObject json(Watchlist w, Group g, String symbol) {
        JsonObject p = new JsonObject();
        p.addProperty("id", g.id);
        p.addProperty("name", g.name);
        p.addProperty("type", g.type);
        p.addProperty("order_id", g.order);
        p.addProperty("include", symbol != null && members(w, g).contains(symbol));
        return p;
    }

    private static List<String> list(String csv) {
        List<String> values = new ArrayList<>();
        for (String value : String.valueOf(csv).split(",")) {
            if (!value.trim().isEmpty() && !value.equals("null")) {
                values.add(value.trim());
            }
        }
        return values;
    }

    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("message", "");
        return result;
    }

    private void registerWatchlist(ApiServer server) {
        server.on("/stock/portfolio/list", call -> {
            Watchlist w = watchlist(call);
            JsonArray portfolios = new JsonArray();
            synchronized (w) {
                List<Group> sorted = new ArrayList<>(w.groups);
                sorted.sort((a, b) -> Integer.compare(a.order, b.order));
                for (Group g : sorted) {
                    portfolios.add(json(w, g, call.param("symbol")));
                }
            }
            JsonObject data = new JsonObject();
            data.add("portfolios", portfolios);
            return wrap(data);
        });
        server.on("/stock/portfolio/stocks", call -> {
            Watchlist w = watchlist(call);
            JsonArray stocks = new JsonArray();
            synchronized (w) {
                Group group = null;
                for (Group g : w.groups) {
                    if (call.param("pid") != null && !call.param("pid").startsWith("-") ? String.valueOf(g.id).equals(call.param("pid"))
                            : String.valueOf(g.type).equals(call.param("type"))) {
                        group = g;
                    }
                }
                for (String symbol : group == null ? Collections.<String>emptyList() : members(w, group)) {
                    Security s = securities.get(symbol);
                    JsonObject stock = new JsonObject();
                    stock.addProperty("symbol", symbol);
                    stock.addProperty("stock_name", s == null ? symbol : s.name);
                    stock.addProperty("exchange", s == null ? "" : s.exchange);
                    stocks.add(stock);
                }
            }
            JsonObject data = new JsonObject();
            data.add("stocks", stocks);
            return wrap(data);
        });
        server.on("/stock/portfolio/create", call -> {
            Watchlist w = watchlist(call);
            JsonObject answer = new JsonObject();
            synchronized (w) {
                for (String name : list(call.param("pnames"))) {
                    for (Group g : w.groups) {
                        if (g.name.equals(name)) {
                            throw new ApiServer.ApiError(400, "400", "group exists: " + name);
                        }
                    }
                    Group g = new Group(groupIds.incrementAndGet(), name, 2, w.groups.size());
                    w.groups.add(g);
                    if (!answer.has("portfolio")) {
                        answer.add("portfolio", json(w, g, null));
                    }
                }
            }
            return answer;
        });
        server.on("/stock/portfolio/update", call -> {
            Watchlist w = watchlist(call);
            synchronized (w) {
                Group group = byId(w, call.param("pid"));
                String name = call.param("pname");
                if (name == null || name.trim().isEmpty()) {
                    throw new ApiServer.ApiError(400, "400", "group name is empty");
                }
                for (Group g : w.groups) {
                    if (g != group && g.name.equals(name)) {
                        throw new ApiServer.ApiError(400, "400", "group exists: " + name);
                    }
                }
                group.name = name;
            }
            return ok();
        });
        server.on("/stock/portfolio/delete", call -> {
            Watchlist w = watchlist(call);
            synchronized (w) {
                Group g = byId(w, call.param("pid"));
                if (g.type != 2) {
                    throw new ApiServer.ApiError(400, "400", "built-in groups stay");
                }
                w.groups.remove(g);
            }
            return ok();
        });
        server.on("/stock/portfolio/order", call -> {
            Watchlist w = watchlist(call);
            synchronized (w) {
                List<String> ids = list(call.param("pids"));
                for (int i = 0; i < ids.size(); i++) {
                    byId(w, ids.get(i)).order = i;
                }
            }
            return ok();
        });
        server.on("/stock/portfolio/stock/order", call -> {
            Watchlist w = watchlist(call);
            synchronized (w) {
                Group g = call.param("pid") != null ? byId(w, call.param("pid")) : w.groups.get(0);
                List<String> order = list(call.param("symbols"));
                order.retainAll(g.symbols);
                for (String symbol : g.symbols) {
                    if (!order.contains(symbol)) {
                        order.add(symbol);
                    }
                }
                g.symbols.clear();
                g.symbols.addAll(order);
            }
            return ok();
        });
        server.on("/stock/portfolio/stock/add", call -> {
            Watchlist w = watchlist(call);
            synchronized (w) {
                List<Group> targets = new ArrayList<>();
                for (String name : list(call.param("pnames"))) {
                    targets.add(named(w, name));
                }
                targets.add(w.groups.get(0));
                for (String symbol : list(call.param("symbols"))) {
                    for (Group g : targets) {
                        if (!g.symbols.contains(symbol)) {
                            g.symbols.add(0, symbol);
                        }
                    }
                }
            }
            return ok();
        });
        server.on("/stock/portfolio/stock/cancel", call -> {
            Watchlist w = watchlist(call);
            synchronized (w) {
                for (Group g : w.groups) {
                    g.symbols.removeAll(list(call.param("symbols")));
                }
            }
            return ok();
        });
        server.on("/stock/portfolio/stock/remove", call -> {
            Watchlist w = watchlist(call);
            synchronized (w) {
                named(w, call.param("pname")).symbols.removeAll(list(call.param("symbols")));
            }
            return ok();
        });
        server.on("/stock/portfolio/stock/groups", call -> {
            Watchlist w = watchlist(call);
            String symbol = call.param("symbol");
            synchronized (w) {
                Set<String> names = new HashSet<>(list(call.param("pnames")));
                for (String name : names) {
                    named(w, name);
                }
                for (Group g : w.groups) {
                    if (g.type == 2 && names.contains(g.name) != g.symbols.contains(symbol)) {
                        if (names.contains(g.name)) {
                            g.symbols.add(0, symbol);
                        } else {
                            g.symbols.remove(symbol);
                        }
                    }
                }
                if (!w.groups.get(0).symbols.contains(symbol)) {
                    w.groups.get(0).symbols.add(0, symbol);
                }
            }
            return ok();
        });
        server.on("/stock/follow/info", call -> {
            String symbol = call.param("symbol");
            int followers = 0;
            for (Watchlist w : watchlists.values()) {
                synchronized (w) {
                    followers += w.groups.get(0).symbols.contains(symbol) ? 1 : 0;
                }
            }
            Watchlist mine = watchlist(call);
            JsonObject data = new JsonObject();
            data.addProperty("follow_count", followers);
            synchronized (mine) {
                data.addProperty("is_following", mine.groups.get(0).symbols.contains(symbol));
            }
            return wrap(data);
        });
    }

    // ---- one security and its trading day ----

    static final class Bar {
        final long time;
        double open;
        double high;
        double low;
        double close;
        long volume;

        Bar(long time, double open, double high, double low, double close, long volume) {
            this.time = time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
            this.volume = volume;
        }
    }

    final class Security {
        final String symbol;
        final String code;
        final String name;
        final String exchange;
        final String market;
        final int type;
        final String industry;
        final JsonObject margin;
        /** A warrant's or CBBC's terms: underlying, bondType, strike, months, due_date, ratio. */
        final JsonObject warrant;
        final int fundType;
        final String pair;
        final List<String> categories = new ArrayList<>();
        final double tick;
        final int lot;
        final double shares;
        final ZoneId zone;
        final int openMinute;
        final int sessionMinutes;
        final List<Bar> history = new ArrayList<>();
        final Map<String, Double> dividends = new LinkedHashMap<>();
        final long sessionStart;
        final Random rnd;
        final double minuteVolume;
        /** Per minute: time, open, high, low, close, volume, amount. */
        final List<double[]> minutes = new ArrayList<>();
        final List<JsonObject> trades = new ArrayList<>();
        double open;
        double high;
        double low;
        double current;
        long volume;
        double amount;
        long timestamp;

        Security(JsonObject o, long start) {
            symbol = o.get("symbol").getAsString();
            code = o.get("code").getAsString();
            name = o.get("name").getAsString();
            exchange = o.get("exchange").getAsString();
            market = o.get("market").getAsString();
            type = o.get("type").getAsInt();
            industry = o.has("industry") ? o.get("industry").getAsString() : null;
            margin = o.has("margin") ? o.getAsJsonObject("margin") : null;
            warrant = o.has("warrant") ? o.getAsJsonObject("warrant") : null;
            fundType = o.has("fund_type") ? o.get("fund_type").getAsInt() : 0;
            pair = o.has("pair") ? o.get("pair").getAsString() : null;
            for (JsonElement c : o.has("categories") ? o.getAsJsonArray("categories") : new JsonArray()) {
                categories.add(c.getAsString());
            }
            tick = o.get("tick").getAsDouble();
            lot = o.get("lot").getAsInt();
            shares = o.get("shares").getAsDouble();
            zone = ZoneId.of(market.equals("US") ? "America/New_York" : "Asia/Shanghai");
            openMinute = 570;
            sessionMinutes = market.equals("US") ? 390 : market.equals("HK") ? 330 : 240;
            for (JsonElement e : o.getAsJsonArray("history")) {
                JsonArray d = e.getAsJsonArray();
                history.add(new Bar(LocalDate.parse(d.get(0).getAsString()).atStartOfDay(zone).toInstant().toEpochMilli(),
                        d.get(1).getAsDouble(), d.get(2).getAsDouble(), d.get(3).getAsDouble(), d.get(4).getAsDouble(),
                        d.get(5).getAsLong()));
            }
            if (o.has("dividends")) {
                for (JsonElement e : o.getAsJsonArray("dividends")) {
                    dividends.put(e.getAsJsonObject().get("date").getAsString(), e.getAsJsonObject().get("cash").getAsDouble());
                }
            }
            // Today's session opened an hour before the server started; its first hour is walked now.
            sessionStart = (start / 60000 - 60) * 60000;
            rnd = new Random(symbol.hashCode());
            long total = 0;
            for (Bar b : history) {
                total += b.volume;
            }
            minuteVolume = (double) total / history.size() / sessionMinutes;
            // The day opens at a random draw near the last close, not at a traded opening price.
            // The seed is the symbol, so each start of the server opens every security at the same
            // price and walks the same first hour.
            open = current = high = low = round(lastClose() * (1 + rnd.nextGaussian() * 0.004));
            timestamp = sessionStart;
            for (int i = 0; i < 60; i++) {
                timestamp = sessionStart + i * 60000L + 30000;
                step();
            }
        }

        double lastClose() {
            return history.get(history.size() - 1).close;
        }

        String region() {
            return market;
        }

        double round(double price) {
            int decimals = Math.max(0, new java.math.BigDecimal(String.valueOf(tick)).stripTrailingZeros().scale());
            return java.math.BigDecimal.valueOf(price).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
        }

        double percent() {
            return Math.round((current - lastClose()) / lastClose() * 10000) / 100.0;
        }

        long zoneOffset(long time) {
            return zone.getRules().getOffset(java.time.Instant.ofEpochMilli(time)).getTotalSeconds() * 1000L;
        }

        /** A read of the security: one more trade, at least a millisecond after the last. */
        void advance() {
            timestamp = Math.max(System.currentTimeMillis(), timestamp + 1);
            step();
        }

        /**
         * One trade one to three ticks away from the last price, drawn back towards the last close
         * past 8%, and within the 10% daily limit of A shares.
         */
        private void step() {
            int ticks = 1 + rnd.nextInt(3);
            double move = current > lastClose() * 1.08 ? -1 : current < lastClose() * 0.92 ? 1 : rnd.nextBoolean() ? 1 : -1;
            double price = round(current + move * ticks * tick);
            if (type == 11 && (price > limit(1) || price < limit(-1))) {
                price = round(current - move * ticks * tick);
            }
            // About a minute's worth of the average day's volume, in whole lots.
            long size = lot * Math.max(1, Math.round(minuteVolume * (0.5 + rnd.nextDouble()) / lot));
            current = price;
            high = Math.max(high, price);
            low = Math.min(low, price);
            volume += size;
            amount += size * price;
            long minute = Math.min((timestamp - sessionStart) / 60000, sessionMinutes - 1);
            double[] last = minutes.isEmpty() ? null : minutes.get(minutes.size() - 1);
            if (last == null || (long) ((last[0] - sessionStart) / 60000) != minute) {
                minutes.add(new double[] {sessionStart + minute * 60000, price, price, price, price, size, size * price});
            } else {
                last[2] = Math.max(last[2], price);
                last[3] = Math.min(last[3], price);
                last[4] = price;
                last[5] += size;
                last[6] += size * price;
            }
            JsonObject trade = new JsonObject();
            trade.addProperty("symbol", symbol);
            trade.addProperty("side", move > 0 ? 1 : -1);
            trade.addProperty("level", 1);
            trade.addProperty("current", price);
            trade.addProperty("trade_volume", size);
            trade.addProperty("timestamp", timestamp);
            trades.add(trade);
            if (trades.size() > 200) {
                trades.remove(0);
            }
        }

        double limit(int side) {
            return round(lastClose() * (1 + side * 0.1));
        }

        JsonObject quotec() {
            JsonObject q = new JsonObject();
            q.addProperty("symbol", symbol);
            q.addProperty("timestamp", timestamp);
            q.addProperty("current", current);
            q.addProperty("percent", percent());
            q.addProperty("chg", round(current - lastClose()));
            q.addProperty("high", high);
            q.addProperty("low", low);
            q.addProperty("volume", volume);
            q.addProperty("amount", Math.round(amount));
            q.addProperty("avg_price", volume == 0 ? current : round(amount / volume));
            q.addProperty("amplitude", Math.round((high - low) / lastClose() * 10000) / 100.0);
            if (shares > 0) {
                q.addProperty("turnover_rate", Math.round(volume / shares * 1000000) / 10000.0);
                q.addProperty("market_capital", Math.round(current * shares));
                q.addProperty("float_market_capital", Math.round(current * shares));
            }
            return q;
        }

        JsonObject quote() {
            JsonObject q = quotec();
            q.addProperty("code", code);
            q.addProperty("name", name);
            q.addProperty("exchange", exchange);
            q.addProperty("type", type);
            q.addProperty("status", 1);
            q.addProperty("open", open);
            q.addProperty("last_close", lastClose());
            q.addProperty("tick_size", tick);
            q.addProperty("lot_size", lot);
            if (type == 30) {
                q.addProperty("variable_tick_size", HK_SPREADS);
            }
            q.addProperty("marginable", margin != null ? 1 : 0);
            q.addProperty("shortable", margin != null && margin.get("short_available").getAsLong() > 0 ? 1 : 0);
            if (warrant != null) {
                q.addProperty("underlying_symbol", warrant.get("underlying").getAsString());
                q.addProperty("put_call_ind", warrant.get("bondType").getAsString());
            }
            if (type == 11) {
                q.addProperty("limit_up", limit(1));
                q.addProperty("limit_down", limit(-1));
            }
            return q;
        }

        JsonObject marketState() {
            JsonObject m = new JsonObject();
            // Open on weekdays from 9:30 in the market's zone, less the midday break of A shares (11:30-13:00) and Hong Kong (12:00-13:00).
            java.time.ZonedDateTime now = java.time.Instant.ofEpochMilli(timestamp).atZone(zone);
            int minute = now.getHour() * 60 + now.getMinute();
            int morning = market.equals("US") ? sessionMinutes : market.equals("HK") ? 150 : 120;
            boolean open = now.getDayOfWeek().getValue() < 6
                    && (minute >= openMinute && minute < openMinute + morning || minute >= 780 && minute < 780 + sessionMinutes - morning);
            m.addProperty("status_id", open ? 5 : 7);
            m.addProperty("status", open ? "交易中" : "已收盘");
            m.addProperty("region", market);
            m.addProperty("time_zone", zone.getId());
            return m;
        }

        /** The daily bars with today's, adjusted for cash dividends: "before" moves earlier prices, "after" later ones. */
        List<Bar> adjusted(String type) {
            List<Bar> days = new ArrayList<>();
            for (Bar b : history) {
                days.add(new Bar(b.time, b.open, b.high, b.low, b.close, b.volume));
            }
            days.add(new Bar(LocalDate.ofEpochDay(Math.floorDiv(sessionStart + zoneOffset(sessionStart), 86400000L))
                    .atStartOfDay(zone).toInstant().toEpochMilli(), open, high, low, current, volume));
            for (Map.Entry<String, Double> dividend : dividends.entrySet()) {
                long ex = LocalDate.parse(dividend.getKey()).atStartOfDay(zone).toInstant().toEpochMilli();
                int first = 0;
                while (first < days.size() && days.get(first).time < ex) {
                    first++;
                }
                if (first == 0 || type.equals("normal")) {
                    continue;
                }
                double factor = (days.get(first - 1).close - dividend.getValue()) / days.get(first - 1).close;
                boolean before = type.equals("before");
                for (int i = before ? 0 : first; i < (before ? first : days.size()); i++) {
                    Bar b = days.get(i);
                    double f = before ? factor : 1 / factor;
                    b.open = round(b.open * f);
                    b.high = round(b.high * f);
                    b.low = round(b.low * f);
                    b.close = round(b.close * f);
                }
            }
            return days;
        }

        /** Today's minutes merged into bars of n minutes. */
        List<Bar> minuteBars(int n) {
            List<Bar> bars = new ArrayList<>();
            for (double[] m : minutes) {
                long slot = sessionStart + ((long) (m[0] - sessionStart) / 60000 / n) * n * 60000;
                Bar last = bars.isEmpty() ? null : bars.get(bars.size() - 1);
                if (last == null || last.time != slot) {
                    bars.add(new Bar(slot, m[1], m[2], m[3], m[4], (long) m[5]));
                } else {
                    last.high = Math.max(last.high, m[2]);
                    last.low = Math.min(last.low, m[3]);
                    last.close = m[4];
                    last.volume += (long) m[5];
                }
            }
            return bars;
        }
    }

    /** MA5/10/20/30, MACD(12,26,9), BOLL(20,2) and KDJ(9,3,3) of a bar series. */
    static final class Indicators {
        static Double[][] of(List<Bar> bars) {
            int n = bars.size();
            Double[][] out = new Double[n][12];
            double ema12 = 0;
            double ema26 = 0;
            double dea = 0;
            double k = 50;
            double d = 50;
            for (int i = 0; i < n; i++) {
                double close = bars.get(i).close;
                int[] periods = {5, 10, 20, 30};
                for (int p = 0; p < periods.length; p++) {
                    out[i][p] = i + 1 >= periods[p] ? r(mean(bars, i, periods[p])) : null;
                }
                ema12 = i == 0 ? close : ema12 + (close - ema12) * 2 / 13;
                ema26 = i == 0 ? close : ema26 + (close - ema26) * 2 / 27;
                double dif = ema12 - ema26;
                dea = i == 0 ? dif : dea + (dif - dea) * 2 / 10;
                out[i][4] = r(dif);
                out[i][5] = r(dea);
                out[i][6] = r(2 * (dif - dea));
                if (i + 1 >= 20) {
                    double mid = mean(bars, i, 20);
                    double var = 0;
                    for (int j = i - 19; j <= i; j++) {
                        var += Math.pow(bars.get(j).close - mid, 2);
                    }
                    double sd = Math.sqrt(var / 20);
                    out[i][7] = r(mid + 2 * sd);
                    out[i][8] = r(mid - 2 * sd);
                }
                double hi = Double.NEGATIVE_INFINITY;
                double lo = Double.POSITIVE_INFINITY;
                for (int j = Math.max(0, i - 8); j <= i; j++) {
                    hi = Math.max(hi, bars.get(j).high);
                    lo = Math.min(lo, bars.get(j).low);
                }
                double rsv = hi == lo ? 50 : (close - lo) / (hi - lo) * 100;
                k = k * 2 / 3 + rsv / 3;
                d = d * 2 / 3 + k / 3;
                out[i][9] = r(k);
                out[i][10] = r(d);
                out[i][11] = r(3 * k - 2 * d);
            }
            return out;
        }

        private static double mean(List<Bar> bars, int end, int count) {
            double sum = 0;
            for (int j = end - count + 1; j <= end; j++) {
                sum += bars.get(j).close;
            }
            return sum / count;
        }

        private static double r(double value) {
            return Math.round(value * 1000) / 1000.0;
        }
    }
}
