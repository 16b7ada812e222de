/*
 * Renders the quote header of a stock detail screen: price and change with a flash on each price
 * move, trading status, update time, follower count, a compact info grid, an order-book bar or its
 * ad placeholder that depends on the user's privilege, a broker view, a shortcut trade layout and
 * an embedded chart child fragment. The quote first comes from the fragment arguments.
 * onQuoteLoaded then replaces it and redraws everything, and onPriceRefreshed merges realtime
 * ticks into it and redraws only the price, chart and grid. Follow info, order-book snapshots and
 * privilege changes arrive as sticky EventBus events on the main thread. The fragment registers
 * for them in onViewCreated and onResume and unregisters in onStop. The host activity is cast to
 * StockDetailActivity when the chart is created, so the fragment expects to live there.
 */
package com.sollenex.android.stock.stockdetail;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.storage.prefs.ChartPrefs;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.widget.SNBFloatListPopup;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.stock.KLineSettingActivity;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.broker.BrokerDetailActivity;
import com.sollenex.android.stock.broker.view.BrokerView;
import com.sollenex.android.stock.event.EventStockFollowInfoQueried;
import com.sollenex.android.stock.manager.StockChartClientImpl;
import com.sollenex.android.stock.manager.StockDataZoneManager;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockDataBar;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockdetail.shortcutorder.ShortCutTradeLayout;
import com.sollenex.android.stock.view.PankouAdBar;
import com.sollenex.android.stock.view.QuoteInfoLiteView;
import com.sollenex.android.stock.view.QuoteInfoView;
import com.sollenex.android.stock.view.StockDetailDataBar;
import com.sollenex.android.stock.view.StockMarginBarView;
import com.sollenex.android.stock.view.StockPrePostView;
import com.sollenex.android.stockchart.holder.PankouHolder;
import com.sollenex.android.stockchart.fragment.BaseChartFragment;
import com.sollenex.android.stockchart.fragment.ChartFragment;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.model.IndicatorSelection;
import com.sollenex.android.stockchart.model.PankouData;
import com.sollenex.android.stockchart.listener.ChartEventListener;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.view.pankou.HorizontalPankouBar;
import com.sollenex.android.stockchart.view.pankou.PankouView;
import com.sollenex.android.trade.deed.TradeView;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Through the TradeView callbacks near the end, the fragment acts as the lifecycle host for its
 * network callbacks. It reports itself invalid when detached, not resumed or logged out.
 */
@SuppressLint("SetJavaScriptEnabled")
public class QuoteFragment extends ThemedFragment implements TradeView {
    /**
     * Bundle key for the parcelable quote: newInstance writes it and onCreate reads it back.
     */
    private static final String EXTRA_PORTFOLIO = "extra_portfolio";
    private TextView mChangeTv;
    private QuoteInfoLiteView quoteInfoLiteView;
    /**
     * Current quote. It stays null only if no arguments were given, and most render methods
     * dereference it directly, so they require it to be set.
     */
    private StockQuote quote = null;
    private StockColor stockColor = null;
    private WebView mWebView = null;
    private TextView mCurrentTv;
    private TextView mPercentageTv;


    private HorizontalPankouBar pankouBar;
    private BrokerView brokerView;
    private PankouAdBar pankouAdBar;

