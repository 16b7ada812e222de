// Part of the stand-in API server (see ApiServer): accounts and sessions. Guest tokens, login by
// password and by SMS code (/provider/oauth/token), a device's anonymous account by session id, the SMS codes themselves (sent to the caller's bound number when none is named; a good code with action bind_tel binds a new one), and /account/bind/show.
// Users, tokens and codes live in memory; passwords are kept as the MD5 hex the app sends.
package com.sollenex.stub.api;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class AccountArea implements ApiServer.Area {
    /** Token lifetime in minutes, the unit the app reads expires_in in. */
    static final long TOKEN_MINUTES = 30L * 24 * 60;
    static final long GUEST = 0L;

    public static final class User {
        public final long id;
        public final String screenName;
        public volatile String areacode;
        public volatile String telephone;
        final String passwordMd5;
        final long createdAt = System.currentTimeMillis();

        User(long id, String screenName, String areacode, String telephone, String passwordMd5) {
            this.id = id;
            this.screenName = screenName;
            this.areacode = areacode;
            this.telephone = telephone;
            this.passwordMd5 = passwordMd5;
        }
    }

    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, User> anonymous = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(ApiServer server) {
        server.on("/provider/oauth/token", this::token);
        server.on("/account/sms/send_verification_code", this::sendCode);
        server.on("/account/sms/verify_code", call -> {
            boolean good = codes.get(phone(call)) != null && codes.get(phone(call)).equals(call.param("code"));
            if (good && "bind_tel".equals(call.param("action"))) {
                // A good code for a new number binds it to the caller's account.
                User user = user(call);
                user.areacode = call.param("areacode");
                user.telephone = call.param("telephone");
            }
            return result(good, "验证码错误");
        });
        server.on("/account/bind/show", call -> {
            User user = user(call);
            JsonObject bind = new JsonObject();
            bind.addProperty("areacode", user.areacode);
            bind.addProperty("telephone", user.telephone);
            return bind;
        });
    }

    /** Adds a user who can log in by screen name or telephone with this password. */
    public User addUser(String screenName, String areacode, String telephone, String password) {
        User user = new User(ids.incrementAndGet(), screenName, areacode, telephone, md5(password));
        users.put(user.id, user);
        return user;
    }

    /** The last code sent to this number, as its owner would read it from the SMS. */
    public String codeSentTo(String areacode, String telephone) {
        return codes.get(areacode + " " + telephone);
    }

    /** The logged-in user the call's token belongs to; guests and unknown tokens are refused. */
    public User user(ApiServer.Call call) {
        Long id = call.token() == null ? null : tokens.get(call.token());
        if (id == null || id == GUEST) {
            throw new ApiError401();
        }
        return users.get(id);
    }

    private Object token(ApiServer.Call call) {
        String grant = String.valueOf(call.param("grant_type"));
        if (grant.equals("telephone_auto_login")) {
            String code = codes.remove(phone(call));
            if (code == null || !code.equals(call.param("code"))) {
                throw new ApiServer.ApiError(400, "20083", "验证码错误");
            }
            User user = null;
            for (User each : users.values()) {
                if (phone(call).equals(each.areacode + " " + each.telephone)) {
                    user = each;
                }
            }
            if (user == null) {
                user = new User(ids.incrementAndGet(), "", call.param("areacode"), call.param("telephone"), null);
                users.put(user.id, user);
            }
            return login(user);
        }
        if (!grant.equals("password")) {
            throw new ApiServer.ApiError(400, "20081", "unsupported grant_type: " + grant);
        }
        String name = call.param("username");
        if (name == null && call.param("sid") != null) {
            // A device's anonymous account (what a logout falls back to), one per session id.
            User user = anonymous.computeIfAbsent(call.param("sid"), sid -> new User(ids.incrementAndGet(), "", null, null, null));
            users.put(user.id, user);
            return login(user);
        }
        if (name == null) {
            return login(null);
        }
        for (User user : users.values()) {
            if ((name.equals(user.screenName) || name.equals(user.telephone))
                    && user.passwordMd5 != null && user.passwordMd5.equalsIgnoreCase(call.param("password"))) {
                return login(user);
            }
        }
        throw new ApiServer.ApiError(400, "20082", "用户名或密码错误");
    }

    /** A new token for the user, or a guest token for null. */
    private JsonObject login(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user == null ? GUEST : user.id);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.addProperty("expires_in", TOKEN_MINUTES);
        answer.addProperty("login_success", user != null);
        if (user != null) {
            JsonObject json = new JsonObject();
            json.addProperty("id", user.id);
            json.addProperty("screen_name", user.screenName);
            json.addProperty("telephone", user.telephone);
            json.addProperty("created_at", user.createdAt);
            json.addProperty("anonymous", anonymous.containsValue(user));
            answer.add("user", json);
            // 110002: the account has no telephone bound yet.
            answer.addProperty("user_state", user.telephone == null ? 110002 : 0);
            answer.addProperty("telephone_binded", user.telephone == null ? "" : user.telephone);
        }
        return answer;
    }

    private Object sendCode(ApiServer.Call call) {
        if (call.token() == null || !tokens.containsKey(call.token())) {
            throw new ApiError401();
        }
        if (phone(call).endsWith(" null")) {
            throw new ApiServer.ApiError(400, "20084", "手机号不能为空");
        }
        // The app's phone-code fields take four digits.
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone(call), code);
        System.out.println("[stand-in] " + ("true".equals(call.param("voice")) ? "voice" : "SMS") + " code " + code
                + " sent to +" + phone(call));
        return result(true, "");
    }

    private static JsonObject result(boolean success, String failure) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("message", success ? "" : failure);
        return result;
    }

    /** The number a call names, or without one the bound number of the user its _t belongs to. */
    private String phone(ApiServer.Call call) {
        Long id = call.param("telephone") == null && call.param("_t") != null ? tokens.get(call.param("_t")) : null;
        User owner = id == null ? null : users.get(id);
        if (owner != null && owner.telephone != null) {
            return owner.areacode + " " + owner.telephone;
        }
        return call.param("areacode") + " " + call.param("telephone");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static final class ApiError401 extends ApiServer.ApiError {
        ApiError401() {
            super(401, "400016", "请先登录");
        }
    }
}
