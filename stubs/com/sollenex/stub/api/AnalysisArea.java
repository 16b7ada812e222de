// Part of the stand-in API server (see ApiServer): the account analysis of the paper broker
// (TradeArea) under /tc/snowx/IB/analysis, worked out from an account's history, and the broker
// account's page (/tc/snowx/IB/account). The history is replayed in order (its statement entries:
// deposits and fills); the value curve has one point per deposit or fill in the period, valued at
// the prices of the fills so far, and one at the current market prices. The return is
// time-weighted across deposits. An index is compared when the stand-in market has it. Answers use
// the trade servers' shape, as TradeArea's.
package com.sollenex.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class AnalysisArea implements ApiServer.Area {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private TradeArea trade;
    private MarketArea market;

    /** What one symbol did in the period: realized P&L of its sells, fills, first fill. */
    static final class Holding {
        final TradeArea.Security security;
        double amount;
        double cost;
        double lastPrice;
        double realized;
        int fills;
        long first;

        Holding(TradeArea.Security security) {
            this.security = security;
        }
    }

    /** The account replayed up to some time: cash, holdings, net deposits in the period. */
    final class Replay {
        final Map<String, Double> cash = new LinkedHashMap<>();
        final Map<String, Holding> holdings = new LinkedHashMap<>();
        final List<JsonObject> fills = new ArrayList<>();

        /** Value in USD, at the last fill prices or at the market's. */
        double value(boolean marketPrices) {
            double value = 0;
            for (Map.Entry<String, Double> e : cash.entrySet()) {
                value += e.getValue() * TradeArea.USD_RATE.get(e.getKey());
            }
            for (Holding h : holdings.values()) {
                double price = marketPrices ? h.security.price() : h.lastPrice;
                value += h.amount * price * TradeArea.USD_RATE.get(h.security.currency());
            }
            return value;
        }
    }

    interface Point {
        void at(long time, double valueUsd, double flowUsd);
    }

    @Override
    public void register(ApiServer server) {
        trade = server.area(TradeArea.class);
        market = server.area(MarketArea.class);
        String root = "/tc/snowx/IB";
        server.on(root + "/analysis/asset", call -> trade.answer(() -> asset(readable(call), call)));
        server.on(root + "/analysis/pnl/rank", call -> trade.answer(() -> rank(readable(call), call)));
        server.on(root + "/analysis/transactions", call -> trade.answer(() -> transactions(readable(call), call)));
        server.on(root + "/account", call -> trade.answer(() -> {
            TradeArea.Account a = readable(call);
            JsonObject o = new JsonObject();
            o.addProperty("account", a.number);
            o.addProperty("username", a.username);
            o.addProperty("mobile", a.mobile);
            o.addProperty("email", a.email);
            return o;
        }));
    }

    private TradeArea.Account readable(ApiServer.Call call) {
        TradeArea.Account a = call.param("aid") == null ? null : trade.accounts.get(call.param("aid"));
        if (a == null) {
            throw new TradeArea.Refusal(TradeArea.REFUSED, "账户不存在");
        }
        if (a.readToken == null || a.readExpiresAt <= System.currentTimeMillis()) {
            throw new TradeArea.Refusal(TradeArea.TOKEN_EXPIRED, "登录已过期，请重新输入交易密码");
        }
        return a;
    }

    static long periodStart(String period) {
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        LocalDate start = "LAST_MONTH".equals(period) ? today.minusMonths(1)
                : "LAST_3_MONTH".equals(period) ? today.minusMonths(3)
                : "LAST_6_MONTH".equals(period) ? today.minusMonths(6)
                : "THIS_YEAR".equals(period) ? today.withDayOfYear(1) : null;
        return start == null ? Long.MIN_VALUE : start.atStartOfDay(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
    }

    /** Units of the currency per USD; the app names the yuan "CHN". */
    static double perUsd(String currency) {
        Double rate = TradeArea.USD_RATE.get("CHN".equals(currency) ? "CNY" : currency);
        return 1 / (rate == null ? 1 : rate);
    }

    /** Replays the account's history in order, calling back at each deposit or fill from start on. */
    private Replay replay(TradeArea.Account a, long start, Point point) {
        Replay r = new Replay();
        for (String currency : TradeArea.USD_RATE.keySet()) {
            r.cash.put(currency, 0.0);
        }
        for (int i = a.statements.size() - 1; i >= 0; i--) {
            JsonObject entry = a.statements.get(i);
            long time = entry.get("list_timestamp").getAsLong();
            String currency = entry.get("list_currency").getAsString();
            double amount = Double.parseDouble(entry.get("list_amount").getAsString());
            double before = r.value(false);
            r.cash.put(currency, r.cash.get(currency) + amount);
            TradeArea.Order order = null;
            for (TradeArea.Order o : a.orders) {
                if (o.oid.equals(entry.get("list_desc").getAsString())) {
                    order = o;
                }
            }
            if (order == null) {
                if (time >= start) {
                    point.at(time, before, amount * TradeArea.USD_RATE.get(currency));
                }
                continue;
            }
            Holding h = r.holdings.get(order.security.symbol);
            if (h == null) {
                h = new Holding(order.security);
                r.holdings.put(order.security.symbol, h);
            }
            double price = order.filledValue / order.filled;
            boolean buy = order.action.equals("BUY");
            double cost = buy ? order.filledValue : h.cost * order.filled / h.amount;
            if (time >= start) {
                if (!buy) {
                    h.realized += order.filledValue - cost;
                }
                if (h.fills++ == 0) {
                    h.first = time;
                }
                JsonObject fill = new JsonObject();
                fill.addProperty("name", order.security.name);
                fill.addProperty("symbol", order.security.symbol);
                fill.addProperty("etype", order.security.market);
                fill.addProperty("action", order.action);
                fill.addProperty("price", price);
                fill.addProperty("quantity", order.filled);
                fill.addProperty("amount", order.filledValue);
                fill.addProperty("date", time);
                r.fills.add(0, fill);
            }
            h.cost += buy ? cost : -cost;
            h.amount += buy ? order.filled : -order.filled;
            h.lastPrice = price;
            if (time >= start) {
                point.at(time, r.value(false), 0);
            }
        }
        return r;
    }

    private JsonObject asset(TradeArea.Account a, ApiServer.Call call) {
        synchronized (trade) {
            String currency = call.param("currency") == null ? "USD" : call.param("currency");
            long start = periodStart(call.param("period"));
            double rate = perUsd(currency);
            double startValue = before(a, start);
            List<Object[]> points = new ArrayList<>();
            if (startValue > 0) {
                points.add(new Object[] {start, startValue, 1.0});
            }
            // [0] the value the current sub-period started from, [1] growth chained so far, [2] net
            // deposits in the period
            double[] twr = {startValue, 1, 0};
            Replay r = replay(a, start, (time, value, flow) -> {
                if (flow != 0) {
                    twr[1] *= twr[0] > 0 ? value / twr[0] : 1;
                    twr[0] = value + flow;
                    twr[2] += flow;
                    value += flow;
                }
                points.add(new Object[] {time, value, twr[0] > 0 ? twr[1] * value / twr[0] : 1});
            });
            double end = r.value(true);
            double growth = twr[0] > 0 ? twr[1] * end / twr[0] : 1;
            points.add(new Object[] {System.currentTimeMillis(), end, growth});
            double pnl = end - startValue - twr[2];
            MarketArea.Security index = market.securities.get(call.param("index"));
            JsonArray account = new JsonArray();
            JsonArray indexes = new JsonArray();
            double firstIndex = index == null ? 0 : indexAt(index, (long) points.get(0)[0]);
            for (Object[] p : points) {
                account.add(point((long) p[0], (double) p[1] * rate, ((double) p[2] - 1) * 100));
                if (index != null) {
                    double close = indexAt(index, (long) p[0]);
                    indexes.add(point((long) p[0], close, (close / firstIndex - 1) * 100));
                }
            }
            JsonObject daily = new JsonObject();
            daily.add("account", account);
            daily.add("index", indexes);
            JsonObject o = new JsonObject();
            o.addProperty("pnl", round(pnl * rate));
            o.addProperty("twr", round((growth - 1) * 100));
            o.add("daily", daily);
            o.addProperty("last_modify", a.statements.isEmpty() ? 0 : a.statements.get(0).get("list_timestamp").getAsLong());
            o.addProperty("currency", currency);
            return o;
        }
    }

    /** The account's value just before the period, at the prices of its fills. */
    private double before(TradeArea.Account a, long start) {
        double[] last = {0};
        replay(a, Long.MIN_VALUE, (time, value, flow) -> {
            if (time < start) {
                last[0] = value + flow;
            }
        });
        return last[0];
    }

    /** The index's close on the day of the time, or its current price from that day on. */
    private static double indexAt(MarketArea.Security index, long time) {
        double close = index.current;
        for (MarketArea.Bar bar : index.history) {
            if (bar.time <= time && bar.time + DAY > time) {
                close = bar.close;
            }
        }
        return close;
    }

    private static JsonObject point(long time, double value, double twr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        JsonObject o = new JsonObject();
        o.addProperty("value", round(value));
        o.addProperty("twr", round(twr));
        o.addProperty("date", format.format(new Date(time)));
        return o;
    }

    private JsonObject rank(TradeArea.Account a, ApiServer.Call call) {
        synchronized (trade) {
            Replay r = replay(a, periodStart(call.param("period")), (time, value, flow) -> { });
            double rate = perUsd(call.param("currency") == null ? "USD" : call.param("currency"));
            String type = call.param("type");
            List<JsonObject> list = new ArrayList<>();
            for (Holding h : r.holdings.values()) {
                if (h.fills == 0 && h.amount == 0) {
                    continue;
                }
                double toCurrency = TradeArea.USD_RATE.get(h.security.currency()) * rate;
                double unrealized = h.amount * h.security.price() - h.cost;
                double total = (unrealized + h.realized) * toCurrency;
                if ("PROFIT".equals(type) && total <= 0 || "LOSS".equals(type) && total >= 0) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("name", h.security.name);
                o.addProperty("symbol", h.security.symbol);
                o.addProperty("etype", h.security.market);
                o.addProperty("unrealized_pnl", round(unrealized * toCurrency));
                o.addProperty("realized_pnl", round(h.realized * toCurrency));
                o.addProperty("total_pnl", round(total));
                o.addProperty("days", String.valueOf(h.fills == 0 ? 0 : (System.currentTimeMillis() - h.first) / DAY + 1));
                o.addProperty("transactions", String.valueOf(h.fills));
                list.add(o);
            }
            boolean lossFirst = "LOSS".equals(type);
            list.sort((x, y) -> Double.compare(x.get("total_pnl").getAsDouble(), y.get("total_pnl").getAsDouble()) * (lossFirst ? 1 : -1));
            return page(call, list);
        }
    }

    private JsonObject transactions(TradeArea.Account a, ApiServer.Call call) {
        synchronized (trade) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject fill : replay(a, periodStart(call.param("period")), (time, value, flow) -> { }).fills) {
                if (fill.get("symbol").getAsString().equals(call.param("symbol"))) {
                    list.add(fill);
                }
            }
            return page(call, list);
        }
    }

    /** One page of the items as {list}; page counts from 1, size items a page. */
    private static JsonObject page(ApiServer.Call call, List<JsonObject> items) {
        int size = call.param("size") == null ? 20 : Integer.parseInt(call.param("size"));
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) {
            list.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
