/*
 * Hosts a stock chart screen that switches between an intraday time-sharing chart and a
 * candlestick chart, with a quote panel beside them, in a large or small layout chosen by the
 * direction argument. onCreateView inflates one of two layouts, onViewCreated stacks the chart
 * views in one FrameLayout, wires gestures and period tabs, and then calls updateStock to start
 * the first load. KlineDataSource responses are stored in klineCache under getKlineCacheKey or the
 * bare period, and a response is dropped when the period or kline type changed while it was in
 * flight; the sync and refresh methods then push cached data into the views. Drag, zoom and
 * float-button scrolling move the kline window's start and end indexes and ask for older candles
 * once the start reaches zero. refreshTask polls every minute while the market is trading, and
 * onQuoteUpdate patches live prices in. Several views are bound only in the small layout, so code
 * shared by both layouts has to cope with them being null.
 */
package com.sollenex.android.stockchart.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.sollenex.android.stockchart.StockChartResources;
import com.sollenex.android.stockchart.data.KlineDataSource;
import com.sollenex.android.stockchart.data.RequestCallback;
import com.sollenex.android.stockchart.listener.ChartEventListener;
import com.sollenex.android.stockchart.gesture.DragListener;
import com.sollenex.android.stockchart.gesture.PressListener;
import com.sollenex.android.stockchart.model.BaseEntity;
import com.sollenex.android.stockchart.model.IndicatorSelection;
import com.sollenex.android.stockchart.model.KlineEntry;
import com.sollenex.android.stockchart.model.PriceBand;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.model.TimeSharingData;
import com.sollenex.android.stockchart.model.TimeSharingEntry;
import com.sollenex.android.stockchart.util.ChartDataParser;
import com.sollenex.android.stockchart.util.ChartLayout;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.KlinePeriods;
import com.sollenex.android.stockchart.util.TypefaceHelper;
import com.sollenex.android.stockchart.view.ChartEventView;
import com.sollenex.android.stockchart.view.ChartFloatButtonLayout;
import com.sollenex.android.stockchart.view.ChartIndexView;
import com.sollenex.android.stockchart.view.ChartOverlayView;
import com.sollenex.android.stockchart.view.KLineChartView;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.android.stockchart.view.pankou.PankouView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing OnLongPressValueUpdateListener lets the overlay ask this fragment to rebuild the
 * header text while a press moves across the chart.
 */
