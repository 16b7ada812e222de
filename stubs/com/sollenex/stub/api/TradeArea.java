// Part of the stand-in API server (see ApiServer): a paper broker behind the /tc/snowx/IB paths of
// the trade screens. Per broker account it keeps cash per currency, positions, orders, fills and
// statement entries in memory, and read and write access tokens that expire; a write token is had
// again with the trade password, which the app sends RSA-encrypted with the public key held in
// trade.TradePrefKeys (the private key is here). Orders fill at the market price: market orders at
// once, limit orders when the price reaches them (checked at each request of the account); stop
// orders first wait for the price to reach their stop price (a trailing stop's follows the best
// price by its amount or percent), then act as a market (STP, TRAIL) or limit (STP_LMT) order. Prices:
// the current prices of the stand-in market (MarketArea).
// Answers use the trade servers' shape {result_code, msg, result_data}; 60000 is success.
package com.sollenex.stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

public final class TradeArea implements ApiServer.Area {
    static final String OK = "60000";
    static final String TOKEN_EXPIRED = "70005";
    static final String REFUSED = "70004";
    static final String WRONG_PASSWORD = "72101";
    /** Write token lifetime in minutes; 0 means the token serves one trade action. */
    static final int WRITE_MINUTES = 15;
    static final long READ_MILLIS = 24L * 60 * 60 * 1000;
    /** Value of one unit of each currency in USD. */
    static final Map<String, Double> USD_RATE = new LinkedHashMap<>();
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCg3bt+yISH1fBbaUWOamtm5Sx00ZBkFsl1LCU0NN3TScgbra8TvjerV9GcBzo2poL0YAi/Nxwe+43eXweZAUmp/d6nNkYkxfRknrM4+ekgs+0pZoJs1ESSHhoSzvTQKIsWSV7VvYZyzQF7KxcNYMdfIWhea24ZoGjCNJJZV7ki1vCgUxrMoqXkO2N4NdVlWuvroonO6pBGJXeLMIpr+yYvA1pjg9YwQOq/tG0l/M+9Ldi0q+q0nYKnEiWSNgib2Wr1CCqi3fChJknvLc5GwGmEOFuE/3L07OUNH5CkCfm6lLpXt3ngTyqSg8F1rFeXBq4SaWx/kEdsLUqx4zdXTr0JAgMBAAECggEAEWt9e6jZYC/Iyc9ULMxFoeR4jFRqvUnx6iY8B6Ofb1tOp/+mhT3sn5mAjXPDaCpfJTk2jUVZnlnJhr5170nSSS4gg603CpGkqdY9LHL0nbnaOWjcQA569/M6SdXfMSDo0eKjWkQ+KFWentC/W++iW2D94TajOzNxkLE6dWIQXm8psKF5uzWiymCEU5F4ur7UfuN4nfuWzTwv4zysy1NC1z/iAlGknh7dbi/7nwxiqWBovzh2ctdHxzczHtQZ1+sDMZ85FS6ms5rWWU507XD1s0h6flH6W6OvgNa6fZic5h9eKAmbipC6U1iDDzfRGdIL5I699XSLA5bEKpxn68v6sQKBgQDi/Ie6bzsjv87D4dcLHfLY6edMz8MYsNvwy84Clq4rg4ooLPkJDUatAorduROX4cD9G9RHT3NmDDcyWRUCj55qJYgGlNBdx/BCzO0c3Wa2SaegTXrL55Dk7oMS7CubJDUYpMmCVO55crbF6UAEC24mqVrzIC7FJH3g4lt00fbY8QKBgQC1bZumGpOJ/M5RUQ5Hnhcmq/iNQ3eudJDLzltrMkU0QjvSzux8tpAmpExWFUAy4hwMDQX8Jh/irp1YO72iSzxdiKmH5IaE2QUwEOnar7MlI/yZjPu5mkPQO5rg5WbMngCSP/r9nvI5g97zMtMA4FjABZ+FF+v5JGj1p06jajBlmQKBgEpVVMWTI5TjfXzceqXjWuH6R4r6BvQRBxXmSELEwajyXM4nXC7AsEJ8MKnHsEju31qEQJJRzILAwVq1nZHHIqO0QsWU+l+b2Gyn24a2YqqTmFeAyBP6c5LlIPuTZ/xYcSLu5CbQVYBkNsK9Tf+FFr+GeohgI7Df8HEy76xkDiihAoGBAIkWeTXZfwIU9BCdnpye5/9gkj6rbBN2ILLfClTFd2U1Zt6zXB4gFGweWU/yXsAT+f1hGdSdOhqetmWlPnUTRFmomfEEzGA1W6YmIY4MlODLgGLGFK750aPWZgDpVfPmr6fSkGRzZbPv4NcC4E0ZN/ZgSVjX6oYm7Ogxs0nnQwqBAoGAaPISq2YqbfTrorLiUBuVCNilUc/snh3JVmfBLYd0vDYoXkNxr5QIH+nVIORkbGc5aHIPWMua3ZPlkcsgfrPKUtnXyELBSoO3A7ZV22Y9KFXYb1KH5gjCCoZ6HtBLoqNwybLBPYTQzrBNKByxmS89AhWzetadjhl33g0e5t26qXk=";

