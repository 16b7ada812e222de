/*
 * Full-screen order entry built on a pull-to-refresh list: its header holds stock search, a quote
 * bar, an optional small chart and a swappable order form, trade history rows follow, and a pankou
 * bar sits in the footer. A stock arrives from the launch intent, the search screen, a tapped
 * position row or the position popup; each path goes through selectPosition or onStart to the
 * presenter's loadQuote. onQuoteLoaded then fans the quote out to the chart, quote bar, order
 * form, pankou bar and a tradable-stock query. Live updates come as EventBus events and through
 * two HeartbeatControllers that get their service when the bound message service connects. Shared
 * state is stockQuote, chartParams, orderFragment and tradableStockInfo, and a null stockQuote
 * means no stock is selected.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.BaseActivity;
import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.push.HeartbeatController;
import com.sollenex.android.base.push.event.QuotecWrapper;
import com.sollenex.android.base.push.pankou.PankouQueryEngine;
import com.sollenex.android.base.push.pankou.QuoteQueryEngine;
import com.sollenex.android.base.push.quote.QuoteItem;
import com.sollenex.android.base.push.quote.SymbolQuoteItem;
import com.sollenex.android.base.storage.prefs.ChartPrefs;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.common.ui.widget.PopMenu;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.message.client.MessageBinder;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.search.StockSearchActivity;
import com.sollenex.android.stock.base.StockModule;
import com.sollenex.android.stock.manager.StockChartClientImpl;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stockchart.holder.PankouHolder;
import com.sollenex.android.stockchart.fragment.BaseChartFragment;
import com.sollenex.android.stockchart.fragment.ChartFragment;
import com.sollenex.android.stockchart.gesture.PressListener;
import com.sollenex.android.stockchart.model.IndicatorSelection;
import com.sollenex.android.stockchart.model.PankouData;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.view.pankou.HorizontalPankouBar;
import com.sollenex.android.trade.contract.QuoteContract;
import com.sollenex.android.trade.deed.TradeMenuController;
import com.sollenex.android.trade.deed.TradeView;
import com.sollenex.android.trade.fragment.BaseTradeOrderFragment;
import com.sollenex.android.trade.history.StockQuotePresenter;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeInfo;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.view.QuoteInfoBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderFullActivity extends BaseActivity
        implements View.OnClickListener, OnRefreshListener, TradeView, QuoteContract.QuoteCallback, TradeOrderCallback

{

    protected View backButton;
    protected TextView brokerNameView;
    protected View refreshButton;
    protected ImageView searchDeleteButton;
    protected TextView searchInput;
    protected TradeHomeListView orderListView;
    protected QuoteInfoBar quoteInfoBar;
    /**
     * Current order form, replaced by showOrderFragment; quote callbacks and event handlers call
     * it directly, so it is expected to be set from initViews onward.
     */
    protected BaseTradeOrderFragment orderFragment;
    /**
     * Tradable info for the loaded stock, set only by a successful query in onQuoteLoaded and
     * cleared when the symbol is reset; getTradableStockInfo returns it.
     */
    protected TradableStockInfo tradableStockInfo;
    protected TextView orderTypeButton;
    protected View positionListButton;
    /**
     * Popup opened by positionListButton; its listener feeds the picked position into
     * selectPosition.
     */
    protected PositionListMenu orderTypePopup;
    protected TradeMenuController tradeHistoryManager;
    /**
     * Mirrors the selected state of the order-history button and is updated in
     * onOrderHistoryButtonClick.
     */
    protected boolean tradeHistorySelected;
    protected StockColor stockColor;
    protected HorizontalPankouBar pankouBar;
    /**
     * Quote of the selected stock, or null when none is chosen; onQuoteLoaded replaces it and
     * onQuotecUpdate changes it in place.
     */
    protected StockQuote stockQuote = null;
    private View smallChartContainer;
    private View chartViewButton;
    private ChartFragment stockChartFragment;
    private boolean stockSearched;
    /**
     * When true, shouldSupportSwipeBack returns false in any orientation.
     */
    private boolean swipeBackDisabled;
    /** Set once the screen comes back from being stopped. */
    private boolean restarted;
    protected Handler mainHandler = new Handler();
    /**
     * Chart parameters handed to onQuoteLoaded; updatePankouList matches pushed captions against
     * its code, and updatePankouBar uses its index as the stock type.
     */
    private StockChartParams chartParams;
    protected MessageService messageService = null;
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Order-type menu, rebuilt on each click of orderTypeButton; it is package-visible so listener
     * classes in this package can replace it.
     */
    PopMenu popMenu;
    /**
     * Size menu for the pankou bar, built on the first request and reused afterwards, so its
     * pre-selected entry is fixed by that first call.
     */
    private PopMenu sizePopMenu = null;
    /**
     * Two pollers, one with a QuoteQueryEngine and one with a PankouQueryEngine. Both get the
     * message service from serviceConnection and their requests from subscribeQuote.
     */
    private HeartbeatController quoteSubscriber = new HeartbeatController(
            new QuoteQueryEngine());
    private HeartbeatController tickSubscriber = new HeartbeatController(
            new PankouQueryEngine());


    public static Intent newIntent(Context context) {
        return new Intent(context, OrderFullActivity.class);
    }

    /**
     * Puts the quote plus explicit null or zero values for the other extras; onCreate here reads
     * only extra_stock and extra_string_symbol.
     */
    public static Intent newIntentWithStock(Context context, StockQuote stock) {
        Intent intent = new Intent(context, OrderFullActivity.class);
        intent.putExtra("extra_stock", stock);
        intent.putExtra("extra_price", (String) null);
        intent.putExtra("extra_amount", (String) null);
        intent.putExtra("extra_position_type", 0);
        intent.putExtra("extra_stock_info", (Parcelable) null);
        return intent;
    }

    /**
     * Delegates to createTradePresenter, so a subclass changes the presenter by overriding that
     * method. Elsewhere presenter is cast to QuoteContract.QuoteView, so the replacement must
     * implement it.
     */
    @Override
    public BasePresenter2 createPresenter() {
        return createTradePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering also delivers any sticky PankouHolder right away, which updatePankouList
        // ignores because chartParams is still null at this point; onDestroy unregisters.
        EventBus.getDefault().register(this);
        stockQuote = getIntent().getParcelableExtra("extra_stock");
        // Fallback when only a symbol string was passed: it builds a quote from that symbol, with
        // null as the second argument and type -1.
        if (stockQuote == null && getIntent().hasExtra("extra_string_symbol"))
            stockQuote = new StockQuote(getIntent().getStringExtra("extra_string_symbol"), null, -1);

        stockColor = StockColor.getInstance();
        // stockQuote and stockColor must be set before initViews, because it clears the search
        // text when stockQuote is null and the pankou bar is colored from stockColor.
        initViews();
        // The open event is tracked only on a fresh start, not when saved state is restored.
        if (savedInstanceState == null) {
            EventTracker.track(28000, 1);
        }
    }

    protected void initViews() {
        setContentView(
                R.layout.activity_order_full);

        hideActionBar();
        // initActionBar may call finish when no account is active, but the rest of initViews still
        // runs, since finish does not return early.
        initActionBar();

        mNetworkStateBar = findViewById(R.id.network_state_bar);

        orderListView =
                (TradeHomeListView) findViewById(R.id.activity_order_list_view);
        // A pull-to-refresh ends in onRefresh, and row taps go to positionClickListener, which
        // subtracts the header count.
        orderListView.setOnRefreshListener(this);
        orderListView.getRefreshableView()
                     .setOnItemClickListener(positionClickListener);

        // The header is inflated without a parent and added as a list header further down, so
        // search, quote bar, chart and order form all scroll with the list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.trade_order_full_content, null);

        searchInput = (TextView) headerView.findViewById(R.id.order_search_input);
        searchDeleteButton = (ImageView) headerView.findViewById(R.id.order_search_delete);

        quoteInfoBar = (QuoteInfoBar) headerView.findViewById(R.id.order_quote_info_bar);

        positionListButton = headerView.findViewById(R.id.position_list_button);
        orderTypeButton = (TextView) headerView.findViewById(R.id.order_type_button);
        // Builds the order-type menu anew on each click: LMT, MKT, STP and TRAIL always appear,
        // and AUCTION only with no quote or a Hong Kong quote. Each item is pre-selected when the
        // current fragment has its class.
        orderTypeButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                ArrayList<PopMenu.PopMenuItem> items =
                        new ArrayList<>();

                PopMenu.PopMenuItem pmiLmt = new PopMenu.PopMenuItem();
                pmiLmt.tag = "LMT";
                pmiLmt.text = getString(R.string.order_lmt);
                pmiLmt.defaultSelected = orderFragment instanceof LimitOrderFragment;
                pmiLmt.textSize = getResources().getColor(R.color.light_blue);
                pmiLmt.styleId =
                        ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, OrderFullActivity.this);
                items.add(pmiLmt);

                PopMenu.PopMenuItem pmiMkt = new PopMenu.PopMenuItem();
                pmiMkt.tag = "MKT";
                pmiMkt.text = getString(R.string.order_mkt);
                pmiMkt.defaultSelected = orderFragment instanceof MarketOrderFragment;
                pmiMkt.textSize = getResources().getColor(R.color.light_blue);
                pmiMkt.styleId =
                        ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, OrderFullActivity.this);
                items.add(pmiMkt);

                // not hk, hide auction button
                if (stockQuote == null || StockTypeUtils2.isHkStock(stockQuote.type)) {
                    PopMenu.PopMenuItem pmiAuction = new PopMenu.PopMenuItem();
                    pmiAuction.tag = "AUCTION";
                    pmiAuction.text = getString(R.string.order_auction);
                    pmiAuction.defaultSelected = orderFragment instanceof AdvancedOrderFragment;
                    pmiAuction.textSize = getResources().getColor(R.color.light_blue);
                    pmiAuction.styleId =
                            ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, OrderFullActivity.this);
                    items.add(pmiAuction);
                }

                PopMenu.PopMenuItem pmiStp = new PopMenu.PopMenuItem();
                pmiStp.tag = "STP";
                pmiStp.text = getString(R.string.order_stp);
                pmiStp.defaultSelected = orderFragment instanceof StopLimitOrderFragment;
                pmiStp.textSize = getResources().getColor(R.color.light_blue);
                pmiStp.styleId =
                        ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, OrderFullActivity.this);
                items.add(pmiStp);

                PopMenu.PopMenuItem pmiTrailStp = new PopMenu.PopMenuItem();
                pmiTrailStp.tag = "TRAIL";
                pmiTrailStp.text = getString(R.string.order_trail_stp);
                pmiTrailStp.defaultSelected = orderFragment instanceof TrailOrderFragment;
                pmiTrailStp.textSize = getResources().getColor(R.color.light_blue);
                pmiTrailStp.styleId =
                        ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, OrderFullActivity.this);
                items.add(pmiTrailStp);

                // The picked tag goes to showOrderFragment, and the menu stays in popMenu until
                // the next click replaces it.
                popMenu = new PopMenu(OrderFullActivity.this, items);
                popMenu.selectable = true;
                popMenu.menuItemListener = new PopMenu.OnPopMenuItemClickListener() {
                    @Override
                    public final void onPopMenuItemClick(String tag) {
                        showOrderFragment(tag);
                    }
                };

                if (popMenu != null) {
                    popMenu.showAt(v, 3);
                }
                EventTracker.track(28000, 2);
            }
        });
        // Created before the click listener and the selection listener below, both of which use
        // it.
        orderTypePopup = new PositionListMenu(this);
        // Each click wraps menuView in a new focusable PopupWindow; while menuView is null the
        // click is only tracked.
        positionListButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                PositionListMenu popup = orderTypePopup;
                if (popup.menuView != null) {
                    v.setSelected(true);
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                    popup.popupWindow =
                            new PopupWindow(popup.menuView, -1, -2, true);
                    popup.popupWindow.setBackgroundDrawable(
                            popup.activity.getResources()
                                          .getDrawable(R.drawable.transparent));
                    popup.popupWindow.setOutsideTouchable(true);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                            popup.arrowView.getLayoutParams();
                    // The arrow sits dipToPx(20) pixels left of the button's right edge.
                    layoutParams.leftMargin =
                            v.getRight() - (int) ScreenUtils.dipToPx(
                                    popup.activity, 20.0f);
                    popup.arrowView.setLayoutParams(layoutParams);
                    popup.menuView.invalidate();
                    // Shown under the button and shifted up by 20 pixels.
                    popup.popupWindow.showAsDropDown(v, 0, -20);
                    popup.loadPositions(true);
                    // The dismiss listener receives the button that was marked selected above.
                    popup.popupWindow.setOnDismissListener(
                            new MenuDismissListener(popup, v));
                    if (popup.arrowView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        int[] iArr = new int[2];
                        v.getLocationOnScreen(iArr);
                        // Twice the left edge plus the width is twice the button's centre x. For
                        // example, left 100 and width 200 give 400, which is less than a 1080
                        // screen, so the arrow uses Gravity.LEFT (3); otherwise it uses
                        // Gravity.RIGHT (5).
                        if (iArr[0] * 2 + v.getWidth()
                                < ScreenUtils.getScreenWidthCompat(popup.activity)) {
                            ((FrameLayout.LayoutParams) popup.arrowView.getLayoutParams()).gravity = 3;
                        } else {
                            ((FrameLayout.LayoutParams) popup.arrowView.getLayoutParams()).gravity = 5;
                        }
                    }
                    WindowManager.LayoutParams attributes =
                            popup.activity.getWindow().getAttributes();
                    // Dims the whole activity window to 0.8 alpha while the popup is up.
                    attributes.alpha = 0.8f;
                    popup.activity.getWindow().setAttributes(attributes);
                }
                EventTracker.track(28000, 4);
            }
        });
        // A position picked in the popup is loaded by its symbol through selectPosition with a
        // null Stock.
        orderTypePopup.listener = new PositionListMenu.OnPositionSelectedListener() {
            public final void onPositionSelected(TradePosition tradePosition) {
                selectPosition(tradePosition, null);
                EventTracker.track(28000, 5);
            }
        };


        searchInput.setOnClickListener(this);
        searchDeleteButton.setOnClickListener(this);

        // With no stock, the search field starts empty and its clear button is hidden.
        if (stockQuote == null)
            setSearchText("");

        // initChartView also hides the chart button, which stays hidden until onStart or
        // selectPosition shows it.
        initChartView(headerView);

        // Creates the first order form before the header is attached and before any quote arrives,
        // since quote callbacks call orderFragment directly.
        showOrderFragment("LMT");
        // set list view header
        orderListView.getRefreshableView().addHeaderView(headerView);

        // The history controller drives the list's rows; showMenuAdapter is the starting state,
        // matching tradeHistorySelected being false.
        tradeHistoryManager = TradeMenuController.create(this, orderListView.getRefreshableView(), this);
        tradeHistoryManager.showMenuAdapter();

        initPankouBar();

        // Binding completes later: serviceConnection gives the service to both pollers when it
        // connects, and onDestroy unbinds.
        bindService(StockModule.getInstance().getMessageServiceIntentCreator().createIntent(), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The footer bar is colored with the stock rise, fall and default colors and two theme colors;
     * updatePankouBar later toggles its visibility and repeats the same coloring.
     */
    protected final void initPankouBar() {
        pankouBar = (HorizontalPankouBar) LayoutInflater.from(this).inflate(R.layout.widget_horizontal_pankou_bar, null);
        pankouBar.setPriceColors(stockColor.raiseColor(), stockColor.fallColor(), stockColor.defaultColor());
        pankouBar.setBarColors(ScreenUtils.getThemeColor(R.attr.attr_blue, this), ScreenUtils.getThemeColor(R.attr.attr_gold, this));
        orderListView.getRefreshableView().addFooterView(pankouBar);
    }

    /**
     * Wires the chart toggle and looks up the small chart fragment by tag. A fragment restored
     * from saved state is reused as it is, so the settings in the creation branch (pankou pick,
     * hidden K-line config, data provider, listeners) apply only to a new fragment, and
     * chartParams then stays null until a quote loads.
     */
    protected final void initChartView(View headView) {
        smallChartContainer = headView.findViewById(R.id.small_chart_fragment_container);

        chartViewButton = headView.findViewById(R.id.order_chart_view_button);
        // The toggle works only with a stock loaded; a selected button means the small chart
        // container is visible.
        chartViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (stockQuote != null) {
                    chartViewButton.setSelected(!chartViewButton.isSelected());
                    if (chartViewButton.isSelected()) {
                        smallChartContainer.setVisibility(View.VISIBLE);
                        EventTracker.track(28000, 6);
                    } else {
                        smallChartContainer.setVisibility(View.GONE);
                        EventTracker.track(28000, 7);
                    }
                }
            }
        });
        // Hides the chart button, and hides the container too if the button is selected.
        setChartVisibility(View.GONE);

        stockChartFragment = (ChartFragment) getSupportFragmentManager().findFragmentByTag("small_chart_fragment_tag");

        if (this.stockChartFragment == null) {
            chartParams = new StockChartParams();
            // Blank chart parameters with index 0, passed to the new fragment as its extra_stock
            // argument.
            chartParams.index = 0;

            Bundle arguments = new Bundle();
            arguments.putParcelable("extra_stock", chartParams);
            this.stockChartFragment = new ChartFragment();
            this.stockChartFragment.setArguments(arguments);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.small_chart_fragment_container, this.stockChartFragment, "small_chart_fragment_tag");
            // When canCommitTransaction is false the transaction is never committed, yet the
            // fragment object is still configured below.
            if (canCommitTransaction()) {
                transaction.commit();
            }

            this.stockChartFragment.enablePankouPick();
            BaseChartFragment chartFragment = this.stockChartFragment;
            // The K-line config is hidden both by the flag and, for views that already exist,
            // directly.
            chartFragment.hideKlineConfig = true;
            if (chartFragment.klineConfigButton != null) {
                chartFragment.klineConfigButton.setVisibility(View.GONE);
            }
            if (chartFragment.klineConfigContainer != null) {
                chartFragment.klineConfigContainer.setVisibility(View.GONE);
            }
            this.stockChartFragment.dataProvider = new StockChartClientImpl(this);
            this.stockChartFragment.setPricePickEnabled(true);
            // While the chart is pressed the list must not intercept touches, or a drag on the
            // chart would scroll the list; onPressEnd restores interception.
            this.stockChartFragment.klineListener = new PressListener() {
                @Override
                public final void onPressStart(float x, float y) {
                    orderListView.getRefreshableView().requestDisallowInterceptTouchEvent(true);
                }

                @Override
                public final void onPress(float x, float y) {
                }

                @Override
                public final void onPressUp(float x, float y) {
                }

                @Override
                public final void onPressEnd() {
                    orderListView.getRefreshableView().requestDisallowInterceptTouchEvent(false);
                }
            };
            // Indicator settings are read from ChartPrefs each time the fragment asks.
            this.stockChartFragment.klineSettingProvider = new BaseChartFragment.KlineSettingProvider() {
                @Override
                public final IndicatorSelection getKlineSetting() {
                    return ChartPrefs.getKlineSetting(OrderFullActivity.this);
                }
            };
        }
    }

    /**
     * Swipe-back is off when swipeBackDisabled is set and whenever the screen is in landscape.
     */
    @Override
    public Boolean shouldSupportSwipeBack() {
        if (swipeBackDisabled) {
            return false;
        }

        return getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * createOrderFragment may return the current instance when the type is unchanged; the replace
     * then commits that same fragment again, and its listener is set again. commit must run before
     * the activity saves its state.
     */
    protected final void showOrderFragment(String tag) {
        orderFragment = createOrderFragment(tag);
        orderFragment.setTradeListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.order_full_order_fragment, orderFragment);
        transaction.commit();
    }

    /**
     * Requires an active account: with none, it finishes the activity and skips wiring the three
     * buttons.
     */
    protected void initActionBar() {
        backButton = findViewById(R.id.action_bar_back);
        brokerNameView = (TextView) findViewById(R.id.action_bar_broker_name);
        refreshButton = findViewById(R.id.action_bar_refresh);

        if (SessionManager.AccountManager.getInstance().currentAccount
                == null) {
            finish();
            return;
        }
        String accountNumber = SessionManager.AccountManager.getInstance()
                .currentAccount
                .getAccountNumber();
        // The second argument is the length minus four, for example 6 for a ten-character account
        // number.
        accountNumber = NumberFormatUtils.maskString(accountNumber,
                accountNumber.length() - 4);

        // The title reads the broker name followed by the masked number in parentheses.
        brokerNameView.setText(String.format("%s(%s)",
                getString(R.string.xueying_broker), accountNumber));

        backButton.setOnClickListener(this);
        brokerNameView.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

    }

    /**
     * Overridable presenter factory; this activity is passed for both constructor arguments.
     */
    public QuoteContract.QuoteView createTradePresenter() {
        return new StockQuotePresenter(this, this);
    }

    /**
     * Maps an order-type tag to a fragment. It keeps the current one when it already has the right
     * class; otherwise it creates a new one that inherits orderCondition through
     * extra_account_balance_info. The button label and size change only when a new fragment is
     * made, at 13dp for TRAIL and 15dp for the others. An unknown tag always yields a new
     * LimitOrderFragment, even when a limit form is already shown.
     */
    protected BaseTradeOrderFragment createOrderFragment(String priceType) {
        BaseTradeOrderFragment fragment;
        Bundle args = new Bundle();

        // 账户余额信息
        if (orderFragment != null && orderFragment.orderCondition != null) {
            args.putParcelable("extra_account_balance_info", orderFragment.orderCondition);
        }

        // A null tag throws NullPointerException at this string switch; LOO, LOC, MOO, MOC and
        // AUCTION all map to AdvancedOrderFragment.
        switch (priceType) {
            case "LMT":
                if (orderFragment instanceof LimitOrderFragment) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_lmt_short));
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    fragment = LimitOrderFragment.newInstance(args);
                }
                break;
            case "MKT":
                if (orderFragment instanceof MarketOrderFragment) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_mkt_short));
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    fragment = MarketOrderFragment.newInstance(args);
                }
                break;
            case "LOO":
            case "LOC":
            case "MOO":
            case "MOC":
            case "AUCTION":
                if (orderFragment instanceof AdvancedOrderFragment) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_auction_short));
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    fragment = AdvancedOrderFragment.newInstance(args);
                }
                break;
            case "STP":
                if (orderFragment instanceof StopLimitOrderFragment) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_stp_short));
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    fragment = StopLimitOrderFragment.newInstance(args);
                }
                break;
            case "TRAIL":
                if (orderFragment instanceof TrailOrderFragment) {
                    fragment = orderFragment;
                } else {
                    orderTypeButton.setText(getString(R.string.order_trail_stp_short));
                    orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    fragment = TrailOrderFragment.newInstance(args);
                }
                break;
            default:
                orderTypeButton.setText(getString(R.string.order_lmt_short));
                orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                fragment = LimitOrderFragment.newInstance(args);
                break;
        }

        return fragment;
    }

    /**
     * Loads a stock taken from a position or from search or clear; callers pass a position with a
     * null stock, or a null position with a Stock. While the auction form is shown, a stock of
     * known non-Hong-Kong type, or a position on a non-Hong-Kong exchange, brings up the auction
     * dialog instead. Otherwise an empty symbol resets the screen to no stock, and any other
     * symbol starts loadQuote, which continues in onQuoteLoaded.
     */
    void selectPosition(TradePosition tradePosition, Stock stock) {
        // Type -1 counts as unknown, so such a stock is never rejected by this check.
        boolean recognizeInAuction = stock != null && stock.getType() != -1
                && orderFragment instanceof AdvancedOrderFragment && !StockTypeUtils2.isHkStock(stock.getType());

        if (!recognizeInAuction) {
            if (tradePosition != null) {
                // The position's symbol replaces whatever Stock was passed in.
                stock = new Stock();

                if (orderFragment instanceof AdvancedOrderFragment && !StockTypeUtils2.isHkStock(tradePosition.getExchange())) {
                    showAuctionOnlyHkDialog();
                    return;
                }

                stock.setSymbol(tradePosition.getSymbol());
            }

            // An empty symbol clears the search text, quote bar, chart, order state and pankou
            // bar, and drops both stockQuote and tradableStockInfo.
            if (TextUtils.isEmpty(stock.getSymbol())) {
                setSearchText("");
                quoteInfoBar.resetViews();
                setChartVisibility(View.GONE);
                orderFragment.resetTradeState();
                tradableStockInfo = null;
                stockQuote = null;

                // Blank parameters with index 0 are pushed to the chart and to updatePankouBar,
                // which hides the bar when their code is empty.
                StockChartParams stockParams = new StockChartParams();
                stockParams.index = 0;
                stockChartFragment.updateStock(stockParams, true);
                updatePankouBar(stockParams);
            } else {
                // The chart button appears before the quote arrives, and onQuoteLoaded dismisses
                // the progress dialog.
                showProgressDialog();
                setChartVisibility(View.VISIBLE);
                ((QuoteContract.QuoteView) presenter).loadQuote(stock.getSymbol());
            }
        } else {
            showAuctionOnlyHkDialog();
        }
    }

    /**
     * Unregisters from EventBus, unbinds the message service, drops pending uiHandler work and
     * destroys the presenter. unbindService throws IllegalArgumentException for a service that is
     * not bound, so any exception there is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            if (serviceConnection != null)
                unbindService(serviceConnection);
        } catch (Exception ignore) {
        }
        // Passing null removes every callback and message queued on uiHandler.
        uiHandler.removeCallbacksAndMessages(null);
        ((QuoteContract.QuoteView) presenter).destroy();
    }

    /**
     * Loads the quote only on a first start with a stock from the intent; after a restart the
     * shown quote is kept and onResume resubscribes.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!restarted && stockQuote != null) {
            setChartVisibility(View.VISIBLE);
            ((QuoteContract.QuoteView) presenter).loadQuote(stockQuote.symbol);
        }
    }

    /**
     * Cancels the popup's pending hide runnable and stops both pollers; onResume starts them again
     * through subscribeQuote.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (orderTypePopup != null && orderTypePopup.menuView != null
                && orderTypePopup.hideRunnable != null) {
            orderTypePopup.menuView.removeCallbacks(orderTypePopup.hideRunnable);
        }

        // false stops polling but keeps the last requests, so subscribeQuote can restart them
        // unchanged.
        setSubscribed(false);
    }

    /**
     * onActivityResult runs before onResume on return from search, so the stockSearched flag it
     * sets is cleared again here.
     */
    @Override
    public void onResume() {
        super.onResume();

        stockSearched = false;

        // Resubscribes when a stock is set, or after any restart even with none; subscribeQuote
        // then starts both pollers with whatever requests they hold.
        if (restarted || stockQuote != null)
            subscribeQuote();

        if (tradeHistoryManager != null)
            tradeHistoryManager.refresh();

        // An open popup gets its hide timer restarted, pairing with the removal in onPause.
        if (orderTypePopup != null && orderTypePopup.popupWindow != null && orderTypePopup.popupWindow.isShowing()) {
            orderTypePopup.resetHideTimer();
        }
    }

    /**
     * Runs before onStart, so onStart sees restarted as true and skips reloading the quote.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    /**
     * Stops the refresh spin before stopping, after which isAnimating reports false.
     */
    @Override
    public void onStop() {
        if (refreshButton != null)
            refreshButton.clearAnimation();

        super.onStop();
    }

    /**
     * Dispatches clicks from the back, refresh, search and clear views registered with this
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (backButton == v) {
            finish();
        } else if (refreshButton == v) {
            // Refresh is ignored while the spin runs or while no stock is loaded;
            // onRefreshComplete clears the spin.
            if (!isAnimating() && stockQuote != null) {
                Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
                rotateAnim.setInterpolator(new LinearInterpolator());
                refreshButton.startAnimation(rotateAnim);

                orderListView.setRefreshing();
            }
        } else if (searchInput == v) {
            Intent intent = new Intent(this, StockSearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_is_order", true);
            intent.putExtras(bundle);
            // Request code 100 is the one onActivityResult checks.
            startActivityForResult(intent, 100, R.anim.function_no_anim, R.anim.function_no_anim);
            EventTracker.track(28000, 3);
        } else if (searchDeleteButton == v) {
            // Clears the stock through selectPosition with a fresh Stock and no position.
            selectPosition(null, new Stock());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the search request is handled; the picked Stock goes to
        // selectPosition with no position.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 100) {
            Stock stock = data.getParcelableExtra("extra_stock");
            stockSearched = true;
            selectPosition(null, stock);
        }
    }

    /**
     * Shown when an auction order is attempted for a stock that selectPosition finds is not Hong
     * Kong.
     */
    private void showAuctionOnlyHkDialog() {
        CommonDialog.create(this).setTitle(getString(R.string.hint)).setMessage(getString(R.string.order_auction_only_hk)).setRightButton(getString(R.string.confirm)).setLeftButton(getString(R.string.cancel)).show();
    }

    /**
     * The container follows the button only when the button is selected, so a deselected chart
     * stays hidden when the button reappears.
     */
    private void setChartVisibility(int visibility) {
        if (chartViewButton != null && smallChartContainer != null) {
            chartViewButton.setVisibility(visibility);
            if (chartViewButton.isSelected()) {
                smallChartContainer.setVisibility(visibility);
            }
        }
    }

    /**
     * Null or empty text hides the clear button as INVISIBLE, which keeps its layout space.
     */
    protected void setSearchText(String text) {
        if (TextUtils.isEmpty(text)) {
            searchInput.setText("");
            searchDeleteButton.setVisibility(View.INVISIBLE);
        } else {
            searchInput.setText(text);
            searchDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A rotation counts as running until it ends; clearAnimation removes it so this returns false.
     */
    private boolean isAnimating() {
        Animation rotateAnim = refreshButton.getAnimation();
        return rotateAnim != null && !rotateAnim.hasEnded();
    }

    /**
     * After an order, the history list switches to the entrust tab for order_completed or the fund
     * tab for advanced_order_completed, then scrolls to the first row after the headers; other
     * actions only scroll.
     */
    @Override
    public void onOrderCompleted(String action) {
        if (tradeHistoryManager != null) {
            if (TextUtils.equals(action, "order_completed")) {
                tradeHistoryManager.selectTitle(
                        TradeMenuController.getTypeEntrust());
            } else if (TextUtils.equals(action,
                    "advanced_order_completed")) {
                tradeHistoryManager.selectTitle(
                        TradeMenuController.getTypeFund());
            }
            if (orderListView != null && orderListView.getRefreshableView() != null) {
                orderListView.getRefreshableView().smoothScrollToPosition(orderListView.getRefreshableView().getHeaderViewsCount());
            }
        }
    }

    /**
     * In landscape, releasing Back switches to portrait and consumes the event instead of leaving;
     * every other key event, including the Back press, takes the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()
                == KeyEvent.ACTION_UP) {
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                handled = true;
            } else {
                handled = super.dispatchKeyEvent(event);
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Presenter callback after loadQuote. It stores chartParams, shows the name and symbol in
     * search, updates the chart with pankou pick set by haveHKLevel2Privilege for the stock's
     * type, and makes the quote current. It then queries tradable info, refreshes the quote bar
     * with its pre/post-market line, the order form and the pankou bar, and finally resets and
     * restarts both pollers for the new symbol.
     */
    @Override
    public final void onQuoteLoaded(StockQuote stock, StockChartParams stockParams) {
        dismissProgressDialog();
        this.chartParams = stockParams;
        // For example, name "Alpha" and symbol "AAA" show as "Alpha AAA".
        setSearchText(stock.name + " " + stock.symbol);
        this.stockChartFragment.enablePankouPick();
        this.stockChartFragment.setPankouPickState(UserPrivilegeManager.instance().haveHKLevel2Privilege(stock.type));
        this.stockChartFragment.updateStock(stockParams, true);
        stockQuote = stock;

        // The answer arrives later and goes to whichever orderFragment is current then. On failure
        // a placeholder holding only the stock and an empty TradeInfo keeps the form fed, and
        // tradableStockInfo keeps its previous value.
        TradeApi.getInstance().queryTradableStock(stock.symbol, new HostedCallback<TradableStockInfo>(this) {

            @Override
            public final void onResponse(TradableStockInfo tradableStockInfo) {
                OrderFullActivity.this.tradableStockInfo = tradableStockInfo;
                OrderFullActivity.this.tradableStockInfo.setStock(stock);
                orderFragment.updateTradableStock(tradableStockInfo);
                quoteInfoBar.setMarketType(tradableStockInfo.getTrade().getEtype());
            }

            @Override
            public final void onErrorResponse(RequestError error) {
                TradableStockInfo tradableStockInfo = new TradableStockInfo();
                tradableStockInfo.setStock(stock);
                tradableStockInfo.setTrade(new TradeInfo());
                orderFragment.updateTradableStock(tradableStockInfo);
                ErrorHandler.handle(error);
            }
        });

        quoteInfoBar.updateQuote(stock);
        // show the pre/post-market change of a US stock while that session is open
        QuoteInfoBar infoBar = this.quoteInfoBar;
        if (stock != null) {
            StockQuote.Market market = stock.market;
            // statusId 2 also picks the pre-market label below, and the other listed values pick
            // the post-market label.
            boolean prePostMarket = market != null
                    && (market.statusId == 2 || market.statusId == 6 || market.statusId == 7 || market.statusId == 8);
            // The line shows only for a US type with status 1, one of the listed sessions and a
            // non-zero ppCurrent; otherwise both views are hidden.
            if (StockTypeUtils2.isUsStock(stock.type) && stock.status == 1 && prePostMarket && stock.ppCurrent != 0.0) {
                infoBar.setVisibility(View.VISIBLE);
                // The pre/post view is inflated into the bar only once, on first use.
                if (infoBar.getChildCount() == 0) {
                    LayoutInflater.from(infoBar.getContext()).inflate(R.layout.stock_detail_pre_post_view, infoBar);
                }
                infoBar.afterHoursLabel.setVisibility(View.VISIBLE);
                infoBar.changeAfterHours.setVisibility(View.VISIBLE);
                double change = stock.ppChange;
                // A plus sign is added only for a positive change, since negatives carry their own
                // minus. For example, ppChange 1.5 with ppPercent 0.8 gives "+1.5 (+0.8%)", and
                // -2.0 with -1.1 gives "-2.0 (-1.1%)".
                String sign = "";
                if (change > 0.0) {
                    sign = "+";
                }
                String changeText = sign + stock.ppChange + " (" + sign + stock.ppPercent + "%)";
                infoBar.changeAfterHours.setTextColor(infoBar.stockColor.showColor(change));
                infoBar.changeAfterHours.setText(changeText);
                if (stock.market.statusId == 2) {
                    infoBar.afterHoursLabel.setText(infoBar.context.getString(R.string.order_pre_market));
                } else {
                    infoBar.afterHoursLabel.setText(infoBar.context.getString(R.string.order_post_market));
                }
            } else {
                infoBar.afterHoursLabel.setVisibility(View.GONE);
                infoBar.changeAfterHours.setVisibility(View.GONE);
            }
        }
        orderFragment.updateQuote(stock);
        // Uses the chartParams stored at the top of this method.
        updatePankouBar(chartParams);
        // true stops both pollers and clears their requests, so subscribeQuote below starts them
        // with requests for the new symbol.
        setSubscribed(true);

        subscribeQuote();
    }

    /**
     * Builds new requests from stockQuote when it has a symbol, then starts both pollers with 0 in
     * every case; without a stock they start with whatever request they last held, which may be
     * null.
     */
    private void subscribeQuote() {
        if (stockQuote != null && !TextUtils.isEmpty(stockQuote.symbol)) {
            SymbolQuoteItem quoteItem = new SymbolQuoteItem(stockQuote);
            quoteSubscriber.setRequest(quoteItem);
            QuoteItem tickItem = new QuoteItem(stockQuote);
            tickSubscriber.setRequest(tickItem);
        }
        quoteSubscriber.start(0);
        tickSubscriber.start(0);
    }

    /**
     * Always stops both pollers; true also drops their requests, while false keeps them for a
     * later restart.
     */
    private void setSubscribed(boolean subscribe) {
        quoteSubscriber.stop();
        tickSubscriber.stop();
        if (subscribe) {
            quoteSubscriber.setRequest(null);
            tickSubscriber.setRequest(null);
        }
    }


    /**
     * Shows the pankou bar only for a non-empty code whose type is Hong Kong or US, not special
     * and not 80, and only with the user's privilege for that type; otherwise the bar is hidden.
     * In the non-empty case the type and stock are read from the chartParams field rather than
     * from stockData. The empty case also resets the split and percentages.
     */
    private void updatePankouBar(StockChartParams stockData) {
        if (stockData == null || TextUtils.isEmpty(stockData.code)) {
            pankouBar.setVisibility(View.GONE);
            // reset the ratio bar to an even split
            HorizontalPankouBar bar = this.pankouBar;
            // Width 0, height MATCH_PARENT and weight 50 for the buy bar, with both percentages
            // shown as 0.0%.
            bar.buyBar.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 50.0F));
            bar.buyPercent.setText("0.0%");
            bar.sellPercent.setText("0.0%");
        } else {
            int stockType = chartParams.index;
            boolean isStock = StockTypeUtils2.isHkStock(stockType)
                    || StockTypeUtils2.isUsStock(stockType);
            boolean isTemp = StockTypeUtils2.isSpecialType(stockType) || stockType == 80;
            boolean supportType = isStock && !isTemp;
            if (supportType) {
                if (UserPrivilegeManager.instance().havePrivilege(stockType)) {
                    pankouBar.setVisibility(View.VISIBLE);
                    pankouBar.setStock(chartParams);
                    pankouBar.setPriceColors(stockColor.raiseColor(), stockColor.fallColor(), stockColor.defaultColor());
                    pankouBar.setBarColors(ScreenUtils.getThemeColor(R.attr.attr_blue, OrderFullActivity.this), ScreenUtils.getThemeColor(R.attr.attr_gold, OrderFullActivity.this));
                    // The size menu is built from getSizeConfigNames on the first request and
                    // cached in sizePopMenu; later requests reuse it, so defaultValue affects only
                    // the first build.
                    pankouBar.setPankouSizeChooseListener(new HorizontalPankouBar.SizeChooseListener() {
                        @Override
                        public final void showOptionsMenu(TextView launcherView, String defaultValue) {
                            if (sizePopMenu == null) {
                                ArrayList<PopMenu.PopMenuItem> items = new ArrayList<>();
                                for (int i = 0; i < pankouBar.getSizeConfigNames().length; i++) {
                                    PopMenu.PopMenuItem pmiLmt = new PopMenu.PopMenuItem();
                                    pmiLmt.tag = pankouBar.getSizeConfigNames()[i];
                                    pmiLmt.text = pankouBar.getSizeConfigNames()[i];
                                    pmiLmt.defaultSelected = TextUtils.equals(defaultValue, pankouBar.getSizeConfigNames()[i]);
                                    pmiLmt.textSize = getResources().getColor(R.color.light_blue);
                                    pmiLmt.styleId = ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, OrderFullActivity.this);
                                    items.add(pmiLmt);
                                }

                                PopMenu popMenu = new PopMenu(OrderFullActivity.this, items);
                                popMenu.selectable = true;
                                popMenu.menuItemListener = new PopMenu.OnPopMenuItemClickListener() {
                                    @Override
                                    public final void onPopMenuItemClick(String tag) {
                                        pankouBar.selectSizeOption(tag);
                                    }
                                };
                                sizePopMenu = popMenu;
                            }
                            if (sizePopMenu != null) {
                                sizePopMenu.showAt(launcherView, 3);
                            }
                        }
                    });
                } else {
                    pankouBar.setVisibility(View.GONE);
                }
            } else {
                pankouBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Pull-to-refresh and refreshPage both end here: the order form's presenter state is reset and
     * the history list reloads, while the quote itself is not reloaded.
     */
    @Override
    public void onRefresh() {
        if (orderFragment != null) {
            orderFragment.resetPresenterState();
        }
        if (tradeHistoryManager != null) {
            tradeHistoryManager.refresh();
        }
    }


    /**
     * Same as the first half of onRefresh, without the history reload.
     */
    public final void refreshOrderFragment() {
        if (orderFragment != null) {
            orderFragment.resetPresenterState();
        }
    }

    /**
     * The flag is stored first so isTradeHistoryButtonSelected matches; selected shows the
     * original adapter and unselected shows the menu adapter.
     */
    @Override
    public void onOrderHistoryButtonClick(View view) {
        tradeHistorySelected = view.isSelected();

        if (tradeHistoryManager != null) {
            if (view.isSelected()) {
                tradeHistoryManager.showOriginalAdapter();
            } else {
                tradeHistoryManager.showMenuAdapter();
            }
        }
    }

    @Override
    public TradableStockInfo getTradableStockInfo() {
        return tradableStockInfo;
    }

    @Override
    public boolean isTradeHistoryButtonSelected() {
        return tradeHistorySelected;
    }

    @Override
    public void refreshPage() {
        super.refreshPage();
        onRefresh();
    }

    /**
     * Applies a pushed quote change only when its symbol equals the current stock's. The change is
     * merged into stockQuote in place, then the chart, order form and quote bar refresh on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuotecWrapper quoteWrapper) {
        if (stockQuote != null && TextUtils.equals(stockQuote.symbol, quoteWrapper.quotec.symbol)) {
            stockQuote.updateQuotec(quoteWrapper.quotec);
            if (stockChartFragment != null)
                stockChartFragment.refreshData(StockTypeUtils2.isUsStock(stockQuote));
            orderFragment.updateQuote(stockQuote);

            StockQuote stockQuote = this.stockQuote;
            quoteInfoBar.updateQuote(stockQuote);
            orderFragment.updateQuote(stockQuote);
        }
    }


    /**
     * Sticky, so the latest PankouHolder is delivered on registration as well as on each post. It
     * acts only when the caption matches chartParams.code and at least one row exists, and row 0
     * goes to the order form as follow prices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updatePankouList(PankouHolder holder) {
        PankouData data = holder.pankou;
        if (data != null && chartParams != null) {
            if (TextUtils.equals(chartParams.code, holder.caption)
                    && data.pankouItems != null
                    && data.pankouItems.size() != 0) {
                PankouData.PankouTradeItem item = data.pankouItems.get(0);
                if (orderFragment != null) {
                    orderFragment.updateFollowPrices(item);
                }
            }
        }
    }

    /**
     * Ends the pull-to-refresh and stops the spin started from refreshButton.
     */
    @Override
    public void onRefreshComplete() {
        if (isAnimating())
            refreshButton.clearAnimation();
        orderListView.onRefreshComplete();
    }

    /**
     * True when the history button is not selected, or when ThemeManager's active flag is false.
     */
    @Override
    public boolean isStateInvalid() {
        return !isTradeHistoryButtonSelected() || !ThemeManager.getInstance()
                .active;
    }

    /**
     * This activity serves as the lifecycle host for hosted callbacks such as the tradable-stock
     * query.
     */
    @Override
    public LifecycleHost getClientHost() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * The index counts header views, so subtracting them gives the history item. For example, with
     * one header, index 3 maps to item 2. Taps on headers, where the result is negative, and rows
     * that are not TradePosition are ignored.
     */
    private AdapterView.OnItemClickListener positionClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView<?> adapterView, View view, int index, long position) {
            int headerViewsCount = orderListView.getRefreshableView().getHeaderViewsCount();
            if (tradeHistoryManager != null && index - headerViewsCount >= 0) {
                Object obj = tradeHistoryManager.getItemAt(index - headerViewsCount);
                if (obj != null && obj instanceof TradePosition) {
                    selectPosition((TradePosition) obj, null);
                }
            }
        }
    };

    /**
     * Gives the bound service to both pollers on connect and clears it on disconnect, so they hold
     * a service only between these two callbacks.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            messageService = ((MessageBinder) iBinder).service;
            quoteSubscriber.setService(messageService);
            tickSubscriber.setService(messageService);
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            messageService = null;
            quoteSubscriber.setService(null);
            tickSubscriber.setService(null);
        }
    };
}
