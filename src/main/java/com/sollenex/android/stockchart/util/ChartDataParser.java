/*
 * Turns a column-and-row JSON payload into a list of KlineEntry objects. parseItems rebuilds each
 * row as an object keyed by the column names and lets Gson bind the resulting array; any failure
 * yields an empty list. The class also carries a public key-value map that getValue reads from.
 */
package com.sollenex.android.stockchart.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.stockchart.model.KlineEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图表数据转换
 */
public final class ChartDataParser {

    /**
     * 将数据放入HashMap<String, Object>中
     */
    public HashMap<String, Object> cache = new HashMap<String, Object>();

    /**
     * 根据HashMap Key 返回数据
     *
     * @param key Key字段
     * @return 数据值
     */
    public final Object getValue(String key) {
        return cache.get(key);
    }

    /**
     * 转换数据
     */
    public final List<KlineEntry> parseItems(JsonElement jsonItems) {
        List<KlineEntry> result;

        // Expects an object with a "column" array of names and an "item" array of rows; for
        // columns ["open","close"] and row [1,2] the rebuilt object is {"open":1,"close":2}.
        try {
            JsonArray items = new JsonArray();
            JsonObject jsonObject = jsonItems.getAsJsonObject();

            JsonArray columns = jsonObject.getAsJsonArray("column");
            List<String> arrColumns = new ArrayList<String>();
            for (int i = 0; i < columns.size(); i++) {
                arrColumns.add(columns.get(i).getAsString());
            }

            JsonArray datas = jsonObject.getAsJsonArray("item");
            for (int i = 0; i < datas.size(); i++) {
                JsonArray item = datas.get(i).getAsJsonArray();
                JsonObject jsonItem = new JsonObject();
                for (int j = 0; j < arrColumns.size(); j++) {
                    // Values are matched by position. A row shorter than the column list throws
                    // here, which ends in an empty result, while extra trailing values are
                    // ignored.
                    jsonItem.add(arrColumns.get(j), item.get(j));
                }
                items.add(jsonItem);
            }

            // Only KlineEntry fields marked with @Expose are filled; the others keep their
            // defaults.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            java.lang.reflect.Type type = new TypeToken<List<KlineEntry>>() {
            }.getType();
            result = gson.fromJson(items, type);
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<KlineEntry>();
        }

        return result;
    }

}