    static {
        USD_RATE.put("USD", 1.0);
        USD_RATE.put("HKD", 1 / 7.8);
        USD_RATE.put("CNY", 1 / 7.2);
    }

    /** A security the broker trades, priced by the stand-in market. */
    public static final class Security {
        public final String symbol;
        final String name;
        final String exchange;
        final String market;
        final int lot;
        final MarketArea.Security quote;

        Security(MarketArea.Security quote) {
            this.quote = quote;
            symbol = quote.symbol;
            name = quote.name;
            exchange = quote.exchange;
            market = quote.market;
            lot = quote.lot;
        }

        double price() {
            return quote.current;
        }

        String currency() {
            return market.equals("US") ? "USD" : market.equals("HK") ? "HKD" : "CNY";
        }
    }

    public static final class Order {
        public final String oid;
        final Security security;
        final String action;
        final String otype;
        final double amount;
        final double price;
        final long created = System.currentTimeMillis();
        long updated = created;
        double filled;
        double filledValue;
        public String status = "REPORTED";
        double stopPrice;
        double trailAmount;
        double trailPercent;
        boolean triggered;

        Order(String oid, Security security, String action, String otype, double amount, double price) {
            this.oid = oid;
            this.security = security;
            this.action = action;
            this.otype = otype;
            this.amount = amount;
            this.price = price;
        }

        boolean open() {
            return status.equals("REPORTED") || status.equals("PART_CONCLUDED");
        }
    }

    static final class Position {
        final Security security;
        double amount;
        double cost;

        Position(Security security) {
            this.security = security;
        }
    }

    public static final class Account {
        public final String aid;
        public final String number;
        final String tradePassword;
        final Map<String, Double> cash = new LinkedHashMap<>();
        final Map<String, Position> positions = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        final List<JsonObject> fills = new ArrayList<>();
        final List<JsonObject> statements = new ArrayList<>();
        String readToken;
        long readExpiresAt;
        String writeToken;
        long writeExpiresAt;
        int writeMinutes = WRITE_MINUTES;
        /** The holder's name, phone and email, as the account page shows them. */
        public String username = "";
        public String mobile = "";
        public String email = "";

        Account(String aid, String number, String tradePassword) {
            this.aid = aid;
            this.number = number;
            this.tradePassword = tradePassword;
            for (String currency : USD_RATE.keySet()) {
                cash.put(currency, 0.0);
            }
        }
    }

    final Map<String, Security> securities = new LinkedHashMap<>();
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    /** Where each fill puts an order message for its account. */
    private MeArea inbox;