    private ShortCutTradeLayout shortCutTradeLayout;
    private StockFollowInfo stockFollowInfo;
    /**
     * Set in onPause and cleared in onResume after showPrivilegeUI runs, so only a resume that
     * follows a pause refreshes the privilege icon and the chart pick state.
     */
    private boolean isPaused = false;
    /**
     * Builds the info grid items: getData(quote, true) gives the short list for the inline grid
     * and getData(quote, false) the full list for the dialog.
     */
    private StockDataZoneManager dataZoneManager = new StockDataZoneManager();
    /**
     * Short grid list from the last full render. When it is null or empty, the quote type counts
     * as unsupported: the grid stays hidden and realtime grid updates are skipped.
     */
    private List<StockDataZoneManager.DataZoneItem> dataZoneSimpleList;
    private ChartFragment smallChartFragment;
    /**
     * Last price shown. It stays 0 until the first render, so the first price draws without a
     * change flash.
     */
    private double mPreCurrent;
    /**
     * Copied into the chart fragment only when addChartView creates it, so it must be set before
     * the view is created to take effect.
     */
    private PankouView.WudangPricePickListener onWudangPricePickedListener;
    /**
     * Reports period changes to the host activity, which addChartView reads back through
     * getSelectedChartPeriod, so a recreated chart opens on the same period. Nothing is reported
     * when the host is another activity.
     */
    private BaseChartFragment.PeriodChangeListener onChartPeriodChangedListener = new BaseChartFragment.PeriodChangeListener() {
        @Override
        public void changed(String periodName) {
            if (getActivity() instanceof StockDetailActivity) {
                ((StockDetailActivity) getActivity()).setSelectedChartPeriod(periodName);
            }
        }
    };
    /**
     * Analytics listener passed to the chart. Each callback builds an event, attaches the symbol
     * and type of the current quote and sends it, so quote must be non-null whenever the chart
     * raises these callbacks.
     */
    ChartEventListener stockChartEventTracks = new ChartEventListener() {
        @Override
        public void periodTabClick(String tabType, String value, int pos) {
            // Any tab type other than "big" keeps this default event. Only "big" swaps in the
            // second code pair.
            SNBEvent event = new SNBEvent(1600, 6);
            if (tabType.equals("big")) { //如果大图
                event = new SNBEvent(1602, 6);
            }
            event.addProperty("symbol", quote.symbol);
            event.addProperty("name", value);
            event.addProperty("type", String.valueOf(quote.type));
            event.addProperty("tab_id", String.valueOf(pos));
            EventTracker.EventReporterProvider.getInstance().trackEvent(event);
        }

        @Override
        public void pankouTabClick(String value, int pos) {
            SNBEvent event = new SNBEvent(1600, 7);
            event.addProperty("symbol", quote.symbol);
            event.addProperty("type", String.valueOf(quote.type));
            EventTracker.EventReporterProvider.getInstance().trackEvent(event);
        }

        @Override
        public void fuquanTabClick(int pos) {
            SNBEvent event = new SNBEvent(1602, 4);
            event.addProperty("symbol", quote.symbol);
            event.addProperty("type", String.valueOf(quote.type));
            EventTracker.EventReporterProvider.getInstance().trackEvent(event);
        }

        public void indicatorTabClick(String tab, int pos) {
            // Unlike periodTabClick, the position is sent under the "pos" key rather than
            // "tab_id".
            SNBEvent event = new SNBEvent(1600, 8);
            if (tab.equals("big")) {//如果大图
                event = new SNBEvent(1602, 5);
            }

            event.addProperty("symbol", quote.symbol);
            event.addProperty("pos", String.valueOf(pos));
            event.addProperty("type", String.valueOf(quote.type));

            EventTracker.EventReporterProvider.getInstance().trackEvent(event);

        }

        @Override
        public void pressEvent(String tabType) {
            SNBEvent event = new SNBEvent(1600, 5);
            if (tabType.equals("big")) {
                event = new SNBEvent(1602, 7);
            }
            event.addProperty("symbol", quote.symbol);
            event.addProperty("type", String.valueOf(quote.type));
            EventTracker.EventReporterProvider.getInstance().trackEvent(event);

        }
    };

