// Stand-in for the app's own API servers, which can't be had here: a small HTTP server on the
// loopback (JDK com.sun.net.httpserver) that answers the paths the app calls from what it is sent
// and what it holds in memory. Each area of the app registers its paths in AREAS below.
package com.sollenex.stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public final class ApiServer {
    /** Answers one path: the returned object is sent as JSON. */
    public interface Handler {
        Object handle(Call call);
    }

    /** A group of paths with their state. */
    public interface Area {
        void register(ApiServer server);
    }

    /** Every area, registered in this one place. */
    private static Area[] areas() {
        return new Area[] {new AccountArea(), new ConfigArea(), new MeArea(), new CommunityArea(), new MarketArea(), new TradeArea(), new QuotesArea(), new AnalysisArea(), new PagesArea(), new OrderArea()};
    }

    /** An answer in the servers' error shape, {error_code, error_description}, with its status. */
    public static class ApiError extends RuntimeException {
        final int status;
        final String code;

        public ApiError(int status, String code, String description) {
            super(description);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: its path without ".json", and its query, form and cookie values. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        /** The file parts of a multipart body, by field name. */
        public final Map<String, byte[]> files = new HashMap<>();

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        /** The caller's token: access_token, the client's _t, or the xq_a_token cookie. */
        public String token() {
            String token = param("access_token");
            if (token == null) {
                token = param("_t");
            }
            return token != null ? token : cookies.get("xq_a_token");
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<Class<?>, Area> registered = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    /** Listens on 127.0.0.1 at the port given, or at a free one for 0. */
    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "stand-in-api");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", this::serve);
        for (Area area : areas()) {
            registered.put(area.getClass(), area);
            area.register(this);
        }
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    @SuppressWarnings("unchecked")
    public <A extends Area> A area(Class<A> type) {
        return (A) registered.get(type);
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The client's environment setting for this server (see dns.AppConfig). */
    public String environment() {
        return "local:" + port();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("\\.json$", "");
        Call call = new Call(exchange.getRequestMethod(), path);
        int status = 200;
        Object answer;
        try {
            readForm(exchange.getRequestURI().getRawQuery(), call.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), call.params);
            } else if (type != null && type.startsWith("multipart/form-data; boundary=")) {
                readMultipart(readAll(exchange.getRequestBody()), type.substring(30), call);
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            for (String pair : cookie == null ? new String[0] : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                call.cookies.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            Handler handler = handlers.get(path);
            if (handler == null) {
                throw new ApiError(404, "404", "no such path: " + path);
            }
            answer = handler.handle(call);
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("error_code", e.code);
            error.addProperty("error_description", e.getMessage());
            answer = error;
        } catch (RuntimeException e) {
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("error_code", "500");
            error.addProperty("error_description", String.valueOf(e));
            answer = error;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    // Parts are split at the boundary; ISO-8859-1 keeps every byte of a file part as one char.
    private static void readMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("\r\n--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"(; filename=)?").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(2) != null) {
                call.files.put(name.group(1), content);
            } else {
                call.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the server on the port given (or a free one) and prints the client's setting. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("stand-in API server on 127.0.0.1:" + server.port() + ", environment " + server.environment());
    }
}
