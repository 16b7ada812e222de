package com.zalrino.messageplatform.support;

import com.google.gson.Gson;

import java.util.Map;

/** Encodes a request or error map as the JSON text that packet bodies carry. */
public final class MapEncoder {
    private static final Gson GSON = new Gson();

    public static String encode(Map<String, Object> map) {
        return GSON.toJson(map);
    }
}
