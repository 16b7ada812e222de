/*
 * Builds the ordered label/value rows shown in a quote's data zone. A JSON config for each quote
 * type is loaded from assets once and cached in a static map shared by all instances. Each config
 * maps numeric keys to a field name and a "title$format$arg" spec. analysis walks those keys in
 * numeric order, and parseItem reads each field from the quote's JSON and formats it. getData
 * parses the quote's raw JSON first, and updateRealtimeData writes live Quotec values into that
 * same JSONObject before rebuilding the rows.
 */
package com.sollenex.android.stock.manager;

import com.sollenex.android.base.util.ConfigUtils;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockDataZoneManager {

    /**
     * One row of the data zone. fieldName is the JSON key read from the quote, and title is the
     * text before the first '$' in the spec. value is the raw JSON value, a formatted value, or
     * "--" when the field is missing.
     */
    public static class DataZoneItem {
        public String fieldName;
        public String title;
        public Object value;
    }

    /**
     * Name of the config section to render: the compact set or the full set.
     */
    private static final String FILED_SIMPLE = "simple";
    private static final String FILED_FULL = "full";

    /**
     * Keyed by the string from getType, e.g. "32_wo". It is filled lazily and nothing here removes
     * entries, so later lookups reuse the parsed object.
     */
    private static final LinkedHashMap<String, JSONObject> CONFIGS = new LinkedHashMap<>();

    public List<DataZoneItem> getData(StockQuote quote, boolean isSimple) {
        List<DataZoneItem> result = null;

        try {
            // The raw string is parsed only once, and later calls and updateRealtimeData reuse the
            // cached JSONObject.
            if (quote.originalJson == null) {
                quote.originalJson = new JSONObject(quote._originalJson);
            }

            String key = isSimple ? FILED_SIMPLE : FILED_FULL;
            JSONObject config = getConfig(quote);

            JSONObject item = quote.originalJson;

            // A JSONException from parsing, loading or a missing section is printed, and the
            // method then returns null.
            result = analysis(config.getJSONObject(key), item, quote);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private JSONObject getConfig(StockQuote quote) throws JSONException {
        JSONObject config;

        String type = getType(quote);

        if (CONFIGS.get(type) != null) {
            config = CONFIGS.get(type);
        } else {
            // E.g. type "32_niu" loads stock/data_zone/32_niu.json.
            String fileName = "stock/data_zone/" + String.format("%s.json",type);
            config = new JSONObject(ConfigUtils.loadAssetText(fileName));
            CONFIGS.put(type, config);
        }

        return config;
    }

    private String getType(StockQuote quote) throws JSONException {
        String type = "" + quote.type;
        // Type 32 reads put_call_ind from originalJson, so this must run after originalJson is
        // set, and getString throws when the key is absent.
        if (quote.type == 32) {
            type = quote.type + getWarrantsBearFileName(quote.originalJson);
        }
        return type;
    }

    public List<DataZoneItem> updateRealtimeData(StockQuote quote, Quotec quotec, boolean isSimple) {
        List<DataZoneItem> result;

        try {
            // These fields are overwritten in place so the following analysis reads live values;
            // all other fields keep their snapshot values.
            quote.originalJson.put("current", quotec.current);
            quote.originalJson.put("percent", quotec.percent);
            quote.originalJson.put("chg", quotec.change);
            quote.originalJson.put("high", quotec.high);
            quote.originalJson.put("low", quotec.low);
            quote.originalJson.put("volume", quotec.volume);
            quote.originalJson.put("amount", quotec.amount);
            quote.originalJson.put("market_capital", quotec.marketCapital);
            quote.originalJson.put("float_market_capital", quotec.floatMarketCapital);
            quote.originalJson.put("turnover_rate", quotec.turnoverRate);
            quote.originalJson.put("avg_price", quotec.avgPrice);
            quote.originalJson.put("amplitude", quotec.amplitude);

            String key = isSimple ? FILED_SIMPLE : FILED_FULL;
            JSONObject config = getConfig(quote);

            result = analysis(config.getJSONObject(key), quote.originalJson, quote);
        } catch (Exception e) {
            result = new ArrayList<>();
        }

        return result;
    }

    private List<DataZoneItem> analysis(JSONObject config, JSONObject item, StockQuote quote) throws JSONException {
        // Keys are numeric strings giving display order. Sorting them as integers puts "10" after
        // "9", which string order would not.
        List<Integer> keys = sortKeys(config.keys());
        List<DataZoneItem> result = new ArrayList<>();
        for (Integer key : keys) {
            result.add(parseItem(config.getJSONObject(String.valueOf(key)), item, quote));
        }
        return result;
    }

    private List<Integer> sortKeys(Iterator<String> keys) {
        ArrayList<Integer> list = new ArrayList<>();

        while (keys.hasNext()) {
            // Throws NumberFormatException if any key is not an integer.
            list.add(Integer.parseInt(keys.next()));
        }
        Collections.sort(list);
        return list;
    }

    private DataZoneItem parseItem(JSONObject config, JSONObject item, StockQuote quote) throws JSONException {
        DataZoneItem dataZoneItem = new DataZoneItem();
        // Each entry is expected to hold one key, e.g. {"volume":"Vol$scale"}, and only the first
        // key is read.
        dataZoneItem.fieldName = config.keys().next();
        // Splits on a literal '$': "Vol$scale" gives ["Vol","scale"], and "X$float$0.01" gives
        // three parts.
        String[] fields = config.getString(dataZoneItem.fieldName).split("\\$");
        dataZoneItem.title = fields[0];

        Object data = null;
        if (item.has(dataZoneItem.fieldName)) {
            data = item.get(dataZoneItem.fieldName);
        }
        // JSON null, the text "null" and the empty string all display as "--".
        if (data == null || "null".equals(data.toString()) || "".equals(data.toString())) {
            dataZoneItem.value = "--";
        } else {
            if (fields.length > 1) {
                dataZoneItem.value = formatValue(fields, data, quote);
            } else {
                dataZoneItem.value = data;
            }
        }

        return dataZoneItem;
    }

    private Object formatValue(String[] fields, Object data, StockQuote quote) {
        // Two parts mean a format name alone, and three parts mean a format name plus an argument.
        // Unknown names leave data unchanged.
        String formatName = fields[1];
        if (fields.length == 2) {
            switch (formatName) {
                case "pct":
                    if (!data.toString().contains("%")) {
                        // E.g. 1.5 becomes "1.50%". Values that already contain '%' are kept as
                        // they are.
                        data = String.format("%.2f%%", Double.parseDouble(data.toString()));
                    }
                    break;
                case "scale":
                    data = TextFormatter.formatCompactAmount(Double.parseDouble(data.toString()));
                    break;
                case "tick_size":
                    data = StockTypeUtils2.roundToTick(quote.tickSize, Double.parseDouble(data.toString()));
                    break;
                case "date":
                    // The value is treated as epoch milliseconds and formatted in the device's
                    // default time zone.
                    data = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(data.toString())));
                    break;
                case "lot_size":
                    data = StockTypeUtils2.formatLotSize(Double.parseDouble(data.toString()), quote);
                    break;
            }

        } else if (fields.length == 3) {
            String formatName1 = fields[2];
            switch (formatName) {
                case "float":
                    // The third part is passed to roundToTick in place of quote.tickSize.
                    data = StockTypeUtils2.roundToTick(Double.parseDouble(formatName1), Double.parseDouble(data.toString()));
                    break;
            }
        }

        return data;
    }

    private String getWarrantsBearFileName(JSONObject quote) throws JSONException {
        String putCallInd = quote.getString("put_call_ind");
        String fileName;

        // "P" or "C" selects "_wo"; any other value, including an empty string, selects "_niu".
        if ("P".equals(putCallInd) || "C".equals(putCallInd)) {
            fileName = "_wo";
        } else {
            fileName = "_niu";
        }
        return fileName;
    }


}
