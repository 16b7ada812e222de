/*
 * Supplies the chart fragment's K-line indicator setting, reading it from ChartPrefs with the
 * activity as context on every call, so nothing is cached here.
 */
package com.sollenex.android.trade;

import com.sollenex.android.base.storage.prefs.ChartPrefs;
import com.sollenex.android.stockchart.fragment.BaseChartFragment;
import com.sollenex.android.stockchart.model.IndicatorSelection;

final class OrderFullActivity$9 implements BaseChartFragment.KlineSettingProvider {
    final OrderFullActivity activity;

    OrderFullActivity$9(OrderFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public final IndicatorSelection getKlineSetting() {
        return ChartPrefs.getKlineSetting(activity);
    }
}
