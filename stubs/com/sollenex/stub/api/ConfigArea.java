// Part of the stand-in API server (see ApiServer): the mobile configs base/util/AppConfigLoader
// loads (/mobile_config/content, /promotion/display_cache, /privacy/show) and the privacy setting
// the app writes (/user/setting/st_privacy). Configs, promotions and settings live in memory.
package com.sollenex.stub.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigArea implements ApiServer.Area {
    private final Map<String, JsonObject> configs = new ConcurrentHashMap<>();
    private final Map<Long, JsonObject> privacy = new ConcurrentHashMap<>();
    private final JsonObject promotions = new JsonObject();
    private ApiServer server;

    @Override
    public void register(ApiServer server) {
        this.server = server;
        // An update is sent only when the held config is newer than the client's "updated".
        server.on("/mobile_config/content", call -> {
            JsonObject held = configs.get(String.valueOf(call.param("type")));
            String updated = call.param("updated");
            JsonObject answer = new JsonObject();
            boolean newer = held != null
                    && held.get("updated").getAsLong() > (updated == null ? 0 : Long.parseLong(updated));
            answer.addProperty("has_update", newer);
            if (newer) {
                answer.add("updated", held.get("updated"));
                answer.add("content", held.get("content"));
            }
            return answer;
        });
        // result_code 0 with the promotions held per date, 1 when there are none.
        server.on("/promotion/display_cache", call -> {
            JsonObject answer = new JsonObject();
            synchronized (promotions) {
                answer.addProperty("result_code", promotions.size() == 0 ? 1 : 0);
                answer.add("data", promotions.deepCopy());
            }
            return answer;
        });
        server.on("/privacy/show", call -> user(call).deepCopy());
        server.on("/user/setting/st_privacy", call -> {
            JsonObject settings = user(call);
            for (String key : new String[] {"st_color", "stock"}) {
                if (call.param(key) != null) {
                    settings.addProperty(key, call.param(key));
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            return result;
        });
    }

    /** Publishes a config of this type; its "updated" is the time of publishing. */
    public void putConfig(String type, JsonElement content) {
        JsonObject held = new JsonObject();
        held.addProperty("updated", System.currentTimeMillis());
        held.add("content", content);
        configs.put(type, held);
    }

    /** Holds a launch promotion for a date key as the client names days. */
    public void putPromotion(String date, JsonObject promotion) {
        synchronized (promotions) {
            if (!promotions.has(date)) {
                promotions.add(date, new com.google.gson.JsonArray());
            }
            promotions.getAsJsonArray(date).add(promotion);
        }
    }

    private JsonObject user(ApiServer.Call call) {
        long id = server.area(AccountArea.class).user(call).id;
        return privacy.computeIfAbsent(id, key -> new JsonObject());
    }
}