    /**
     * Puts the quote in the arguments so that it survives when the system recreates the fragment.
     */
    public static QuoteFragment newInstance(StockQuote stockQuote) {
        QuoteFragment quoteFragment = new QuoteFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PORTFOLIO, stockQuote);
        quoteFragment.setArguments(args);
        return quoteFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, quote stays null until onQuoteLoaded supplies one.
        if (getArguments() != null) {
            quote = getArguments().getParcelable(EXTRA_PORTFOLIO);
        }
        // Shared colour scheme that turns the sign of a change into the rise, fall or neutral
        // colour.
        stockColor = StockColor.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs while isPaused still holds its value from onPause, which is what lets
        // showPrivilegeUI tell a return from a pause apart from the first resume.
        showPrivilegeUI();
        isPaused = false;
        // onStop unregisters the fragment, so a resume has to register it again. The guard is
        // needed because onViewCreated has already registered it before the first resume, and
        // EventBus rejects a second registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Restarts the trade layout's requests whenever the screen comes back to the foreground.
        if (shortCutTradeLayout != null) {
            shortCutTradeLayout.startRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.stock_detail_quote_view, container, false);
        FrameLayout layout = (FrameLayout) root.findViewById(R.id.small_chart_fragment_container);
        // The chart container is 60% of the screen height, so a 2000 px screen gives 1200 px.
        // LinearLayout params are used, so the container's parent must be a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ScreenUtils.getScreenHeightCompat(getContext()) * 0.6f));
        layout.setLayoutParams(params);
        mCurrentTv = (TextView) root.findViewById(R.id.stock_current_price);
        mChangeTv = (TextView) root.findViewById(R.id.change_price);
        mPercentageTv = (TextView) root.findViewById(R.id.change_percentage);
        pankouBar = (HorizontalPankouBar) root.findViewById(R.id.horizontal_pankou_bar);
        pankouAdBar = (PankouAdBar) root.findViewById(R.id.pankou_bar_ad);
        brokerView = (BrokerView) root.findViewById(R.id.broker_bar);
        shortCutTradeLayout = (ShortCutTradeLayout) root.findViewById(R.id.shortcut_trade_layout);
        // The trade layout uses this fragment as the host for its requests.
        shortCutTradeLayout.setBundleHost(this);
        return root;
    }

    /**
     * Re-reads the K-line preferences before switching periods, so settings changed elsewhere
     * apply to the new period. It does nothing before the chart exists.
     */
    public void reloadChartConfig(String selectedChartPeriod) {
        if (smallChartFragment != null) {
            smallChartFragment.loadKlinePreferences();
            smallChartFragment.changePeriod(selectedChartPeriod);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires a non-null quote, since its symbol seeds the chart parameters, and a
        // StockDetailActivity host.
        addChartView();
        EventBus.getDefault().register(this);
        // Gives the order-book bar its stock straight away; setHorizontalPankouBar sets it again
        // once privileges are known.
        if (quote != null) pankouBar.setStock(StockTypeUtils2.toChartStock(quote));
    }

    /**
     * stockFollowInfo must already be set; onStockFollowInfoQueried assigns it just before calling
     * this.
     */
    private void renderFollowers() {
        TextView followers = (TextView) findViewById(R.id.stock_followers);
        if (stockFollowInfo.followCount > 0) {
            String fmt = "%s位星河用户关注";
            // Scaled counts carry their own unit character, so this format leaves out the counter
            // character that the plain-number format uses.
            if (stockFollowInfo.followCount >= 10000) {
                // 1万及以上
                fmt = "%s星河用户关注";
            }
            // 按万、亿换算
            String[] units = new String[]{"", "万", "亿"};
            // Worked example: 123456 moves up one level to 12.3456, then Math.round(123.456) / 10
            // gives 12.3 and the text "12.3万". 250000000 moves up two levels to 2.5 and gives
            // "2.5亿". 9999 stays at level 0 and prints as "9999".
            double number = stockFollowInfo.followCount;
            int level = 0;
            // 10000 or more moves up a level, so a count of exactly 10000 is shown as 1.0万.
            while (number >= 10000 && level < 2) {
                level++;
                number = number / 10000;
            }
            // The cast to double before dividing by 10 keeps exactly one decimal place: 15000
            // gives 1.5 and not 1.
            String value = level > 0 ? String.valueOf((double) Math.round(number * 10) / 10) + units[level] : String.valueOf((int) number) + units[level];
            followers.setText(String.format(fmt, value));
            followers.setVisibility(View.VISIBLE);
        } else {
            // A count of zero or below hides the whole container rather than only the text.
            findViewById(R.id.followers_container).setVisibility(View.GONE);
        }
        // The tracking listener is attached in both branches, including when the container is
        // hidden.
        findViewById(R.id.followers_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SNBEvent event = new SNBEvent(1600, 9);
                event.addProperty("symbol", quote.symbol);
                EventTracker.EventReporterProvider.getInstance().trackEvent(event);
            }
        });
    }

    /**
     * 更新盘口列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updatePankouList(PankouHolder pankouHolder) {
        // Sticky order-book snapshot. It is never removed, so the latest one replays each time the
        // fragment registers. The caption has to match the current symbol, which filters out
        // snapshots for other stocks, and only the first trade item is passed to the trade layout.
        PankouData data = pankouHolder.pankou;
        if (data != null && quote != null && TextUtils.equals(quote.symbol, pankouHolder.caption)) {
            if (data.pankouItems != null && data.pankouItems.size() != 0) {
                PankouData.PankouTradeItem item = data.pankouItems.get(0);
                if (shortCutTradeLayout != null) {
                    shortCutTradeLayout.updatePankou(item);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStockFollowInfoQueried(EventStockFollowInfoQueried e) {
        // Removing the sticky event consumes it, so the same follow info is not rendered again on
        // the next registration.
        EventBus.getDefault().removeStickyEvent(e);
        this.stockFollowInfo = e.stockFollowInfo;
        renderFollowers();
    }

    private void addChartView() {
        // After recreation, the child fragment is found again by its tag and kept as it is. The
        // argument setup and listener wiring below run only when a new chart is created.
        smallChartFragment = (ChartFragment) getChildFragmentManager().findFragmentByTag("small_chart_fragment_tag");
        if (smallChartFragment == null) {
            Bundle data = new Bundle();
            data.putParcelable("extra_stock", new StockChartParams(quote.symbol));
            // Opens on the period last reported through onChartPeriodChangedListener.
            data.putString("extra_period", ((StockDetailActivity) getActivity()).getSelectedChartPeriod());
            smallChartFragment = new ChartFragment();
            smallChartFragment.setArguments(data);
            smallChartFragment.dataProvider = new StockChartClientImpl(this);
            smallChartFragment.klineListener = (StockDetailActivity) getActivity();
            smallChartFragment.dragListener = (StockDetailActivity) getActivity();
            smallChartFragment.eventListener = stockChartEventTracks;
            smallChartFragment.pankouPriceListener = onWudangPricePickedListener;
            smallChartFragment.periodChangeListener = onChartPeriodChangedListener;
            // The order-book price picker on the chart is enabled only with level-2 privilege for
            // this quote type.
            smallChartFragment.setPankouPickState(UserPrivilegeManager.instance().haveHKLevel2Privilege(quote.type));
            // The transaction is committed only when the host activity allows it. Otherwise the
            // chart is built and wired here but not attached.
            if (((ThemedActivity) getActivity()).canCommitTransaction()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.small_chart_fragment_container, smallChartFragment, "small_chart_fragment_tag");
                transaction.commit();
            }
            // commit() runs later on the main thread, so these fields are assigned before the
            // chart fragment goes through its lifecycle.
            smallChartFragment.fullScreenListener = new BaseChartFragment.FullScreenClickListener() {
                @Override
                public void onFullScreenClick() {
                    // A full-screen tap is sent out as an EventBus event, which leaves the
                    // handling to whichever component subscribes to it.
                    EventBus.getDefault().post(new EventChartFullScreen());
                }
            };
            smallChartFragment.klineSettingProvider = new BaseChartFragment.KlineSettingProvider() {
                @Override
                public IndicatorSelection getKlineSetting() {
                    // Reads the indicator setting from preferences on every call, so changes made
                    // in the settings screen are picked up without rebuilding the chart.
                    return ChartPrefs.getKlineSetting(getActivity());
                }
            };
            smallChartFragment.klineConfigListener = new BaseChartFragment.KlineConfigClickListener() {
                @Override
                public void onKlineConfigClick() {
                    startActivity(new Intent(getContext(), KLineSettingActivity.class));
                }
            };
        }
    }

    /**
     * Main entry after a quote load. It does nothing once the view is gone. Otherwise it replaces
     * the quote, feeds the chart, trade layout and order-book bar, then redraws the header,
     * privilege views and data bar in that order.
     */
    public void onQuoteLoaded(StockQuote stockQuote, boolean hasMore) {
        if (getView() == null) return;
        quote = stockQuote;
        // 该类型不显示小图
        if (quote.type == 80) {
            findViewById(R.id.small_chart_fragment_container).setVisibility(View.GONE);
        }
        if (smallChartFragment != null) {
            smallChartFragment.updateStock(StockTypeUtils2.toChartStock(quote), hasMore);
            // Refreshes the picker state, because a new quote type can change the level-2
            // privilege.
            smallChartFragment.setPankouPickState(UserPrivilegeManager.instance().haveHKLevel2Privilege(stockQuote.type));
        }
        shortCutTradeLayout.setStockQuote(stockQuote);
        // Restarts the trade requests so they use the new quote.
        shortCutTradeLayout.startRequest();
        pankouBar.setStock(StockTypeUtils2.toChartStock(quote));
        setViewData();
        showPrivilegeUI();
        setDataBar();
    }


    private void setDataBar() {
        // Asynchronous fetch. The callback is tied to this fragment as its host, and on success it
        // binds the response together with the quote current at that moment.
        StockModuleClient.getStockDataBar(quote.symbol, new HostedCallback<List<StockDataBar>>(this) {
            @Override
            public void onResponse(List<StockDataBar> response) {
                StockDetailDataBar dataBar = (StockDetailDataBar) findViewById(R.id.stock_detail_data_bar);
                dataBar.bindData(quote, response, stockColor);
            }

            @Override
            public void onErrorResponse(RequestError error) {
                // The error goes to the shared handler with false, and the data bar keeps whatever
                // it showed before.
                ErrorHandler.handle(error, false);
            }
        });
    }

    private void checkIsSupportStock() {
        // An empty short grid list means the type is not supported: a dialog is posted to the UI
        // thread, and both confirming and cancelling it finish the host activity.
        if (dataZoneSimpleList == null || dataZoneSimpleList.size() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(getActivity()).title(R.string.tip).content(R.string.stock_type_not_support).positiveText().onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            getActivity().finish();
                        }
                    }).cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    }).cancelable().show();
                }
            });
        }
    }

    private void setViewData() {
        // Price and status must be drawn before the grid, since the grid step can raise the
        // unsupported-type dialog.
        setStockBasicInfos();
        newSetStockInfo();
    }

    private void showChangedAnimation(final View bgView) {
        // Clearing first makes a new price tick restart the flash instead of stacking another
        // animation.
        bgView.clearAnimation();

        // Fades in over 400 ms, and the listener then starts a 600 ms fade out, so each flash
        // lasts about one second.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setStartOffset(0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0);
                alphaAnimation2.setDuration(600);
                alphaAnimation2.setStartOffset(0);
                bgView.startAnimation(alphaAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bgView.startAnimation(alphaAnimation);
    }

    private void setStockPriceInfo() {
        // Sets the price text, colours the three price fields by the sign of the change, and
        // flashes a tinted background when the price differs from the last one shown.
        final double current1 = quote.current;
        String currentStr = StockTypeUtils2.formatPrice(quote.tickSize, current1);
        mCurrentTv.setText(currentStr);
        final double change1 = quote.change;
        int color = stockColor.showColor(change1);
        mCurrentTv.setTextColor(color);
        mChangeTv.setTextColor(color);
        mPercentageTv.setTextColor(color);

        String signal_code = "";
        // Only positive changes get a "+". Negative values already carry "-" from the formatter,
        // and zero gets no sign.
        if (change1 > 0.0d) {
            // 上涨 +
            signal_code = "+";
        }
        SpannableString changeSpannable = new SpannableString(String.format("%s%s", signal_code, StockTypeUtils2.formatPrice(quote.tickSize, change1)));
        // For example, a percent of 3.456 gives "+3.46%" and -1.2 gives "-1.20%".
        SpannableString percentageSpannable = new SpannableString(String.format("%s%.2f%%", signal_code, quote.percent));
        int changePartLength = changeSpannable.length();
        int percentagePartLength = percentageSpannable.length();
        // One span instance shrinks both texts to 90% of their normal size.
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.9f);
        changeSpannable.setSpan(relativeSizeSpan, 0, changeSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        percentageSpannable.setSpan(relativeSizeSpan, 0, percentageSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mChangeTv.setText(changeSpannable);
        mPercentageTv.setText(percentageSpannable);
        // No flash on the first render, when mPreCurrent is 0, or when the price is unchanged.
        if (mPreCurrent != 0 && mPreCurrent != current1) {
            //发生变化的情况下背景需要显示
            final View bgView = findViewById(R.id.stock_price_info_bg);
            // The highlight is sized to the width of the price text so that it covers only the
            // number. getWidth() is 0 until the view has been laid out.
            int bgWidth = mCurrentTv.getWidth();
            //讲价格的宽度确定 设置给这个View
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bgWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            bgView.setLayoutParams(layoutParams);
            //颜色透明度设置为20
            int bgColor = stockColor.showColor(current1 - mPreCurrent);
            // An alpha of 51 out of 255 is the 20% opacity that the comment above refers to.
            bgView.setBackgroundColor(Color.argb(51, Color.red(bgColor),
                    Color.green(bgColor), Color.blue(bgColor)));
            showChangedAnimation(bgView);
        }
        // Stored as the reference for the next comparison.
        mPreCurrent = current1;
    }

    private void setStockBasicInfos() {
        // Status codes are checked in a fixed order. For status 1 the market's own status text is
        // shown only when it is present, and any other case hides the label.
        setStockPriceInfo(); //刷新价格
        ((StockPrePostView) getView().findViewById(R.id.stock_per_post_view)).setStockQuote(quote, stockColor);
        ((StockMarginBarView) getView().findViewById(R.id.stock_margin_bar_view)).setStockQuote(quote);
        TextView dealStatus = (TextView) findViewById(R.id.deal_status);
        dealStatus.setVisibility(View.VISIBLE);
        if (quote.status == 3) {
            // 代码不存在
            dealStatus.setText(getString(R.string.deal_status_exit));
        } else if (quote.status == 2) {
            // 停牌
            dealStatus.setText(getString(R.string.deal_status_suspension));
        } else if (quote.status == 0) {
            // 预发行
            dealStatus.setText(getString(R.string.deal_status_preipo));
        } else if (quote.status == 4) {
            // 可R状态
            dealStatus.setText(getString(R.string.deal_status_recoverable));
        } else if (quote.status == 5) {
            // 不可R状态
            dealStatus.setText(getString(R.string.deal_status_unrecoverable));
        } else if (quote.status == 1 && quote.market != null && !TextUtils.isEmpty(quote.market.status)) {
            // 显示交易状态（交易、休市 ）
            dealStatus.setText(quote.market.status);
        } else {
            dealStatus.setVisibility(View.GONE);
        }
        // Update time is refreshed on every full render, after the status label.
        setUpdatedTime();
        int type = quote.type;
        // For these four types both the after-hours label and the chart container are hidden.
        if (type == 19 || type == 22 || type == 20 || type == 21) {
            getView().findViewById(R.id.afterhours_label).setVisibility(View.GONE);
            getView().findViewById(R.id.small_chart_fragment_container).setVisibility(View.GONE);
        }

    }

    private void showMarginFinancingView() {
        // Shows the margin financing block and wires its three controls: expand or collapse the
        // detail, open the application page, and open the instructions page.
        final View marginFinancingInfoView = findViewById(R.id.margin_financing_info_view);
        marginFinancingInfoView.setVisibility(View.VISIBLE);
        marginFinancingInfoView.findViewById(R.id.expand_margin_financing_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View marginFinancingDetailView = findViewById(R.id.margin_financing_detail_view);
                // Toggles the detail view; the arrow icon is then set from the new visibility.
                marginFinancingDetailView.setVisibility(marginFinancingDetailView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                boolean expanded = marginFinancingDetailView.getVisibility() == View.VISIBLE;
                ImageView arrow = (ImageView) marginFinancingInfoView.findViewById(R.id.arrow);
                arrow.setImageResource(expanded ? R.drawable.arrow_up : R.drawable.arrow_down);
                EventTracker.trackSimpleEvent(1600, 41);
            }
        });
        marginFinancingInfoView.findViewById(R.id.apply_for_financing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openUrl("https://securities.example", getContext());
                EventTracker.trackSimpleEvent(1600, 42);
            }
        });
        marginFinancingInfoView.findViewById(R.id.financing_instructions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean inNight = ThemeManager.getInstance().isNightMode();
                // In night mode a dark theme parameter is added to the query, so the page matches
                // the app theme.
                String url = "https://securities.example/instructions/financing" + (inNight ? "?theme=dark" : "");
                Navigator.openUrl(url, getContext());
            }
        });
    }

    /**
     * Fills the three margin values as given. The rate goes through a formatted string resource
     * rather than being set directly.
     */
    private void setMarginFinancingDetailValue(String longInitialMarginValue, String overNightMarginValue, String longMaintenanceMarginValue, String marginFinancingRate) {
        final View marginFinancingDetailView = findViewById(R.id.margin_financing_detail_view);
        ((TextView) marginFinancingDetailView.findViewById(R.id.long_initial_margin_value)).setText(longInitialMarginValue);
        ((TextView) marginFinancingDetailView.findViewById(R.id.overnight_margin_value)).setText(overNightMarginValue);
        ((TextView) marginFinancingDetailView.findViewById(R.id.long_maintenance_margin_value)).setText(longMaintenanceMarginValue);
        ((TextView) marginFinancingDetailView.findViewById(R.id.margin_financing_rate)).setText(getString(R.string.margin_financing_rate_desc, marginFinancingRate));
    }

    private void newSetStockInfo() {
        // Rebuilds the short grid list from the current quote. The unsupported check right after
        // it may show the closing dialog.
        dataZoneSimpleList = dataZoneManager.getData(quote, true);
        checkIsSupportStock();
        final LinearLayout stockInfoLayout = (LinearLayout) getView().findViewById(R.id.stock_info_layout);
        if (dataZoneSimpleList == null || dataZoneSimpleList.size() == 0) {
            stockInfoLayout.setVisibility(View.GONE);
        } else {
            //打开
            getView().findViewById(R.id.stock_info_more).setVisibility(View.VISIBLE);
            // Later renders reuse the single child view, so repeated quote loads do not stack grid
            // views.
            if (stockInfoLayout.getChildCount() == 0) {
                quoteInfoLiteView = new QuoteInfoLiteView(getContext(), stockColor, quote);
                stockInfoLayout.addView(quoteInfoLiteView);
            } else {
                quoteInfoLiteView = (QuoteInfoLiteView) stockInfoLayout.getChildAt(0);
            }
            quoteInfoLiteView.setData(dataZoneSimpleList);
            quoteInfoLiteView.reDraw();

            // Tapping the grid opens a dialog with the full list, rebuilt from the current quote
            // on each tap. Tapping the view inside the dialog closes it.
            findViewById(R.id.stock_info_layout_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuoteInfoView view = new QuoteInfoView(getContext(), stockColor, quote);
                    view.setData(dataZoneManager.getData(quote, false));
                    view.reDraw();
                    final MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).customView(view).show();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    SNBEvent event = new SNBEvent(1600, 3);
                    event.addProperty("symbol", quote.symbol);
                    event.addProperty("type", String.valueOf(quote.type));

                    EventTracker.EventReporterProvider.getInstance().trackEvent(event);

                }
            });
            // In this method the privilege icon is refreshed only when the grid is shown.
            setUserPrivilegeIcon();
        }

    }

    /**
     * 设置级别的图标
     */
    private void setUserPrivilegeIcon() {
        // The tag is reset first, so an icon or listener left from a previous quote type does not
        // carry over.
        ImageView quoteHkIndexDelayTagIv = (ImageView) findViewById(R.id.quote_hk_index_delay_tag);
        quoteHkIndexDelayTagIv.setVisibility(View.GONE);
        quoteHkIndexDelayTagIv.setOnClickListener(null);
        // Status 0, marked as pre-issue in the status comments above, leaves the tag hidden and
        // unlistened.
        if (quote.status == 0) return;
        int type = quote.type;
        // 提升港美级别的点击事件处理
        if (StockTypeUtils2.isHk(type) && !StockTypeUtils2.isIndex(type)) {
            quoteHkIndexDelayTagIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUrl("https://broker.example/activity/level/setting?action=hk_lv2", getActivity());
                    EventTracker.trackSimpleEvent(1600, 52);
                }
            });
        } else if (StockTypeUtils2.isUs(type) && !StockTypeUtils2.isIndex(type)) {
            quoteHkIndexDelayTagIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openUrl("https://broker.example/activity/level/setting?action=us_lv1", getActivity());
                    EventTracker.trackSimpleEvent(1600, 52);
                }
            });
        }
        // 显示级别图标
        int levelIconRes = UserPrivilegeManager.instance().getLevelIcon(quote);
        // A resource of 0 means there is no level icon, and the tag stays hidden.
        if (levelIconRes != 0) {
            quoteHkIndexDelayTagIv.setImageDrawable(ResourceHelper.getThemeDrawable(levelIconRes, getActivity()));
            quoteHkIndexDelayTagIv.setVisibility(View.VISIBLE);
            if (levelIconRes == R.attr.attr_icon_quality_shishi) {
                // setOnClickListener makes a view clickable, so this call has to come after it to
                // switch clicks off for this icon.
                quoteHkIndexDelayTagIv.setClickable(false);
            }
        }
    }

    private void showPrivilegeUI() {
        // The order-book bar is refreshed on every call. The icon and the picker state are
        // refreshed here only on the resume that follows a pause; the privilege event handler
        // refreshes the icon itself.
        setHorizontalPankouBar();
        if (isPaused) {
            setUserPrivilegeIcon();
            if (smallChartFragment != null) {
                smallChartFragment.setPankouPickState(UserPrivilegeManager.instance().haveHKLevel2Privilege(quote.type));
            }
        }
    }

    private void setHorizontalPankouBar() {
        // For an illegal type the three order-book views keep whatever state they already had.
        if (quote.isIllegalType()) return;
        if (!haveHorizontalPankou(quote.type)) {
            pankouBar.setVisibility(View.GONE);
            brokerView.setVisibility(View.GONE);
            pankouAdBar.setVisibility(View.GONE);
        } else {
            UserPrivilegeManager privilegeManager = UserPrivilegeManager.instance();
            // With privilege, the ad bar is hidden and the real bar is set up with the stock, the
            // theme price colours and the size menu.
            if (privilegeManager.havePrivilege(quote.type)) {
                pankouAdBar.hide();
                pankouBar.setVisibility(View.VISIBLE);
                pankouBar.setStock(StockTypeUtils2.toChartStock(quote));
                pankouBar.setPriceColors(stockColor.raiseColor(), stockColor.fallColor(), stockColor.defaultColor());
                pankouBar.setBarColors(ResourceHelper.getThemeColor(R.attr.attr_blue, getActivity()), ResourceHelper.getThemeColor(R.attr.attr_gold, getActivity()));
                pankouBar.setPankouSizeChooseListener(new HorizontalPankouBar.SizeChooseListener() {
                    @Override
                    public void showOptionsMenu(TextView tv, String currentSelect) {
                        showPankouSizeOptionsMenu(tv, currentSelect);
                    }
                });
                // 仅港股大盘支持经纪席位，其他的不支持
                if (StockTypeUtils2.isHkStock(quote.type) && UserPrivilegeManager.instance().haveHKLevel2Privilege(quote.type)) {
                    brokerView.setVisibility(View.VISIBLE);
                    brokerView.setBrokerIndicatorViewBg(ResourceHelper.getThemeColor(R.attr.attr_blue, getActivity()),
                            ResourceHelper.getThemeColor(R.attr.attr_gold, getActivity()));
                    brokerView.setQuoteData(quote);
                    brokerView.setBrokerMoreClickListener(new BrokerView.BrokerMoreListener() {
                        @Override
                        public void onClickBrokerMore() {
                            // Guards against a tap that arrives after detaching or before a quote
                            // is set.
                            if (null != getActivity() && null != quote) {
                                BrokerDetailActivity.open(getActivity(), quote);
                                SNBEvent event = new SNBEvent(1600, 77);
                                event.addProperty("symbol", quote.symbol);
                                EventTracker.EventReporterProvider.getInstance().trackEvent(event);
                            }
                        }
                    });
                }
            } else {
                // For a non-mainland IP both views are hidden and a dialog may be shown. This
                // branch leaves the ad bar's state unchanged.
                if (privilegeManager.isNotMainlandIp(quote.type)) {
                    pankouBar.setVisibility(View.GONE);
                    brokerView.setVisibility(View.GONE);
                    if (privilegeManager.shouldShowIpDialog(quote.type)) {
                        privilegeManager.showIpDialog(getActivity());
                    }
                } else {
                    pankouBar.setVisibility(View.GONE);
                    brokerView.setVisibility(View.GONE);
                    // Without privilege on a mainland IP, the ad bar takes the real bar's place.
                    pankouAdBar.show(quote);
                }
            }
        }
        // A bar that ends up hidden is taken off the event bus so that it stops receiving updates.
        if (pankouBar.getVisibility() != View.VISIBLE) {
            EventBus.getDefault().unregister(pankouBar);
        }

    }

    /**
     * 是否显示横向盘口栏
     *
     * @param type 类型
     * @return true有 false没有
     */
    private boolean haveHorizontalPankou(int type) {
        // The market and index checks read quote.type while the exclusion of 80 reads the
        // argument. The single caller passes quote.type, so both refer to the same value.
        return (StockTypeUtils2.isHk(quote.type) || StockTypeUtils2.isUs(quote.type))
                && !StockTypeUtils2.isIndex(quote.type) && type != 80;
    }

    private void showPankouSizeOptionsMenu(final View tv, String currentSelect) {
        // Lists the bar's size options with the current one marked. Picking an option applies it
        // to the bar by name.
        SNBFloatListPopup operateMenu = new SNBFloatListPopup(getActivity(), pankouBar.getSizeConfigNames(), currentSelect);
        // A background drawable together with outside touch lets a tap outside the popup close it.
        operateMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        operateMenu.setFocusable(true);
        operateMenu.setOutsideTouchable(true);
        operateMenu.setContainerBackground(ResourceHelper.getThemeDrawable(R.attr.attr_pop_bg, getActivity()));
        operateMenu.listener = new SNBFloatListPopup.OnSNBFloatListItemClickListener() {
            @Override
            public void onSNBFloatListItemClick(String operateName, int idx) {
                pankouBar.selectSizeOption(operateName);
            }
        };
        operateMenu.showAsDropDown(tv);
    }

    private void setUpdatedTime() {
        // Nothing is shown without market data. Outside normal status the time is hidden.
        // Otherwise it is formatted in the market's own time zone and labelled as US Eastern time
        // for US quotes and Beijing time for all others.
        if (this.quote.market != null) {
            TextView updateTime = (TextView) findViewById(R.id.quote_update_time_id);
            // 收盘停牌等隐藏更新时间
            if (updateTime != null) {
                if (!quote.isNormalStatus()) {
                    updateTime.setVisibility(View.GONE);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(quote.timestamp);
                    String timeZoneDesc = StockTypeUtils2.isUs(quote.type) ? " " + getString(R.string.timezone_east_us) + "时间" : " " + getString(R.string.timezone_beijing) + "时间";
                    String timeFormat = ChartUtils.formatTime(" MM-dd HH:mm:ss", quote.market.timeZone, quote.timestamp);
                    updateTime.setText(timeFormat + timeZoneDesc);
                }
            }
        }
    }

    private void updatePrice() {
        // setStockPriceInfo already draws the price and the flash; the rest of this method only
        // decides whether the update time is refreshed and feeds the chart.
        setStockPriceInfo();
        boolean isAfterHours = false;

        int assetType = Integer.valueOf(quote.type);
        // Types 20 and 18 count as after-hours, so they skip rewriting the price text and
        // refreshing the update time.
        switch (assetType) {
            case 20:
            case 18:
                isAfterHours = true;
                break;
            default:
                break;
        }
        if (!isAfterHours) {
            String currentStr = StockTypeUtils2.formatPrice(quote.tickSize, quote.current);
            mCurrentTv.setText(currentStr);
            setUpdatedTime();
        }
        // Each tick is pushed to the chart as well, converted to the chart's quote model.
        if (smallChartFragment != null) {
            smallChartFragment.refreshData(StockTypeUtils2.toChartQuote(quote));
        }

    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent before it is destroyed, and the field is cleared
        // so later calls skip it.
        if (mWebView != null && mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    public void onPriceRefreshed(Quotec quotec) {
        // Ticks that arrive while the fragment is not attached are dropped.
        if (!isAdded()) {
            return;
        }
        // Merges the tick into the held quote before anything reads it, so the trade layout, price
        // views and grid all see the same values.
        quote.updateQuotec(quotec);
        shortCutTradeLayout.updateQuote(quote);
        updatePrice();

        // The lite grid view exists only when the short list was non-empty at the last full
        // render, which this check mirrors.
        if (dataZoneSimpleList != null && dataZoneSimpleList.size() != 0) {
            quoteInfoLiteView.setData(dataZoneManager.updateRealtimeData(quote, quotec, true));
            quoteInfoLiteView.reDraw();
        }

    }

    public ChartFragment getSmallChartFragment() {
        return smallChartFragment;
    }

    public void setOnWudangPricePickedListener(PankouView.WudangPricePickListener onWudangPricePickedListener) {
        this.onWudangPricePickedListener = onWudangPricePickedListener;
    }

    public void setWudangPricePickEnable(boolean wudangPricePickEnable) {
        // Does nothing before the chart has been created.
        if (smallChartFragment != null) {
            smallChartFragment.setPricePickEnabled(wudangPricePickEnable);
        }
    }

    @Override
    public void onRefreshComplete() {
        //do nothing
    }

    @Override
    public boolean isStateInvalid() {
        // Reports invalid when not attached, not resumed or logged out, so host-bound callbacks do
        // not touch the UI in those states.
        return !isAdded() || !isResumed() || !SessionManager.AccountManager.getInstance().isLoggedIn();
    }

    @Override
    public LifecycleHost getClientHost() {
        return this;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sticky events posted while the fragment is stopped are replayed when onResume registers
        // it again.
        if (pankouBar != null) {
            EventBus.getDefault().unregister(pankouBar);
        }
        if (brokerView != null) {
            EventBus.getDefault().unregister(brokerView);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateUserPrivilegeStatus(UserPrivilegeManager.EventUserPrivilegeUpdate e) {
        // Empty events are ignored and left in place. A real update is consumed, then the
        // order-book views, the level icon and the chart picker state are refreshed.
        if (e == null || e.userPrivilege == null) return;
        EventBus.getDefault().removeStickyEvent(e);
        showPrivilegeUI();
        setUserPrivilegeIcon();
        // The quote is checked here because privilege events can arrive before a quote is set.
        if (smallChartFragment != null && quote != null) {
            smallChartFragment.setPankouPickState(UserPrivilegeManager.instance().haveHKLevel2Privilege(quote.type));
        }
    }

    /**
     * Marker event with no fields, posted when the chart's full-screen control is tapped.
     */
    public static class EventChartFullScreen {

    }


}