    @Override
    public void register(ApiServer server) {
        inbox = server.area(MeArea.class);
        for (MarketArea.Security quote : server.area(MarketArea.class).securities.values()) {
            securities.put(quote.symbol, new Security(quote));
        }
        Account demo = openAccount("U2345678", "123456");
        demo.username = "王小明";
        demo.mobile = "138****5678";
        demo.email = "u2345678@example.com";
        deposit(demo, "USD", 100000);
        deposit(demo, "HKD", 200000);
        place(demo, "AAPL", "BUY", "MKT", 100, 0);
        place(demo, "00700", "BUY", "MKT", 200, 0);
        String root = "/tc/snowx/IB";
        server.on(root + "/account/access_token/refresh", call -> answer(() -> refresh(call)));
        server.on(root + "/account/access_token/status", call -> answer(() -> {
            Account a = account(call);
            JsonObject status = new JsonObject();
            status.addProperty("write_access_token_status", writeValid(a, call.param("write_access_token")) ? "NORMAL" : "EXPIRED");
            boolean valid = a.readToken != null && a.readToken.equals(call.param("read_access_token")) && a.readExpiresAt > System.currentTimeMillis();
            status.addProperty("read_access_token_status", valid ? "NORMAL" : "EXPIRED");
            return status;
        }));
        server.on(root + "/fund/list", call -> answer(() -> list(funds(readable(call)))));
        server.on(root + "/fund/status", call -> answer(() -> fundStatus(readable(call))));
        server.on(root + "/account/reopen/apply", call -> answer(() -> {
            useWriteToken(account(call), call.param("write_access_token"));
            return new JsonObject();
        }));
        server.on(root + "/position/list", call -> answer(() -> list(positions(readable(call), call.param("scode")))));
        server.on(root + "/position/group_list", call -> answer(() -> list(groups(readable(call)))));
        server.on(root + "/order/list", call -> answer(() -> page(call, orders(readable(call), call.param("scode"), false))));
        server.on(root + "/order/advanced/list", call -> answer(() -> page(call, orders(readable(call), null, true))));
        server.on(root + "/transaction/list", call -> answer(() -> page(call, filter(readable(call).fills, call.param("scode")))));
        server.on(root + "/statement/list", call -> answer(() -> {
            Account a = readable(call);
            JsonObject page = page(call, a.statements);
            page.addProperty("last_timestamp", a.statements.isEmpty() ? 0 : a.statements.get(0).get("list_timestamp").getAsLong());
            return page;
        }));
        server.on(root + "/order/cancel", call -> answer(() -> {
            Account a = account(call);
            useWriteToken(a, call.param("write_access_token"));
            Order order = order(a, call.param("oid"));
            if (!order.open()) {
                throw new Refusal(REFUSED, "该委托已不能撤销");
            }
            order.status = "WITHDRAWED";
            order.updated = System.currentTimeMillis();
            return single("cancel_oid", order.oid);
        }));
        server.on(root + "/order/delete", call -> answer(() -> {
            Account a = account(call);
            useWriteToken(a, call.param("write_access_token"));
            Order order = order(a, call.param("oid"));
            if (order.open()) {
                throw new Refusal(REFUSED, "未完结的委托不能删除");
            }
            a.orders.remove(order);
            return single("oid", order.oid);
        }));
    }

    // ---- the broker's state, also used to set up an account ----

    public Account openAccount(String number, String tradePassword) {
        Account account = new Account(String.valueOf(ids.incrementAndGet()), number, tradePassword);
        accounts.put(account.aid, account);
        return account;
    }

    public Account account(String number) {
        for (Account account : accounts.values()) {
            if (account.number.equals(number)) {
                return account;
            }
        }
        return null;
    }

    public void deposit(Account account, String currency, double amount) {
        account.cash.put(currency, account.cash.get(currency) + amount);
        statement(account, "入金", amount, currency, "银行转入");
    }

    /** Places an order; it fills at once when the market price allows. */
    public Order place(Account account, String symbol, String action, String otype, double amount, double price) {
        return place(account, symbol, action, otype, amount, price, 0, 0, 0);
    }

    /** Places an order, a stop order with its stop price or trailing amount or percent. */
    public Order place(Account account, String symbol, String action, String otype, double amount, double price,
                       double stopPrice, double trailAmount, double trailPercent) {
        Security security = securities.get(symbol);
        if (security == null || amount <= 0 || amount % security.lot != 0) {
            throw new Refusal(REFUSED, "委托数量或代码无效");
        }
        Order order = new Order(String.valueOf(ids.incrementAndGet()), security, action, otype, amount, price);
        order.stopPrice = stopPrice;
        order.trailAmount = trailAmount;
        order.trailPercent = trailPercent;
        account.orders.add(0, order);
        match(account, order);
        return order;
    }

    /** Moves a market price; open orders it reaches fill (stop orders once it reaches their stop). */
    public void setPrice(String symbol, double price) {
        securities.get(symbol).quote.current = price;
        for (Account account : accounts.values()) {
            matchOpen(account);
        }
    }

    private void matchOpen(Account account) {
        for (Order order : new ArrayList<>(account.orders)) {
            if (order.open()) {
                match(account, order);
            }
        }
    }

    /** Lets the account's write token run out, as time would. */
    public void expireWriteToken(Account account) {
        account.writeExpiresAt = System.currentTimeMillis() - 1;
    }

    /** Lets the account's read token (its login) run out, as time would. */
    public void expireReadToken(Account account) {
        account.readExpiresAt = System.currentTimeMillis() - 1;
    }