public class BaseChartFragment extends Fragment implements
        ChartOverlayView.OnLongPressValueUpdateListener {

    /**
     * Read in onCreate from the default SharedPreferences under "access_token"; it is the empty
     * string when nothing is stored.
     */
    public String accessToken;
    public View rootView;
    /**
     * Bound only when direction is 1; it stays null in the small layout.
     */
    public ViewGroup klineConfigContainer;
    /**
     * Bound in both layouts, so later code that reaches it without a null check relies on both
     * layouts declaring it.
     */
    public PankouView pankouView;
    /**
     * Bound only in the small layout; setupPeriodTabs fills it with one tab wrapper per period
     * label.
     */
    public ViewGroup periodContainer;
    /**
     * Cleared and refilled in onViewCreated with the stacked chart, overlay and button views.
     */
    public FrameLayout chartContainer;
    public TextView indicatorLabel;
    public TextView klineTypeLabel;
    /**
     * Hidden by enterSimpleMode together with the stock info container and the float buttons.
     */
    private View dataIndicatorWrapper;
    /**
     * Passed to gestureView in onViewCreated, so gestureView gets whatever value this field holds
     * at that moment.
     */
    public LinearLayout typeContainer;
    /**
     * Reports drag, press and scale gestures to the listeners that onViewCreated,
     * setupPressListener and setupScaleListener install.
     */
    public ChartEventView gestureView;
    /**
     * Gets the press position and the pressed flag from the crosshair methods, and calls
     * onLongPressValueUpdate back on this fragment.
     */
    public ChartOverlayView overlayView;
    public StockChartView stockChartView;
    public KLineChartView klineChartView;
    public ChartFloatButtonLayout floatButtons;

    /**
     * Views for the pressed candle's figures. They exist only in the small layout and are filled
     * by updateCurrentKlineInfo.
     */
    private View stockInfoContainer;
    private LinearLayout currentKlineInfo;
    private TextView currentKlineTime;
    private TextView currentKlineOpen;
    private TextView currentKlineHigh;
    private TextView currentKlineLow;
    private TextView currentKlineHandover;
    private TextView currentKlineClose;
    private TextView currentKlinePercent;
    private TextView currentKlineVolume;
    /**
     * Created in onViewCreated and linked to stockChartView through its indexView field.
     */
    private ChartIndexView subChartView;

    /**
     * Outside observer that is told about each press event before this fragment draws its own
     * crosshair.
     */
    public PressListener klineListener;
    /**
     * Outside observer for drags. It is called only while the current period is a kline period.
     */
    public DragListener dragListener;
    public FullScreenClickListener fullScreenListener;
    public PankouView.WudangPricePickListener pankouPriceListener;
    public KlineConfigClickListener klineConfigListener;

    public ChartEventListener eventListener;
    /**
     * Every load method checks this for null first, so without a provider no request is ever made.
     */
    public KlineDataSource dataProvider;
    /**
     * Supplies the indicator selection that loadKlinePreferences reads; when it is null,
     * klineSetting keeps its old value.
     */
    public KlineSettingProvider klineSettingProvider;
    /**
     * Indexes follow the order of the attribute array in onCreate: setupPeriodTabs reads index 3
     * for the tab background and index 5 for the tab text colours, so reordering that array
     * changes those tabs.
     */
    public TypedArray styleAttrs;

    /**
     * Default two-decimal format, replaced per stock code in updateStock and used for the BOLL
     * values in the header.
     */
    public DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Taken from the "extra_stock" argument and replaced by updateStock. Most data paths
     * dereference it without a check.
     */
    public StockChartParams stock;
    /**
     * 横屏或竖屏浏览
     */
    public int direction = 2;
    /**
     * k线的种类，包括不复权，前复权，后复权，有before，after，normal三种
     */
    public String klineType = "before";
    /**
     * Persisted by saveKlinePreferences. changePeriod resets it to this same default label
     * whenever a minute period is chosen.
     */
    public String bottomIndicator = "成交量";
    public String topIndicator = "MA";

    /**
     * Holds the current period string and the label-to-period maps. Its period may be overwritten
     * by the "extra_period" argument in onCreateView.
     */
    protected KlinePeriods periodState = new KlinePeriods(true);
    /**
     * 是否隐藏K线配置按钮和浮动按钮
     */
    public boolean hideKlineConfig = false;
    /**
     * Read when onViewCreated builds the views, so setting it beforehand starts the charts in
     * simple mode; enterSimpleMode also updates views that already exist.
     */
    protected boolean simpleMode = false;
    /**
     * Copied into the quote panel's detailAvailable and passed to the visibility test in
     * updatePankou.
     */
    protected boolean pankouPricePickEnabled = false;
    protected IndicatorSelection klineSetting;
    /**
     * Kept here so that setPricePickEnabled, when called before the view exists, is still applied
     * in onViewCreated.
     */
    private boolean pricePickEnabled = false;
    /**
     * Set in onPause and cleared in onResume. While it is set, refreshTask neither loads nor posts
     * itself again.
     */
    private boolean paused = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. It runs
     * refreshTask, and onDestroy clears all of its callbacks.
     */
    public Handler handler = new Handler();

    // 周期切换时的回调接口
    public interface PeriodChangeListener {
        /**
         * Called from changePeriod after periodState.period already holds the new value.
         */
        void changed(String newPeriod);
    }

    public PeriodChangeListener periodChangeListener = null;

    // 横屏与竖屏时的全屏按钮点击被点击时的回调接口
    public interface FullScreenClickListener {
        void onFullScreenClick();
    }

    // K线配置按钮被点击时的回调接口
    public interface KlineConfigClickListener {
        void onKlineConfigClick();
    }

    /**
     * Set while a request for older candles is in flight, so that drags, zooms and scroll steps
     * that hit index 0 again do not start a second one. changePeriod clears it.
     */
    boolean loadingHistory = false;
    /**
     * K线的缓存数据
     */
    ChartDataParser klineCache = new ChartDataParser();

    // 拖动时上一次的横坐标
    float lastDragX;

    /**
     * Resolves theme colours and reads the stored token. Both need getActivity(), so this runs
     * only once the fragment is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        styleAttrs = getActivity().getTheme().obtainStyledAttributes(
                new int[]{
                        StockChartResources.AttrIds.attr_chart_border_color,
                        StockChartResources.AttrIds.attr_chart_split_color,
                        StockChartResources.AttrIds.attr_chart_text_color,
                        StockChartResources.AttrIds.attr_chart_period_selected_bg,
                        StockChartResources.AttrIds.attr_text_level1_color,
                        StockChartResources.AttrIds.attr_chart_tab_text_color,
                }
        );
        // Uses the application context, which reaches the same default preferences file that
        // loadKlinePreferences opens through the activity.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());
        accessToken = prefs.getString("access_token", "");
    }

    /**
     * Needs non-null arguments that hold "extra_stock". A direction of 1 picks the big layout and
     * any other value picks the small one; the default is 2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        stock = (StockChartParams) getArguments().getParcelable("extra_stock");
        direction = getArguments().getInt("extra_direction", 2);
        String period = getArguments().getString("extra_period");
        // A missing or empty period keeps the default period that periodState was built with.
        if (!TextUtils.isEmpty(period)) {
            periodState.period = period;
        }
        // The big layout binds no period tabs, no stock info and no pressed-candle views, so those
        // fields stay null when direction is 1.
        if (direction == 1) {
            rootView = inflater.inflate(StockChartResources.LayoutIds.fragment_big_chart, container, false);
            chartContainer = (FrameLayout) rootView.findViewById(StockChartResources.ViewIds.big_chart_container);
            klineConfigContainer = (ViewGroup) rootView.findViewById(StockChartResources.ViewIds.big_chart_kline_config_container);
            pankouView = (PankouView) rootView.findViewById(StockChartResources.ViewIds.big_chart_pankou_view);
            indicatorLabel = (TextView) rootView.findViewById(StockChartResources.ViewIds.big_chart_data_indicator_label_view);
            klineTypeLabel = (TextView) rootView.findViewById(StockChartResources.ViewIds.big_chart_data_indicator_label_kline_type_view);
            dataIndicatorWrapper = rootView.findViewById(StockChartResources.ViewIds.big_chart_data_indicator_label_wrapper);
        } else {
            // The small layout binds every view the big one does except the kline config
            // container, plus the period tabs and the pressed-candle row.
            rootView = inflater.inflate(StockChartResources.LayoutIds.fragment_small_chart, container, false);
            periodContainer = (LinearLayout) rootView.findViewById(StockChartResources.ViewIds.small_period_container);
            stockInfoContainer = rootView.findViewById(StockChartResources.ViewIds.small_chart_stock_info_container);
            chartContainer = (FrameLayout) rootView.findViewById(StockChartResources.ViewIds.small_chart_container);
            pankouView = (PankouView) rootView.findViewById(StockChartResources.ViewIds.small_chart_pankou_view);
            currentKlineInfo = (LinearLayout) rootView.findViewById(StockChartResources.ViewIds.small_chart_current_kline_info);
            indicatorLabel = (TextView) rootView.findViewById(StockChartResources.ViewIds.small_chart_data_indicator_label_view);
            klineTypeLabel = (TextView) rootView.findViewById(StockChartResources.ViewIds.small_chart_data_indicator_label_kline_type_view);
            dataIndicatorWrapper = rootView.findViewById(StockChartResources.ViewIds.small_chart_data_indicator_label_wrapper);

            currentKlineTime = (TextView) rootView.findViewById(StockChartResources.ViewIds.current_kline_time);
            currentKlineOpen = (TextView) rootView.findViewById(StockChartResources.ViewIds.current_kline_open);
            currentKlineHigh = (TextView) rootView.findViewById(StockChartResources.ViewIds.current_kline_high);
            currentKlineLow = (TextView) rootView.findViewById(StockChartResources.ViewIds.current_kline_low);
            currentKlineHandover = (TextView) rootView.findViewById(StockChartResources.ViewIds.current_kline_handover);
            currentKlineClose = (TextView) rootView.findViewById(StockChartResources.ViewIds.current_kline_close);
            currentKlinePercent = (TextView) rootView.findViewById(StockChartResources.ViewIds.current_kline_percent);
            currentKlineVolume = (TextView) rootView.findViewById(StockChartResources.ViewIds.current_kline_volume);
        }
        return rootView;
    }

    /**
     * Order matters here: the views must exist before setupPeriodTabs, the preferences and the
     * listeners use them, and updateStock comes last so that the first data load finds everything
     * wired.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TypefaceHelper.applyTypeface(indicatorLabel);

        // Looked up in both layouts by the same id and used without a null check, so each layout
        // must contain this button.
        klineConfigButton = rootView.findViewById(StockChartResources.ViewIds.kline_config_btn);
        klineConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click goes to the outside listener first, and then an analytics broadcast is
                // sent with the layout size as its "state" property.
                if (klineConfigListener != null) {
                    klineConfigListener.onKlineConfigClick();
                }

                // Uses the same action, page and "property" keys as trackEvent, with event id 69.
                Intent intent = new Intent("action.snb.receiver.snb_event_track");
                intent.putExtra("page", 1600);
                intent.putExtra("id", 69);
                HashMap<String, String> props = new HashMap<>();
                props.put("state", direction == 1 ? "big" : "small");
                intent.putExtra("property", props);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });

        if (chartContainer != null) {
            // Clearing first keeps a recreated view from stacking a second set of charts on the
            // old one.
            chartContainer.removeAllViews();
            // Children are added in drawing order: time-sharing chart, sub chart, kline chart,
            // gesture view, float buttons and overlay, so each one is drawn above the ones added
            // before it.
            stockChartView = new StockChartView(getActivity());
            stockChartView.setSimpleMode(simpleMode);
            stockChartView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            stockChartView.setStock(stock);
            stockChartView.setPeriod(periodState.period);
            chartContainer.addView(stockChartView);

            subChartView = new ChartIndexView(getActivity());
            chartContainer.addView(subChartView);
            subChartView.setPeriod(stockChartView.getPeriod());
            // Links the sub chart to the time-sharing chart so that it can work with that chart's
            // data.
            stockChartView.indexView = subChartView;

            klineChartView = new KLineChartView(getActivity());
            klineChartView.setPeriod(periodState.period);
            klineChartView.setKlineType(klineType);
            klineChartView.setBottomIndicator(bottomIndicator);
            klineChartView.setTopIndicator(topIndicator);
            chartContainer.addView(klineChartView);
            // klineSetting may still be null here, because loadKlinePreferences runs later in this
            // method and sets it on the chart again.
            klineChartView.setKlineSetting(klineSetting);

            gestureView = new ChartEventView(getActivity());
            gestureView.setType(getSizeName());
            gestureView.typeContainer = this.typeContainer;
            chartContainer.addView(gestureView);

            // The second argument is true only in the big layout.
            floatButtons = new ChartFloatButtonLayout(getActivity(), 1 == direction);
            floatButtons.setOnChartFloatButtonClickListener(chartFloatListener);
            floatButtons.setPeriod(this.periodState.period);
            chartContainer.addView(floatButtons);
            // Either simple mode or hideKlineConfig hides the float buttons, and neither flag
            // shows them again.
            if (simpleMode) {
                floatButtons.setVisibility(View.GONE);
            }
            if (hideKlineConfig) {
                floatButtons.setVisibility(View.GONE);
            }

            overlayView = new ChartOverlayView(getActivity());
            overlayView.setSimpleMode(simpleMode);
            // Chart type 2 means kline and 1 means time-sharing; changePeriod uses the same
            // mapping.
            overlayView.setChartType(periodState.isKlinePeriod() ? 2 : 1);
            overlayView.setPeriod(periodState.period);
            overlayView.setStock(stock);
            overlayView.setKlineChartView(klineChartView);
            overlayView.setStockChartView(stockChartView);
            overlayView.setOnLongPressValueUpdateListener(this);
            chartContainer.addView(overlayView);

            boolean isKline = periodState.isKlinePeriod();
            // Only one chart is visible at a time. updateChartVisibility later uses GONE instead
            // of INVISIBLE for the hidden one.
            stockChartView.setVisibility(isKline ? View.INVISIBLE : View.VISIBLE);
            klineChartView.setVisibility(isKline ? View.VISIBLE : View.INVISIBLE);
        }
        // The config button exists only for kline periods, and hideKlineConfig wins over the
        // period.
        if (periodState.isKlinePeriod()) {
            klineConfigButton.setVisibility(View.VISIBLE);
        } else {
            klineConfigButton.setVisibility(View.GONE);
        }
        if (hideKlineConfig) {
            klineConfigButton.setVisibility(View.GONE);
        }

        // loadKlinePreferences may already start loadKline(false) if the stored kline type differs
        // from the default, before updateStock below issues its own load.
        setupPeriodTabs();
        loadKlinePreferences();

        setupPressListener();

        // Drags move the kline window by whole candles. For time-sharing periods only the start
        // and end positions are recorded.
        gestureView.setOnDragEventListener(new DragListener() {
            @Override
            public void onDragEventStart(float x, float y) {
                if (dragListener != null && periodState.isKlinePeriod()) {
                    dragListener.onDragEventStart(x, y);
                }
                // Recorded for every period, so a drag that begins on a time-sharing chart still
                // has a valid reference point.
                lastDragX = x;
            }

            @Override
            public void onDragEvent(float x, float y) {
                if (klineChartView != null) {
                    if (!periodState.isKlinePeriod()) {
                        return;
                    }

                    if (dragListener != null && periodState.isKlinePeriod()) {
                        dragListener.onDragEvent(x, y);
                    }

                    // Example: with candle width 8 and gap 2 (step 10), a 23px drag to the right
                    // gives round(2.3) = 2, so k = -2 and the window moves two candles toward
                    // older data.
                    float offset = (x - lastDragX);
                    float candleWidth = klineChartView.getCandleWidth() + klineChartView.getCandleGap();
                    int k = Math.round(offset / candleWidth);
                    k *= -1;

                    // When the shifted end passes the last index, start is pulled back by the
                    // overshoot so the window keeps its width at the right edge.
                    int start = klineChartView.getStartIndex() + k;
                    int end = klineChartView.getEndIndex() + k;
                    int max = klineChartView.getMaxIndex();
                    if (end > max) {
                        start -= (end - max);
                    }

                    // At the left edge the window is pinned to [0, candle count], which can make
                    // end larger than before the drag.
                    if (start < 0) {
                        start = 0;
                        end = klineChartView.getCandleCount();
                    }
                    if (end > max) {
                        end = max;
                    }

                    // The chart is redrawn only when both ends actually moved and the range is
                    // still ordered. Reaching the left edge alone does not trigger a redraw.
                    if (start != klineChartView.getStartIndex() && end != klineChartView.getEndIndex() && start <= end) {
                        klineChartView.setStartIndex(start);
                        klineChartView.setEndIndex(end);
                        klineChartView.redraw();
                        overlayView.invalidate();
                    }

                    // Reaching index 0 asks for older candles unless a history request is already
                    // running.
                    if (start == 0 && !loadingHistory) {
                        loadKline(true);
                    }
                    // Only the pixels used up by whole candles are taken off. In the example,
                    // lastDragX moves by 20px and the leftover 3px counts toward the next step.
                    lastDragX -= k * candleWidth;
                }
            }

            @Override
            public void onDragEventEnd(float x, float y) {
                if (dragListener != null && periodState.isKlinePeriod()) {
                    dragListener.onDragEventEnd(x, y);
                }
                // Resetting to the end position keeps the next drag from moving relative to a
                // stale point.
                lastDragX = x;
            }
        });
        setupScaleListener();

        // Tab clicks on the quote panel are only passed to eventListener; nothing here changes
        // because of them.
        pankouView.setOnPankouTabClickListener(new PankouView.TabClickListener() {
            @Override
            public void onTabClick(String text, int type) {
                if (eventListener != null) {
                    eventListener.pankouTabClick(text, type);
                }
            }
        });

        // Applies a value that setPricePickEnabled may have set before the view existed.
        pankouView.setPankouPricePickEnable(pricePickEnabled);
        // First data load. refreshData(true) makes time-sharing periods fetch as well.
        updateStock(stock, true);
    }

    /**
     * stock must be non-null because its code is read at once. Visibility and the quote panel are
     * updated before any data request.
     */
    public final void updateStock(StockChartParams stock, boolean refreshData) {
        this.stock = stock;
        updateChartVisibility();
        // A stock with an empty code gets no request; the time-sharing chart is just redrawn with
        // its current state.
        if (TextUtils.isEmpty(stock.code)) {
            refreshSimpleChart();
        } else {
            this.priceFormat = ChartUtils.getPriceFormat(stock.code);
            // All chart views are created together in onViewCreated, so a non-null stockChartView
            // means the other views exist too.
            if (stockChartView != null) {
                stockChartView.setStock(this.stock);
                klineChartView.setStock(this.stock);
                overlayView.setStock(this.stock);
                pankouView.setStock(this.stock);
            }
            // With refreshData false, a time-sharing period skips its request, while a kline
            // period always reloads.
            refreshData(refreshData);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Runs once a minute while the fragment is resumed and the market is trading. When
     * ChartUtils.isTrading is false the task is not posted again, and polling stays off until
     * onResume posts it anew.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (stock != null && !paused) {
                if (ChartUtils.isTrading(stock)) {
                    // Daily periods reload the whole time-sharing series; minute kline periods
                    // fetch only newer candles. Any other kline period loads nothing but still
                    // keeps the timer going.
                    if (periodState.isDaily()) {
                        loadTimeSharing();
                    }
                    if (periodState.isMinutePeriod()) {
                        loadIncrementalKline();
                    }
                    handler.postDelayed(refreshTask, 60000L);
                }
            }
        }
    };

    /**
     * Builds one weighted tab per period label in the small layout; the big layout has no tab row.
     */
    private void setupPeriodTabs() {
        if (direction == 1 || periodContainer == null) {
            return;
        }
        List<String> labels = periodState.getLabels();
        for (int i = 0; i < labels.size(); i++) {
            final String label = labels.get(i);
            // mainLabels maps each visible label to the period string that becomes the tab's tag.
            String period = periodState.mainLabels.get(label);
            final ViewGroup container = periodContainer;

            // Each wrapper has weight 1, so the tabs share the row equally and centre their text.
            LinearLayout wrapper = new LinearLayout(getActivity());
            LinearLayout.LayoutParams wrapperParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textParam.bottomMargin = (int) ChartUtils.dpToPx(getActivity(), 1);
            wrapper.setOrientation(LinearLayout.HORIZONTAL);
            wrapper.setLayoutParams(wrapperParam);
            wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(textParam);
            textView.setMinWidth((int) ChartUtils.dpToPx(getActivity(), 30));
            textView.setText(label);
            textView.setTextSize(13);
            // Resource indexes 3 and 5 follow the attribute array order in onCreate.
            textView.setBackgroundResource(styleAttrs.getResourceId(3, 0));
            textView.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));
            textView.setGravity(Gravity.CENTER);
            // The wrapper's tag is the period string, which selectPeriodTab and the click handlers
            // use to find the tab and choose the period.
            wrapper.setTag(period);

            // The "more" tab opens a popup of minute periods instead of switching directly.
            if (period.equals("more")) {
                // This tag lets changePeriod find the "more" tab's text and show the chosen minute
                // period's name in it.
                textView.setTag("minute_text");
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        StockChartResources.DrawableIds.ic_triangle_down_small, 0);
                textView.setCompoundDrawablePadding(5);
                wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is built on the first click and reused afterwards, so its item
                        // listeners are attached only once.
                        if (periodPopup == null) {
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            ViewGroup popupContainer = (ViewGroup) inflater.inflate(StockChartResources.LayoutIds.minute_kline_menu, null);
                            periodPopup = new PopupWindow(popupContainer, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            periodPopup.setBackgroundDrawable(new ColorDrawable(0));
                            periodPopup.setFocusable(true);
                            periodPopup.setOutsideTouchable(true);
                            // Returning false lets every touch go through to the popup's normal
                            // handling.
                            periodPopup.setTouchInterceptor(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return false;
                                }
                            });
                            // Each TextView child's tag must be a period string, because it is
                            // passed straight to changePeriod. Children that are not TextViews get
                            // no listener.
                            ViewGroup tabContainer = (ViewGroup) popupContainer.findViewById(StockChartResources.ViewIds.minute_period_container);
                            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                                View child = tabContainer.getChildAt(i);
                                if (child instanceof TextView) {
                                    child.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The popup is dismissed before the period changes, so
                                            // the chart update happens with the popup closed.
                                            periodPopup.dismiss();
                                            changePeriod(v.getTag().toString());
                                        }
                                    });
                                }
                            }

                        }
                        periodPopup.showAsDropDown(v);
                    }
                });
            } else {
                // Position is 1-based and counts every label, including the "more" tab, so the
                // numbers follow the order on screen.
                final int position = i + 1;
                wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changePeriod(view.getTag().toString());
                        if (eventListener != null) {
                            // The wrapper's first child is the tab TextView added below, and its
                            // label text goes to the event.
                            View child = ((ViewGroup) view).getChildAt(0);
                            String sizeName = direction == 1 ? "big" : "small";
                            eventListener.periodTabClick(sizeName, ((TextView) child).getText().toString(), position);
                        }
                    }
                });
            }
            wrapper.addView(textView);
            container.addView(wrapper);
        }
        // When the period is one of the labelled minute periods, the "more" tab is marked instead
        // of a tab whose tag is that period.
        if (periodState.isLabeledMinute()) {
            selectPeriodTab("more");
        } else {
            selectPeriodTab(periodState.period);
        }
    }

    /**
     * Needs a non-null periodContainer whose children are wrappers holding a TextView first. Every
     * tab is reset to normal, and then only the tab tagged with the period is selected and made
     * bold.
     */
    private void selectPeriodTab(String period) {
        for (int i = 0; i < periodContainer.getChildCount(); i++) {
            View child = ((ViewGroup) periodContainer.getChildAt(i)).getChildAt(0);
            ((TextView) child).setSelected(false);
            ((TextView) child).setTypeface(null, Typeface.NORMAL);
        }
        // An unknown period leaves every tab unselected.
        ViewGroup tx = (ViewGroup) periodContainer.findViewWithTag(period);
        if (tx != null && tx.getChildCount() != 0) {
            TextView textView = (TextView) tx.getChildAt(0);
            textView.setSelected(true);
            textView.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Loads the stored kline type and indicators, merges in the provider's indicator selection,
     * and pushes the result to the kline chart. It runs from onViewCreated and from every
     * onResume.
     */
    public final void loadKlinePreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String loadedType = prefs.getString("key_kline_type", klineType);
        // A reload happens only when the stored type differs from the one in memory, so the
        // default type stored again causes no request.
        if (!TextUtils.equals(loadedType, klineType)) {
            klineType = loadedType;
            loadKline(false);
        }
        bottomIndicator = prefs.getString("key_kline_bottom_indicator", bottomIndicator);
        topIndicator = prefs.getString("key_kline_top_indicator", topIndicator);
        if (klineSettingProvider != null) {
            // With no previous setting, oldEmpty stays false, so the top indicator is kept.
            boolean oldEmpty = false;
            if (klineSetting != null) {
                oldEmpty = klineSetting.isTopEmpty();
            }
            klineSetting = klineSettingProvider.getKlineSetting();
            // The chart shows the full indicator set only for minute periods; changePeriod updates
            // this flag the same way.
            klineSetting.showAll = periodState.isMinutePeriod();
            // Example: if the old selection had no top indicators and the new one starts with
            // "BOLL", the top indicator becomes "BOLL" even when "MA" was stored.
            if (!klineSetting.isTopEmpty() && oldEmpty) {
                topIndicator = klineSetting.topIndicators.get(0);
            }
        }
        if (klineChartView != null) {
            klineChartView.setKlineType(klineType);
            if (klineSetting != null) {
                klineChartView.setKlineSetting(klineSetting);
                // An indicator the chart does not offer is replaced by the first entry of the
                // setting's list, so that list must not be empty.
                if (!klineChartView.hasBottomIndicator(bottomIndicator)) {
                    bottomIndicator = klineSetting.bottomIndicators.get(0);
                }
                if (!klineChartView.hasTopIndicator(topIndicator)) {
                    topIndicator = klineSetting.topIndicators.get(0);
                }
            }
            klineChartView.setBottomIndicator(bottomIndicator);
            klineChartView.setTopIndicator(topIndicator);
            klineChartView.redraw();
        }
    }

    /**
     * Uses the same keys loadKlinePreferences reads. apply() writes in the background, so a read
     * right after may still see the old values only if another editor commits in between.
     */
    public final void saveKlinePreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_kline_type", klineType);
        editor.putString("key_kline_bottom_indicator", bottomIndicator);
        editor.putString("key_kline_top_indicator", topIndicator);
        editor.apply();
    }

    /**
     * Hides the stock info, the indicator label row and the float buttons, and switches both chart
     * views to simple drawing. View references that are still null are skipped and pick up the
     * flag in onViewCreated.
     */
    public final void enterSimpleMode() {
        simpleMode = true;
        if (stockInfoContainer != null) {
            stockInfoContainer.setVisibility(View.GONE);
        }
        if (dataIndicatorWrapper != null) {
            dataIndicatorWrapper.setVisibility(View.GONE);
        }
        if (floatButtons != null) {
            floatButtons.setVisibility(View.GONE);
        }
        if (overlayView != null) {
            overlayView.setSimpleMode(simpleMode);
        }
        if (stockChartView != null) {
            stockChartView.setSimpleMode(simpleMode);
        }
    }

    /**
     * Only sets the quote panel's hideDetail flag; nothing here redraws the panel.
     */
    public final void enablePankouPick() {
        if (pankouView != null) {
            pankouView.hideDetail = true;
        }
    }

    /**
     * In kline periods a press hides the period tabs, shows the pressed-candle row and draws the
     * candle crosshair. In time-sharing periods the tabs stay visible and the line crosshair is
     * drawn.
     */
    public void setupPressListener() {
        gestureView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float x, float y) {
                if (klineListener != null) {
                    klineListener.onPressStart(x, y);
                }
                periodContainer.setVisibility(View.INVISIBLE);
                if (periodState.isKlinePeriod()) {
                    currentKlineInfo.setVisibility(View.VISIBLE);
                    showKlineCrosshair(x, y);
                } else {
                    // Shows the tabs again after onPressStart hid them, because this branch keeps
                    // them visible.
                    periodContainer.setVisibility(View.VISIBLE);
                    showCrosshair(x, y);
                }
            }

            @Override
            public void onPress(float x, float y) {

                if (klineListener != null) {
                    klineListener.onPress(x, y);
                }
                // Each move while pressing redraws the crosshair and, in kline periods, refreshes
                // the candle figures for the new position.
                if (periodState.isKlinePeriod()) {
                    showKlineCrosshair(x, y);
                } else {
                    periodContainer.setVisibility(View.VISIBLE);
                    showCrosshair(x, y);
                }

            }

            // Releasing does nothing on its own; the crosshair and the rows are cleared in
            // onPressEnd.
            @Override
            public void onPressUp(float x, float y) {
            }

            // Notifies the observers, restores the tab row, hides the candle row in kline periods,
            // and tells the overlay that the press ended so the crosshair disappears.
            @Override
            public void onPressEnd() {
                if (klineListener != null) {
                    klineListener.onPressEnd();
                }
                if (eventListener != null) {
                    eventListener.pressEvent(getSizeName());
                }
                periodContainer.setVisibility(View.VISIBLE);
                if (periodState.isKlinePeriod()) {
                    currentKlineInfo.setVisibility(View.INVISIBLE);
                }
                overlayView.setIsOnPress(false);
                overlayView.invalidate();
            }
        });
    }

    /**
     * Size label for analytics: "big" when direction is 1, "small" otherwise.
     */
    protected final String getSizeName() {
        return direction == 1 ? "big" : "small";
    }

    /**
     * Pinch changes widen or narrow the candles; a reset only redraws the current window.
     */
    protected final void setupScaleListener() {
        gestureView.setOnScaleListener(new ChartLayout.Listener() {
            @Override
            public void onWidthChanged(float scale) {
                if (klineChartView != null) {
                    zoomKline(scale);
                }
            }

            @Override
            public void onReset() {
                if (klineChartView != null) {
                    klineChartView.redraw();
                }
            }
        });
    }

    // 按缩放比例调整K线宽度及可见区间，滑到最左侧时加载更早的数据
    private void zoomKline(float scale) {
        // start stays 0 when the chart has no data, and then the final check still asks for
        // history unless a history load is running.
        int start = 0;
        KLineChartView chart = this.klineChartView;
        if (chart.getShowData() != null && chart.data != null) {
            // The scale accumulates and is clamped to [0, 2]. Example: original width 10, scale
            // 0.5 and a change of +0.3 give scale 0.8 and candle width 8.
            chart.scale += scale;
            chart.scale = !(chart.scale < 0.0F) ? chart.scale : 0.0F;
            chart.scale = chart.scale > 2.0F ? 2.0F : chart.scale;
            float width = chart.getOriginCandleWidth() * chart.scale;
            // The width never drops below 1px, even at scale 0.
            chart.setCandleWidth(width < 1.0F ? 1.0F : width);
            int candleCount = chart.getCandleCount();
            int end = chart.getEndIndex();
            if (Math.abs(chart.getEndIndex() - end) > 1) {
                end = chart.getEndIndex();
            }
            // The visible range is rebuilt from the end index: start = end - number of candles
            // that fit at the new width.
            start = end - candleCount;
            int size = chart.data.size();
            // An end beyond the data size pulls start left by the overshoot.
            if (end > size) {
                start -= end - size;
            }
            // Example: end 50 with 60 candles fitting gives start -10, which becomes end 60 and
            // start 0, so the window grows to the right.
            if (start < 0) {
                end -= start;
                start = 0;
            }
            // The end is set before the start, which keeps the same order as onScrollStep.
            chart.setEndIndex(end);
            chart.setStartIndex(start);
            Log.w("kline redraw", "8");
            chart.redraw();
        }
        // Zooming out until the window starts at 0 asks for older candles.
        if (start == 0 && !loadingHistory) {
            loadKline(true);
        }
    }

    /**
     * Shows the chart that matches the period and hides the other with GONE, then refreshes the
     * quote panel. It does nothing until both charts exist.
     */
    private void updateChartVisibility() {
        if (stockChartView != null && klineChartView != null) {
            if (periodState.isKlinePeriod()) {
                stockChartView.setVisibility(View.GONE);
                klineChartView.setVisibility(View.VISIBLE);
            } else {
                stockChartView.setVisibility(View.VISIBLE);
                klineChartView.setVisibility(View.GONE);
            }
            updatePankou();
        }
    }

    /**
     * The panel is skipped when the stock has index -1. Otherwise it is shown only for the daily
     * time-sharing period and when ChartUtils.isPankouVisible allows it.
     */
    private void updatePankou() {
        if (pankouView == null || stock == null || stock.index == -1) {
            return;
        }
        pankouView.setStock(stock);
        pankouView.detailAvailable = pankouPricePickEnabled;
        pankouView.updateLayout();
        if (periodState.isDaily()
                && ChartUtils.isPankouVisible(stock.index, pankouPricePickEnabled)) {
            pankouView.setVisibility(View.VISIBLE);
        } else {
            pankouView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every pending callback and message, including refreshTask, so nothing runs after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Moves the time-sharing crosshair to the pressed point. It does nothing while the chart has
     * no data.
     */
    public final void showCrosshair(float x, float y) {
        List<TimeSharingEntry> entries = stockChartView.getData();
        if (entries == null) {
            return;
        }
        if (entries.size() == 0) {
            return;
        }
        int tx;
        tx = stockChartView.getIndexAtX(x);
        int k = stockChartView.getDataSize();
        // In the five-day view, pressing a slot with no price moves the crosshair to the first
        // slot that has one.
        if (entries.get(tx).current == null && periodState.isFiveDay()) {
            tx = stockChartView.getFirstNotNullIndex();
            x = tx * stockChartView.chartWidth;
        }

        // The overlay is updated only when the index falls inside the chart's data.
        if (tx < k) {
            // 触发按压事件
            overlayView.setIsOnPress(true);
            overlayView.setPressEventX(x);
            overlayView.setPressEventY(y);
            overlayView.invalidate();
        }
    }

    /**
     * Refreshes the pressed-candle figures and the overlay crosshair, but only when the chart has
     * visible candles.
     */
    public final void showKlineCrosshair(float x, float y) {
        if (klineChartView.showData != null && klineChartView.showData.size() > 0) {
            updateCurrentKlineInfo(klineChartView.getIndexAtX(x));
            overlayView.setIsOnPress(true);
            overlayView.setPressEventX(x);
            overlayView.setPressEventY(y);
            overlayView.invalidate();
        }
    }

    /**
     * Clamps the index into the visible candles and fills the small-layout row with time, OHLC,
     * change, volume and turnover for that candle.
     */
    private void updateCurrentKlineInfo(int index) {
        List<KlineEntry> entries = klineChartView.getShowData();
        if (entries.size() == 0) {
            return;
        }
        // Example: with 40 visible candles, index 55 becomes 39 and -3 becomes 0.
        if (index >= entries.size()) {
            index = entries.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }

        KlineEntry entry = entries.get(index);
        // The big layout has no row for these figures, so nothing more is done there.
        if (direction == 1) {
            return;
        }

        List<KlineEntry> klineEntries = klineChartView.getShowData();
        if (stock == null || klineEntries.size() == 0) {
            return;
        }

        // Colours compare against the previous candle's close. For index 0 the previous index is
        // clamped to 0, so the candle is compared with its own close.
        double lastClose = entry.open;
        int tIndex = index - 1;
        if (tIndex < 0) {
            tIndex = 0;
        }
        if (tIndex > klineEntries.size() - 1) {
            tIndex = klineEntries.size() - 1;
        }
        KlineEntry lastKlineEntry = klineEntries.get(tIndex);
        if (lastKlineEntry != null) {
            lastClose = lastKlineEntry.close;
        }

        // Minute periods show month, day and time; other periods show the full date, in the
        // stock's time zone.
        String timeFormatter = periodState.isMinutePeriod()
                ? "MM-dd HH:mm" : "yyyy-MM-dd";
        currentKlineTime.setText(ChartUtils.formatTime(timeFormatter, stock.getTimeZone(), entry.timestamp));

        // Each price is coloured by its sign relative to the previous close and formatted with the
        // stock's volume setting.
        double value = entry.open;
        currentKlineOpen.setTextColor(klineChartView.getChangeColor(value - lastClose));
        currentKlineOpen.setText(ChartUtils.formatPrice(stock.volume, value));

        value = entry.high;
        currentKlineHigh.setTextColor(klineChartView.getChangeColor(value - lastClose));
        currentKlineHigh.setText(ChartUtils.formatPrice(stock.volume, value));

        value = entry.low;
        currentKlineLow.setTextColor(klineChartView.getChangeColor(value - lastClose));
        currentKlineLow.setText(ChartUtils.formatPrice(stock.volume, value));

        value = entry.close;
        currentKlineClose.setTextColor(klineChartView.getChangeColor(value - lastClose));
        currentKlineClose.setText(ChartUtils.formatPrice(stock.volume, value));

        // Example: 1.234 becomes "+1.23%", -0.5 becomes "-0.50%" and 0 becomes "0.00%".
        double percent = entry.percent;
        String percentString = String.format("%.2f%%", percent);
        if (percent > 0) {
            percentString = "+" + percentString;
        }
        currentKlinePercent.setTextColor(klineChartView.getChangeColor(percent));
        currentKlinePercent.setText(percentString);

        // Volume is read through getItemAt, not from the visible list used for the prices above.
        if (currentKlineVolume != null) {
            KlineEntry volumeEntry = klineChartView.getItemAt(index);
            if (volumeEntry != null) {
                double volume = volumeEntry.volume;
                // For stocks where ChartUtils.isLotVolume is true, volume is divided by
                // stock.period. Example: 12000 with a period of 100 is shown as 120.
                if (ChartUtils.isLotVolume(stock.index)) {
                    volume /= stock.period;
                }
                currentKlineVolume.setText(ChartUtils.formatVolume(volume));
            }
        }

        // A turnover of exactly zero is shown as "--".
        if (currentKlineHandover != null) {
            double turnoverRate = entry.turnoverRate;
            if (turnoverRate != 0) {
                currentKlineHandover.setText(String.format("%.2f%%", turnoverRate));
            } else {
                currentKlineHandover.setText("--");
            }
        }
    }

    /**
     * Redraws the time-sharing chart with the current stock and period without requesting data.
     */
    public final void refreshSimpleChart() {
        if (stockChartView != null) {
            stockChartView.setStock(this.stock);
            stockChartView.setPeriod(periodState.period);
            stockChartView.refresh();
            overlayView.invalidate();
        }
    }

    /**
     * Requests the time-sharing series for the current period. stock must be non-null, because its
     * code becomes the "symbol" parameter.
     */
    private void loadTimeSharing() {
        if (dataProvider != null) {
            // The period is captured and used as the request tag, so the response can be matched
            // to the period that asked for it.
            final String period = periodState.period;
            Map<String, String> params = new HashMap<>();
            params.put("symbol", this.stock.code);
            params.put("period", period);
            dataProvider.requestTimeSharing(params, new RequestCallback(period) {
                @Override
                public void onSuccess(Object result) {
                    TimeSharingData data = (TimeSharingData) result;
                    // A response for a period the user has already left is dropped without being
                    // cached.
                    if (TextUtils.equals(tag, periodState.period)) {
                        klineCache.cache.put(tag, data);
                        refreshTimeSharingChart();
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.w("BaseChartFragment", "loadStockData error");
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Minute periods key by period alone, because they are loaded without a type. Other periods
     * append the kline type, so each adjustment mode has its own cached list.
     */
    final String getKlineCacheKey() {
        return periodState.isMinutePeriod() ? periodState.period : periodState.period + this.klineType;
    }

    /**
     * With loadMore, this fetches candles older than the first cached one and prepends them.
     * Without it, the cache for the key is cleared and the latest candles are fetched from
     * scratch.
     */
    final void loadKline(final boolean loadMore) {
        if (dataProvider != null) {
            Map<String, String> params = new HashMap<>();
            params.put("symbol", this.stock.code);
            params.put("period", periodState.period);
            // The adjustment type is sent only for non-minute periods, matching the cache key.
            if (!periodState.isMinutePeriod()) {
                params.put("type", this.klineType);
            }
            params.put("indicator", "kline,ma,macd,kdj,boll");

            final String cacheKey = getKlineCacheKey();
            if (loadMore) {
                // 从缓存中最早一条K线之前开始加载
                long begin;
                // The oldest cached candle's timestamp sets where the history request starts.
                if (klineCache.cache.get(cacheKey) != null && ((List) klineCache.cache.get(cacheKey)).size() != 0) {
                    begin = ((KlineEntry) ((List) klineCache.cache.get(cacheKey)).get(0)).timestamp;
                } else {
                    begin = 0L;
                }
                // Sends one millisecond before the oldest cached candle. With an empty cache,
                // begin is 0 and "-1" is sent.
                params.put("begin", String.valueOf(begin - 1));
            } else {
                // A fresh load starts one day (86,400,000 ms) after the current time.
                long begin = System.currentTimeMillis() + 1000L * 60 * 60 * 24;
                params.put("begin", String.valueOf(begin));
            }

            KLineChartView chart = this.klineChartView;
            // Example: a 1080px screen with 9px candles gives floor((1080 - 2 + 9) / 10) = 108,
            // times 1.2 = 129.6, so "count" is sent as "-129".
            int count = (int) ((int) Math.floor((ChartUtils.getScreenWidth(getActivity()) - 2 + chart.candleWidth)
                    / (chart.candleWidth + 1.0F)) * 1.2F);
            params.put("count", "" + -count);
            // Clearing the cache entry on a fresh load makes the response replace the old list,
            // and syncKlineData skips the key until it arrives.
            if (loadMore) {
                loadingHistory = true;
            } else {
                klineCache.cache.put(cacheKey, null);
            }
            dataProvider.requestKline(params, new RequestCallback(cacheKey) {
                @Override
                public void onSuccess(Object result) {
                    JsonElement json = (JsonElement) result;
                    // Drops the response when the period or kline type changed after the request
                    // was sent.
                    if (TextUtils.equals(getKlineCacheKey(), tag)) {
                        List<KlineEntry> entries = klineCache.parseItems(json);
                        if (entries != null && entries.size() != 0) {
                            boolean updated;
                            // When candles are already cached, the new batch is merged in front of
                            // them. An empty cache simply takes the batch.
                            if (klineCache.cache.get(tag) != null && ((List) klineCache.cache.get(tag)).size() != 0) {
                                List cached = (List) klineCache.cache.get(tag);
                                BaseEntity first = (BaseEntity) cached.get(0);
                                BaseEntity last = entries.get(entries.size() - 1);
                                // 只有比缓存更早的数据才插入到前面
                                if (first.timestamp > last.timestamp) {
                                    // Example: cached list starting at 1000 and a batch ending at
                                    // 900 are prepended. A batch ending at 1000 or later overlaps
                                    // and is discarded.
                                    cached.addAll(0, entries);
                                    klineCache.cache.put(tag, cached);
                                    updated = true;
                                } else {
                                    updated = false;
                                }
                            } else {
                                klineCache.cache.put(tag, entries);
                                updated = true;
                            }
                            // Views are updated only when the cache actually changed. A discarded
                            // overlap still clears loadingHistory below.
                            if (updated) {
                                syncKlineData();
                                updateChartVisibility();
                                klineChartView.redraw();
                            }
                            loadingHistory = false;
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.w("BaseChartFragment", "loadKlineData error");
                    e.printStackTrace();
                    loadingHistory = false;
                }
            });
        }
    }

    /**
     * hasThread controls only time-sharing periods: false skips their request. Kline periods
     * always reload from scratch.
     */
    public final void refreshData(boolean hasThread) {
        if (!periodState.isKlinePeriod()) {
            if (hasThread) {
                loadTimeSharing();
            }
        } else {
            loadKline(false);
        }
    }

    /**
     * Copies the cached list for the current key into the kline chart. A missing entry leaves the
     * chart's data as it was.
     */
    private void syncKlineData() {
        if (klineCache.getValue(getKlineCacheKey()) != null) {
            List<KlineEntry> localData = (List<KlineEntry>) klineCache.getValue(getKlineCacheKey());
            klineChartView.setData(localData);
            klineChartView.setStock(stock);
        }
    }

    /**
     * Fixes chart visibility, pushes the cached candles in and redraws, without making a request.
     */
    final void refreshKlineChart() {
        updateChartVisibility();
        syncKlineData();
        klineChartView.redraw();
    }

    /**
     * With nothing cached for the period, the chart just refreshes its current state. Cached data
     * is pushed in only when the current period is not a kline period.
     */
    private void refreshTimeSharingChart() {
        updateChartVisibility();
        if (klineCache.getValue(periodState.period) == null) {
            stockChartView.refresh();
        } else if (!periodState.isKlinePeriod()) {
            TimeSharingData data = (TimeSharingData) klineCache.getValue(periodState.period);
            stockChartView.setStock(stock);
            stockChartView.setPeriod(periodState.period);
            stockChartView.setData(data);
            stockChartView.invalidate();
            overlayView.invalidate();
        }
    }

    /**
     * Reattaches the current stock and the price-pick listener to the quote panel. onQuoteUpdate
     * calls this on every daily update.
     */
    public final void updateWudangPicker() {
        if (pankouView != null) {
            pankouView.setStock(stock);
            pankouView.setOnWudangPricePickedListener(pankouPriceListener);
        }
    }

    /**
     * Switches the whole screen to another period. Choosing the current period again only reloads
     * its data.
     */
    public void changePeriod(String period) {
        if (period == null) {
            return;
        }
        if (period.equals(periodState.period)) {
            refreshData(true);
            return;
        }

        // A history request still in flight for the old period must not block history loads in the
        // new one.
        loadingHistory = false;
        // Tab highlighting and the minute label exist only in the small layout.
        if (direction != 1) {
            TextView minuteTextView = null;
            if (periodContainer.findViewWithTag("minute_text") != null) {
                minuteTextView = (TextView) periodContainer.findViewWithTag("minute_text");
            }
            // Minute periods select the "more" tab and copy the chosen item's text into it; a
            // fresh copy of the menu layout is inflated only to read that text.
            if (periodState.minuteLabels.containsValue(period)) {
                if (periodContainer.findViewWithTag("more") != null) {
                    selectPeriodTab("more");

                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    ViewGroup popupContainer = (ViewGroup) inflater.inflate(StockChartResources.LayoutIds.minute_kline_menu, null);
                    if (popupContainer.findViewWithTag(period) != null) {
                        String menuText = ((TextView) popupContainer.findViewWithTag(period)).getText().toString();
                        if (minuteTextView != null) {
                            minuteTextView.setText(menuText);
                        }
                    }
                }
            } else {
                // Any other period selects its own tab and puts back the plain minute label on the
                // "more" tab.
                selectPeriodTab(period);
                if (minuteTextView != null) {
                    minuteTextView.setText("分钟");
                }
            }
        }

        // Minute periods show the full indicator set, keep the top indicator if the chart offers
        // it, and always use the volume label for the bottom one.
        if (klineSetting != null) {
            klineSetting.showAll = periodState.containsMinutePeriod(period);
            if (periodState.containsMinutePeriod(period)) {
                if (!klineChartView.hasTopIndicator(topIndicator)) {
                    topIndicator = klineSetting.topIndicators.get(0);
                    klineChartView.setTopIndicator(topIndicator);
                }
                bottomIndicator = "成交量";
                klineChartView.setBottomIndicator(bottomIndicator);
            }
        }

        // Both charts are hidden here, and updateChartVisibility below shows the one that matches
        // the new period.
        stockChartView.setVisibility(View.INVISIBLE);
        klineChartView.setVisibility(View.INVISIBLE);

        // Periods listed in klinePeriods go to the kline chart and show the config button; all
        // other periods go to the time-sharing chart.
        if (periodState.klinePeriods.containsValue(period)) {
            klineChartView.setPeriod(period);
            klineConfigButton.setVisibility(View.VISIBLE);
            klineChartView.reset();
        } else {
            stockChartView.setPeriod(period);
            klineConfigButton.setVisibility(View.GONE);
        }

        if (hideKlineConfig) {
            klineConfigButton.setVisibility(View.GONE);
        }

        // Must be set before the gesture reset, the overlay updates, the listener call and
        // getKlineCacheKey below, because each of them reads the new period.
        periodState.period = period;
        gestureView.reset();
        overlayView.setChartType(periodState.isKlinePeriod() ? 2 : 1);
        overlayView.setPeriod(period);
        floatButtons.setPeriod(period);
        if (periodChangeListener != null) {
            periodChangeListener.changed(period);
        }
        updateChartVisibility();
        // Kline periods first show any cached candles and request data only on a cache miss.
        // Time-sharing periods show the cache and always request fresh data.
        if (periodState.isKlinePeriod()) {
            klineChartView.reset();
            refreshKlineChart();
            if (klineCache.getValue(getKlineCacheKey()) == null) {
                loadKline(false);
            }
        } else {
            refreshTimeSharingChart();
            loadTimeSharing();
        }
        // Rebuilds the header for the new period and hides or shows the kline type label.
        updateHeaderText();
    }

    /**
     * Built on the first tap on the "more" tab and kept for later taps.
     */
    PopupWindow periodPopup;

    /**
     * Applies a live quote. It does nothing until the fragment is attached and the charts exist.
     * Daily periods pass the quote to the time-sharing chart and the quote panel.
     */
    public final void onQuoteUpdate(PriceBand band) {
        if (!isAdded() || stockChartView == null) {
            return;
        }

        if (periodState.isDaily()) {
            stockChartView.setChartQuotec(band);
            updateWudangPicker();
        }
        if (band.closePrice != 0) {
            stock.highPrice = band.closePrice;
        }
        if (periodState.isDaily() || periodState.isFiveDay() || overlayView != null) {
            overlayView.invalidate();
        }

        // Only for unadjusted ("normal") klines: the last candle is updated in place from
        // band.closePrice, which widens its high or low and becomes its close.
        if (periodState.isKlinePeriod() && klineType.equals("normal")) {
            // Example: a last candle with high 10.5 and low 10.0 receiving 10.7 gets high 10.7 and
            // close 10.7, and its low stays 10.0.
            double price = band.closePrice;
            if (klineChartView != null
                    && klineChartView.getData() != null
                    && klineChartView.getData().size() != 0) {

                // lastIndex is the data size. The window's end equals it only when the newest
                // candle is visible, so an off-screen update changes the data without a redraw.
                int lastIndex = klineChartView.getData().size();
                KlineEntry entry = (KlineEntry) klineChartView.getData().get(lastIndex - 1);
                if (price > entry.high) {
                    entry.high = price;
                }
                if (price < entry.low) {
                    entry.low = price;
                }
                entry.close = price;
                if (klineChartView.getEndIndex() == lastIndex) {
                    klineChartView.redraw();
                }
            }
        }
    }

    /**
     * Stops polling when the fragment is no longer visible; onResume posts the task again.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Removing before posting keeps more than one refreshTask from being queued across several
     * resumes. The first poll comes one minute later.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 60000);
        // The small layout reloads minute candles at once on every resume, and preferences changed
        // elsewhere are picked up again.
        if (periodState.isMinutePeriod() && direction == 2) {
            loadKline(false);
        }
        loadKlinePreferences();
    }

    /**
     * Stored for onViewCreated and also applied at once when the quote panel already exists.
     */
    public final void setPricePickEnabled(boolean enabled) {
        this.pricePickEnabled = enabled;
        if (this.pankouView != null) {
            this.pankouView.setPankouPricePickEnable(this.pricePickEnabled);
        }
    }

    /**
     * Polls for candles newer than the last cached one and appends them. It is called from
     * refreshTask for minute periods.
     */
    private void loadIncrementalKline() {
        if (dataProvider != null) {
            Map<String, String> params = new HashMap<>();
            params.put("symbol", this.stock.code);
            params.put("period", periodState.period);
            params.put("indicator", "kline,ma,macd,kdj,boll");

            final String cacheKey = getKlineCacheKey();
            // 从缓存中最新一条K线之后开始加载
            long begin;
            if (klineCache.cache.get(cacheKey) != null && ((List) klineCache.cache.get(cacheKey)).size() != 0) {
                List cached = (List) klineCache.cache.get(cacheKey);
                begin = ((KlineEntry) cached.get(cached.size() - 1)).timestamp;
            } else {
                begin = 0L;
            }
            // Starts one millisecond after the newest cached candle. Example: a last timestamp of
            // 5000 sends "5001". With an empty cache it sends "1".
            params.put("begin", String.valueOf(begin + 1));

            // At most two candles are requested per poll.
            params.put("count", "2");

            dataProvider.requestKline(params, new RequestCallback(cacheKey) {
                @Override
                public void onSuccess(Object result) {
                    JsonElement json = (JsonElement) result;
                    // A response for a period or type the user has left is ignored.
                    if (TextUtils.equals(getKlineCacheKey(), tag)) {
                        List<KlineEntry> entries = klineCache.parseItems(json);
                        if (entries == null || entries.size() == 0) {
                            return;
                        }

                        int length = 0;
                        // Only candles newer than the last cached one are appended, and length
                        // counts them. Example: last 5000 and a batch of 4940 and 5060 appends
                        // only 5060, so length is 1.
                        if (klineCache.cache.get(tag) != null && ((List) klineCache.cache.get(tag)).size() != 0) {
                            List cached = (List) klineCache.cache.get(tag);
                            BaseEntity last = (BaseEntity) cached.get(cached.size() - 1);
                            for (KlineEntry entry : entries) {
                                // Entries are appended when newer than the cached last row;
                                // length counts them.
                                if (entry.timestamp > last.timestamp) {
                                    cached.add(entry);
                                    length++;
                                }
                            }
                        } else {
                            // With an empty cache the batch becomes the list, and length stays 0.
                            klineCache.cache.put(tag, entries);
                        }

                        // When the window ends at the chart's last candle, it moves right by the
                        // number of appended candles so the newest candle stays in view.
                        int length1 = klineChartView.getData().size();
                        if (klineChartView.getEndIndex() == length1) {
                            klineChartView.setStartIndex(klineChartView.getStartIndex() + length);
                            klineChartView.setEndIndex(klineChartView.getEndIndex() + length);
                        }
                        refreshKlineChart();
                    }
                }

                // A failed poll is ignored, and the next refreshTask run tries again.
                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    /**
     * Current period string, as held by periodState.
     */
    public String getPeriod() {
        return periodState.period;
    }

    /**
     * Stores the pick state and at once updates the quote panel's detail flag and visibility.
     */
    public final void setPankouPickState(boolean state) {
        pankouPricePickEnabled = state;
        updatePankou();
    }

    /**
     * Handles the float buttons: step scrolling, zoom, expand and full screen, each followed by an
     * analytics event.
     */
    private ChartFloatButtonLayout.ChartFloatButtonClickListener chartFloatListener = new ChartFloatButtonLayout.ChartFloatButtonClickListener() {
        @Override
        public void onScrollStep(int step) {
            if (klineChartView != null) {
                KLineChartView chart = klineChartView;
                // The window keeps visibleCount candles. Example: end 100, 60 visible and step -5
                // give the range 35 to 95.
                int end = chart.endIndex;
                int start = end - chart.visibleCount;
                int newEnd = end + step;
                int newStart = start + step;
                // Past the right edge the window is pinned to the last visibleCount candles; past
                // the left edge it is pinned to [0, visibleCount].
                if (newEnd > chart.data.size()) {
                    newEnd = chart.data.size();
                    newStart = newEnd - chart.visibleCount;
                }
                if (newStart < 0) {
                    newStart = 0;
                    newEnd = chart.visibleCount;
                }
                chart.setEndIndex(newEnd);
                chart.setStartIndex(newStart);
                Log.w("kline redraw", "9");
                chart.redraw();
                // As with dragging, reaching index 0 asks for older candles unless a history load
                // is running.
                if (newStart == 0 && !loadingHistory) {
                    loadKline(true);
                }
            }
            if (overlayView != null) {
                overlayView.setActionMove(true);
            }
            if (gestureView != null) {
                // When the gesture view hides on its own, the delayed message is sent again, so
                // the 3000 ms countdown restarts after each step.
                if (gestureView.autoHide) {
                    gestureView.handler.removeMessages(1001);
                    gestureView.handler.sendEmptyMessageDelayed(1001, 3000);
                }

                // The figures row follows the candle under the pressed x, shifted by the step.
                int index = klineChartView.getIndexAtX(gestureView.getPressedX());
                updateCurrentKlineInfo(index + step);
            }
            // A negative step sends event 59, any other step sends 60.
            trackEvent(step < 0 ? 59 : 60, null);
        }

        @Override
        public void onZoomChange(float step) {
            // Button zooms use the same path as pinches. A negative step sends event 62, otherwise
            // 61.
            zoomKline(step);
            trackEvent(step < 0 ? 62 : 61, null);
        }

        // Reports only whether the buttons opened or closed; nothing on screen changes here.
        @Override
        public void onExpandChange(boolean expanded) {
            HashMap<String, String> props = new HashMap<>();
            props.put("state", expanded ? "open" : "close");
            trackEvent(58, props);
        }

        // The event is sent only when a full-screen listener is set, with the current period as
        // its "type" property.
        @Override
        public void onFullScreenClick() {
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreenClick();
                HashMap<String, String> props = new HashMap<>();
                props.put("type", periodState.period);
                trackEvent(72, props);
            }
        }
    };

    /**
     * Called by the overlay while a press moves, so the header follows the crosshair.
     */
    @Override
    public final void onLongPressValueUpdate() {
        updateHeaderText();
    }

    /**
     * Builds the indicator line above the chart: BOLL or MA values for klines, and average, price
     * and change for time-sharing. In kline periods it also sets the kline type label.
     */
    private void updateHeaderText() {
        if (!isAdded()) {
            return;
        }
        if (this.stock == null) {
            return;
        }

        // With no press, the index stays Integer.MAX_VALUE. The time-sharing branch clamps it to
        // the last point, and the kline branch passes it to getItemAt as is.
        int index = Integer.MAX_VALUE;
        if (overlayView.isOnPress) {
            float x = overlayView.getPressEventX();
            if (periodState.isKlinePeriod()) {
                index = klineChartView.getIndexAtX(x);
            } else {
                index = stockChartView.getIndexAtX(x);
            }
        }

        CharSequence headerText = "";
        if (periodState.isKlinePeriod()) {
            // Only "BOLL" and "MA" produce a kline header; any other top indicator leaves the
            // header empty.
            if (TextUtils.equals(klineChartView.getTopIndicator(), "BOLL")) {
                // BOLL指标
                KlineEntry entry = klineChartView.getItemAt(index);
                // A null item is replaced by an empty entry, so the null checks below can run.
                if (entry == null) {
                    entry = new KlineEntry();
                }

                String ubText = "UP:" + (entry.ub == null ? "--" : priceFormat.format(entry.ub));
                String ma20Text = "MID:" + (entry.ma20 == null ? "--" : priceFormat.format(entry.ma20));
                String lbText = "LOW:" + (entry.lb == null ? "--" : priceFormat.format(entry.lb));
                // "%1s" only sets a minimum width of one, so each piece is inserted unchanged.
                String template = "BOLL(20,2)" + "  %1s" + "  %2s" + "  %3s";

                // Set text
                String text = String.format(template, ubText, ma20Text, lbText);
                // Each value is coloured by finding its text in the formatted line. If two pieces
                // had identical text, indexOf would colour only the first of them.
                SpannableString spannable = new SpannableString(text);

                // Set color
                int startIndex = text.indexOf(ubText);
                // Upper, middle and lower bands reuse the MA5, MA10 and MA20 line colours.
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma5_color)), startIndex, startIndex + ubText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = text.indexOf(ma20Text);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma10_color)), startIndex, startIndex + ma20Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = text.indexOf(lbText);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma20_color)), startIndex, startIndex + lbText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                headerText = spannable;
            } else if (TextUtils.equals(klineChartView.getTopIndicator(), "MA")) {
                // MA指标
                KlineEntry entry = klineChartView.getItemAt(index);
                if (entry == null) {
                    entry = new KlineEntry();
                }

                // MA values use the stock's price formatting instead of the fixed two-decimal
                // priceFormat used for BOLL.
                String ma5Text = "MA5:" + (entry.ma5 == null ? "--" : ChartUtils.formatPrice(stock.volume, entry.ma5));
                String ma10Text = "MA10:" + (entry.ma10 == null ? "--" : ChartUtils.formatPrice(stock.volume, entry.ma10));
                String ma20Text = "MA20:" + (entry.ma20 == null ? "--" : ChartUtils.formatPrice(stock.volume, entry.ma20));
                String template = "均线" + "  %1s" + "  %2s" + "  %3s";

                // Set text
                String text = String.format(template, ma5Text, ma10Text, ma20Text);
                SpannableString spannable = new SpannableString(text);

                // Set color
                int startIndex = text.indexOf(ma5Text);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma5_color)), startIndex, startIndex + ma5Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = text.indexOf(ma10Text);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma10_color)), startIndex, startIndex + ma10Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = text.indexOf(ma20Text);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(StockChartResources.ColorIds.chart_ma20_color)), startIndex, startIndex + ma20Text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                headerText = spannable;
            }
        } else {
            // An empty time-sharing series leaves the header empty.
            List<TimeSharingEntry> entries = stockChartView.getData();

            if (entries == null || entries.size() == 0) {
                // 数据为空时, 图层top不做显示.
            } else {
                // Clamping turns the not-pressed Integer.MAX_VALUE into the last point, so the
                // header then shows the latest values.
                if (index >= entries.size()) {
                    index = entries.size() - 1;
                }
                TimeSharingEntry entry = entries.get(index);

                // Points with no price leave the header empty.
                if (entry.current != null) {
                    double lastClose = stockChartView.getLastClose();
                    double avg = entry.avgPrice == null ? 0 : entry.avgPrice;
                    double current = entry.current;
                    double diff = current - lastClose;
                    // Example: previous close 10 and price 10.5 give diff 0.5 and 5% change. A
                    // previous close of 0 gives 0% to avoid dividing by zero.
                    double percent = lastClose == 0 ? 0 : (current - lastClose) / lastClose * 100;
                    // A suspended stock shows zero change and average, with the previous close as
                    // its price. Otherwise the price shown is the point's own price.
                    if (stock.isSuspended()) {
                        diff = 0;
                        percent = 0;
                        avg = 0;
                    } else {
                        lastClose = current;
                    }

                    String avgText = ChartUtils.formatPrice(stock.volume, avg);
                    String closeText = ChartUtils.formatPrice(stock.volume, lastClose);
                    String diffText = ChartUtils.formatPriceChange(stock.volume, diff, true);
                    String percentText = ChartUtils.formatPercent(percent);

                    // Set color
                    int closeColor = stockChartView.getChangeColor(percent);
                    int avgColor = getActivity().getResources().getColor(StockChartResources.ColorIds.chart_average_color);
                    boolean avgDisplay = ChartUtils.showsAveragePrice(stock.index);
                    String template;

                    // "数值" labels a pressed point before the last one, and "最新" labels the latest
                    // point.
                    if (overlayView.isOnPress && stockChartView.getData().size() - 1 != index) {
                        template = "数值" + ":%2s" + "  %3s" + "  %4s";
                    } else {
                        template = "最新" + ":%2s" + "  %3s" + "  %4s";
                    }

                    // Average-price display depends on the stock's index, as decided by
                    // ChartUtils.showsAveragePrice.
                    if (avgDisplay) {
                        // 均价:100.00 数值:100.00 +0.00 +0.00%
                        String text = String.format("均价" + ":%1s" + "  " + template,
                                avgText, closeText, diffText, percentText);
                        SpannableString spannable = new SpannableString(text);
                        // Everything before the first space is the average part and gets the
                        // average colour; the rest gets the change colour.
                        int averageLabelIndex = text.indexOf(" ");
                        spannable.setSpan(new ForegroundColorSpan(avgColor), 0, averageLabelIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new ForegroundColorSpan(closeColor), averageLabelIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        headerText = spannable;
                    } else {
                        // Without an average, the whole line gets the change colour.
                        String text = String.format(template, closeText, diffText, percentText);
                        SpannableString spannable = new SpannableString(text);
                        spannable.setSpan(new ForegroundColorSpan(closeColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        headerText = spannable;
                    }
                }
            }
        }

        // Set on every call, so an empty header clears any old text.
        indicatorLabel.setText(headerText);

        // Minute periods always show the unadjusted label. Other periods show unadjusted for
        // "normal", post-adjusted for "after" and pre-adjusted for any other type.
        if (periodState.isKlinePeriod() && klineChartView != null) {
            String type = klineChartView.getKlineType();
            String text = "前复权";
            if (periodState.isMinutePeriod()) {
                text = "不复权";
            } else if (type.equals("normal")) {
                text = "不复权";
            } else if (type.equals("after")) {
                text = "后复权";
            }
            klineTypeLabel.setText(text);
            // The type label is shown only when direction is 2, so in the big layout it stays
            // hidden in every period.
            int visibility = direction == 2 ?
                    View.VISIBLE : View.GONE;
            klineTypeLabel.setVisibility(visibility);
        } else {
            klineTypeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Sends an analytics broadcast inside the app with page 1600 and the given event id. The
     * property map is attached only when it is non-null.
     */
    protected final void trackEvent(int eventId, HashMap<String, String> props) {
        Intent intent = new Intent("action.snb.receiver.snb_event_track");
        intent.putExtra("page", 1600);
        intent.putExtra("id", eventId);
        if (props != null) {
            intent.putExtra("property", props);
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Supplies the indicator selection merged in by loadKlinePreferences.
     */
    public interface KlineSettingProvider {
        IndicatorSelection getKlineSetting();
    }

    /**
     * Found in onViewCreated. Its visibility follows the period in changePeriod, and
     * hideKlineConfig always hides it.
     */
    public View klineConfigButton;

}
