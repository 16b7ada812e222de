// Part of the stand-in API server (see ApiServer): the quotes centre's headers, computed from the
// securities of MarketArea: each market's indexes, the industries of a market (their members' mean
// move and best member), the connect schemes' day quota left and net inflow, and the US ETF
// categories ("title-type" categories of the data) published as the mobile config stk_cata.
package com.sollenex.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QuotesArea implements ApiServer.Area {
    /** Daily quota of each connect board, in yuan: Shanghai and Shenzhen north, then south. */
    private static final double[] QUOTAS = {52e9, 52e9, 42e9, 42e9};
    private MarketArea market;

    @Override
    public void register(ApiServer server) {
        market = server.area(MarketArea.class);
        server.on("/stock/quotecenter/indices", call -> {
            JsonArray items = new JsonArray();
            for (MarketArea.Security s : market.securities.values()) {
                if (s.shares == 0 && s.market.equals(call.param("market"))) {
                    items.add(quote(s));
                }
            }
            return wrap("items", items);
        });
        server.on("/stock/quotecenter/industries", call -> {
            Map<String, List<MarketArea.Security>> industries = new LinkedHashMap<>();
            for (MarketArea.Security s : market.securities.values()) {
                if (s.industry != null && s.market.equals(call.param("market"))) {
                    industries.computeIfAbsent(s.industry, k -> new ArrayList<>()).add(s);
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, List<MarketArea.Security>> e : industries.entrySet()) {
                MarketArea.Security top = null;
                double sum = 0;
                for (MarketArea.Security s : e.getValue()) {
                    synchronized (s) {
                        s.advance();
                        sum += s.percent();
                    }
                    top = top == null || s.percent() > top.percent() ? s : top;
                }
                JsonObject row = new JsonObject();
                row.addProperty("name", e.getKey());
                row.addProperty("percent", Math.round(sum / e.getValue().size() * 100) / 100.0);
                row.addProperty("top_stock_name", top.name);
                row.addProperty("top_stock_current", top.current);
                row.addProperty("top_stock_percent", top.percent());
                rows.add(row);
            }
            rows.sort((a, b) -> Double.compare(b.get("percent").getAsDouble(), a.get("percent").getAsDouble()));
            JsonArray items = new JsonArray();
            rows.forEach(items::add);
            return wrap("items", items);
        });
        // Net inflow of a board: north, the day's amount of the Shanghai or Shenzhen A shares,
        // signed by their moves; south, the Hong Kong shares' trades that came through the board,
        // signed by their side (in yuan): a trade of an odd number of lots through Shanghai, even through Shenzhen.
        server.on("/stock/quotecenter/hgt", call -> {
            double[] inflow = new double[4];
            for (MarketArea.Security s : market.securities.values()) {
                if (s.shares > 0 && s.fundType == 0 && s.categories.isEmpty() && s.warrant == null && !s.market.equals("US")) {
                    synchronized (s) {
                        double flow = s.amount * s.percent() / 100;
                        if (s.market.equals("HK")) {
                            for (JsonObject t : s.trades) {
                                long volume = t.get("trade_volume").getAsLong();
                                inflow[volume / s.lot % 2 == 1 ? 2 : 3] += t.get("side").getAsInt() * volume * t.get("current").getAsDouble() * market.hkdCny;
                            }
                        } else {
                            inflow[s.exchange.equals("SH") ? 0 : 1] += flow;
                        }
                    }
                }
            }
            JsonObject data = new JsonObject();
            String[] boards = {"sh_north", "sz_north", "sh_south", "sz_south"};
            for (int i = 0; i < 4; i++) {
                JsonObject board = new JsonObject();
                board.addProperty("day_unused", Math.round(QUOTAS[i] - Math.max(0, inflow[i])));
                board.addProperty("capflow_in_amt", Math.round(inflow[i]));
                data.add(boards[i], board);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return answer;
        });
        server.area(ConfigArea.class).putConfig("stk_cata", etfCategories());
    }

    private JsonObject etfCategories() {
        Map<String, JsonArray> titles = new LinkedHashMap<>();
        for (MarketArea.Security s : market.securities.values()) {
            if (s.type == 4) {
                for (String c : s.categories) {
                    String[] titleType = c.split("-", 2);
                    JsonArray types = titles.computeIfAbsent(titleType[0], k -> new JsonArray());
                    if (!types.contains(new com.google.gson.JsonPrimitive(titleType[1]))) {
                        types.add(titleType[1]);
                    }
                }
            }
        }
        JsonArray etf = new JsonArray();
        for (Map.Entry<String, JsonArray> e : titles.entrySet()) {
            JsonObject title = new JsonObject();
            title.add(e.getKey(), e.getValue());
            etf.add(title);
        }
        JsonObject us = new JsonObject();
        us.add("ETF", etf);
        JsonObject content = new JsonObject();
        content.add("US", us);
        return content;
    }

    private static JsonObject quote(MarketArea.Security s) {
        JsonObject q = new JsonObject();
        synchronized (s) {
            s.advance();
            q.addProperty("symbol", s.symbol);
            q.addProperty("name", s.name);
            q.addProperty("type", s.type);
            q.addProperty("current", s.current);
            q.addProperty("change", s.round(s.current - s.lastClose()));
            q.addProperty("percentage", s.percent());
        }
        return q;
    }

    private static JsonObject wrap(String name, JsonArray items) {
        JsonObject data = new JsonObject();
        data.add(name, items);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }
}