    private void match(Account account, Order order) {
        Security s = order.security;
        boolean buy = order.action.equals("BUY");
        if (!order.triggered && (order.stopPrice > 0 || order.otype.equals("TRAIL"))) {
            if (order.otype.equals("TRAIL")) {
                double trail = order.trailAmount > 0 ? order.trailAmount : s.price() * order.trailPercent / 100;
                double stop = buy ? s.price() + trail : s.price() - trail;
                order.stopPrice = order.stopPrice == 0 ? stop : buy ? Math.min(order.stopPrice, stop) : Math.max(order.stopPrice, stop);
            }
            if (buy ? s.price() < order.stopPrice : s.price() > order.stopPrice) {
                return;
            }
            order.triggered = true;
        }
        boolean reached = order.otype.equals("MKT") || order.otype.equals("STP") || order.otype.equals("TRAIL")
                || (buy ? s.price() <= order.price : s.price() >= order.price);
        Position position = account.positions.get(s.symbol);
        double value = s.price() * order.amount;
        if (!reached) {
            return;
        }
        if (buy ? account.cash.get(s.currency()) < value : position == null || position.amount < order.amount) {
            order.status = "INVALID";
            return;
        }
        if (position == null) {
            position = new Position(s);
            account.positions.put(s.symbol, position);
        }
        double sign = buy ? 1 : -1;
        position.cost += buy ? value : -position.cost * order.amount / position.amount;
        position.amount += sign * order.amount;
        if (position.amount == 0) {
            account.positions.remove(s.symbol);
        }
        account.cash.put(s.currency(), account.cash.get(s.currency()) - sign * value);
        order.filled = order.amount;
        order.filledValue = value;
        order.status = "CONCLUDED";
        order.updated = System.currentTimeMillis();
        JsonObject fill = new JsonObject();
        fill.addProperty("symbol", s.symbol);
        fill.addProperty("sname", s.name);
        fill.addProperty("action", order.action);
        fill.addProperty("cprice", money(s.price()));
        fill.addProperty("camount", String.valueOf((long) order.amount));
        fill.addProperty("business_balance", money(value));
        fill.addProperty("ctime", order.updated);
        fill.addProperty("ctimestamp", order.updated);
        account.fills.add(0, fill);
        inbox.addMessage(account.aid, 1, "订单", (buy ? "买入" : "卖出") + "成交", s.symbol + " " + (long) order.amount + "股",
                (buy ? "买入 " : "卖出 ") + s.name + " " + (long) order.amount + "股，成交价 " + money(s.price()), "https://tradesite.example/trade/orders");
        statement(account, buy ? "买入 " + s.name : "卖出 " + s.name, -sign * value, s.currency(), order.oid);
    }

    private void statement(Account account, String title, double amount, String currency, String desc) {
        long now = System.currentTimeMillis();
        JsonObject entry = new JsonObject();
        entry.addProperty("list_timestamp", now);
        entry.addProperty("list_title", title);
        entry.addProperty("list_amount", (amount > 0 ? "+" : "") + money(amount));
        entry.addProperty("list_currency", currency);
        entry.addProperty("list_desc", desc);
        entry.addProperty("list_date", new java.text.SimpleDateFormat("HH:mm", java.util.Locale.CHINA).format(new java.util.Date(now)));
        account.statements.add(0, entry);
    }

    // ---- answers ----

    private JsonObject refresh(ApiServer.Call call) throws Exception {
        Account a = account(call.param("account"));
        if (a == null) {
            throw new Refusal(WRONG_PASSWORD, "账户或密码错误");
        }
        if (!a.tradePassword.equals(decrypt(call.param("password")))) {
            throw new Refusal(WRONG_PASSWORD, "交易密码错误");
        }
        long now = System.currentTimeMillis();
        if ("write_access_token".equals(call.param("type"))) {
            a.writeToken = UUID.randomUUID().toString();
            a.writeExpiresAt = now + a.writeMinutes * 60000L;
        }
        if (a.readToken == null || a.readExpiresAt <= now || "read_access_token".equals(call.param("type"))) {
            a.readToken = UUID.randomUUID().toString();
            a.readExpiresAt = now + READ_MILLIS;
        }
        JsonObject o = new JsonObject();
        o.addProperty("account", a.number);
        o.addProperty("aid", a.aid);
        o.addProperty("read_access_token", a.readToken);
        o.addProperty("read_access_token_expired_at", a.readExpiresAt);
        o.addProperty("write_access_token", a.writeToken);
        o.addProperty("write_access_token_expired_at", a.writeExpiresAt);
        return o;
    }

