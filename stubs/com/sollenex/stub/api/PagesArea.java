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
    private CommunityArea community;
    /** The community status of each report, by symbol and bar. */
    private final java.util.Map<String, Long> reportStatuses = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void register(ApiServer server) {
        market = server.area(MarketArea.class);
        community = server.area(CommunityArea.class);
        String[][] statements = {{"balsheet", "totalassets", "totalliab", "totalequity"},
                {"cfstatement", "netoperatecashflow", "netinvcashflow", "netfinacashflow"},
                {"incstatement", "bizinco", "operprofit", "netprofit"},
                {"mainindexextend", "basiceps", "roe", "netprofit"}};
        for (String[] s : statements) {
            server.on("/stock/f10/" + s[0], call -> statement(call, s));
        }
        server.on("/stock/f10/page", this::page);
        server.on("/stock/report/rating", call -> wrap("items", rating(security(call))));
        server.on("/stock/report/earningforecast", call -> wrap("items", forecast(security(call))));
        server.on("/stock/report/list", call -> wrap("items", reportList(security(call), number(call.param("count"), 20))));
        server.on("/stock/option/list", this::options);
        server.on("/stock/industry/compare", call -> {
            JsonObject data = new JsonObject();
            data.add("tqFinFinmainindexOfIndustry", industry(security(call)));
            return wrap(data);
        });
        server.on("/stock/f10/shareschg", call -> wrap(holders(security(call))));
        server.on("/stock/f10/bonus", call -> wrap("list", bonus(security(call), 5)));
        server.on("/stock/f10/compinfo", call -> wrap(profile(security(call))));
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

    /**
     * The profile tab: latest indicators, company, shares, the industry's members ranked by each
     * indicator (avg: their mean) and a yearly bonus of a third of the last year's profit.
     */
    private JsonObject profile(MarketArea.Security s) {
        JsonObject data = new JsonObject();
        if (s.shares == 0) {
            return data;
        }
        JsonObject main = new JsonObject();   // formatted, as the other finance answers
        latest(s).entrySet().forEach(e -> main.addProperty(e.getKey(), e.getKey().equals("reportdate") ? e.getValue().getAsString() : fmt(e.getValue().getAsDouble())));
        data.add("main_indicators", main);
        JsonObject company = new JsonObject();
        company.addProperty("compname", s.name + "股份有限公司");
        company.addProperty("listdate", day(s, s.history.get(0)));
        company.addProperty("industry", s.industry);
        data.add("company_info", company);
        JsonObject detail = company.deepCopy();
        detail.addProperty("listdate", s.history.get(0).time);
        detail.addProperty("issprice", String.valueOf(s.history.get(0).open));
        detail.addProperty("onlactissqty", Math.round(s.shares * 0.1 / 1e4));
        data.add("tqCompInfo", detail);
        JsonObject shares = new JsonObject();
        shares.addProperty("totalshare", fmt(s.shares));
        shares.addProperty("circskamt", fmt(s.shares * 0.9));
        data.add("share_info", shares);
        if (s.industry != null) {
            List<MarketArea.Security> peers = new ArrayList<>();
            for (MarketArea.Security m : market.securities.values()) {
                if (s.industry.equals(m.industry) && m.shares > 0) {
                    peers.add(m);
                }
            }
            JsonObject industry = new JsonObject();
            industry.addProperty("indname", s.industry);
            industry.addProperty("level3code", "IND" + Math.abs(s.industry.hashCode()));
            JsonObject avg = new JsonObject();
            for (String key : new String[]{"basiceps", "netprofit", "mainbusiincome"}) {
                peers.sort((a, b) -> Double.compare(latest(b).get(key).getAsDouble(), latest(a).get(key).getAsDouble()));
                JsonObject ranked = new JsonObject();
                double sum = 0;
                for (int i = 0; i < peers.size(); i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", peers.get(i).name);
                    item.addProperty(key, latest(peers.get(i)).get(key).getAsDouble());
                    sum += latest(peers.get(i)).get(key).getAsDouble();
                    ranked.add(String.valueOf(i + 1), item);
                }
                avg.addProperty(key, sum / peers.size());
                industry.add(key + "_list", ranked);
            }
            industry.add("avg", avg);
            data.add("industry_list", industry);
        }
        data.add("bonus_list", bonus(s, 1));
        return data;
    }

    /** One bonus a year for the last years: a third of the year's profit (4 quarters), 10 shares. */
    private JsonArray bonus(MarketArea.Security s, int years) {
        JsonArray bonus = new JsonArray();
        for (int y = 1; y <= years && s.shares > 0; y++) {
            JsonObject b = new JsonObject();
            b.addProperty("bonusyear", String.valueOf(lastDay(s).getYear() - y));
            b.addProperty("bonusimpdesc", String.format("10派%.2f元", latest(s).get("basiceps").getAsDouble() * Math.pow(1.03, -4 * (y - 1)) * 4 / 3 * 10));
            b.addProperty("exrightdate", lastDay(s).minusYears(y - 1).withDayOfYear(160).toString().replace("-", ""));
            bonus.add(b);
        }
        return bonus;
    }

    /** The industry's members in list order, with their latest indicators, and the members' mean. */
    private JsonObject industry(MarketArea.Security s) {
        JsonArray list = new JsonArray();
        JsonObject avg = new JsonObject();
        for (MarketArea.Security m : market.securities.values()) {
            if (s.industry != null && s.industry.equals(m.industry) && m.shares > 0) {
                JsonObject main = latest(m);
                double equity = reports(m, new String[]{"", "totalassets", "totalliab", "totalequity"}).get(0).get("totalequity").getAsDouble();
                JsonObject o = new JsonObject();
                o.addProperty("name", m.name);
                o.addProperty("symbol", m.symbol);
                o.addProperty("basiceps", main.get("basiceps").getAsDouble());
                o.addProperty("naps", equity / m.shares);
                o.addProperty("weightedroe", main.get("roe").getAsDouble());
                o.addProperty("mainbusiincome", main.get("mainbusiincome").getAsDouble());
                o.addProperty("netprofit", main.get("netprofit").getAsDouble());
                o.addProperty("totalassets", equity / 0.35 * 0.8);
                o.addProperty("totalshare", m.shares);
                o.addProperty("self", m == s);
                list.add(o);
            }
        }
        for (String key : new String[]{"basiceps", "naps", "weightedroe", "mainbusiincome", "netprofit", "totalassets", "totalshare"}) {
            double sum = 0;
            for (JsonElement o : list) {
                sum += o.getAsJsonObject().get(key).getAsDouble();
            }
            avg.addProperty(key, list.size() == 0 ? 0 : sum / list.size());
        }
        JsonObject all = new JsonObject();
        all.addProperty("indname", s.industry);
        all.add("list", list);
        all.add("avg", avg);
        return all;
    }

    /**
     * Shares and holders: ten holders holding 20%, 10%, 5%... of the shares (the tradable ones of
     * the 90% float), funds a tenth of those, and the 10% locked shares freed in four quarters.
     */
    private JsonObject holders(MarketArea.Security s) {
        JsonObject data = new JsonObject();
        JsonObject info = new JsonObject();
        info.addProperty("totalshare", fmt(s.shares));
        info.addProperty("circskamt", fmt(s.shares * 0.9));
        info.addProperty("limskamt", fmt(s.shares * 0.1));
        data.add("share_info", info);
        String end = reports(s, new String[]{"", "totalassets", "totalliab", "totalequity"}).isEmpty() ? null
                : reports(s, new String[]{"", "totalassets", "totalliab", "totalequity"}).get(0).get("reportdate").getAsString();
        String[][] kinds = {{"tenlargest_shareholder", "股东", "1"}, {"negotiable_shareholder", "流通股东", "0.9"}, {"fund_holding", "基金", "0.1"}};
        for (String[] k : end == null ? new String[0][] : kinds) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < 10 && s.shares > 0; i++) {
                double part = 0.2 / Math.pow(2, i) * Double.parseDouble(k[2]);
                JsonObject h = new JsonObject();
                h.addProperty("name", s.name + k[1] + (i + 1));
                h.addProperty("holdamt", fmt(s.shares * part));
                h.addProperty("holdrto", String.format("%.2f%%", part * 100));
                list.add(h);
            }
            JsonObject holder = new JsonObject();
            holder.addProperty("enddate", end);
            holder.add("list", list);
            data.add(k[0], holder);
        }
        JsonArray locked = new JsonArray();
        for (int q = 1; q <= 4 && s.shares > 0; q++) {
            JsonObject l = new JsonObject();
            l.addProperty("date", lastDay(s).plusMonths(3 * q).toString());
            l.addProperty("amount", fmt(s.shares * 0.025));
            locked.add(l);
        }
        data.add("limskholder", locked);
        return data;
    }

    /** The latest quarter's indicators, with the income statement's revenue as mainbusiincome. */
    private JsonObject latest(MarketArea.Security s) {
        JsonObject main = reports(s, new String[]{"", "basiceps", "roe", "netprofit"}).get(0);
        double revenue = reports(s, new String[]{"", "bizinco", "operprofit", "netprofit"}).get(0).get("bizinco").getAsDouble();
        main.addProperty("bizinco", revenue);
        main.addProperty("mainbusiincome", revenue);
        return main;
    }

    /** Over the last 1, 3 and 6 months of the history: one agency per trading day, rating by that day's move. */
    private JsonArray rating(MarketArea.Security s) {
        JsonArray items = new JsonArray();
        if (s.shares == 0) {
            return items;
        }
        java.util.Map<String, int[]> months = new java.util.LinkedHashMap<>();
        for (int m : new int[]{1, 3, 6}) {
            int[] n = months.computeIfAbsent(String.valueOf(m), k -> new int[5]);
            for (int i = 1; i < s.history.size(); i++) {
                if (LocalDate.parse(day(s, s.history.get(i))).isAfter(lastDay(s).minusMonths(m))) {
                    double change = s.history.get(i).close / s.history.get(i - 1).close - 1;
                    n[change > 0.01 ? 0 : change > 0 ? 1 : change > -0.01 ? 2 : change > -0.02 ? 3 : 4]++;
                }
            }
        }
        String[] composite = {"买入", "增持", "中性", "减持", "卖出"};
        for (java.util.Map.Entry<String, int[]> e : months.entrySet()) {
            int[] n = e.getValue();
            int best = 0;
            for (int g = 1; g < 5; g++) {
                best = n[g] > n[best] ? g : best;
            }
            JsonObject r = new JsonObject();
            r.addProperty("statistic_month", e.getKey());
            r.addProperty("composite_rating", composite[best]);
            r.addProperty("rating_agency_num", n[0] + n[1] + n[2] + n[3] + n[4]);
            r.addProperty("buy_agency_num", n[0]);
            r.addProperty("increase_agency_num", n[1]);
            r.addProperty("neutral_agency_num", n[2]);
            r.addProperty("reduce_agency_num", n[3]);
            r.addProperty("sell_agency_num", n[4]);
            items.add(r);
        }
        return items;
    }

    /** The next three years: last quarter's profit a year, growing 10% a year, at the last close. */
    private JsonArray forecast(MarketArea.Security s) {
        JsonArray items = new JsonArray();
        if (s.shares == 0) {
            return items;
        }
        JsonObject main = latest(s);
        double equity = reports(s, new String[]{"", "totalassets", "totalliab", "totalequity"}).get(0).get("totalequity").getAsDouble();
        for (int y = 1; y <= 3; y++) {
            double profit = main.get("netprofit").getAsDouble() * 4 * Math.pow(1.1, y);
            JsonObject f = new JsonObject();
            f.addProperty("forecast_year", String.valueOf(lastDay(s).getYear() + y - 1) + "E");
            f.addProperty("eps", Math.round(profit / s.shares * 100) / 100.0);
            f.addProperty("pe", Math.round(lastClose(s) * s.shares / profit * 100) / 100.0);
            f.addProperty("pb", Math.round(lastClose(s) * s.shares / equity * 100) / 100.0);
            f.addProperty("roe", Math.round(profit / equity * 10000) / 100.0);
            items.add(f);
        }
        return items;
    }

    /**
     * One report per week of the history, newest first: rating by the week's move, target 10-20%
     * above; each is a status of the community (source 研报), published the first time it is asked for.
     */
    private JsonArray reportList(MarketArea.Security s, int count) {
        JsonArray items = new JsonArray();
        for (int i = s.history.size() - 1; i >= 5 && s.shares > 0 && items.size() < count; i -= 5) {
            MarketArea.Bar bar = s.history.get(i);
            double week = bar.close / s.history.get(i - 5).close - 1;
            JsonObject r = new JsonObject();
            r.addProperty("title", s.name + "：" + (week >= 0 ? "业绩稳健，维持评级" : "短期承压，关注估值"));
            r.addProperty("rpt_comp", "研究所" + (char) ('A' + i % 7));
            r.addProperty("rating_desc", week > 0.02 ? "买入" : week >= 0 ? "增持" : "中性");
            r.addProperty("target_price_min", String.format("%.2f", bar.close * 1.1));
            r.addProperty("target_price_max", String.format("%.2f", bar.close * 1.2));
            r.addProperty("pub_date", bar.time);
            long id = reportStatuses.computeIfAbsent(s.symbol + "/" + i, k -> community.post(0, r.get("rpt_comp").getAsString(),
                    r.get("title").getAsString(), "$" + s.name + "(" + s.symbol + ")$ " + r.get("title").getAsString(), "研报"));
            r.addProperty("status_id", id);
            r.addProperty("like_count", community.counts(id)[0]);
            r.addProperty("reply_count", community.counts(id)[1]);
            items.add(r);
        }
        return items;
    }

    /**
     * Hong Kong warrants and CBBCs listed on the symbol (or on every Hong Kong stock), MarketArea's
     * securities with their terms, at their own price; filtered by bond_type and due_date (months),
     * sorted by order_by/order, paged by page/size.
     */
    private Object options(ApiServer.Call call) {
        List<JsonObject> all = new ArrayList<>();
        for (MarketArea.Security w : market.securities.values()) {
            if (w.warrant == null || (call.param("symbol") != null && !w.warrant.get("underlying").getAsString().equals(call.param("symbol")))) {
                continue;
            }
            JsonObject o = new JsonObject();
            synchronized (w) {
                o.addProperty("symbol", w.symbol);
                o.addProperty("name", w.name);
                o.addProperty("bondType", w.warrant.get("bondType").getAsString());
                o.addProperty("due_date", w.warrant.get("due_date").getAsString());
                o.addProperty("months", w.warrant.get("months").getAsInt());
                o.addProperty("current", w.current);
                o.addProperty("chg", w.round(w.current - w.lastClose()));
                o.addProperty("percent", w.percent());
                o.addProperty("volume", w.volume);
                o.addProperty("kzz_redempt_price", w.warrant.get("strike").getAsDouble());
                o.addProperty("convert_rate", w.warrant.get("ratio").getAsString());
            }
            all.add(o);
        }
        String type = call.param("bond_type");
        String due = call.param("due_date");
        all.removeIf(o -> (type != null && !type.equals(o.get("bondType").getAsString()))
                || (due != null && o.get("months").getAsInt() > Math.max(1, Integer.parseInt(due))));
        String key = call.param("order_by");
        if (key != null) {
            java.util.Comparator<JsonObject> by = key.equals("due_date") || key.equals("symbol")
                    ? java.util.Comparator.comparing(o -> o.get(key).getAsString())
                    : java.util.Comparator.comparingDouble(o -> o.get(key).getAsDouble());
            all.sort("asc".equals(call.param("order")) ? by : by.reversed());
        }
        int page = Math.max(1, number(call.param("page"), 1));
        int size = Math.max(1, number(call.param("size"), 20));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            items.add(all.get(i));
        }
        return wrap("items", items);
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
