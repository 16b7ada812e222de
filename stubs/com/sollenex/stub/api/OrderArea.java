// Part of the stand-in API server (see ApiServer): the order paths of the paper broker kept by
// TradeArea. What a stock can be traded as (trade/stock/query), what the account may buy or sell
// of it at a price (order/condition), and placing (order/submit) and replacing (order/replace)
// orders, with the account's write token. Market orders fill at once at the current price, limit
// orders when the price reaches them, stop orders (STP, STP_LMT, TRAIL, with stop_price or
// trail_amount / trail_percent) once the price reaches their stop; positions and cash follow the
// fills (TradeArea.place).
package com.sollenex.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class OrderArea implements ApiServer.Area {
    private TradeArea broker;

    @Override
    public void register(ApiServer server) {
        broker = server.area(TradeArea.class);
        String root = "/tc/snowx/IB";
        server.on(root + "/trade/stock/query", call -> broker.answer(() -> {
            TradeArea.Security s = security(call.param("symbol"));
            JsonObject stock = new JsonObject();
            stock.addProperty("symbol", s.symbol);
            stock.addProperty("name", s.name);
            stock.addProperty("exchange", s.exchange);
            stock.addProperty("type", s.quote.type);
            stock.addProperty("current", s.price());
            stock.addProperty("tick_size", s.quote.tick);
            stock.addProperty("lot_size", s.lot);
            JsonObject trade = new JsonObject();
            trade.addProperty("tradeable", true);
            trade.addProperty("etype", s.exchange);
            trade.add("action_list", strings("BUY", "SELL"));
            trade.add("otype_list", s.market.equals("HK") ? strings("LMT", "MKT", "LOO", "STP_LMT", "TRAIL") : strings("LMT", "MKT", "STP_LMT", "TRAIL"));
            trade.add("broker_list", strings("IB"));
            JsonObject o = new JsonObject();
            o.add("stock", stock);
            o.add("trade", trade);
            return o;
        }));
        server.on(root + "/order/condition", call -> broker.answer(() -> {
            TradeArea.Account a = broker.account(call);
            TradeArea.Security s = security(call.param("symbol"));
            double price = call.param("price") == null ? 0 : Double.parseDouble(call.param("price"));
            if (price <= 0) {
                price = s.price();
            }
            double cash = a.cash.get(s.currency());
            TradeArea.Position p = a.positions.get(s.symbol);
            // An open order of the stock at this price, in the same direction when the call names one.
            boolean active = false;
            for (TradeArea.Order order : a.orders) {
                if (order.open() && order.security == s && order.price == price
                        && (call.param("action") == null || order.action.equals(call.param("action")))) {
                    active = true;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("enable_balance", cash);
            o.addProperty("enable_buy_amount", Math.floor(cash / price / s.lot) * s.lot);
            o.addProperty("enable_sell_amount", p == null ? 0 : p.amount);
            o.addProperty("can_ext_trade", s.market.equals("US"));
            o.addProperty("can_place_gtc", true);
            o.addProperty("active", active);
            o.addProperty("current_active", active);
            return o;
        }));
        server.on(root + "/order/submit", call -> broker.answer(() -> {
            TradeArea.Account a = writable(call);
            TradeArea.Security s = security(call.param("scode"));
            TradeArea.Order order = broker.place(a, s.symbol, call.param("action"), call.param("otype"), amount(call), price(call),
                    number(call, "stop_price"), number(call, "trail_amount"), number(call, "trail_percent"));
            return sheet(order);
        }));
        server.on(root + "/order/replace", call -> broker.answer(() -> {
            TradeArea.Account a = writable(call);
            TradeArea.Order old = null;
            for (TradeArea.Order order : a.orders) {
                if (order.oid.equals(call.param("oid"))) {
                    old = order;
                }
            }
            if (old == null || !old.open()) {
                throw new TradeArea.Refusal(TradeArea.REFUSED, "该委托已不能修改");
            }
            double amount = amount(call);
            if (amount <= 0 || amount % old.security.lot != 0) {
                throw new TradeArea.Refusal(TradeArea.REFUSED, "委托数量或代码无效");
            }
            TradeArea.Order order = new TradeArea.Order(old.oid, old.security, old.action, call.param("otype"), amount, price(call));
            order.stopPrice = number(call, "stop_price");
            order.trailAmount = number(call, "trail_amount");
            order.trailPercent = number(call, "trail_percent");
            a.orders.set(a.orders.indexOf(old), order);
            broker.setPrice(old.security.symbol, old.security.price());
            return sheet(order);
        }));
    }

    private static double amount(ApiServer.Call call) {
        return number(call, "amount");
    }

    private static double number(ApiServer.Call call, String name) {
        return call.param(name) == null ? 0 : Double.parseDouble(call.param(name));
    }

    /**
     * A limit price must be above zero; a market order, market stop (STP) or trailing stop (TRAIL)
     * takes none. A stop order needs its stop price, a trailing stop its amount or percent.
     */
    private static double price(ApiServer.Call call) {
        String otype = call.param("otype");
        double price = number(call, "price");
        if (price <= 0 && !"MKT".equals(otype) && !"STP".equals(otype) && !"TRAIL".equals(otype)) {
            throw new TradeArea.Refusal(TradeArea.REFUSED, "委托价格无效");
        }
        if (String.valueOf(otype).startsWith("STP") && number(call, "stop_price") <= 0
                || "TRAIL".equals(otype) && number(call, "trail_amount") <= 0 && number(call, "trail_percent") <= 0) {
            throw new TradeArea.Refusal(TradeArea.REFUSED, "触发价格无效");
        }
        return price;
    }

    private TradeArea.Security security(String symbol) {
        TradeArea.Security s = symbol == null ? null : broker.securities.get(symbol);
        if (s == null) {
            throw new TradeArea.Refusal(TradeArea.REFUSED, "不支持交易该股票");
        }
        return s;
    }

    /** The account, when the call carries its valid write token; a one-use token is spent. */
    private TradeArea.Account writable(ApiServer.Call call) {
        TradeArea.Account a = broker.account(call);
        broker.useWriteToken(a, call.param("write_access_token"));
        return a;
    }

    private static JsonArray sheet(TradeArea.Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("oid", order.oid);
        JsonArray list = new JsonArray();
        list.add(o);
        return list;
    }

    private static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
