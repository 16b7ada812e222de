/*
 * Stand-in for the quote push server, which can't be had here. Loopback only, on the port given
 * (0: a free one). It speaks the app's own frames (PacketCodec): answers CONNECT and the REQUESTs
 * QUOTE_SUB / QUOTE_CANCEL / PANKOU_SUB / PANKOU_CANCEL / QUOTEDELAY, sends QUOTE_PING every
 * ping interval, and on every tick moves its small market and pushes QUOTE, PANKOU and
 * BROKER_QUEUE RESPONSE packets for the symbols each client subscribed.
 */
package com.sollenex.stub.push;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrino.message.io.PacketCodec;
import com.zalrino.message.io.ring.RingBuffer;
import com.zalrino.messageplatform.protocol.MessagePacket;
import com.zalrino.messageplatform.protocol.Operation;
import com.zalrino.messageplatform.protocol.Request;
import com.zalrino.messageplatform.protocol.Response;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
    private static final Gson GSON = new Gson();
    private static final double SHARES = 1e9, FLOAT_SHARES = 8e8;

    private final ServerSocket server;
    private final int pingMillis;
    private final Map<String, Stock> market = new ConcurrentHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService clock = Executors.newScheduledThreadPool(1);

    /** closes: each symbol the market knows with its previous close. */
    public PushServer(int port, Map<String, Double> closes, long tickMillis, int pingMillis) throws IOException {
        this.pingMillis = pingMillis;
        for (Map.Entry<String, Double> e : closes.entrySet()) {
            market.put(e.getKey(), new Stock(e.getKey(), e.getValue()));
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "push-stand-in");
        accept.setDaemon(true);
        accept.start();
        clock.scheduleAtFixedRate(this::tick, tickMillis, tickMillis, TimeUnit.MILLISECONDS);
        clock.scheduleAtFixedRate(this::ping, pingMillis, pingMillis, TimeUnit.MILLISECONDS);
    }

    /** Runs until killed: java -cp target/classes com.sollenex.stub.push.PushServer PORT SYMBOL=CLOSE... */
    public static void main(String[] args) throws IOException {
        Map<String, Double> closes = new HashMap<>();
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            closes.put(arg.split("=")[0], Double.parseDouble(arg.split("=")[1]));
        }
        System.out.println("push stand-in on 127.0.0.1:" + new PushServer(Integer.parseInt(args[0]), closes, 1000, 5000).port());
    }

    public int port() {
        return server.getLocalPort();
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

    /** Moves every subscribed symbol once, then pushes it to its subscribers. */
    private void tick() {
        for (Stock s : market.values()) {
            boolean quoted = false, booked = false;
            for (Client c : clients) {
                quoted |= c.quotes.contains(s.symbol);
                booked |= c.pankou.contains(s.symbol);
            }
            if (!quoted && !booked) {
                continue;
            }
            s.move();
            for (Client c : clients) {
                if (c.quotes.contains(s.symbol)) {
                    c.send(push(Operation.QUOTE, s.quote()));
                }
                if (c.pankou.contains(s.symbol)) {
                    c.send(push(Operation.PANKOU, s.pankou()));
                    c.send(push(Operation.BROKER_QUEUE, s.brokers(1)));
                    c.send(push(Operation.BROKER_QUEUE, s.brokers(-1)));
                }
            }
        }
    }

    private static Response push(Operation endpoint, String data) {
        Map<String, Object> body = new HashMap<>();
        body.put("data", data);
        return reply(0, endpoint.name(), 200, body);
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
                            MessagePacket.ConnectResponse ok = new MessagePacket.ConnectResponse();
                            ok.messageId = p.messageId;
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
                for (com.google.gson.JsonElement symbol : body.getAsJsonArray("symbols")) {
                    Stock s = market.get(symbol.getAsString());
                    if (s != null) {
                        double price = body.get("delay").getAsBoolean() ? s.previous : s.current;
                        prices.put(s.symbol, new double[]{price, s.change(price), s.percent(price)});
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
            return reply(request.messageId, request.endpoint, 200, Map.of("ping_interval", pingMillis));
        }
    }

    /** One symbol's day so far; each move is a small random step of its price and a trade. */
    private static final class Stock {
        final String symbol;
        final double close;
        final Random random;
        double current, previous, high, low, amount;
        long volume, lastLot;

        Stock(String symbol, double close) {
            this.symbol = symbol;
            this.close = close;
            this.random = new Random(symbol.hashCode());
            current = previous = high = low = close;
        }

        /** previous is what a delayed quote shows: the price before the latest move. */
        void move() {
            previous = current;
            current = Math.max(0.01, round(current + close * 0.002 * random.nextGaussian()));
            high = Math.max(high, current);
            low = Math.min(low, current);
            lastLot = 100L * (1 + random.nextInt(50));
            volume += lastLot;
            amount += lastLot * current;
        }

        double change(double price) {
            return round(price - close);
        }

        double percent(double price) {
            return round(100 * (price - close) / close);
        }

        /** QUOTE: symbol|time|current|percent|change|high|low|volume|amount|market capital|float
         *  capital|turnover|average|tick volume|tick side|tick flag|tick level|amplitude */
        String quote() {
            int side = current >= close ? 1 : -1;
            return String.join("|", symbol, String.valueOf(System.currentTimeMillis()), n(current), n(percent(current)),
                    n(change(current)), n(high), n(low), String.valueOf(volume), n(amount), n(current * SHARES),
                    n(current * FLOAT_SHARES), n(100 * volume / FLOAT_SHARES), n(volume == 0 ? current : amount / volume),
                    String.valueOf(lastLot), String.valueOf(side), "true", "1", n(100 * (high - low) / close));
        }

        /** PANKOU: symbol|time|price|buy %|sell %|diff|ratio|levels, then per level buy price|
         *  volume|orders|sell price|volume|orders. */
        String pankou() {
            StringBuilder levels = new StringBuilder();
            long buy = 0, sell = 0;
            for (int i = 1; i <= 10; i++) {
                long bv = 100L * (1 + random.nextInt(100)), sv = 100L * (1 + random.nextInt(100));
                buy += bv;
                sell += sv;
                levels.append('|').append(n(current - 0.01 * i)).append('|').append(bv).append('|').append(1 + bv / 500)
                        .append('|').append(n(current + 0.01 * i)).append('|').append(sv).append('|').append(1 + sv / 500);
            }
            return symbol + '|' + System.currentTimeMillis() + '|' + n(current) + '|' + n(100.0 * buy / (buy + sell)) + '|'
                    + n(100.0 * sell / (buy + sell)) + '|' + (buy - sell) + '|' + n(100.0 * (buy - sell) / (buy + sell)) + "|10" + levels;
        }

        /** BROKER_QUEUE: symbol|side (1 buy, -1 sell)|level|broker ids at that level. */
        String brokers(int side) {
            String[] ids = new String[1 + random.nextInt(4)];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = String.valueOf(1000 + random.nextInt(9000));
            }
            return symbol + '|' + side + "|1|" + String.join("|", Arrays.asList(ids));
        }

        private static double round(double v) {
            return Math.round(v * 100) / 100.0;
        }

        private static String n(double v) {
            return String.valueOf(round(v));
        }
    }
}
