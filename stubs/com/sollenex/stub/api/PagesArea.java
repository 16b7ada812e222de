// Part of the stand-in API server (see ApiServer): the stock-detail pages of StockModuleClient
// (F10 pages, financial statements, dragon-tiger list (LHB) and margin balances (RZRQ)), computed
// per symbol from MarketArea's security: its shares, its daily bars and the last close.
package com.sollenex.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public final class PagesArea implements ApiServer.Area {
    private MarketArea market;

    @Override
    public void register(ApiServer server) {
        market = server.area(MarketArea.class);
        String[][] statements = {{"balsheet", "totalassets", "totalliab", "totalequity"},
                {"cfstatement", "netoperatecashflow", "netinvcashflow", "netfinacashflow"},
                {"incstatement", "bizinco", "operprofit", "netprofit"},
                {"mainindexextend", "basiceps", "roe", "netprofit"}};
        for (String[] s : statements) {
            server.on("/stock/f10/" + s[0], call -> statement(call, s));
        }
        server.on("/stock/f10/page", this::page);
        server.on("/stock/f10/lhb", call -> wrap("list", lhb(security(call))));
        server.on("/stock/f10/rzrq", call -> wrap("tables", rzrq(security(call))));
    }

    /** Quarterly reports, newest first, of the quarter asked (type Q1..Q4) or all; page/size. */
    private Object statement(ApiServer.Call call, String[] fields) {
        MarketArea.Security s = security(call);
        String type = call.param("type");
        int page = Math.max(1, number(call.param("page"), 1));
        int size = Math.max(1, number(call.param("size"), 20));
        JsonArray list = new JsonArray();
        List<JsonObject> reports = reports(s, fields);
        reports.removeIf(r -> type != null && !r.get("reportdate").getAsString().substring(4, 6)
                .equals(String.format("%02d", 3 * Integer.parseInt(type.substring(1)))));
        for (int i = (page - 1) * size; i < Math.min(reports.size(), page * size); i++) {
            list.add(reports.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", s.name);
        data.addProperty("comptype", "1");
        data.add("list", list);
        return wrap(data);
    }

    /** Eight quarters back from the last bar; values scale with the market value and grow 3% a quarter. */
    private List<JsonObject> reports(MarketArea.Security s, String[] fields) {
        List<JsonObject> out = new ArrayList<>();
        double cap = s.shares * lastClose(s);
        LocalDate end = lastDay(s).withDayOfMonth(1);
        end = end.withMonth((end.getMonthValue() - 1) / 3 * 3 + 1).minusDays(1);
        for (int q = 0; q < 8 && s.shares > 0; q++, end = end.withDayOfMonth(1).minusMonths(2).minusDays(1)) {
            double scale = Math.pow(1.03, -q);
            JsonObject r = new JsonObject();
            r.addProperty("reportdate", end.toString().replace("-", ""));
            double[] values = {cap * 0.8 * scale, cap * 0.45 * scale, cap * 0.35 * scale};
            if (fields[1].equals("basiceps")) {
                double profit = cap * 0.012 * scale;
                values = new double[]{profit / s.shares, profit / (cap * 0.35 * scale) * 100, profit};
            } else if (fields[1].equals("netoperatecashflow")) {
                values = new double[]{cap * 0.02 * scale, -cap * 0.008 * scale, -cap * 0.004 * scale};
            } else if (fields[1].equals("bizinco")) {
                values = new double[]{cap * 0.06 * scale, cap * 0.016 * scale, cap * 0.012 * scale};
            }
            for (int i = 0; i < 3; i++) {
                r.addProperty(fields[i + 1], Math.round(values[i] * 100) / 100.0);
            }
            out.add(r);
        }
        return out;
    }

    /** Page 2 (finance) links the four statements; page 3 (trade data) the LHB and RZRQ lists. */
    private Object page(ApiServer.Call call) {
        MarketArea.Security s = security(call);
        JsonArray tables = new JsonArray();
        String base = "https://mainsite.example/S/" + s.symbol + "/";
        int page = number(call.param("page"), 0);
        if (page == 2 && s.shares > 0) {
            String[][] kinds = {{"主要指标", "ZYZB", "basiceps", "roe", "netprofit"},
                    {"利润表", "GSLRB", "bizinco", "operprofit", "netprofit"},
                    {"资产负债表", "ZCFZB", "totalassets", "totalliab", "totalequity"},
                    {"现金流量表", "XJLLB", "netoperatecashflow", "netinvcashflow", "netfinacashflow"}};
            for (String[] k : kinds) {
                JsonObject latest = reports(s, new String[]{"", k[2], k[3], k[4]}).get(0);
                JsonArray rows = new JsonArray();
                for (int i = 2; i < 5; i++) {
                    rows.add(row(k[i], fmt(latest.get(k[i]).getAsDouble())));
                }
                tables.add(table(k[0], latest.get("reportdate").getAsString(), base + k[1], rows));
            }
        } else if (page == 3) {
            JsonArray lhb = lhb(s);
            JsonArray rows = new JsonArray();
            for (JsonElement pair : lhb) {
                rows.add(row(pair.getAsJsonArray().get(0).getAsJsonObject().get("time").getAsString(),
                        pair.getAsJsonArray().get(0).getAsJsonObject().get("subtitle").getAsString()));
            }
            tables.add(table("龙虎榜", null, base + "LHB", rows));
            tables.add(rzrq(s).get(0));
            tables.get(1).getAsJsonObject().addProperty("link", base + "RZRQ");
        }
        JsonObject data = new JsonObject();
        data.add("tables", tables);
        return wrap(data);
    }

    /** Days whose close moved 3% or more, newest first: the buying and the selling seats' table. */
    private JsonArray lhb(MarketArea.Security s) {
        JsonArray list = new JsonArray();
        List<MarketArea.Bar> bars = s.history;
        for (int i = bars.size() - 1; i > 0; i--) {
            MarketArea.Bar bar = bars.get(i);
            double change = (bar.close / bars.get(i - 1).close - 1) * 100;
            if (Math.abs(change) < 3) {
                continue;
            }
            JsonArray pair = new JsonArray();
            for (int side = 0; side < 2; side++) {
                JsonArray rows = new JsonArray();
                for (int seat = 1; seat <= 5; seat++) {
                    double amount = bar.volume * bar.close * (0.05 / seat) * (side == 0 == change > 0 ? 1 : 0.4);
                    rows.add(row((side == 0 ? "买入" : "卖出") + "席位" + seat, fmt(amount)));
                }
                JsonObject t = table(day(s, bar) + (side == 0 ? " 买入前五" : " 卖出前五"), null, null, rows);
                t.addProperty("time", day(s, bar));
                t.addProperty("subtitle", String.format("日涨跌幅%+.2f%%", change));
                pair.add(t);
            }
            list.add(pair);
        }
        return list;
    }

    /** The last ten days' financing and short balances: 8% and 0.5% of the traded value summed so far. */
    private JsonArray rzrq(MarketArea.Security s) {
        JsonArray rows = new JsonArray();
        double traded = 0;
        List<MarketArea.Bar> bars = s.history;
        List<JsonArray> all = new ArrayList<>();
        for (MarketArea.Bar bar : bars) {
            traded += bar.volume * bar.close;
            all.add(row(day(s, bar), fmt(traded * 0.08), fmt(traded * 0.005)));
        }
        for (int i = all.size() - 1; i >= Math.max(0, all.size() - 10); i--) {
            rows.add(all.get(i));
        }
        JsonObject t = table("融资融券", null, null, rows);
        JsonArray header = new JsonArray();
        header.add("日期");
        header.add("融资余额");
        header.add("融券余额");
        t.add("header", header);
        JsonArray tables = new JsonArray();
        tables.add(t);
        return tables;
    }

    private static JsonObject table(String title, String time, String link, JsonArray rows) {
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("time", time);
        t.addProperty("link", link);
        t.add("rowdata", rows);
        return t;
    }

    private static JsonArray row(String... cells) {
        JsonArray row = new JsonArray();
        for (String c : cells) {
            row.add(c);
        }
        return row;
    }

    private static String fmt(double v) {
        return Math.abs(v) >= 1e8 ? String.format("%.2f亿", v / 1e8) : Math.abs(v) >= 1e4
                ? String.format("%.2f万", v / 1e4) : String.format("%.2f", v);
    }

    private static String day(MarketArea.Security s, MarketArea.Bar bar) {
        return java.time.Instant.ofEpochMilli(bar.time).atZone(s.zone).toLocalDate().toString();
    }

    private static LocalDate lastDay(MarketArea.Security s) {
        return LocalDate.parse(day(s, s.history.get(s.history.size() - 1)));
    }

    private static double lastClose(MarketArea.Security s) {
        return s.history.get(s.history.size() - 1).close;
    }

    private MarketArea.Security security(ApiServer.Call call) {
        MarketArea.Security s = market.securities.get(call.param("symbol"));
        if (s == null) {
            throw new ApiServer.ApiError(400, "400", "unknown symbol: " + call.param("symbol"));
        }
        return s;
    }

    private static int number(String value, int fallback) {
        return value == null ? fallback : Integer.parseInt(value);
    }

    private static JsonObject wrap(String name, JsonArray items) {
        JsonObject data = new JsonObject();
        data.add(name, items);
        return wrap(data);
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }
}
