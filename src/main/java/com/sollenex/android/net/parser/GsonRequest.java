package com.sollenex.android.net.parser;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.request.Parser;
import com.sollenex.android.net.util.GsonHolder;

import java.lang.reflect.Type;

/**
 * Parses a response string into an object of the configured Type with the shared Gson from
 * GsonHolder; when a name is set, only that member of the top-level JSON object is converted.
 */
public class GsonRequest<T> implements Parser<T> {

    private String name;
    private Type type;

    public GsonRequest(Type type) {
        this.type = type;
    }

    public GsonRequest(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public T parse(String response) {
        T entity;
        // A null or empty name parses the whole body, as with the one-argument constructor. With a
        // name, the body must be a JSON object, and an absent member gives null because object.get
        // returns null.
        if (!TextUtils.isEmpty(name)) {
            JsonObject object = GsonHolder.get().fromJson(response, JsonObject.class);
            entity = GsonHolder.get().fromJson(object.get(name), type);
        } else {
            entity = GsonHolder.get().fromJson(response, type);
        }

        return entity;
    }
}