    private boolean writeValid(Account a, String token) {
        return token != null && token.equals(a.writeToken) && (a.writeMinutes == 0 || a.writeExpiresAt > System.currentTimeMillis());
    }

    void useWriteToken(Account a, String token) {
        if (!writeValid(a, token)) {
            throw new Refusal(TOKEN_EXPIRED, "交易授权已过期，请重新输入交易密码");
        }
        if (a.writeMinutes == 0) {
            a.writeToken = null;
        }
    }

    Account account(ApiServer.Call call) {
        Account a = call.param("aid") == null ? null : accounts.get(call.param("aid"));
        if (a == null) {
            throw new Refusal(REFUSED, "账户不存在");
        }
        return a;
    }

    /** The account, once the broker login (read token) has been had and is still valid. */
    private Account readable(ApiServer.Call call) {
        Account a = account(call);
        matchOpen(a);
        if (a.readToken == null || a.readExpiresAt <= System.currentTimeMillis()) {
            throw new Refusal(TOKEN_EXPIRED, "登录已过期，请重新输入交易密码");
        }
        return a;
    }

    private Order order(Account a, String oid) {
        for (Order order : a.orders) {
            if (order.oid.equals(oid)) {
                return order;
            }
        }
        throw new Refusal(REFUSED, "委托不存在");
    }

    private List<JsonObject> funds(Account a) {
        double cash = 0;
        double marketValue = 0;
        double pnl = 0;
        for (Map.Entry<String, Double> e : a.cash.entrySet()) {
            cash += e.getValue() * USD_RATE.get(e.getKey());
        }
        for (Position p : a.positions.values()) {
            double rate = USD_RATE.get(p.security.currency());
            marketValue += p.amount * p.security.price() * rate;
            pnl += (p.amount * p.security.price() - p.cost) * rate;
        }
        JsonObject f = new JsonObject();
        f.addProperty("cur", "USD");
        f.addProperty("net_liquidation", money(cash + marketValue));
        f.addProperty("unrealized_pnl", money(pnl));
        f.addProperty("unrealized_pnl_rate", String.valueOf(marketValue - pnl == 0 ? 0 : pnl / (marketValue - pnl)));
        f.addProperty("available_fund", money(cash));
        f.addProperty("close_out_control", money(cash + marketValue));
        f.addProperty("close_out_control_level", "0");
        f.addProperty("market_value", money(marketValue));
        f.addProperty("buy_power", money(cash));
        f.addProperty("cash_balance", money(cash));
        f.addProperty("leverage", "1");
        f.addProperty("margin_cushion", "100%");
        f.addProperty("margin_cushion_level", "0");
        f.addProperty("day_trade_remaining", "3");
        List<JsonObject> list = new ArrayList<>();
        list.add(f);
        return list;
    }

    private JsonObject fundStatus(Account a) {
        JsonObject notice = new JsonObject();
        notice.addProperty("message", a.positions.isEmpty() && a.orders.isEmpty() ? "账户尚无交易" : "账户状态正常");
        notice.addProperty("tips", "");
        notice.add("button", new JsonArray());
        return notice;
    }

    private List<JsonObject> positions(Account a, String symbol) {
        List<JsonObject> list = new ArrayList<>();
        double total = 0;
        for (Position p : a.positions.values()) {
            total += p.amount * p.security.price() * USD_RATE.get(p.security.currency());
        }
        for (Position p : a.positions.values()) {
            if (symbol != null && !symbol.equals(p.security.symbol)) {
                continue;
            }
            Security s = p.security;
            double value = p.amount * s.price();
            JsonObject o = new JsonObject();
            o.addProperty("symbol", s.symbol);
            o.addProperty("sname", s.name);
            o.addProperty("exchange", s.exchange);
            o.addProperty("current_amount", p.amount);
            o.addProperty("enable_amount", p.amount);
            o.addProperty("last_price", money(s.price()));
            o.addProperty("cost_price", money(p.cost / p.amount));
            o.addProperty("market_value", value);
            o.addProperty("income_balance", value - p.cost);
            o.addProperty("raw_income_rate", (value - p.cost) / p.cost);
            o.addProperty("position_ratio", String.valueOf(value * USD_RATE.get(s.currency()) / total));
            list.add(o);
        }
        return list;
    }

