/*
 * Parses a paged JSON object. The array under key is read with the given type into a PagedList,
 * and event, page and count fields are copied from the top level.
 */
package com.sollenex.android.net.parser;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.request.Parser;
import com.sollenex.android.net.util.GsonHolder;

import java.lang.reflect.Type;
import java.util.Collection;

public final class GsonListRequest implements Parser
{
    private String key;

    private Type type;

    public GsonListRequest(final String key, final Type type)
    {
        this.key = key;
        this.type = type;
    }

    @Override
    public final Object parse(String response)
    {
        JsonObject object = GsonHolder.get().fromJson(response, JsonObject.class);

        PagedList pagedList = new PagedList();

        // A missing or JSON-null key leaves the list empty, and the paging fields are still read.
        if (key != null && object.has(key) && !object.get(key).isJsonNull())
        {
            pagedList.addAll((Collection) GsonHolder.get().fromJson(object.get(key), type));
        }

        if (object.has("event") && object.get("event") != null)
        {
            // event is kept as raw JSON text, so a string value keeps its quotes.
            pagedList.event = object.get("event").toString();
        }

        if (object.has("maxPage"))
        {
            pagedList.maxPage = object.get("maxPage").getAsInt();
        }

        // Later checks win: max_page overrides maxPage, and count is overridden by total and then
        // by totalCount. For example, {count:5, total:9} gives 9.
        if (object.has("max_page"))
        {
            pagedList.maxPage = object.get("max_page").getAsInt();
        }

        if (object.has("page"))
        {
            pagedList.page = object.get("page").getAsInt();
        }

        if (object.has("count"))
        {
            pagedList.count = object.get("count").getAsInt();
        }

        if (object.has("total"))
        {
            pagedList.count = object.get("total").getAsInt();
        }

        if (object.has("totalCount"))
        {
            pagedList.count = object.get("totalCount").getAsInt();
        }

        return pagedList;
    }
}
