/*
 * Turns a JSON response into a value of the configured type, reading from the root's "data" object
 * and, when a name is set, from that named member inside it. In plain mode the selected element
 * goes straight to the shared Gson instance. In quote mode each quote is first flattened by
 * analyseQuote: the nested "quote" object is lifted out and the sibling "market", "tags" and
 * "others" data is merged into it.
 */
package com.sollenex.android.stock.parser;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.net.parser.GsonRequest;

import java.lang.reflect.Type;
import java.util.Map;

public class MarketParser<T> extends GsonRequest<T> {
    private boolean isQuote = false;
    private String name;
    private Type type;

    public MarketParser(String name, Type _type) {
        super(name, _type);
        this.name = name;
        this.type = _type;
    }

    public MarketParser(String name, Type _type, boolean isQuote) {
        super(_type);
        this.type = _type;
        this.name = name;
        this.isQuote = isQuote;
    }

    public MarketParser(Type _type) {
        super(_type);
        this.type = _type;
    }

    @Override
    public T parse(String str) {
        T result = null;
        JsonObject root = GsonProvider.getGson().fromJson(str, JsonObject.class);
        // A response without a "data" member makes get return null, so this line throws and parse
        // returns nothing.
        JsonObject dataElement = root.get("data").getAsJsonObject();
        if (!this.isQuote) {
            if (TextUtils.isEmpty(this.name)) {
                result = GsonProvider.getGson().fromJson(dataElement, this.type);
            } else {
                result = GsonProvider.getGson().fromJson(dataElement.get(this.name), this.type);
            }
        } else {
            JsonElement quoteElement;
            if (TextUtils.isEmpty(this.name)) {
                quoteElement = dataElement;
            } else {
                quoteElement = dataElement.get(this.name);
            }
            JsonElement resultElement;
            if (quoteElement.isJsonArray()) {
                resultElement = analyseQuoteArray(quoteElement.getAsJsonArray());
            } else {
                resultElement = analyseQuote(quoteElement.getAsJsonObject());
                // A single object gets an "original_json" property holding its flattened JSON as
                // it was before this property was added. Array elements do not get it.
                resultElement.getAsJsonObject().addProperty("original_json", resultElement.toString());
            }
            result = GsonProvider.getGson().fromJson(resultElement, this.type);
        }
        return result;
    }

    /**
     * Replaces each element in place with its flattened form and returns the same array. Every
     * element must be a JSON object, or getAsJsonObject throws.
     */
    private JsonArray analyseQuoteArray(JsonArray array) {
        for (int i = 0; i < array.size(); i++) {
            array.set(i, analyseQuote(array.get(i).getAsJsonObject()));
        }
        return array;
    }

    private JsonObject analyseQuote(JsonObject quoteOrigin) {
        JsonObject quote;
        // An existing "quote" object is changed in place rather than copied. A missing or null one
        // starts from an empty object, so the merges below still run.
        if (!quoteOrigin.has("quote") || quoteOrigin.get("quote").isJsonNull()) {
            quote = new JsonObject();
        } else {
            quote = quoteOrigin.getAsJsonObject("quote");
            if (quote.has("turnover_rate") && !quote.get("turnover_rate").isJsonNull()) {
                String turnover_rate = quote.get("turnover_rate").getAsString();
                // Values that already contain a percent sign are left alone. Other values are
                // parsed as a float and rewritten with two decimals in the default locale, so
                // "1.234" becomes "1.23%". Non-numeric text throws NumberFormatException.
                if (!(turnover_rate == null || turnover_rate.contains("%"))) {
                    quote.addProperty("turnover_rate", String.format("%.2f%%", Float.valueOf(turnover_rate)));
                }
            }
        }
        if (!(!quoteOrigin.has("market") || quoteOrigin.get("market").isJsonNull())) {
            quote.add("market", quoteOrigin.getAsJsonObject("market"));
        }
        if (quoteOrigin.has("tags") && !quoteOrigin.get("tags").isJsonNull()) {
            quote.add("tags", quoteOrigin.getAsJsonArray("tags"));
        }
        if (quoteOrigin.has("others") && !quoteOrigin.get("others").isJsonNull()) {
            JsonObject others = quoteOrigin.getAsJsonObject("others");
            // The "others" entries are added last, so any key they share with the quote replaces
            // its value.
            for (Map.Entry<String, JsonElement> entry : others.entrySet()) {
                quote.add(entry.getKey(), entry.getValue());
            }
        }
        return quote;
    }
}
