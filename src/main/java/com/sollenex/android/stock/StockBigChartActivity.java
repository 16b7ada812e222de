/*
 * Shows a full-screen K-line chart for one stock picked from a list passed in the launching
 * Intent, with a header of price, high, low, open and turnover, a row of period tabs, and prev,
 * next and list controls for switching stocks. onCreate reads the extras, builds the views, binds
 * MessageService, installs a chart fragment, fills the header from the passed quote and requests a
 * fresh one. When the reply arrives, startIM points two heartbeat subscribers at the stock, and
 * EventBus pushes for the same symbol then refresh the chart and the price line. Pressing a candle
 * replaces the header with that candle's values until the press ends. Pause stops the
 * subscriptions and the EventBus registration, and resume restores them. close() hands the current
 * index and period back as the activity result.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.push.HeartbeatController;
import com.sollenex.android.base.push.event.QuotecWrapper;
import com.sollenex.android.base.push.pankou.PankouQueryEngine;
import com.sollenex.android.base.push.pankou.QuoteQueryEngine;
import com.sollenex.android.base.push.quote.QuoteItem;
import com.sollenex.android.base.push.quote.SymbolQuoteItem;
import com.sollenex.android.base.storage.prefs.ChartPrefs;
import com.sollenex.android.base.util.DinFontHelper;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.stockchart.view.AutoResizeTextView;
import com.sollenex.android.common.widget.SNBFloatListPopup;
import com.sollenex.android.foundation.request.Request;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.message.client.MessageBinder;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.adapter.BigChartStockListAdapter;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.manager.StockChartClientImpl;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stockchart.listener.ChartEventListener;
import com.sollenex.android.stockchart.fragment.BaseChartFragment;
import com.sollenex.android.stockchart.fragment.KlineIndicatorFragment;
import com.sollenex.android.stockchart.model.IndicatorSelection;
import com.sollenex.android.stockchart.model.KlineEntry;
import com.sollenex.android.stockchart.model.PriceBand;
import com.sollenex.android.stockchart.util.KlinePeriods;
import com.sollenex.android.stockchart.util.TypefaceHelper;
import com.sollenex.android.stockchart.view.KLineChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockBigChartActivity extends ThemedActivity implements View.OnClickListener, KlineIndicatorFragment.KlinePressListener {

    public static final int REQUEST_CODE = 1001;
    /**
     * Keys for the launching Intent's extras; close() writes the index and period back under the
     * same keys so the caller can restore its own chart.
     */
    public static final String EXTRA_STOCK_LIST = "extra.stock_list";
    public static final String EXTRA_STOCK_INDEX = "extra.stock_index";
    public static final String EXTRA_CHART_TYPE = "extra.chart_type";
    public static final String EXTRA_CHART_PERIOD = "extra.chart_period";
    public static final String EXTRA_STOCK_CACHE_DATA = "extra.stock_cache_data";
    public static final String EXTRA_KLINE_CACHE_DATA = "extra.kline_cache_data";

    /**
     * Tag of the tab that opens the minute-period popup instead of switching period directly;
     * selectItem highlights it whenever the current period is a minute one.
     */
    private static final String TAB_TAG_MORE = "more";

    /**
     * Stocks that can be browsed, read from the Intent; onCreate and initView use it without a
     * null check and expect it to hold selectedIndex.
     */
    private ArrayList<StockQuote> stockQuoteList = null;

    private View navWrapper;
    private AutoResizeTextView stockNameView;
    private TextView stockCodeView;
    private TextView currentPriceView;
    private TextView highValueView;
    private TextView lowValueView;
    private TextView openValueView;
    private TextView turnRateValueView;

    private ImageView closeBtnView;
    private ListView stockListView;
    private LinearLayout periodContainerView;

    private View stockListContainer;
    private View stockNameContainer;
    private View stockExpandArrow;

    /**
     * Fragment now in chart_fragment_container; a new instance replaces it on every stock switch,
     * so the fields set on it must be set again each time.
     */
    private KlineIndicatorFragment chartFragment;

    private TextView prvBtnView, nextBtnView;
    private StockColor stockColor = StockColor.getInstance();

    // 选择状态
    private ColorStateList periodItemTextColor;
    /**
     * Theme background and text colors shared by every period tab; selectItem puts the background
     * back on the selected tab and makes the others transparent.
     */
    private Drawable periodItemBg;
    /**
     * View tag put on the TextView inside the more tab, so findViewWithTag can find it and retitle
     * it with the chosen minute label.
     */
    private String morePeriodTextTag = "more_text";
    /**
     * Labels, tags and current period for the tab row; its period is kept in step with chartPeriod
     * whenever a tab or popup item is chosen, and selectItem reads it.
     */
    private KlinePeriods tabConfig = new KlinePeriods(false);
    /**
     * Index into stockQuoteList of the shown stock; close() returns it to the caller.
     */
    private int selectedIndex = 0;

    private BigChartStockListAdapter stockListAdapter;

    /**
     * Quote of the shown stock; replaced by the network reply and updated in place by pushed
     * Quotec data.
     */
    private StockQuote stockQuote;

    /**
     * When true, updateStockQuoteInfo shows the fund row (price with percent and a date) instead
     * of the high, low, open and turnover row.
     */
    private boolean isMF = false;
    private TextView fundPriceView;
    private TextView fundPriceTimeView;
    /**
     * Period tag passed to each new chart fragment and returned by close(); when the Intent has
     * none it stays null and the fragment receives null.
     */
    private String chartPeriod;
    /**
     * One subscriber for the symbol's quote and one for its order book; they get the service in
     * the connection callback, their requests in startIM, and are stopped in onPause.
     */
    private HeartbeatController quoteSubscriber = new HeartbeatController(new QuoteQueryEngine());
    private HeartbeatController pankouSubscriber = new HeartbeatController(new PankouQueryEngine());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because window features must be requested before any content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏steatusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        hideActionBar();
        setSwipe(false);

        // Sets the chart helper's static typeface before the fragment is created, so chart text is
        // drawn with it from the first frame.
        TypefaceHelper.typeface = DinFontHelper.getDinMediumTypeface(this);

        setContentView(R.layout.activity_stock_big_chart);

        // The extras are read before initView, which checks the list size to hide navigation when
        // there is only one stock.
        stockQuoteList = getIntent().getParcelableArrayListExtra(EXTRA_STOCK_LIST);
        chartPeriod = getIntent().getStringExtra(EXTRA_CHART_PERIOD);
        // An empty or missing period leaves the default period of the tab config in place.
        if (!TextUtils.isEmpty(chartPeriod)) {
            tabConfig.period = chartPeriod;
        }

        selectedIndex = getIntent().getIntExtra(EXTRA_STOCK_INDEX, 0);

        periodItemTextColor = ResourceHelper.getThemeColorStateList(this);
        periodItemBg = ResourceHelper.getThemeDrawable(R.attr.attr_chart_period_selected_bg, this);

        initView();

        // stockQuote is set here for the first time; changeChartFragment sets it again from the
        // same index.
        stockQuote = stockQuoteList.get(selectedIndex);

        // start service when we need it
        Intent it = new Intent(this, MessageService.class);
        // BIND_AUTO_CREATE starts MessageService if it is not running; the subscribers get the
        // service only later, when onServiceConnected runs.
        bindService(it, mServiceConnection, BIND_AUTO_CREATE);
        serviceBound = true;

        // The header is first filled from the quote that came with the Intent; requestQuote then
        // fetches a fresh quote that replaces it and starts the live subscriptions.
        changeChartFragment(selectedIndex);

        updateStockQuoteInfo(StockInfoBean.fromStockQuote(stockQuote));

        requestQuote();

        stockListAdapter = new BigChartStockListAdapter(this, stockQuoteList);
        stockListView.setAdapter(stockListAdapter);
        // The adapter marks the initial row and setSelection scrolls the list to it, so an index
        // deep in the list is visible when the list is opened.
        stockListAdapter.select(selectedIndex); // 初始选中状态
        stockListView.setSelection(selectedIndex); // 初始滚动
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped row is selected in the adapter first; changeSelectStock with 0 then
                // reloads the chart and header for it and skips the scroll and the prev/next
                // event.
                stockListAdapter.select(position);

                changeSelectStock(0);

                SNBEvent event = new SNBEvent(1600, 67);
                EventTracker.EventReporterProvider.ensureInitialized();
                EventTracker.track(event);
            }
        });

        // Built last because selectItem looks up the more tab inside periodContainerView, which
        // the fragment also receives as its period container.
        generatePeriodButtons();
    }

    private MessageService messageService = null;
    private boolean serviceBound = false;

    /**
     * 消息服务连接回调接口
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the bound binder to be a MessageBinder; its service is handed to
            // both subscribers so either can use it.
            messageService = (MessageService) ((MessageBinder) iBinder).service;
            quoteSubscriber.setService(messageService);
            pankouSubscriber.setService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // On disconnect both subscribers drop the service reference; onServiceConnected sets
            // it again if the system reconnects.
            messageService = null;
            quoteSubscriber.setService(null);
            pankouSubscriber.setService(null);
        }
    };


    /**
     * Binds the header, list, period and navigation views, and routes the four clickable views to
     * onClick.
     */
    private void initView() {
        stockNameView = (AutoResizeTextView) findViewById(R.id.stockNameView);
        stockCodeView = (TextView) findViewById(R.id.stockCodeView);
        currentPriceView = (TextView) findViewById(R.id.currentPriceView);
        highValueView = (TextView) findViewById(R.id.highValueView);
        lowValueView = (TextView) findViewById(R.id.lowValueView);
        openValueView = (TextView) findViewById(R.id.openValueView);
        turnRateValueView = (TextView) findViewById(R.id.turnRateValueView);
        closeBtnView = (ImageView) findViewById(R.id.closeBtnView);
        stockListView = (ListView) findViewById(R.id.stockListView);
        periodContainerView = (LinearLayout) findViewById(R.id.periodContainerView);
        prvBtnView = (TextView) findViewById(R.id.prvBtnView);
        nextBtnView = (TextView) findViewById(R.id.nextBtnView);
        stockListContainer = findViewById(R.id.stockListContainer);
        stockNameContainer = findViewById(R.id.stockNameContainer);
        stockExpandArrow = findViewById(R.id.stockExpandArrow);
        navWrapper = findViewById(R.id.navWrapper);

        stockNameContainer.setOnClickListener(this);
        prvBtnView.setOnClickListener(this);
        nextBtnView.setOnClickListener(this);
        closeBtnView.setOnClickListener(this);

        fundStockInfoWrapper = (LinearLayout) findViewById(R.id.fund_stock_info_wrapper);
        fundPriceView = (TextView) findViewById(R.id.fundPriceView);
        fundPriceTimeView = (TextView) findViewById(R.id.fundPriceTimeView);
        normalStockInfoWrapper = (LinearLayout) findViewById(R.id.normal_stock_info_wrapper);
        // Removing the name listener also keeps switchStockListVisible from opening the list when
        // there is nothing to switch to.
        if (stockQuoteList.size()==1){ // 当列表中只有一项时，不显示导航
            navWrapper.setVisibility(View.GONE);
            stockExpandArrow.setVisibility(View.GONE);
            stockNameContainer.setOnClickListener(null);
        }
    }

    /**
     * Builds a chart fragment for one stock: the stock as a parcelable, direction 1 and the
     * current chartPeriod go in the arguments, while the data client, the tracking listener and
     * the shared period container are set as plain fields.
     */
    private KlineIndicatorFragment createChartFragment(StockQuote stockQuote) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_stock", StockTypeUtils2.toParcelable(stockQuote));
        bundle.putInt("extra_direction", 1);

        bundle.putString("extra_period", chartPeriod);

        KlineIndicatorFragment fragment = new KlineIndicatorFragment();
        fragment.setArguments(bundle);
        fragment.dataProvider = new StockChartClientImpl(this);
        fragment.eventListener = stockChartEventTracks;
        fragment.periodContainer = periodContainerView;

        return fragment;

    }

    /**
     * Switches to the stock at index by replacing the fragment in the container; commit runs later
     * on the main thread, so the privilege flag and listeners set after it are on the fragment
     * before it attaches.
     */
    private void changeChartFragment(int index) {
        stockQuote = stockQuoteList.get(index);
        chartFragment = createChartFragment(stockQuote);
        FragmentTransaction support = getSupportFragmentManager().beginTransaction();
        support.replace(R.id.chart_fragment_container, chartFragment, chartFragment.getClass().getName());
        support.commit();

        // Order-book selection follows the user's HK level-2 privilege for this stock's type.
        chartFragment.setPankouPickState(UserPrivilegeManager.instance().haveHKLevel2Privilege(stockQuote.type));

        // Long presses on the chart come back to onKlinePress.
        chartFragment.klineListener2 = this;
        chartFragment.klineSettingProvider = new BaseChartFragment.KlineSettingProvider() {

            @Override
            public IndicatorSelection getKlineSetting() {
                // Indicator settings are read from preferences each time the fragment asks, so
                // changes made in KLineSettingActivity take effect without being passed back.
                return ChartPrefs.getKlineSetting(StockBigChartActivity.this);

            }
        };
        chartFragment.klineConfigListener = new BaseChartFragment.KlineConfigClickListener() {
            @Override
            public void onKlineConfigClick() {
                startActivity(new Intent(StockBigChartActivity.this, KLineSettingActivity.class));
            }
        };
    }


    /**
     * Fetches the current quote for the shown symbol through a callback bound to this activity;
     * errors go to ErrorHandler with false. The user may switch stocks before the reply arrives,
     * so onStockQuoteLoaded checks the symbol.
     */
    public void requestQuote() {
        Request request = new Request();
        request.priority = Request.Priority.HIGH;

        StockModuleClient.getStockQuote(stockQuote.symbol, new HostedCallback<StockQuote>(this) {

            @Override
            public void onResponse(StockQuote response) {
                onStockQuoteLoaded(response);
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handle(error, false);
            }
        });
    }

    /**
     * Replies for a symbol no longer shown are dropped: if next is tapped while the first stock's
     * reply is in flight, stockQuote already holds the second symbol, the symbols differ, and the
     * late reply neither starts subscriptions nor fills the header for the wrong stock.
     */
    private void onStockQuoteLoaded(StockQuote stockQuote) {
        if (TextUtils.equals(StockBigChartActivity.this.stockQuote.symbol, stockQuote.symbol)) {
            // The fragment gets the new quote first; the field is then replaced so startIM builds
            // its requests from the fresh data.
            chartFragment.updateStock(StockTypeUtils2.toParcelable(stockQuote), false);
            this.stockQuote = stockQuote;
            startIM();
            updateStockQuoteInfo(StockInfoBean.fromStockQuote(stockQuote));
        }

    }

    /**
     * Stops both subscriptions; onPause calls it, and startIM restarts them with new requests.
     */
    private void cancelIM() {
        quoteSubscriber.stop();
        pankouSubscriber.stop();
    }

    /**
     * Points both subscribers at the current stockQuote and starts them with 0L; it runs after
     * each quote load and on resume after a pause.
     */
    private void startIM() {
        //订阅实时数据
        SymbolQuoteItem symbolQuoteItem = new SymbolQuoteItem(stockQuote);
        quoteSubscriber.setRequest(symbolQuoteItem);

        QuoteItem request = new QuoteItem(stockQuote);
        pankouSubscriber.setRequest(request);

        quoteSubscriber.start(0L);
        pankouSubscriber.start(0L);
    }

    /**
     * Reports chart tab clicks and presses to EventTracker, each event tagged with the current
     * stock's symbol and type, and ensureInitialized is called before every track.
     */
    ChartEventListener stockChartEventTracks = new ChartEventListener() {

        @Override
        public void periodTabClick(String type, String tabName, int position) {
            // tab_id holds the position the caller passes; addTabItem passes index + 1, so the
            // first tab is reported as 1.
            SNBEvent event = new SNBEvent(1602, 6);
            event.addProperty("symbol", stockQuote.symbol);
            event.addProperty("name", tabName);
            event.addProperty("type", String.valueOf(stockQuote.type));
            event.addProperty("tab_id", String.valueOf(position));
            EventTracker.EventReporterProvider.ensureInitialized();
            EventTracker.track(event);
        }

        @Override
        public void pankouTabClick(String type, int position) {
            SNBEvent event = new SNBEvent(1600, 7);
            event.addProperty("symbol", stockQuote.symbol);
            event.addProperty("type", String.valueOf(stockQuote.type));
            EventTracker.EventReporterProvider.ensureInitialized();
            EventTracker.track(event);
        }

        @Override
        public void fuquanTabClick(int position) {
            SNBEvent event = new SNBEvent(1602, 4);
            event.addProperty("symbol", stockQuote.symbol);
            event.addProperty("type", String.valueOf(stockQuote.type));
            EventTracker.EventReporterProvider.ensureInitialized();
            EventTracker.track(event);
        }

        public void indicatorTabClick(String tagName, int position) {
            SNBEvent event = new SNBEvent(1602, 5);
            event.addProperty("symbol", stockQuote.symbol);
            event.addProperty("pos", String.valueOf(position));
            event.addProperty("type", String.valueOf(stockQuote.type));
            EventTracker.EventReporterProvider.ensureInitialized();
            EventTracker.track(event);
        }

        @Override
        public void pressEvent(String tag) {
            SNBEvent event = new SNBEvent(1602, 7);
            event.addProperty("symbol", stockQuote.symbol);
            event.addProperty("type", String.valueOf(stockQuote.type));
            EventTracker.EventReporterProvider.ensureInitialized();
            EventTracker.track(event);
        }

    };

    /**
     * Header values in one shape, so updateStockQuoteInfo can render either the live quote or a
     * pressed candle; lastCLose is the reference price that every value's color is measured
     * against.
     */
    private static class StockInfoBean {
        private double open;
        private double high;
        private double low;
        private double lastCLose;
        private String turnRate;

        private double price;
        private double percent;
        private long time;

        static StockInfoBean fromStockQuote(StockQuote stockQuote) {
            StockInfoBean bean = new StockInfoBean();
            bean.open = stockQuote.open;
            bean.high = stockQuote.high;
            bean.low = stockQuote.low;
            bean.lastCLose = stockQuote.lastClose;
            // An empty turnover rate is shown as "--"; otherwise the quote's string is shown
            // unchanged.
            if (TextUtils.isEmpty(stockQuote.turnoverRate)) {
                bean.turnRate = "--";
            } else {
                bean.turnRate = stockQuote.turnoverRate;
            }

            bean.price = stockQuote.current;
            bean.percent = stockQuote.percent;
            bean.time = stockQuote.timestamp;

            return bean;
        }

        /**
         * Returns null for a null entry, which updateStockQuoteInfo ignores. The previous candle's
         * close is the reference; for the first candle (prev null) its own open is used, so with
         * open 10.0 and close 10.5 the price difference used for coloring is +0.5.
         */
        static StockInfoBean fromKline(KlineEntry klineEntry, KlineEntry prev) {

            if (klineEntry == null) {
                return null;
            }

            StockInfoBean bean = new StockInfoBean();
            bean.open = klineEntry.open;
            bean.high = klineEntry.high;
            bean.low = klineEntry.low;
            if(prev != null){
                bean.lastCLose = prev.close;
            }
            else{
                bean.lastCLose = klineEntry.open;
            }

            // The candle's numeric turnover is formatted with two decimals and a percent sign, so
            // 1.234 becomes "1.23%".
            bean.turnRate = String.format("%.2f%%", klineEntry.turnoverRate);

            // time is not set here and stays 0, so the fund row shows "--" for the date while a
            // candle is pressed.
            bean.price = klineEntry.close;
            bean.percent = klineEntry.percent;

            return bean;
        }

    }

    private LinearLayout fundStockInfoWrapper;
    private LinearLayout normalStockInfoWrapper;

    /**
     * Renders a bean into the header: name and code always come from stockQuote, then either the
     * fund or the normal row. A zero price means no data: the row shows "--" and the method
     * returns before any value is colored by change.
     */
    private void updateStockQuoteInfo(StockInfoBean bean) {
        // Both null cases leave the header as it was.
        if (stockQuote == null || bean == null) {
            return;
        }
        stockNameView.setText(stockQuote.name);
        stockCodeView.setText(stockQuote.symbol);

        if (isMF) {
            normalStockInfoWrapper.setVisibility(View.GONE);
            fundStockInfoWrapper.setVisibility(View.VISIBLE);
            if (bean.price == 0) {
                fundPriceView.setText("--");
                fundPriceTimeView.setText("--");
                return;
            }
            // The price is rounded by the stock's tick size and followed by the signed percent in
            // parentheses.
            String priceValue = String.format("%s(%s)", StockTypeUtils2.formatPrice(stockQuote.tickSize, bean.price), TextFormatter.formatSignedPercent(bean.percent));
            fundPriceView.setText(priceValue);

            if (bean.time == 0) {
                fundPriceTimeView.setText("--");
            } else {
                // The timestamp is shown as a day in the device's time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = sdf.format(new Date(bean.time));
                fundPriceTimeView.setText(dateStr);
            }

            double lastClose = bean.lastCLose;
            // The fund price is colored by the sign of price minus the reference close.
            fundPriceView.setTextColor(stockColor.showColor(bean.price - lastClose));

        } else {
            normalStockInfoWrapper.setVisibility(View.VISIBLE);
            fundStockInfoWrapper.setVisibility(View.GONE);
            if (bean.price == 0) {
                currentPriceView.setText("--");
                highValueView.setText("--");
                lowValueView.setText("--");
                openValueView.setText("--");
                turnRateValueView.setText("--");
                currentPriceView.setTextColor(stockColor.defaultColor());
                highValueView.setTextColor(stockColor.defaultColor());
                lowValueView.setTextColor(stockColor.defaultColor());
                openValueView.setTextColor(stockColor.defaultColor());
                return;
            }

            String priceValue = String.format("%s(%s)", StockTypeUtils2.formatPrice(stockQuote.tickSize, bean.price), TextFormatter.formatSignedPercent(bean.percent));
            currentPriceView.setText(priceValue);
            // A zero high, low or open shows "--" instead of a price.
            highValueView.setText(bean.high == 0 ? "--" : StockTypeUtils2.formatPrice(stockQuote.tickSize, bean.high));
            lowValueView.setText(bean.low == 0 ? "--" : StockTypeUtils2.formatPrice(stockQuote.tickSize, bean.low));
            openValueView.setText(bean.open == 0 ? "--" : StockTypeUtils2.formatPrice(stockQuote.tickSize, bean.open));
            turnRateValueView.setText(bean.turnRate);

            double lastClose = bean.lastCLose;
            // Each value is colored by its difference from the reference close, and a zero value
            // counts as no change: with reference 10.0 and high 10.8 the high uses 0.8, while a
            // low of 0 uses 0.
            currentPriceView.setTextColor(stockColor.showColor(bean.price == 0 ? 0 : bean.price - lastClose));
            highValueView.setTextColor(stockColor.showColor(bean.high == 0 ? 0 : bean.high - lastClose));
            lowValueView.setTextColor(stockColor.showColor(bean.low == 0 ? 0 : bean.low - lastClose));
            openValueView.setTextColor(stockColor.showColor(bean.open == 0 ? 0 : bean.open - lastClose));
        }

    }

    /**
     * 生成周期, 分时等按钮
     */
    private void generatePeriodButtons() {
        // Rebuilds the tab row from scratch: each label gets a tab tagged with its mainLabels
        // value, then the selection is drawn, on the more tab for a minute period or else on the
        // tab whose tag equals the period.
        periodContainerView.removeAllViews();
        List<String> tabLabels = tabConfig.getLabels();
        for (int i = 0; i < tabLabels.size(); i++) {
            String label = tabLabels.get(i);
            String tag = tabConfig.mainLabels.get(label);
            addTabItem(periodContainerView, label, tag, i);
        }
        if (tabConfig.isLabeledMinute()) {
            selectItem(TAB_TAG_MORE);
        } else {
            selectItem(tabConfig.period);
        }

    }

    /**
     * 添加Tab按钮
     */
    private void addTabItem(ViewGroup itemContainer, String labelText, String tag, int index) {

        // Each tab is a weighted LinearLayout holding one TextView; selectItem and the tracking
        // code read that TextView as child 0.
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(llParams);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tv = new TextView(this);
        tv.setLayoutParams(tvParams);
        // The minimum width is 30dp converted to pixels, so short labels still give a usable touch
        // target.
        tv.setMinWidth((int) ScreenUtils.dipToPx(this, 30f));
        tv.setText(labelText);
        tv.setTextSize(13);
        tv.setBackgroundDrawable(periodItemBg);
        tv.setTextColor(periodItemTextColor);
        tv.setGravity(Gravity.CENTER);

        // The plain tag holds the period and the keyed tag holds the index, which the click
        // handler reads for the tracking position.
        layout.setTag(tag);
        layout.setTag(R.id.tag_position, index);

        // 更多(分钟周期)
        if (tag.equals(TAB_TAG_MORE)) {
            tv.setTag(morePeriodTextTag);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up_small, 0);
            tv.setCompoundDrawablePadding(5);

            layout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    showMorePopWindow(v);
                }
            });
        } else {
            layout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // A normal tab switches the fragment to its tag and records it in chartPeriod
                    // and tabConfig; tabConfig.period must be set before selectItem, which titles
                    // the more tab from it.
                    chartPeriod = v.getTag().toString();
                    chartFragment.changePeriod(chartPeriod);

                    int position = (Integer) v.getTag(R.id.tag_position);

                    tabConfig.period = chartPeriod;
                    selectItem(chartPeriod);
                    if (stockChartEventTracks != null) {
                        TextView tabText = (TextView) ((ViewGroup) v).getChildAt(0);
                        stockChartEventTracks.periodTabClick("big", tabText.getText().toString(), position + 1);
                    }
                }
            });
        }
        layout.addView(tv);
        itemContainer.addView(layout);
    }


    /**
     * Returns the current stock index and period to the caller through the launching Intent, then
     * finishes.
     */
    private void close() {
        Intent intent = getIntent();
        intent.putExtra(EXTRA_STOCK_INDEX, selectedIndex);
        intent.putExtra(EXTRA_CHART_PERIOD, chartPeriod);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Lists the minute-period labels in a popup anchored to the more tab. A choice is mapped to
     * its tag through mainLabels first and then minuteLabels, applied to the fragment and
     * tabConfig, and the more tab is retitled with the chosen label.
     */
    private void showMorePopWindow(View v) {
        List<String> data = new ArrayList<>();
        data.addAll(tabConfig.minuteLabels.keySet());

        final SNBFloatListPopup fm = new SNBFloatListPopup(this,
                data.toArray(new String[data.size()]));
        // A transparent background together with focusable and outside-touchable lets a touch
        // outside the popup dismiss it.
        fm.setBackgroundDrawable(new ColorDrawable(0));
        fm.setFocusable(true);
        fm.setOutsideTouchable(true);

        fm.setContainerBackground(ResourceHelper.getThemeDrawable(R.attr.attr_pop_bg, getTheme()));

        fm.listener = new SNBFloatListPopup.OnSNBFloatListItemClickListener() {

            @Override
            public void onSNBFloatListItemClick(String item, int position) {
                String tag = tabConfig.mainLabels.get(item);
                if (tag == null) {
                    tag = tabConfig.minuteLabels.get(item);
                }
                chartPeriod = tag;
                chartFragment.changePeriod(chartPeriod);
                TextView tvMore = (TextView) periodContainerView.findViewWithTag(morePeriodTextTag);
                tvMore.setText(item);
                tabConfig.period = chartPeriod;
                selectItem(TAB_TAG_MORE);
            }
        };
        // Places the popup above the tab: x centers an item on the tab minus 5dp, and y moves up
        // one item height plus 1 per item, then the tab height and 12dp; with 4 items 40px tall, a
        // 60px tab and 12dp = 24px, y = 4 × (−41) − 60 − 24 = −248.
        int w = (int) ((v.getWidth() - fm.getItemWidth()) / 2 - ScreenUtils.dipToPx(this, 5f));
        int sy = -(fm.getItemHeight() + 1);
        final int h = (int) (data.size() * sy - v.getHeight() - ScreenUtils.dipToPx(this, 12f));
        fm.showAsDropDown(v, w, h);
    }

    /**
     * Highlights the tab whose layout tag equals tag and titles the more tab: a fixed text when
     * the period is not a minute one, otherwise the label whose value equals tabConfig.period,
     * searched in mainLabels and then in minuteLabels.
     */
    private void selectItem(String tag) {


        TextView tvMore = (TextView) periodContainerView.findViewWithTag(morePeriodTextTag);
        String labelForTime = "分钟";
        if (!tabConfig.isLabeledMinute()) {
            tvMore.setText(labelForTime);
        } else {
            tvMore = (TextView) periodContainerView.findViewWithTag(morePeriodTextTag);

            String period = tabConfig.period;
            String label = null;

            // The labeled block lets break loop leave both searches at the first match; if the
            // period is in neither map, label stays null and the more tab shows no text.
            loop:
            {
                if (tabConfig.mainLabels.containsValue(period)) {
                    Set<Map.Entry<String, String>> entries = tabConfig.mainLabels.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        if (TextUtils.equals(period, entry.getValue())) {
                            label = entry.getKey();
                            break loop;
                        }
                    }
                }

                if (tabConfig.minuteLabels.containsValue(period)) {
                    Set<Map.Entry<String, String>> entries = tabConfig.minuteLabels.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        if (TextUtils.equals(period, entry.getValue())) {
                            label = entry.getKey();
                            break loop;
                        }
                    }
                }
            }

            tvMore.setText(label);
        }

        // The selected tab gets the theme background, selected state and bold text; all others get
        // a transparent background and normal weight.
        int count = periodContainerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View vContainer = periodContainerView.getChildAt(i);
            TextView tv = (TextView) ((ViewGroup) vContainer).getChildAt(0);
            if (tag.equals(vContainer.getTag())) {
                tv.setBackgroundDrawable(periodItemBg);
                tv.setSelected(true);
                tv.setTypeface(null, Typeface.BOLD);
            } else {
                tv.setSelected(false);
                tv.setBackgroundResource(android.R.color.transparent);
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Toggles the stock list, turns the arrow by 180 degrees on each change, clears the chart
     * fragment's static state and reports whether the list was opened or closed.
     */
    private void switchStockListVisible() {
        int old = stockListContainer.getVisibility();
        int now;
        if (old == View.VISIBLE) {
            now = View.GONE;
        } else {
            now = View.VISIBLE;
        }
        if (now != stockListContainer.getVisibility()) {
            stockExpandArrow.setRotation(stockExpandArrow.getRotation() + 180);
        }

        stockListContainer.setVisibility(now);
        KlineIndicatorFragment.clearStaticState();

        SNBEvent event = new SNBEvent(1600, 66);
        event.addProperty("state", now == View.GONE ? "close" : "open");
        EventTracker.EventReporterProvider.ensureInitialized();
        EventTracker.track(event);

    }

    /**
     * 切换股票
     *
     * @param direction -1, 上一个; 1, 下一个
     */
    private void changeSelectStock(int direction) {
        // The adapter's move gives the index for the step. The fragment's period is read before
        // the fragment is replaced, so the new chart opens on the same period, and the header
        // shows the list's quote until requestQuote's reply arrives.
        int newSelectedIndex = stockListAdapter.move(direction);
        // Must run before changeChartFragment, which replaces chartFragment and passes chartPeriod
        // to the new one.
        StockBigChartActivity.this.chartPeriod = chartFragment.getPeriod();
        StockBigChartActivity.this.selectedIndex = newSelectedIndex;
        changeChartFragment(StockBigChartActivity.this.selectedIndex);
        updateStockQuoteInfo(StockInfoBean.fromStockQuote(stockQuote));
        requestQuote();

        if (direction != 0) {
            // 如果用新的index跳转不再可视范围内，就滚动到新的index
            scrollListView(newSelectedIndex);

            SNBEvent event = new SNBEvent(1600, 68);
            event.addProperty("state", direction > 0 ? "next" : "prev");
            EventTracker.EventReporterProvider.ensureInitialized();
            EventTracker.track(event);
        }
    }

    /**
     * Scrolls only when index is outside the visible rows: with rows 3 to 8 visible, index 10
     * jumps the list to row 10, while index 5 leaves it where it is.
     */
    private void scrollListView(int index) {
        int first = stockListView.getFirstVisiblePosition();
        int last = stockListView.getLastVisiblePosition();
        if (index < first || index > last) {
            stockListView.setSelection(index);
        }
    }

    @Override
    public void onBackPressed() {
        close();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stockNameContainer:
                switchStockListVisible();
                break;
            case R.id.closeBtnView:
                close();
                break;
            case R.id.prvBtnView:
                changeSelectStock(-1);
                break;
            case R.id.nextBtnView:
                changeSelectStock(1);
                break;

        }
    }

    /**
     * True while a candle is pressed; pushed prices then leave the header alone so the pressed
     * values stay on screen.
     */
    private boolean isKlinePressing = false;

    @Override
    public void onKlinePress(int entryIndex, KlineEntry klineEntry, KLineChartView view) {
        if (klineEntry != null) {
            isKlinePressing = true;
            StockInfoBean bean = StockInfoBean.fromKline(klineEntry, view.getItemAt(entryIndex - 1));
            updateStockQuoteInfo(bean);
        } else {
            isKlinePressing = false;
            updateStockQuoteInfo(StockInfoBean.fromStockQuote(stockQuote));
        }
    }

    @Override
    public void applyTheme() {
        ThemeManager.init();

        if (ThemeManager.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Set by onPause so onResume restarts the subscriptions only after a real pause; on first
     * start, the quote reply starts them instead.
     */
    private boolean isPaused = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isPaused) {
            isPaused = false;
            startIM();
        }
        // Registration is limited to resumed time, so pushes are only delivered while the activity
        // is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        cancelIM();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding made in onCreate is released whether or not the service is connected.
        if (serviceBound) {
            serviceBound = false;
            unbindService(mServiceConnection);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Redraws only the price line from stockQuote after a push; high, low, open and turnover are
     * not refreshed here, and nothing changes while a candle is pressed.
     */
    private void updateCurrentPrice() {
        if (!isKlinePressing) {
            String priceValue = String.format("%s(%s)", StockTypeUtils2.formatPrice(stockQuote.tickSize, stockQuote.current), TextFormatter.formatSignedPercent(stockQuote.percent));
            currentPriceView.setText(priceValue);
            currentPriceView.setTextColor(stockColor.showColor(stockQuote.current - stockQuote.lastClose));
        }
    }

    /**
     * Runs on the main thread while registered; a push is applied only when it is for the shown
     * symbol and carries a current price, and it updates the chart, then the stockQuote fields,
     * then the price line.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuotecWrapper wrapper){
        Quotec quotec = wrapper.quotec;

        if (chartFragment!=null && isEqualWithCurrentQuote(quotec.symbol) && quotec.current!=null){
            chartFragment.onQuoteUpdate(toChartQuotec(quotec));
            stockQuote.updateQuotec(quotec);
            updateCurrentPrice();
        }

    }

    private PriceBand toChartQuotec(Quotec quotec) {
        PriceBand result = new PriceBand();
        result.minPrice = quotec.current;
        result.maxPrice = quotec.change;
        result.openPrice = quotec.percent.floatValue();
        result.closePrice = quotec.current;
        return result;
    }

    private boolean isEqualWithCurrentQuote(String symbol){
        if (TextUtils.equals(stockQuote.symbol,symbol)){
            return true;
        }
        return false;
    }

    private Handler handler = new Handler();
}
