/*
 * Builds the chart indicator configuration from the default shared preferences. getKlineSetting
 * reads the main and sub chart indicator lists as JSON and reads the selected K-line style index.
 * When a stored list is missing or empty, it falls back to the built-in default lists. Each
 * default builder returns a new list whose entries all start enabled, with display names from
 * string resources and fixed keys.
 */
package com.sollenex.android.base.storage.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.stockchart.model.IndicatorSelection;
import com.sollenex.android.stockchart.model.IndicatorSetting;

import java.util.ArrayList;
import java.util.List;

public class ChartPrefs {
    /**
     * Main chart default: moving average (key MA) followed by BOLL, both enabled, in the order
     * they are added.
     */
    public static List<IndicatorSetting> getPrimaryChartDefaultSetting(Context context) {
        IndicatorSetting indicatorSetting = new IndicatorSetting();
        indicatorSetting.name = context.getString(R.string.label_primary_chart_kline_average);
        indicatorSetting.key = "MA";
        indicatorSetting.enable = true;
        IndicatorSetting indicatorSetting2 = new IndicatorSetting();
        indicatorSetting2.name = context.getString(R.string.label_primary_chart_BOLL);
        indicatorSetting2.key = "BOLL";
        indicatorSetting2.enable = true;
        List arrayList = new ArrayList();
        arrayList.add(indicatorSetting);
        arrayList.add(indicatorSetting2);
        return arrayList;
    }

    /**
     * Sub chart default: volume, MACD and KDJ in that order, all enabled; each call builds fresh
     * objects.
     */
    public static List<IndicatorSetting> getSecondarytChartDefaultSetting(Context context) {
        IndicatorSetting indicatorSetting = new IndicatorSetting();
        indicatorSetting.name = context.getString(R.string.label_secondary_chart_volume);
        // The key is a fixed literal while the name comes from resources, so only the display name
        // varies with locale.
        indicatorSetting.key = "成交量";
        indicatorSetting.enable = true;
        IndicatorSetting indicatorSetting2 = new IndicatorSetting();
        indicatorSetting2.name = context.getString(R.string.label_secondary_chart_MACD);
        indicatorSetting2.key = "MACD";
        indicatorSetting2.enable = true;
        IndicatorSetting indicatorSetting3 = new IndicatorSetting();
        indicatorSetting3.name = context.getString(R.string.label_secondary_chart_KDJ);
        indicatorSetting3.key = "KDJ";
        indicatorSetting3.enable = true;
        List arrayList = new ArrayList();
        arrayList.add(indicatorSetting);
        arrayList.add(indicatorSetting2);
        arrayList.add(indicatorSetting3);
        return arrayList;
    }

    public static IndicatorSelection getKlineSetting(Context context) {
        IndicatorSelection indicatorSelection = new IndicatorSelection();
        // Passing an empty-string default means a missing key and a stored empty value both take
        // the default branch.
        String string = DefaultPrefs.getString(context.getString(R.string.key_primary_chart_setting), "", context);
        if (!TextUtils.isEmpty(string)) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<IndicatorSetting>,
            // so Gson builds IndicatorSetting objects rather than generic maps.
            indicatorSelection.setTopIndicators((ArrayList) GsonProvider.getGson().fromJson(string, new TypeToken<ArrayList<IndicatorSetting>>() {
            }.getType()));
        } else {
            indicatorSelection.setTopIndicators(getPrimaryChartDefaultSetting(context));
        }
        string = DefaultPrefs.getString(context.getString(R.string.key_secondary_chart_setting), "", context);
        if (!TextUtils.isEmpty(string)) {
            indicatorSelection.setBottomIndicators((ArrayList) GsonProvider.getGson().fromJson(string, new TypeToken<ArrayList<IndicatorSetting>>() {
            }.getType()));
        } else {
            indicatorSelection.setBottomIndicators(getSecondarytChartDefaultSetting(context));
        }
        string = ResourceHelper.getString2(R.string.value_setting_kline_style_hollow);
        // The style is stored as a string, and the stored value, or the hollow-style resource
        // string when the key is absent, must be a decimal integer, since Integer.parseInt throws
        // NumberFormatException otherwise.
        indicatorSelection.selectedIndex = Integer.parseInt(DefaultPrefs.getString(ResourceHelper.getString2(R.string.key_setting_kline_style), string, context));
        return indicatorSelection;
    }
}
