/*
 * Shows the kline chart with tappable label rows for its top and bottom indicators, plus three
 * kline type tabs. onViewCreated binds the views and listeners, while onResume and changePeriod
 * rebuild the label rows from klineSetting. Every choice, whether from a label, a tab or a tap on
 * the chart, goes through selectPeriodTab. That method updates the chart, the selection state,
 * trackEvent and the saved preferences, and a new kline type also resets the chart and reloads its
 * data. Presses on the chart move the overlay's press point and report the bar under the finger to
 * klineListener2.
 */
package com.sollenex.android.stockchart.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.gesture.PressListener;
import com.sollenex.android.stockchart.model.KlineEntry;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.view.ChartEventView;
import com.sollenex.android.stockchart.view.KLineChartView;

import java.util.HashMap;
import java.util.List;

/**
 * 可定制指标的K线视图
 */
public final class KlineIndicatorFragment extends BaseChartFragment
        implements View.OnClickListener {

    /**
     * Each wrapper holds one inflated TextView per indicator, and the view is tagged with the
     * indicator name so onClick can route it.
     */
    private ViewGroup topIndicatorWrapper;
    private ViewGroup bottomIndicatorWrapper;

    /**
     * The three kline type tabs. onClick reads a view's tag as the type string, so these are
     * routed by their layout tags.
     */
    private TextView typeBeforeView;
    private TextView typeNormalView;
    private TextView typeAfterView;
    private View configTypeView;


    /**
     * Receives the index and bar under the finger while a kline press lasts, and (0, null, null)
     * once it ends.
     */
    public KlinePressListener klineListener2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        typeBeforeView = (TextView) rootView.findViewById(R.id.kline_type_before);
        typeNormalView = (TextView) rootView.findViewById(R.id.kline_type_normal);
        typeAfterView = (TextView) rootView.findViewById(R.id.kline_type_after);
        configTypeView = rootView.findViewById(R.id.big_chart_kline_config_type);

        // Preselects whichever view carries the current klineType as its tag; nothing is selected
        // if no view has that tag.
        if(rootView.findViewWithTag(klineType) != null) {
            rootView.findViewWithTag(klineType).setSelected(true);
        }
        typeBeforeView.setOnClickListener(this);
        typeNormalView.setOnClickListener(this);
        typeAfterView.setOnClickListener(this);

        topIndicatorWrapper = (ViewGroup) rootView.findViewById(R.id.top_indicator_wrapper);
        bottomIndicatorWrapper = (ViewGroup) rootView.findViewById(R.id.bottom_indicator_wrapper);

        setupScaleListener();

        gestureView.setOnEventViewClickListener(new ChartEventView.EventClickListener() {
            @Override
            public void onEventClick(float y) {
                // Chart taps cycle indicators only in a kline period, with a chart view and its
                // setting available; otherwise they are ignored.
                if (periodState.isKlinePeriod() && klineChartView != null && klineChartView.getKlineSetting() != null) {
                    // Same split as the chart fragment: with a top height of 300 and a gap of 20,
                    // y 350 cycles the bottom indicator and y 310 the top one.
                    boolean boo = y > (klineChartView.getTopChartHeight() + klineChartView.getTopBottomGap());
                    if (boo) {
                        selectPeriodTab(klineChartView.nextBottomIndicator());
                    } else {
                        selectPeriodTab(klineChartView.nextTopIndicator());
                    }
                }
            }
        });

        if (stock != null) {
            // The pankou picker shows only for daily periods when ChartUtils allows it for this
            // stock index; otherwise it is hidden.
            if (periodState.isDaily() && ChartUtils.isPankouPickerEnabled(stock.index, pankouPricePickEnabled)) {
                pankouView.setVisibility(View.VISIBLE);
                updateWudangPicker();
            } else {
                pankouView.setVisibility(View.GONE);
            }
        }
        // Minute periods force the bottom indicator to a fixed name, whatever was saved.
        if(periodState.isMinutePeriod()){
            klineChartView.setBottomIndicator("\u6210\u4ea4\u91cf");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label rows are rebuilt first, so selectPeriodTab can bind the current selection onto
        // them. Since klineType equals itself, the tab branch only marks the tab and returns
        // early.
        updateChartVisibility();
        selectPeriodTab(klineType);
    }

    /**
     * Rebuilds both label rows from klineSetting, then shows the config container only for kline
     * periods, and its type row only for non-minute ones.
     */
    private void updateChartVisibility() {
        topIndicatorWrapper.removeAllViews();
        bottomIndicatorWrapper.removeAllViews();

        if (klineSetting != null) {
            List<String> topIndicators = klineSetting.topIndicators;
            // A top list holding only the placeholder " " means no top indicators are enabled, so
            // the row and its divider are hidden.
            if (topIndicators.size()==1 && topIndicators.contains(" ")) {
                topIndicatorWrapper.setVisibility(View.GONE);
                rootView.findViewById(R.id.big_chart_indicator_divider).setVisibility(View.GONE);

            } else {
                topIndicatorWrapper.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.big_chart_indicator_divider).setVisibility(View.VISIBLE);
                // One view fewer than the list size, so the trailing " " placeholder gets no
                // label: ["A", "B", " "] inflates two views.
                addIndicatorViews(topIndicatorWrapper, topIndicators.size() - 1);
                bindIndicatorViews(topIndicatorWrapper, topIndicators);
            }

            List<String> bottomIndicators = klineSetting.bottomIndicators;
            // The bottom list has no placeholder, so every entry gets a view.
            addIndicatorViews(bottomIndicatorWrapper, bottomIndicators.size());
            bindIndicatorViews(bottomIndicatorWrapper, bottomIndicators);
        }

        if (periodState.isKlinePeriod()) {
            klineConfigContainer.setVisibility(View.VISIBLE);
            if (periodState.isMinutePeriod()) {
                configTypeView.setVisibility(View.GONE);
            } else {
                configTypeView.setVisibility(View.VISIBLE);
            }
        } else {
            klineConfigContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Views are inflated with attachToRoot false and then added explicitly, so each call appends
     * count children. Callers clear the wrapper first, so rows do not accumulate.
     */
    private void addIndicatorViews(ViewGroup wrapper, int count) {
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_big_chart_indicator,
                    wrapper, false);
            wrapper.addView(view);
        }
    }

    @Override
    public void changePeriod(String period) {
        super.changePeriod(period);
        updateChartVisibility();
    }

    /**
     * Pairs children with list entries by position, setting the text, tag and click listener.
     * Children beyond the list are stripped and hidden.
     */
    private void bindIndicatorViews(ViewGroup wrapper, List<String> indicators) {
        int childCount = wrapper.getChildCount();
        for (int i = 0, dataIndex = 0; i < childCount; i++, dataIndex++) {
            View child = wrapper.getChildAt(i);
            if (dataIndex < indicators.size()) {
                String type = indicators.get(dataIndex);
                ((TextView) child).setText(type);
                child.setTag(type);
                child.setOnClickListener(this);
                // A label is selected when it matches either current indicator, so one rule serves
                // both rows.
                if(type.equals(topIndicator) || type.equals(bottomIndicator)){
                    child.setSelected(true);
                }else{
                    child.setSelected(false);
                }
            } else {
                // 多余的子视图清空并隐藏
                child.setTag(null);
                child.setSelected(false);
                child.setOnClickListener(null);
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Central handler for indicator labels, kline type tabs and chart taps. A type found in the
     * bottom list wins over the top list.
     */
    private void selectPeriodTab(String type) {
        if (klineChartView.hasBottomIndicator(type)) {

            bottomIndicator = type;
            bindIndicatorViews(bottomIndicatorWrapper, klineSetting.bottomIndicators);
            klineChartView.setBottomIndicator(type);

            final HashMap<String, String> uniqueVarMap = new HashMap<>();
            uniqueVarMap.put("name", bottomIndicator);
            trackEvent(71, uniqueVarMap);
        } else if (klineChartView.hasTopIndicator(type)) {

            topIndicator = type;
            bindIndicatorViews(topIndicatorWrapper, klineSetting.topIndicators);
            klineChartView.setTopIndicator(type);

            final HashMap<String, String> uniqueVarMap = new HashMap<>();
            uniqueVarMap.put("name", topIndicator);
            trackEvent(70, uniqueVarMap);
        }
        // Redraw runs even when the type matched neither list, as for kline type tabs.
        klineChartView.redraw();
        overlayView.invalidate();

        if(type.equals("before")
                || type.equals("normal")
                || type.equals("after")){

            typeBeforeView.setSelected(false);
            typeNormalView.setSelected(false);
            typeAfterView.setSelected(false);
            if(type.equals("before")) {
                typeBeforeView.setSelected(true);
            }
            // Tab positions reported to eventListener: 1 for before, 2 for normal, 3 for after.
            int pos = 1;
            if(type.equals("normal")) {
                typeNormalView.setSelected(true);
                pos = 2;
            }
            if(type.equals("after")) {
                typeAfterView.setSelected(true);
                pos = 3;
            }
            // Choosing the current type again stops here, after updating the tab selection, so it
            // neither reloads data nor calls saveKlinePreferences.
            if (TextUtils.equals(klineType, type))
                return;

            klineType = type;
            klineChartView.setKlineType(klineType);
            // The chart is reset before refreshData(true), so bars from the previous kline type
            // are not mixed into the reload.
            klineChartView.reset();
            refreshData(true);

            if(eventListener != null) {
                eventListener.fuquanTabClick(pos);
            }

        }
        saveKlinePreferences();
    }

    @Override
    public void setupPressListener() {
        gestureView.setOnPressListener(new PressListener(){
            @Override
            public void onPressStart(float x, float y) {
                if(overlayView != null) {
                    overlayView.setIsOnPress(true);
                    overlayView.setPressEventX(x);
                    overlayView.setPressEventY(y);
                    overlayView.invalidate();
                    // The bar lookup runs only in kline periods with a listener and a chart view;
                    // x is mapped to a bar index, then to its entry.
                    if (periodState.isKlinePeriod() && klineListener2 != null && klineChartView != null) {
                        int pos = klineChartView.getIndexAtX(x);
                        KlineEntry bar = klineChartView.getItemAt(pos);
                        klineListener2.onKlinePress(pos, bar, klineChartView);
                    }
                }
            }

            // Repeats the start handling for each move, so the overlay and listener follow the
            // finger.
            @Override
            public void onPress(float x, float y) {
                if(overlayView != null) {
                    overlayView.setIsOnPress(true);
                    overlayView.setPressEventX(x);
                    overlayView.setPressEventY(y);
                    overlayView.invalidate();
                    if (periodState.isKlinePeriod() && klineListener2 != null && klineChartView != null) {
                        int pos = klineChartView.getIndexAtX(x);
                        KlineEntry bar = klineChartView.getItemAt(pos);
                        klineListener2.onKlinePress(pos, bar, klineChartView);
                    }
                }
            }
            @Override
            public void onPressUp(float x, float y) {
            }

            // Reports the size name to eventListener first, then clears the overlay's press state
            // and redraws it.
            @Override
            public void onPressEnd() {
                if (eventListener != null) {
                    eventListener.pressEvent(getSizeName());
                }
                overlayView.setIsOnPress(false);
                overlayView.invalidate();
                if (periodState.isKlinePeriod() && klineListener2 != null && klineChartView != null) {
                    // The zero index with null bar and chart tells the listener that the press is
                    // over.
                    klineListener2.onKlinePress(0, null, null);
                }
            }
        });
    }

    public static void clearStaticState() {
    }

    @Override
    public String getPeriod() {
        return periodState.period;
    }

    @Override
    public void onClick(View v) {
        // Every clickable view is tagged with its indicator or type name; bindIndicatorViews
        // removes the listener from untagged children.
        String type = v.getTag().toString();
        selectPeriodTab(type);
    }

    public interface KlinePressListener {
        void onKlinePress(int index, KlineEntry bar, KLineChartView klineChartView);
    }
}
