/*
 * Turns indicator settings into ordered key lists, keeping only the enabled ones. The top list
 * always ends with a " " placeholder, which callers must skip when building labels.
 */
package com.sollenex.android.stockchart.model;

import java.util.ArrayList;
import java.util.List;

public final class IndicatorSelection {

    public List<String> topIndicators;
    public List<String> bottomIndicators;

    public int selectedIndex;
    public boolean showAll = false;

    public void setTopIndicators(List<IndicatorSetting> data) {
        topIndicators = new ArrayList<>();
        for (IndicatorSetting indicator : data) {
            if (indicator.enable) {
                topIndicators.add(indicator.key);
            }
        }
        // Added even when nothing is enabled, so with no enabled settings the list is [" "] and
        // isTopEmpty returns true.
        topIndicators.add(" ");
    }

    public void setBottomIndicators(List<IndicatorSetting> data) {
        bottomIndicators = new ArrayList<>();
        for (IndicatorSetting indicator : data) {
            if (indicator.enable) {
                bottomIndicators.add(indicator.key);
            }
        }
    }

    /**
     * True only for the placeholder-only list, for example when every top setting is disabled.
     */
    public boolean isTopEmpty() {
        return topIndicators.size()== 1 && topIndicators.get(0).equals(" ");
    }

}
