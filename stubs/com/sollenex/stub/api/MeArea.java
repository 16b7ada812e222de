// Part of the stand-in API server (see ApiServer): the "me" screens. E-mail codes (issued, logged
// and checked like the SMS codes of AccountArea), the broker inbox (messages per account id "aid":
// summaries by type, pages, read status, notification settings; the paper broker's fills put
// order messages, type 1 订单, here) and photo upload. The stock-colour
// setting and the upgrade config are ConfigArea's. State lives in memory.
package com.sollenex.stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MeArea implements ApiServer.Area {
    /** One inbox message of a broker account. */
    static final class Message {
        final int type;
        final String typeName, title, digest, content, url;
        final long time = System.currentTimeMillis();
        volatile boolean read;

        Message(int type, String typeName, String title, String digest, String content, String url) {
            this.type = type;
            this.typeName = typeName;
            this.title = title;
            this.digest = digest;
            this.content = content;
            this.url = url;
        }
    }

    /** Inbox setting types the servers know, with their descriptions. */
    private static final String[] SETTING_TYPES = {"", "订单成交提醒"};

    private final Map<String, List<Message>> inbox = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, Integer>> settings = new ConcurrentHashMap<>();
    private final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private ApiServer server;

    @Override
    public void register(ApiServer server) {
        this.server = server;
        server.on("/account/email/send_verification_code", call -> {
            String email = call.param("email");
            if (email == null || !email.contains("@")) {
                throw new ApiServer.ApiError(400, "20085", "邮箱格式不正确");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            emailCodes.put(email, code);
            System.out.println("[stand-in] e-mail code " + code + " sent to " + email);
            return result(true, "");
        });
        server.on("/account/email/verify_code", call -> result(call.param("code") != null
                && call.param("code").equals(emailCodes.get(call.param("email"))), "验证码错误"));
        String inboxPath = "/tc/snowx/IB/account/notification/";
        server.on(inboxPath + "query_msg_summary", call -> list(summaries(messages(call))));
        server.on(inboxPath + "query_list_by_msg_type", call -> list(page(call)));
        server.on(inboxPath + "update_msg_status", call -> {
            for (Message m : messages(call)) {
                if (String.valueOf(m.type).equals(call.param("msg_type"))) {
                    m.read = true;
                }
            }
            return ok(new com.google.gson.JsonPrimitive("ok"));
        });
        server.on(inboxPath + "query_setting", call -> list(settingList(call)));
        server.on(inboxPath + "update_setting", call -> {
            if (call.param("write_access_token") == null) {
                return failure(TradeArea.TOKEN_EXPIRED, "交易授权已过期");
            }
            int type = Integer.parseInt(call.param("msg_type"));
            if (type <= 0 || type >= SETTING_TYPES.length) {
                return failure("60002", "未知的消息类型");
            }
            settingsOf(aid(call)).put(type, Integer.parseInt(call.param("setting_status")));
            return ok(new com.google.gson.JsonPrimitive("ok"));
        });
        server.on("/photo/upload", call -> {
            server.area(AccountArea.class).user(call);
            byte[] file = call.files.isEmpty() ? null : call.files.values().iterator().next();
            if (file == null || file.length == 0) {
                throw new ApiServer.ApiError(400, "20087", "没有图片");
            }
            String name = "p" + photos.size() + ".jpg";
            photos.put(name, file);
            JsonObject answer = new JsonObject();
            answer.addProperty("filename", name);
            answer.addProperty("url", "http://127.0.0.1:" + server.port() + "/photo");
            return answer;
        });
    }

    /** Puts a new unread message into a broker account's inbox. */
    public void addMessage(String aid, int type, String typeName, String title, String digest, String content, String url) {
        inbox.computeIfAbsent(aid, k -> new CopyOnWriteArrayList<>())
                .add(new Message(type, typeName, title, digest, content, url));
    }

    /** The saved status of a broker account's notice setting of this type; null while never set. */
    public Integer setting(String aid, int type) {
        return settingsOf(aid).get(type);
    }

    /** The last code sent to this address. */
    public String emailCodeSentTo(String email) {
        return emailCodes.get(email);
    }

    private static String aid(ApiServer.Call call) {
        String aid = call.param("aid");
        if (aid == null) {
            throw new ApiServer.ApiError(401, "60001", "请先登录交易账户");
        }
        return aid;
    }

    private List<Message> messages(ApiServer.Call call) {
        List<Message> list = inbox.get(aid(call));
        return list == null ? new ArrayList<>() : list;
    }

    private Map<Integer, Integer> settingsOf(String aid) {
        return settings.computeIfAbsent(aid, k -> new ConcurrentHashMap<>());
    }

    /** One row per type: the newest message's digest and time, unread while any is unread. */
    private static JsonArray summaries(List<Message> messages) {
        Map<Integer, JsonObject> byType = new java.util.TreeMap<>();
        for (Message m : messages) {
            JsonObject row = byType.computeIfAbsent(m.type, k -> new JsonObject());
            row.addProperty("msg_type", m.type);
            row.addProperty("msg_type_name", m.typeName);
            row.addProperty("msg_digest", m.digest);
            row.addProperty("utime", m.time);
            boolean unread = !m.read || (row.has("msg_status") && row.get("msg_status").getAsInt() == 0);
            row.addProperty("msg_status", unread ? 0 : 1);
        }
        JsonArray array = new JsonArray();
        byType.values().forEach(array::add);
        return array;
    }

    private JsonArray page(ApiServer.Call call) {
        int page = Integer.parseInt(call.param("page"));
        int count = Integer.parseInt(call.param("count"));
        List<Message> ofType = new ArrayList<>();
        for (Message m : messages(call)) {
            if (String.valueOf(m.type).equals(call.param("msg_type"))) {
                ofType.add(m);
            }
        }
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * count; i >= 0 && i < Math.min(ofType.size(), page * count); i++) {
            Message m = ofType.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("msg_title", m.title);
            row.addProperty("msg_type", String.valueOf(m.type));
            row.addProperty("msg_time", m.time);
            row.addProperty("msg_digest", m.digest);
            row.addProperty("msg_content", m.content);
            row.addProperty("msg_url", m.url);
            array.add(row);
        }
        return array;
    }

    private JsonArray settingList(ApiServer.Call call) {
        Map<Integer, Integer> own = settingsOf(aid(call));
        JsonArray array = new JsonArray();
        for (int type = 1; type < SETTING_TYPES.length; type++) {
            JsonObject row = new JsonObject();
            row.addProperty("msg_type", type);
            row.addProperty("setting_desc", SETTING_TYPES[type]);
            row.addProperty("setting_status", own.getOrDefault(type, 1));
            array.add(row);
        }
        return array;
    }

    /** The inbox servers' envelope: result_code 60000 and the answer in result_data. */
    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", "60000");
        answer.add("result_data", data);
        return answer;
    }

    private static JsonObject list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    private static JsonObject failure(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", code);
        answer.addProperty("msg", message);
        return answer;
    }

    private static JsonObject result(boolean success, String failure) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", success ? "" : failure);
        return result;
    }
}