    private List<JsonObject> groups(Account a) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject p : positions(a, null)) {
            Security s = securities.get(p.get("symbol").getAsString());
            JsonObject g = groups.get(s.market);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("name", s.market);
                g.addProperty("currency", s.currency());
                g.addProperty("exchange_area", s.market);
                g.addProperty("market_value", 0.0);
                g.addProperty("income_balance", 0.0);
                g.add("list", new JsonArray());
                groups.put(s.market, g);
            }
            g.addProperty("market_value", g.get("market_value").getAsDouble() + p.get("market_value").getAsDouble());
            g.addProperty("income_balance", g.get("income_balance").getAsDouble() + p.get("income_balance").getAsDouble());
            g.getAsJsonArray("list").add(p);
        }
        return new ArrayList<>(groups.values());
    }

    private List<JsonObject> orders(Account a, String symbol, boolean advanced) {
        List<JsonObject> list = new ArrayList<>();
        for (Order order : a.orders) {
            boolean isAdvanced = order.otype.startsWith("STP") || order.otype.startsWith("TRAIL");
            if (isAdvanced != advanced || (symbol != null && !symbol.equals(order.security.symbol))) {
                continue;
            }
            String[] look = order.status.equals("CONCLUDED") ? new String[] {"已成交", "green", "CONCLUDED"}
                    : order.status.equals("WITHDRAWED") ? new String[] {"已撤单", "gray", "CANCELED"}
                    : order.status.equals("INVALID") ? new String[] {"废单", "red", "CLOSED"}
                    : new String[] {"已报", "yellow", "WAITING"};
            JsonObject o = new JsonObject();
            o.addProperty("oid", order.oid);
            o.addProperty("symbol", order.security.symbol);
            o.addProperty("sname", order.security.name);
            o.addProperty("scode", order.security.symbol);
            o.addProperty("etype", order.security.exchange);
            o.addProperty("otype", order.otype);
            o.addProperty("oprop", order.otype);
            o.addProperty("action", order.action);
            o.addProperty("amount", String.valueOf((long) order.amount));
            o.addProperty("price", money(order.price));
            o.addProperty("stop_price", money(order.stopPrice));
            if (order.trailAmount > 0) {
                o.addProperty("trail_amount", money(order.trailAmount));
            } else if (order.trailPercent > 0) {
                o.addProperty("trail_percent", money(order.trailPercent));
            }
            o.addProperty("camount", String.valueOf((long) order.filled));
            o.addProperty("cprice", money(order.filled == 0 ? 0 : order.filledValue / order.filled));
            o.addProperty("duration", "DAY");
            o.addProperty("ostatus", order.status);
            o.addProperty("ostatus_hint", look[0]);
            o.addProperty("ostatus_color", look[1]);
            o.addProperty("ostatus_icon", look[2]);
            o.addProperty("reason", "");
            o.addProperty("otimestamp", order.created);
            o.addProperty("utimestamp", order.updated);
            o.addProperty("revokeable", order.open());
            o.addProperty("can_delete_order", !order.open());
            o.addProperty("can_replace_order", order.open());
            o.addProperty("can_show_detail", true);
            o.addProperty("can_show_market", true);
            list.add(o);
        }
        return list;
    }

    private static List<JsonObject> filter(List<JsonObject> items, String symbol) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items) {
            if (symbol == null || symbol.equals(item.get("symbol").getAsString())) {
                list.add(item);
            }
        }
        return list;
    }

    /** One page of the items: {list, page, max_page}; page counts from 1. */
    private static JsonObject page(ApiServer.Call call, List<JsonObject> items) {
        int count = call.param("count") == null ? 20 : Integer.parseInt(call.param("count"));
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i >= 0 && i < Math.min(items.size(), page * count); i++) {
            list.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("page", page);
        o.addProperty("max_page", Math.max(1, (items.size() + count - 1) / count));
        return o;
    }

    private static JsonObject list(List<JsonObject> items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static JsonArray single(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        JsonArray array = new JsonArray();
        array.add(o);
        return array;
    }

    private static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** A refusal in the trade servers' shape. */
    static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Body {
        Object get() throws Exception;
    }

    /** The trade servers' envelope around what the body gives, or around its refusal; one call at a time. */
    synchronized JsonObject answer(Body body) {
        JsonObject o = new JsonObject();
        try {
            o.add("result_data", new Gson().toJsonTree(body.get()));
            o.addProperty("result_code", OK);
            o.addProperty("msg", "");
        } catch (Refusal e) {
            o.addProperty("result_code", e.code);
            o.addProperty("msg", e.getMessage());
        } catch (Exception e) {
            o.addProperty("result_code", REFUSED);
            o.addProperty("msg", String.valueOf(e));
        }
        return o;
    }

}
