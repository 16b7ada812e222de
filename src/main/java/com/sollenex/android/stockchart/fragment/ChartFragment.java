/*
 * Handles taps on the chart's gesture view, once the base fragment has built its views and the
 * scale listener is set up. In a kline period, a tap cycles the top or bottom indicator depending
 * on where it lands. It then passes the new name to trackEvent, redraws the chart and overlay, and
 * saves the preferences. In other periods, the tap reaches chartClickListener only in simple mode
 * while unlocked. Taps are ignored while no stock is set.
 */
package com.sollenex.android.stockchart.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sollenex.android.stockchart.view.ChartEventView;

import java.util.HashMap;

/**
 * 图表视图
 */
public final class ChartFragment extends BaseChartFragment {

    /**
     * Gates forwarding of non-kline taps: while true, they are dropped even in simple mode.
     */
    private boolean isLocked = false;
    public ChartClickListener chartClickListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupScaleListener();
        gestureView.setOnEventViewClickListener(new ChartEventView.EventClickListener() {
            @Override
            public void onEventClick(float y) {
                if(stock != null) {
                    if (periodState.isKlinePeriod()) {
                        final HashMap<String, String> uniqueVarMap = new HashMap<>();
                        // Taps below the top chart plus the gap go to the bottom indicator. With a
                        // top height of 300 and a gap of 20, y 350 cycles the bottom indicator and
                        // y 310 the top one.
                        boolean boo = y > (klineChartView.getTopChartHeight() + klineChartView.getTopBottomGap());
                        if (boo) {
                            bottomIndicator = klineChartView.nextBottomIndicator();
                            uniqueVarMap.put("name", bottomIndicator);
                            trackEvent(71, uniqueVarMap);
                        } else {
                            topIndicator = klineChartView.nextTopIndicator();
                            uniqueVarMap.put("name", topIndicator);
                            trackEvent(70, uniqueVarMap);
                        }
                        // Both indicators are pushed back to the view, though only one changed, so
                        // the view always matches the fragment fields.
                        klineChartView.setBottomIndicator(bottomIndicator);
                        klineChartView.setTopIndicator(topIndicator);
                        Log.w("kline redraw", "10");
                        klineChartView.redraw();
                        overlayView.invalidate();
                        saveKlinePreferences();
                    } else {
                        if (!isLocked && simpleMode) {
                            if (chartClickListener != null) {
                                chartClickListener.onChartClick();
                            }
                        }
                    }

                }
            }
        });
    }

    public interface ChartClickListener{
        void onChartClick();
    }
}
