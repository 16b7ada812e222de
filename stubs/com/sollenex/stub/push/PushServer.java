/*
 * Stand-in for the quote push server, which can't be had here. Loopback only, on the port given
 * (0: a free one). Its securities come from the stand-in market data (stub/api/market.json, or the
 * file the stub.market property names), and their prices from the API stand-in's market
 * (api.MarketArea) it is given, so both show one price per stock (alone, it loads a market of its
 * own). It speaks the app's own frames (PacketCodec): answers CONNECT and the REQUESTs QUOTE_SUB /
 * QUOTE_CANCEL / PANKOU_SUB / PANKOU_CANCEL / QUOTEDELAY, sends QUOTE_PING every ping interval, and
 * on every tick moves every security by one trade and pushes QUOTE, PANKOU and BROKER_QUEUE
 * RESPONSE packets to its subscribers. Every user is unpaid, as at the API stand-in: ten book
 * levels, broker queues and US books need a privilege that only tests grant.
 */
package com.sollenex.stub.push;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.stub.api.MarketArea;
import com.zalrino.message.io.PacketCodec;
import com.zalrino.message.io.ring.RingBuffer;
import com.zalrino.messageplatform.protocol.MessagePacket;
import com.zalrino.messageplatform.protocol.Operation;
import com.zalrino.messageplatform.protocol.Request;
import com.zalrino.messageplatform.protocol.Response;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class PushServer implements Closeable {
    static final String DATA = "stubs/com/sollenex/stub/api/market.json";
    private static final Gson GSON = new Gson();

    private final ServerSocket server;
    private final int pingMillis;
    private final MarketArea prices;
    private final Map<String, Stock> market = new ConcurrentHashMap<>();
    private final List<String> brokers = new ArrayList<>();
    private final Map<String, Set<String>> privileges = new ConcurrentHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService clock = Executors.newScheduledThreadPool(1);

    public PushServer(int port, long tickMillis, int pingMillis) throws IOException {
        this(new MarketArea().load(), port, tickMillis, pingMillis);
    }

    public PushServer(MarketArea prices, int port, long tickMillis, int pingMillis) throws IOException {
        this.prices = prices;
        this.pingMillis = pingMillis;
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("stub.market", DATA)), StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            for (JsonElement broker : root.getAsJsonArray("hk_brokers")) {
                brokers.add(broker.getAsString());
            }
            for (JsonElement e : root.getAsJsonArray("securities")) {
                Stock s = new Stock(e.getAsJsonObject());
                market.put(s.symbol, s);
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "push-stand-in");
        accept.setDaemon(true);
        accept.start();
        clock.scheduleAtFixedRate(this::tick, tickMillis, tickMillis, TimeUnit.MILLISECONDS);
        clock.scheduleAtFixedRate(this::ping, pingMillis, pingMillis, TimeUnit.MILLISECONDS);
    }

    /** Runs until killed: java -cp target/classes:... com.sollenex.stub.push.PushServer [port] */
    public static void main(String[] args) throws IOException {
        PushServer push = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, 1000, 5000);
        System.out.println("push stand-in on 127.0.0.1:" + push.port());
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Only tests call this: gives a user ("guest" when the client names none) one of US_L1, HK_L2, SH_L2, SZ_L2. */
    public void grant(String user, String privilege) {
        privileges.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(privilege);
    }

    @Override
    public void close() throws IOException {
        clock.shutdownNow();
        server.close();
        for (Client c : clients) {
            c.socket.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Client c = new Client(server.accept());
                clients.add(c);
                Thread t = new Thread(c::read, "push-stand-in-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // the server was closed
        }
    }

    private void ping() {
        for (Client c : clients) {
            MessagePacket.QuotePing ping = new MessagePacket.QuotePing();
            ping.messageId = 0;
            ping.timestamp = System.currentTimeMillis();
            c.send(ping);
        }
    }

    /** Moves every security by one trade, then pushes it to its subscribers. */
    private void tick() {
        for (Stock s : market.values()) {
            try {
                tick(s);
            } catch (RuntimeException e) {   // a failed security is reported; the clock and the others go on
                e.printStackTrace();
            }
        }
    }

    private void tick(Stock s) {
        List<Client> quoted = new ArrayList<>(), booked = new ArrayList<>();
        for (Client c : clients) {
            if (c.quotes.contains(s.symbol)) {
                quoted.add(c);
            }
            if (c.pankou.contains(s.symbol)) {
                booked.add(c);
            }
        }
        JsonObject q = prices.read(s.symbol, true);
        for (Client c : quoted) {
            c.send(push(Operation.QUOTE, s.quote(q)));
        }
        for (Client c : booked) {
            Set<String> granted = privileges.getOrDefault(c.user, Collections.emptySet());
            boolean level2 = granted.contains(s.level2());
            int levels = s.market.equals("US") ? (granted.contains("US_L1") ? 1 : 0) : level2 ? 10 : 5;
            c.send(push(Operation.PANKOU, s.pankou(q.get("current").getAsDouble(), levels, level2)));
            if (level2 && s.market.equals("HK")) {
                c.send(push(Operation.BROKER_QUEUE, s.brokers(1, brokers)));
                c.send(push(Operation.BROKER_QUEUE, s.brokers(-1, brokers)));
            }
        }
    }

    private static Response push(Operation endpoint, String data) {
        return reply(0, endpoint.name(), 200, Collections.singletonMap("data", data));
    }

    private static Response reply(Integer id, String endpoint, int status, Object body) {
        Response r = new Response();
        r.messageId = id;
        r.endpoint = endpoint;
        r.status = status;
        r.body = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private final class Client {
        final Socket socket;
        final Set<String> quotes = ConcurrentHashMap.newKeySet();
        final Set<String> pankou = ConcurrentHashMap.newKeySet();
        volatile String user = "guest";

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(MessagePacket packet) {
            try {
                socket.getOutputStream().write(PacketCodec.encode(packet));
            } catch (IOException gone) {
                clients.remove(this);
            }
        }

        void read() {
            RingBuffer ring = new RingBuffer(ByteBuffer.allocate(1024));
            byte[] chunk = new byte[1024];
            try {
                InputStream in = socket.getInputStream();
                for (int n; (n = in.read(chunk)) > 0; ) {
                    ring = PacketCodec.append(ring, chunk, n);
                    for (MessagePacket p; (p = PacketCodec.next(ring)) != null; ) {
                        if (p instanceof MessagePacket.Connect) {
                            Long id = ((MessagePacket.Connect) p).user;
                            user = id == null || id < 0 ? "guest" : String.valueOf(id);
                            MessagePacket.ConnectResponse ok = new MessagePacket.ConnectResponse();
                            ok.messageId = p.messageId;
                            ok.user = id;
                            ok.connected = true;
                            send(ok);
                        } else if (p instanceof Request) {
                            send(answer((Request) p));
                        }
                    }
                }
            } catch (IOException | RuntimeException gone) {
                // the client went away or sent what this stand-in can't read
            }
            clients.remove(this);
        }

        private Response answer(Request request) {
            JsonObject body = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8)).getAsJsonObject();
            Operation op = Operation.valueOf(request.endpoint);
            if (op == Operation.QUOTEDELAY) {
                Map<String, double[]> prices = new HashMap<>();
                for (JsonElement symbol : body.getAsJsonArray("symbols")) {
                    Stock s = market.get(symbol.getAsString());
                    if (s != null) {
                        JsonObject q = PushServer.this.prices.read(s.symbol, false);
                        double close = q.get("last_close").getAsDouble();
                        double price = q.get(body.get("delay").getAsBoolean() ? "previous" : "current").getAsDouble();
                        prices.put(s.symbol, new double[]{price, s.round(price - close), Math.round((price - close) / close * 10000) / 100.0});
                    }
                }
                return reply(request.messageId, request.endpoint, 200, prices);
            }
            String symbol = body.get("symbol").getAsString();
            if (!market.containsKey(symbol)) {
                return Response.ofError(request, "unknown symbol " + symbol);
            }
            Set<String> set = op == Operation.QUOTE_SUB || op == Operation.QUOTE_CANCEL ? quotes : pankou;
            if (op == Operation.QUOTE_SUB || op == Operation.PANKOU_SUB) {
                set.add(symbol);
            } else {
                set.remove(symbol);
            }
            return reply(request.messageId, request.endpoint, 200, Collections.singletonMap("ping_interval", pingMillis));
        }
    }

    /**
     * One security: its quote, order book and broker queues, at the prices the market reads give
     * (a delayed quote shows the price before the latest trade).
     */
    private static final class Stock {
        final String symbol, market;
        final double tick;
        final int lot;
        final Random random;

        Stock(JsonObject o) {
            symbol = o.get("symbol").getAsString();
            market = o.get("market").getAsString();
            tick = o.get("tick").getAsDouble();
            lot = o.get("lot").getAsInt();
            random = new Random(symbol.hashCode());
        }

        String level2() {
            return (market.equals("CN") ? symbol.substring(0, 2) : market) + "_L2";
        }

        double round(double v) {
            return Math.round(Math.round(v / tick) * tick * 1000) / 1000.0;
        }

        /** QUOTE: symbol|time|current|percent|change|high|low|volume|amount|market capital|float
         *  capital|turnover|average|trade volume|trade side|trade flag|trade level|amplitude */
        String quote(JsonObject q) {
            JsonObject trade = q.getAsJsonObject("trade");
            return String.join("|", symbol, s(q, "timestamp"), s(q, "current"), s(q, "percent"), s(q, "chg"), s(q, "high"),
                    s(q, "low"), s(q, "volume"), s(q, "amount"), s(q, "market_capital"), s(q, "float_market_capital"),
                    s(q, "turnover_rate"), s(q, "avg_price"), s(trade, "trade_volume"), s(trade, "side"), "true", "1", s(q, "amplitude"));
        }

        private static String s(JsonObject o, String key) {
            return o.has(key) ? o.get(key).getAsString() : "";
        }

        /** PANKOU: symbol|time|price|buy %|sell %|diff|ratio|level (2 for level 2, else 1), then ten
         *  levels of buy price|volume|orders|sell price|volume|orders, those past the levels shown
         *  left blank. */
        synchronized String pankou(double current, int levels, boolean level2) {
            StringBuilder rows = new StringBuilder();
            long buy = 0, sell = 0;
            for (int i = 1; i <= 10; i++) {
                if (i > levels) {
                    rows.append("||||||");
                    continue;
                }
                long bv = (long) lot * (1 + random.nextInt(200)), sv = (long) lot * (1 + random.nextInt(200));
                buy += bv;
                sell += sv;
                rows.append('|').append(n(current - i * tick)).append('|').append(bv).append('|').append(1 + random.nextInt(30))
                        .append('|').append(n(current + i * tick)).append('|').append(sv).append('|').append(1 + random.nextInt(30));
            }
            long total = Math.max(1, buy + sell);
            return symbol + '|' + System.currentTimeMillis() + '|' + n(current) + '|' + n(100.0 * buy / total) + '|'
                    + n(100.0 * sell / total) + '|' + (buy - sell) + '|' + n(100.0 * (buy - sell) / total) + '|' + (level2 ? 2 : 1) + rows;
        }

        /** BROKER_QUEUE: symbol|side (1 buy, -1 sell)|level|the brokers queued at that level. */
        synchronized String brokers(int side, List<String> ids) {
            StringBuilder queue = new StringBuilder(symbol + '|' + side + '|' + (1 + random.nextInt(5)));
            for (int n = 1 + random.nextInt(4); n > 0; n--) {
                queue.append('|').append(ids.get(random.nextInt(ids.size())));
            }
            return queue.toString();
        }

        private static String n(double v) {
            return String.valueOf(Math.round(v * 1000) / 1000.0);
        }
    }
}
