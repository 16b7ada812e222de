package com.sollenex.android.common.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event: the page and the event id within it, with string properties.
 */
public class SNBEvent {

    public final int pageId;
    public final int eventId;
    public final Map<String, String> properties = new HashMap<>();

    public SNBEvent(int pageId, int eventId) {
        this.pageId = pageId;
        this.eventId = eventId;
    }

    public SNBEvent addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }
}
