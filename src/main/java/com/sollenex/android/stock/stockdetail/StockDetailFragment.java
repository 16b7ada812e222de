/*
 * Shows the detail screen for one stock: a pull-to-refresh list whose headers are a quote
 * container and a tab strip, a sticky copy of that strip, an action-bar title and subtitle, a
 * floating action menu and a strip of index quotes. onViewCreated inflates the layout, wires views
 * in setUp, requests follow status and binds the message service, while setUp defers tab building
 * to delaySetup, which sends the first quote request. When a quote for the same symbol arrives,
 * onStockQuoteLoaded refreshes the title, builds tabs and the floating menu on the first load
 * only, then restarts the two heartbeat subscribers that push price updates into onPriceRefreshed.
 * Tab clicks all end up in the main indicator's listener, which saves the selected title and
 * either shows a non-list sub-page through switchHSTab or lets statusBundle load list rows.
 * Subscribers stop in onPause, restart in onResume only after a pause, and the service is unbound
 * in onDestroyView.
 */
package com.sollenex.android.stock.stockdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.push.HeartbeatController;
import com.sollenex.android.base.push.pankou.PankouQueryEngine;
import com.sollenex.android.base.push.pankou.QuoteQueryEngine;
import com.sollenex.android.base.push.quote.QuoteItem;
import com.sollenex.android.base.push.quote.SymbolQuoteItem;
import com.sollenex.android.base.storage.prefs.UserPrefs;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.base.util.ThreadPools;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnPullToRefreshEventListener;
import com.sollenex.android.common.ui.widget.BottomMenu;
import com.sollenex.android.common.ui.widget.FloatingActionMenu;
import com.sollenex.android.stockchart.view.AutoResizeTextView;
import com.sollenex.android.foundation.request.Request;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.kotlin.StatusCommentActivity;
import com.sollenex.android.message.client.MessageBinder;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.router.RequestCodes;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.event.EventStockFollowInfoQueried;
import com.sollenex.android.stock.kotlin.OptionStockActivity;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.RequestResult;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailF10Page;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailF10PageBase;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailFinancePage;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailFundPage;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailReportPage;
import com.sollenex.android.stock.util.GroupUtil;
import com.sollenex.android.stock.view.StockIndexQuoteView;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.trade.TradePrefKeys;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action0;

/**
 * Holds the current StockQuote and derives the tab set, subtitle, menus and push subscriptions
 * from it; requestFollowInfo, requestQuote, the menus and ensureTabShow read quote fields
 * directly, so the fragment expects a non-null ARG_STOCK argument.
 */
@SuppressLint("SetJavaScriptEnabled")
public class StockDetailFragment extends ThemedFragment {
    /**
     * Initial value of lastSelectedTab before any tab switch; requestDataOfCurrentTab compares
     * against it so it does not try to store list data for a previous tab that never existed.
     */
    private static final String INVALID_TAB_INDEX = "";
    /**
     * Bundle key for the parcelable StockQuote that onCreate reads into quote.
     */
    public static final String ARG_STOCK = "extra_stock";
    // 是否从券商入口进来
    public static final String ARG_FROM_BROKER = "extra_from_broker";

    /**
     * Log tag used for the tab-switch debug output in ensureTabIndicator.
     */
    public static final String TAG = StockDetailFragment.class.getSimpleName();
    /**
     * Item ids handed to FloatingActionMenu and BottomMenu and matched back in onMenuClick and the
     * follow menu listener; they are compared by equality one after another, so each value must
     * stay distinct.
     */
    public static final int MENU_ITEM_TRADE = 1;
    public static final int MENU_ITEM_PRICE_REMIND = 2;
    public static final int MENU_ITEM_OPTION = 3;//期权
    public static final int MENU_ITEM_COMMENT = 4;
    public static final int MENU_ITEM_SETTING_PORTFOLIO = 7;
    /**
     * 编辑分组
     */
    public static final int MENU_ITEM_EDIT_GROUP = 8;
    /**
     * 取消关注
     */
    public static final int MENU_ITEM_DELETE_PORTFOLIO = 9;

    public static final int MENU_ITEM_DISCLAIMER = 10;//免责声明
    /**
     * fragment of quote
     */
    private static final String QUOTE_FRAGMENT_TAG = "quote_fragment_tag";

    private static final int STATUS_DETAIL_REQUEST_CODE = 1;
    /**
     * Starts as the argument quote, is replaced by every response for the same symbol in
     * onStockQuoteLoaded, and is updated in place by onPriceRefreshed between full loads.
     */
    private StockQuote quote = null;
    /**
     * Previous and current tab titles, shifted on each click handled by the main indicator;
     * statusBundle receives the previous title so it can save or restore that tab's list data.
     */
    private String lastSelectedTab = INVALID_TAB_INDEX;
    private String currentSelectedTabTitle = "";
    /**
     * Child fragment placed in mQuoteView; it stays null when the stock type hides the quote, and
     * onPriceRefreshed forwards pushes only while it is set.
     */
    public QuoteFragment quoteFragment = null;
    private FrameLayout contentView = null;
    private ViewGroup mActionBar = null;
    private RelativeLayout mPopContainer = null;
    private SNBPullToRefreshListView mContentListView;
    private FrameLayout mQuoteView;
    private StockIndexQuoteView mStockIndexQuoteView;
    /**
     * True once the price header has scrolled away; refreshSubtitle then shows the coloured price
     * line instead of exchange:code with tags.
     */
    private boolean mShowPriceOnSubtitle = false;
    /**
     * True until the first click handled without selectOnly; until then a click is neither tracked
     * as an event nor counted in mSwitchTab.
     */
    private boolean isTabPerformClick = true;
    /**
     * Guards the one-time work in onStockQuoteLoaded (tab set, floating menu listener, view
     * event), so later loads and pull-to-refresh only update data.
     */
    private boolean isInit = true;

    /**
     * tab titles
     */
    private String[] mTabTitles = null;
    /**
     * Titles that ensureTabShow keeps only for quote.type 11; a saved selection among them falls
     * back to the hot-posts tab for any other type.
     */
    private String[] mTabTitlesOnlyMarketHS = null;
    /**
     * Titles whose content is a separate page instead of list rows; isListContent treats every
     * other title, including unknown ones, as list content.
     */
    private String[] mTabContentNotListView = null;
    /**
     * In-list tab strip built in delaySetup and added as a list header; the sticky_header
     * indicator copies its selected item and scroll while the in-list one is off screen.
     */
    private View tabIndicatorView;
    private SimpleTabIndicator simpleTabIndicator;
    /**
     * 个股股票行情颜色展现
     */
    private StockColor stockColor = null;
    /**
     * Set on each click of the main indicator: true only when the title changes after the initial
     * click; here it is read only for the debug log.
     */
    private boolean mSwitchTab = false;
    /**
     * Non-list sub-pages created in ensureTabShow only when the type supports them; every use
     * checks for null, so a tab without its page just hides the others.
     */
    private StockDetailF10PageBase f10Page;
    private StockDetailFinancePage financePage;
    private StockDetailFundPage fundPage;
    private StockDetailReportPage mReportPage;
    /**
     * One heartbeat controller per query engine; bindIMQueryParam gives each a request built from
     * the current quote, and setService passes them the bound MessageService.
     */
    private HeartbeatController quoteSubscriber = new HeartbeatController(new QuoteQueryEngine());
    private HeartbeatController pankouSubscriber = new HeartbeatController(new PankouQueryEngine());
    /**
     * Follow state from requestFollowInfo; while null, the follow item is left out of the floating
     * menu and showFollowMenu returns at once.
     */
    private StockFollowInfo stockFollowInfo;
    /**
     * Set in onPause and cleared in onResume, so onResume restarts the subscribers only when
     * coming back from a pause.
     */
    private boolean isRestart = false;

    private TextView mActionBarFollowTv;
    /**
     * Last service received from the connection; setService also stores it in service, which
     * becomes null again on disconnect.
     */
    private MessageService messageService;
    private MessageService service;
    /**
     * Result of bindService; onDestroyView unbinds only while this is true and then clears it, so
     * a second call does not unbind again.
     */
    private boolean mServiceBound = false;
    /**
     * Drives the list content: loading view, per-tab requests, refresh completion and the scroll
     * listener attached in ensureTabShow.
     */
    private StockDetailStatusBundle statusBundle;
    /**
     * 列表滑动时切换标题栏副标题内容及吸顶tab的显隐
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Window y of the first list child at the previous callback; an equal value returns early
        // so repeated onScroll calls without movement do no work. When the list has no child the
        // check is skipped and the update still runs.
        private int scrollY = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        // From first visible item 2 onward the sticky wrapper is shown and its indicator is wired;
        // at 0 or 1 it is hidden and the in-list indicator is wired again. ensureTabIndicator runs
        // only on an actual visibility change, not on every scroll.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //滚动位置未变化时不处理
            View firstChild = view.getChildAt(0);
            int[] location = new int[2];

            if (firstChild != null) {
                firstChild.getLocationInWindow(location);

                if (location[1] != scrollY) {
                    scrollY = location[1];
                } else {
                    return;
                }
            }

            updateSubtitleContent(firstVisibleItem, view);

            //查找吸顶的sticky_header
            SimpleTabIndicator tabIndicator = (SimpleTabIndicator) findViewById(R.id.sticky_header);
            View stickyHeaderWrapper = findViewById(R.id.sticky_header_wrapper);

            if (tabIndicator != null) {
                tabIndicator.selectTab(simpleTabIndicator.getCurrentItem(), false);
                tabIndicator.scrollTo(simpleTabIndicator.getScrollX(), 0);
                if (firstVisibleItem >= 2) {
                    if (stickyHeaderWrapper.getVisibility() == View.GONE) {
                        stickyHeaderWrapper.setVisibility(View.VISIBLE);
                        ensureTabIndicator((SimpleTabIndicator) tabIndicator);
                    }
                } else {
                    if (firstVisibleItem <= 1) {
                        if (stickyHeaderWrapper.getVisibility() == View.VISIBLE) {
                            stickyHeaderWrapper.setVisibility(View.GONE);
                            ListView listView = mContentListView.getRefreshableView();
                            SimpleTabIndicator tempTabIndicator = (SimpleTabIndicator) listView.findViewById(R.id.tab_indicator_view_1);
                            ensureTabIndicator(tempTabIndicator);
                        }
                    }
                }
            }
        }

    };

    /**
     * Wraps the quote in an argument Bundle so it survives fragment recreation.
     */
    public static StockDetailFragment newInstance(StockQuote stock) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_STOCK, stock);
        return newInstance(args);
    }

    /**
     * Same as the one-argument factory but also stores fromBroker under ARG_FROM_BROKER.
     */
    public static StockDetailFragment newInstance(StockQuote stock, String fromBroker) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_STOCK, stock);
        args.putString(ARG_FROM_BROKER, fromBroker);
        return newInstance(args);
    }

    private static StockDetailFragment newInstance(Bundle args) {
        StockDetailFragment fragment = new StockDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the three tab title arrays; mTabTitles is narrowed later by ensureTabShow, the
        // other two stay as loaded and are only used for membership tests.
        quote = getArguments().getParcelable(ARG_STOCK);
        mTabTitles = getResources().getStringArray(R.array.stock_tab_type_a_normal);
        mTabTitlesOnlyMarketHS = getResources().getStringArray(R.array.stock_tab_only_market_hs);
        mTabContentNotListView = getResources().getStringArray(R.array.stock_tab_not_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar belongs to the host activity, so it is looked up there; search button,
        // title, subtitle and tag wrapper are all found inside it.
        mActionBar = (ViewGroup) getActivity().findViewById(R.id.stock_detail_action_bar);
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        stockColor = StockColor.getInstance();
        // Returns an empty container; the real layout is inflated into it from onViewCreated via
        // createContentView.
        contentView = new FrameLayout(
                getContext());
        contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createContentView must run before setUp, because setUp looks up content_listview and
        // stock_index_quote_view inside the inflated layout; requestFollowInfo then needs the
        // floating menu view to exist.
        createContentView();
        setUp();
        requestFollowInfo();

        Intent intent = new Intent(getActivity(), MessageService.class);
        // Bound for this view's lifetime. onDestroyView unbinds whenever the bind succeeded.
        mServiceBound = getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Inflates with contentView as parent for layout params but attaches it explicitly with
     * addView.
     */
    private void createContentView() {
        contentView.addView(
                LayoutInflater.from(getContext())
                        .inflate(R.layout.fragment_stock_detail, contentView, false));
    }

    /**
     * Builds the list and its first header. The quote container gets R.id.quote_view only when the
     * type shows a quote; otherwise it stays an empty header and no QuoteFragment is added. A
     * QuoteFragment already present under QUOTE_FRAGMENT_TAG, as after the child manager restores
     * state, is reused instead of replaced.
     */
    private void setUp() {
        //点击放大镜，执行搜索
        mActionBar.findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.getInstance().openFragmentForResult(StockDetailFragment.this, "router://stock_search", RequestCodes.Codes.ROUTER_CODE);
            }
        });
        mContentListView = (SNBPullToRefreshListView) findViewById(R.id.content_listview);

        View view = View.inflate(getContext(), R.layout.widget_empty_view, null);
        mContentListView.setCustomerEmptyView(view);

        statusBundle = new StockDetailStatusBundle(this, getContext(), mContentListView, quote);
        // 行情容器
        mQuoteView = new FrameLayout(getContext());
        if (quote != null && !StockTypeUtils2.isQuoteHidden(quote.type)) {
            mQuoteView.setId(R.id.quote_view);
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (quote != null && !StockTypeUtils2.isQuoteHidden(quote.type)) {
            quoteFragment = (QuoteFragment) getChildFragmentManager()
                    .findFragmentByTag(QUOTE_FRAGMENT_TAG);
            if (quoteFragment == null) {
                quoteFragment = QuoteFragment.newInstance(quote);
                fragmentTransaction.disallowAddToBackStack();
                fragmentTransaction.replace(mQuoteView.getId(), quoteFragment,
                        QUOTE_FRAGMENT_TAG);

                // With a ThemedActivity host the commit happens only if canCommitTransaction
                // allows it; any other host commits unconditionally.
                if (getActivity() instanceof ThemedActivity) {
                    if (((ThemedActivity) getActivity()).canCommitTransaction()) {
                        fragmentTransaction.commit();
                    }
                } else {
                    fragmentTransaction.commit();
                }
            }
        }
        // Added as a non-selectable header; the tab strip added in delaySetup comes after it in
        // header order.
        mContentListView.getRefreshableView().addHeaderView(mQuoteView, null, false);
        mStockIndexQuoteView = (StockIndexQuoteView) contentView.findViewById(R.id.stock_index_quote_view);
        mStockIndexQuoteView.setContainerFragment(this);
        // service may still be null here because bindService is called after setUp; setService
        // hands the connected service to this view later.
        mStockIndexQuoteView.setService(service);
        // Tab setup and the first quote request are deferred to a later main-thread turn;
        // delaySetup checks isAdded because the fragment may be detached by then.
        ThreadPools.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                delaySetup();
            }
        });

    }

    private void delaySetup() {
        if (!isAdded()) {
            return;
        }
        // Builds the in-list tab strip from the full title array, wires it, adds it as the second
        // header, hooks pull-to-refresh to requestQuote(true) and sends the first request with
        // showPrompt false.
        tabIndicatorView = View.inflate(getActivity(), R.layout.stock_detail_tab, null);
        simpleTabIndicator = (SimpleTabIndicator) tabIndicatorView.findViewById(R.id.tab_indicator_view_1);
        simpleTabIndicator.setTitles(mTabTitles);
        simpleTabIndicator.setVisibility(View.VISIBLE);
        ensureTabIndicator(simpleTabIndicator);
        mContentListView.getRefreshableView().addHeaderView(tabIndicatorView, null, false);
        mContentListView.setOnPullToRefreshEventListener(new OnPullToRefreshEventListener() {
            @Override
            public void onEvent() {
                requestQuote(true);
            }
        });

        // Widths are computed here for the full title array and again in ensureTabShow after the
        // array is narrowed.
        setTabWidth();
        requestQuote(false);
    }

    /**
     * Sets the stock name in the action bar only when it is non-empty, then always refreshes the
     * subtitle; does nothing without a quote.
     */
    private void refreshTitle() {
        if (null == quote) {
            return;
        }

        if (mActionBar != null) {
            if (!TextUtils.isEmpty(quote.name)) {
                AutoResizeTextView name = (AutoResizeTextView) mActionBar.findViewById(R.id.action_bar_stock_name);
                name.setText(quote.name);
                // The minimum size is given in pixels, converted from 15dp for the current screen.
                name.setMinTextSize(ChartUtils.dipToPx(getContext(), 15.0F));
            }
            refreshSubtitle();
        }
    }

    private void requestFollowInfo() {
        // The user id is turned into a string by concatenation. On success the state is stored,
        // the floating menu is rebuilt with the follow item, and a sticky event is posted so
        // EventBus subscribers that register later still receive it.
        StockModuleClient.getStockFollowInfo("" + SessionManager.AccountManager.getInstance().currentUserId, quote.symbol, new HostedCallback<StockFollowInfo>(this) {

            @Override
            public void onResponse(StockFollowInfo info) {
                stockFollowInfo = info;
                initFloatingActionMenu();
                EventBus.getDefault().postSticky(new EventStockFollowInfoQueried(info));
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handle(error, false);
            }
        });
    }

    /**
     * For a followed stock shows a bottom menu with edit-group (non-guests only) and unfollow; for
     * a stock not followed it follows at once through toggleFollow. Either way an event with
     * symbol and type is tracked.
     */
    private void showFollowMenu(View anchor) {
        if (quote == null || stockFollowInfo == null) {
            return;
        }
        if (stockFollowInfo.isFollowing) {
            BottomMenu bottomMenu = new BottomMenu(getContext());
            bottomMenu.setBgColor(ScreenUtils.getThemeColor(R.attr.attr_bg_content, getContext()));
            bottomMenu.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, getContext()));
            bottomMenu.dividerColor = ScreenUtils.getThemeColor(R.attr.attr_bg_line, getContext());
            bottomMenu.listener = new FloatingActionMenu.OnMenuItemSelectedListener() {
                @Override
                public boolean onMenuItemSelected(View view, int id) {
                    switch (id) {
                        case MENU_ITEM_EDIT_GROUP: {
                            // Guests are sent to login instead of the group editor.
                            if (SessionManager.AccountManager.getInstance().isGuest) {
                                SessionManager.showLogin(getActivity());
                            } else {
                                GroupUtil.showPortfolioGroups((ThemedActivity) getActivity(), 2, new String[]{quote.symbol}, false);
                            }
                            break;
                        }
                        case MENU_ITEM_DELETE_PORTFOLIO: {
                            toggleFollow();
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
            };
            if (!SessionManager.AccountManager.getInstance().isGuest) {
                bottomMenu.addItem(MENU_ITEM_EDIT_GROUP, getString(R.string.edit_group), ScreenUtils.getThemeResourceId(R.attr.attr_icon_stock_detail_edit_group, getContext().getTheme()));
            }
            bottomMenu.addItem(MENU_ITEM_DELETE_PORTFOLIO, getString(R.string.stock_unfollow), ScreenUtils.getThemeResourceId(R.attr.attr_icon_stock_detail_delete_portfolio, getContext().getTheme()));

            bottomMenu.show(anchor);
            SNBEvent event = new SNBEvent(1600, 63);
            event.addProperty("symbol", quote.symbol);
            event.addProperty("type", String.valueOf(quote.type));
            EventTracker.EventReporterProvider.getInstance();
            EventTracker.track(event);
        } else {
            toggleFollow();
            SNBEvent event = new SNBEvent(1600, 2);
            event.addProperty("symbol", quote.symbol);
            event.addProperty("type", String.valueOf(quote.type));
            EventTracker.EventReporterProvider.getInstance();
            EventTracker.track(event);
        }
    }

    /**
     * Sends follow or unfollow according to the cached isFollowing and shows a progress dialog
     * until a response. On success the cached flag is flipped locally without a refetch, the
     * floating menu is rebuilt, a toast matches the new state, and a local broadcast asks
     * portfolio screens to refresh. The error path touches UI only while the activity is not
     * finishing, the success path only while the fragment is added.
     */
    private void toggleFollow() {
        HostedCallback callback = new HostedCallback<RequestResult>(this) {
            @Override
            public void onErrorResponse(RequestError error) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ErrorHandler.toastError(error);
                    dismissProgressDialog();
                }
            }

            @Override
            public void onResponse(RequestResult requestResult) {
                if (isAdded()) {
                    if (requestResult.isSuccess()) {
                        // Flipped here rather than re-queried, so the menu label and the next
                        // toggle both follow this local value.
                        stockFollowInfo.isFollowing = !stockFollowInfo.isFollowing;
                        initFloatingActionMenu();
                        if (stockFollowInfo.isFollowing) {
                            ErrorHandler.toast(getString(R.string.tip_followed));
                        } else {
                            ErrorHandler.toast(getString(R.string.common_success));
                        }
                        Intent intent = new Intent("com.sollenex.android.action.refreshPortfolio");
                        intent.putExtra("extra_portfolio_category", 2);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else {
                        ErrorHandler.toast(getString(R.string.common_failed));
                    }
                    dismissProgressDialog();
                }
            }
        };
        // The request chosen is the opposite of the current state; the flag itself changes only in
        // onResponse.
        if (stockFollowInfo.isFollowing) {
            StockModuleClient.unFollowStock(quote.symbol, callback);
        } else {
            StockModuleClient.followStock(quote.symbol, 2, callback);
        }
        showProgressDialog();
    }

    /**
     * Two modes. Without price mode: exchange:code (when code is non-empty) plus one tag view per
     * quote tag. In price mode: "<price>(<change> <percent>)" coloured for the sign of change.
     * Percent uses two decimals with a "+" only above zero, e.g. 4.754 gives "+4.75%" and 0 gives
     * "0.00%"; change likewise gets "+" only when positive.
     */
    private void refreshSubtitle() {
        TextView subtitle = (TextView) mActionBar.findViewById(R.id.action_bar_subtitle);
        if (!mShowPriceOnSubtitle) {
            // 显示交易所代码
            if (!TextUtils.isEmpty(quote.code)) {
                subtitle.setText(String.format("%s:%s", quote.exchange, quote.code));
            }
            // 显示股票标签
            ViewGroup tagWrapper = (ViewGroup) mActionBar.findViewById(R.id.title_bar_tag_wrapper);
            // Old tag views are removed first so repeated calls do not duplicate tags; the wrapper
            // is made visible only when the quote has tags.
            tagWrapper.removeAllViews();
            if (quote.haveTag()) {
                for (StockQuote.Tag tag : quote.tags) {
                    TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_stock_detail_title_tag, tagWrapper, false);
                    tv.setTag(tag.value);
                    tv.setText(tag.description);
                    tagWrapper.addView(tv);
                }
                tagWrapper.setVisibility(View.VISIBLE);
            }
        } else {
            String current = StockTypeUtils2.formatPrice(quote.tickSize, quote.current);
            String chg;
            if (quote.change > 0) {
                chg = "+" + StockTypeUtils2.formatChange(quote.change, quote.type);
            } else {
                chg = StockTypeUtils2.formatChange(quote.change, quote.type);
            }
            String percent = String.format("%.2f%%", quote.percent);
            if (quote.percent > 0) {
                percent = "+" + percent;
            }
            String text = String.format("%s(%s %s)", current, chg, percent);
            SpannableString ss = new SpannableString(text);
            // One span covers the whole text, so price, change and percent share the colour chosen
            // from change.
            ss.setSpan(new ForegroundColorSpan(stockColor.showColor(quote.change)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitle.setText(ss);
        }
    }

    /**
     * Price mode starts once the first visible item index is above 1, or when the first child's
     * top has moved up by at least the height of the price text. Example: price text 40px tall,
     * first child top -40 shows the price, -39 does not. Only a change of mode refreshes and
     * animates the subtitle.
     */
    private void updateSubtitleContent(int firstVisibleItem, AbsListView view) {
        boolean showPrice = false;
        if (firstVisibleItem > 1) {
            showPrice = true;
        } else if (getView() != null) {
            TextView currentPriceText = (TextView) getView().findViewById(R.id.stock_current_price);
            View firstV = view.getChildAt(0);
            if (currentPriceText != null && firstV != null) {
                showPrice = Math.abs(firstV.getTop()) >= currentPriceText.getHeight();
            }
        }

        if (mShowPriceOnSubtitle != showPrice) {
            mShowPriceOnSubtitle = showPrice;
            refreshSubtitle();
            int animId;
            if (mShowPriceOnSubtitle) {
                animId = R.anim.scroll_down_to_up;
            } else {
                animId = R.anim.scroll_up_to_down;
            }

            Animation anim = AnimationUtils.loadAnimation(getContext(), animId);
            TextView subtitle = (TextView) mActionBar.findViewById(R.id.action_bar_subtitle);
            subtitle.startAnimation(anim);

            // 显示价格时隐藏tag
            ViewGroup tagWrapper = (ViewGroup) mActionBar.findViewById(R.id.title_bar_tag_wrapper);
            // Tags return with the same animation when leaving price mode and are hidden in price
            // mode.
            if (!mShowPriceOnSubtitle) {
                tagWrapper.setVisibility(View.VISIBLE);
                for (int i = 0; i < tagWrapper.getChildCount(); i++) {
                    tagWrapper.getChildAt(i).startAnimation(anim);
                }
            } else {
                tagWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * showPrompt becomes fromPullToRefresh in onStockQuoteLoaded; on error only the list refresh
     * is completed so the pull indicator stops.
     */
    private void requestQuote(final boolean showPrompt) {
        Request request = new Request();
        request.priority = Request.Priority.HIGH;

        StockModuleClient.getStockQuote(quote.symbol, new HostedCallback<StockQuote>(this) {
            @Override
            public void onErrorResponse(RequestError error) {
                if (statusBundle != null) {
                    statusBundle.onRefreshComplete();
                }
            }

            @Override
            public void onResponse(StockQuote quote) {
                onStockQuoteLoaded(quote, showPrompt);
            }
        });
    }

    /**
     * The parameter quote shadows the field; this.quote is the field. A response is dropped if the
     * fragment is detached, there is no current quote, or the symbol differs, so a late reply for
     * another stock cannot overwrite the screen.
     */
    private void onStockQuoteLoaded(StockQuote quote, boolean fromPullToRefresh) {
        if (isAdded() && this.quote != null && TextUtils.equals(quote.symbol, this.quote.symbol)) {
            this.quote = quote;
            // Found by R.id.quote_view, which exists only for types that show a quote.
            QuoteFragment fragment = (QuoteFragment) getChildFragmentManager().findFragmentById(R.id.quote_view);
            if (fragment != null && this.quote != null) {
                fragment.onQuoteLoaded(this.quote, fromPullToRefresh);
            }
            refreshTitle();
            if (isInit) {
                invalidateOptionsAndFloatingMenu();
                ensureTabShow();
                SNBEvent event = new SNBEvent(1600, 56);
                event.addProperty("symbol", this.quote.symbol);
                event.addProperty("type", String.valueOf(this.quote.type));
                EventTracker.EventReporterProvider.getInstance();
                EventTracker.track(event);
                isInit = false;
            }
            // Runs on every load so the subscribers are rebuilt from the fresh quote.
            startImQuery();
            setStockIndexQuoteView();
        }
    }

    /**
     * Builds each subscriber's request from the current quote; must run before start so pushes
     * target this symbol.
     */
    private void bindIMQueryParam() {
        SymbolQuoteItem simpleQuoteItem = new SymbolQuoteItem(quote);
        quoteSubscriber.setRequest(simpleQuoteItem);
        QuoteItem quoteItem = new QuoteItem(quote);
        pankouSubscriber.setRequest(quoteItem);
    }

    private void startImQuery() {
        bindIMQueryParam();
        // Both subscribers start together and are stopped together in cancelImQuery.
        quoteSubscriber.start(0L);
        pankouSubscriber.start(0L);
    }

    private void cancelImQuery() {
        quoteSubscriber.stop();
        pankouSubscriber.stop();
    }

    /**
     * Picks three index quotes by market: one set for HS-related types, one for HK types, one for
     * US types, none otherwise. Only a non-empty set gives the list a 30dp bottom margin; this
     * method does not reset the margin for an empty set.
     */
    private void setStockIndexQuoteView() {
        List<StockQuote> list = new ArrayList<StockQuote>();
        if (hasStockIndexView(quote.type)) {
            list.add(new StockQuote("SH000001", "上证指数", 12));
            list.add(new StockQuote("SZ399001", "深证成指", 12));
            list.add(new StockQuote("SZ399006", "创业板指", 60));
        } else if (StockTypeUtils2.isHkType(quote.type)) {
            list.add(new StockQuote("HKHSI", "恒生指数", 31));
            list.add(new StockQuote("HKHSCEI", "国企指数", 31));
            list.add(new StockQuote("HKHSCCI", "红筹指数", 31));
        } else if (StockTypeUtils2.isUsType(quote.type)) {
            list.add(new StockQuote(".DJI", "道琼斯", 3));
            list.add(new StockQuote(".IXIC", "纳斯达克", 3));
            list.add(new StockQuote(".INX", "标普500", 3));
        }
        if (list.size() > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentListView.getLayoutParams();
            params.bottomMargin = (int) ScreenUtils.dipToPx(getContext(), 30.0F);
        }
        mStockIndexQuoteView.setStockQuoteList(list);
    }

    /**
     * True for HS types, HS-related types and three further literal type codes.
     */
    private boolean hasStockIndexView(int quoteType) {
        return StockTypeUtils2.isHsType(quoteType) || quoteType == 28 || StockTypeUtils2.isHsRelatedType(quoteType) || quoteType == 26 || quoteType == 27;
    }

    /**
     * Narrows the tab set for this quote and selects the saved tab. The profile tab is removed
     * unless supportsProfile, and reports, capital flow and financial tabs are removed unless type
     * is 11. The fund page is created from supportsCapitalFlow independently of those removals.
     * The saved title, defaulting to hot posts, falls back to hot posts if it names an unsupported
     * profile tab or an HS-only tab on a non-11 type.
     */
    private void ensureTabShow() {
        SimpleTabIndicator indicator = (SimpleTabIndicator) findViewById(R.id.sticky_header);
        List<String> tabTitleList = new ArrayList<String>(Arrays.asList(mTabTitles));
        List<String> tabTitleListOnlyMarketHS = new ArrayList<String>(Arrays.asList(mTabTitlesOnlyMarketHS));
        // 是否显示基本资料tab
        boolean supportCommunity = StockTypeUtils2.supportsProfile(quote.type);
        if (supportCommunity) {
            f10Page = new StockDetailF10Page(this, quote, false);
        } else {
            tabTitleList.remove(getString(R.string.stock_tab_profile));
        }

        // 是否显示研报、资金流向和财务分析等tab
        boolean isShowMoreTab = quote.type == 11;
        if (!isShowMoreTab) {
            tabTitleList.remove(getString(R.string.stock_tab_reports));
            tabTitleList.remove(getString(R.string.stock_tab_capital_flow));
            tabTitleList.remove(getString(R.string.stock_tab_financial));
        }

        if (StockTypeUtils2.supportsCapitalFlow(quote.type)) {
            fundPage = new StockDetailFundPage(this, stockColor, quote);
        }

        if (isShowMoreTab) {
            financePage = new StockDetailFinancePage(this, quote);
            mReportPage = new StockDetailReportPage(this, stockColor, quote);
        }

        ThemeManager.getInstance();
        String selectedTabTitle = UserPrefs.getString(ThemeManager.getAppContext(),
                "stock_tab_selected_title", getString(R.string.stock_tab_hot_posts));
        if ((TextUtils.equals(selectedTabTitle, getString(R.string.stock_tab_profile)) && !supportCommunity) || (!isShowMoreTab && tabTitleListOnlyMarketHS.contains(selectedTabTitle))) {
            selectedTabTitle = getString(R.string.stock_tab_hot_posts);
        }
        // 该类型不显示基本资料tab
        boolean isEtfLof = quote.type == 6;
        if (isEtfLof) {
            tabTitleList.remove(getString(R.string.stock_tab_profile));
        }

        // Both strips get the same narrowed titles before the selection is applied, so positions
        // match between them.
        mTabTitles = tabTitleList.toArray(new String[tabTitleList.size()]);
        simpleTabIndicator.setTitles(mTabTitles);
        indicator.setTitles(mTabTitles);
        simpleTabIndicator.selectTabByTitle(selectedTabTitle);
        switchHSTab(selectedTabTitle);
        setTabWidth();
        // The scroll listener is attached only now, so sticky and subtitle handling start once
        // tabs exist.
        if (statusBundle != null) {
            statusBundle.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Clicks on the sticky copy are forwarded to the main indicator via selectTab, so all state
     * handling runs once, in the main indicator's branch. That branch shifts the titles, informs
     * statusBundle, tracks the click unless it is the initial one and saves the title for the next
     * detail screen. With selectOnly it only resets the list loading state or refreshes the fund
     * page; otherwise it loads the tab's data and clears isTabPerformClick.
     */
    private void ensureTabIndicator(final SimpleTabIndicator simpleTabIndicator) {
        simpleTabIndicator.setOnTabClickListener(new SimpleTabIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(final SimpleTabIndicator source, final String pageTitle, final int position, final boolean selectOnly) {
                if (source != StockDetailFragment.this.simpleTabIndicator) {
                    StockDetailFragment.this.simpleTabIndicator.selectTab(position, true);
                } else {

                    if (pageTitle != null && !pageTitle.equals(StockDetailFragment.this.currentSelectedTabTitle) && !isTabPerformClick) {
                        mSwitchTab = true;
                    } else {
                        mSwitchTab = false;
                    }
                    Logger.debug(TAG, "ensureTabIndicator mSwitchTab = " + mSwitchTab);
                    lastSelectedTab = currentSelectedTabTitle;
                    currentSelectedTabTitle = pageTitle;
                    if (statusBundle != null) {
                        statusBundle.updateTabTitle(currentSelectedTabTitle);
                    }
                    if (!isTabPerformClick) {
                        SNBEvent event = new SNBEvent(1600, 10);
                        event.addProperty("symbol", quote.symbol);
                        event.addProperty("name", pageTitle);
                        event.addProperty("type", String.valueOf(quote.type));
                        EventTracker.EventReporterProvider.getInstance();
                        EventTracker.track(event);
                    }

                    UserPrefs.setString(getContext(), "stock_tab_selected_title", currentSelectedTabTitle);

                    if (selectOnly) {
                        if (isListContent(pageTitle) && statusBundle != null) {
                            statusBundle.showLoadingView(false);
                            statusBundle.setRequestTag(currentSelectedTabTitle);
                        }
                        if (TextUtils.equals(pageTitle, getString(R.string.stock_tab_capital_flow)) && fundPage != null) {
                            fundPage.refresh();
                        }
                    } else {
                        requestDataOfCurrentTab();
                        isTabPerformClick = false;
                    }
                }
            }
        });

        // Stops the activity's swipe while the strip is dragged and enables it again on up or
        // cancel; returning false lets the strip handle the touch itself.
        simpleTabIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ThemedActivity) getActivity()).setSwipe(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ((ThemedActivity) getActivity()).setSwipe(false);
                    default:
                        break;
                }
                return false;
            }
        });

        // Click and touch listeners are replaced on every call, but the view tag marks the
        // indicator so the scroll-changed listener is added only once even though onScroll calls
        // this repeatedly.
        final View editGroupShadowView = ((ViewGroup) simpleTabIndicator.getParent()).findViewById(R.id.edit_group_shadow);
        if (simpleTabIndicator.getTag(R.id.edit_group_shadow) != null) {
            return;
        }
        simpleTabIndicator.setTag(R.id.edit_group_shadow, Boolean.TRUE);
        simpleTabIndicator.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // canScrollHorizontally(1) means more tabs lie to the right; the shadow only
                // switches between VISIBLE and INVISIBLE, so a shadow that is GONE stays gone.
                boolean canScroll = simpleTabIndicator.canScrollHorizontally(1);
                if (editGroupShadowView.getVisibility() == View.VISIBLE && !canScroll) {
                    editGroupShadowView.setVisibility(View.INVISIBLE);
                } else if (editGroupShadowView.getVisibility() == View.INVISIBLE && canScroll) {
                    editGroupShadowView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Six or more tabs get a sixth of the screen each and the strip scrolls; fewer share the full
     * width. Example: 1080px screen, 8 tabs gives 180px, 4 tabs gives 270px.
     */
    private void setTabWidth() {
        int width = ScreenUtils.getScreenWidthCompat(getActivity());
        int tabCount = mTabTitles.length;
        int tabWidth = 0;
        if (tabCount >= 6) {
            tabWidth = (int) (width / 6f);
        } else {
            tabWidth = width / tabCount;
        }
        SimpleTabIndicator tabIndicator = (SimpleTabIndicator) findViewById(R.id.sticky_header);
        tabIndicator.setTabWidth(tabWidth);
        simpleTabIndicator.setTabWidth(tabWidth);
    }

    private void disableListView() {
        if (statusBundle != null) {
            statusBundle.disableListView();
        }
    }

    /**
     * Hides every sub-page first, then shows the one matching the title and disables the list; a
     * list title leaves all pages hidden. Capital flow also makes the stock_detail_fund container
     * visible and binds data instead of calling show.
     */
    private void switchHSTab(String title) {
        if (financePage != null) {
            financePage.hide();
        }
        if (fundPage != null) {
            fundPage.hide();
        }
        if (f10Page != null) {
            f10Page.hide();
        }
        if (mReportPage != null) {
            mReportPage.hide();
        }

        if (TextUtils.equals(title, getString(R.string.stock_tab_profile))) {
            // 基本资料
            disableListView();
            if (f10Page != null) {
                f10Page.show();
            }
        } else if (TextUtils.equals(title, getString(R.string.stock_tab_capital_flow))) {
            // 资金流向
            disableListView();
            findViewById(R.id.stock_detail_fund).setVisibility(View.VISIBLE);
            if (fundPage != null) {
                fundPage.bindFundData();
            }
        } else if (TextUtils.equals(title, getString(R.string.stock_tab_financial))) {
            // 财务分析
            disableListView();
            if (financePage != null) {
                financePage.show();
            }

        } else if (TextUtils.equals(title, getString(R.string.stock_tab_reports))) {
            // 公司研报
            disableListView();
            if (mReportPage != null) {
                mReportPage.show();
            }
        }
    }

    /**
     * Membership test against the titles kept only for type 11.
     */
    private boolean isSHOnlyTab(String tabTitle) {
        List<String> tabTitleList = new ArrayList<String>(Arrays.asList(mTabTitlesOnlyMarketHS));
        return tabTitleList.contains(tabTitle);
    }

    /**
     * For a page tab, the previous tab's list data is stored in statusBundle (only when that tab
     * was a list tab) before switching to the page. For a list tab, all pages are hidden and
     * statusBundle loads data, receiving the previous title.
     */
    private void requestDataOfCurrentTab() {
        if (!isListContent(currentSelectedTabTitle)) {
            if (statusBundle != null) {
                if (!TextUtils.equals(lastSelectedTab, INVALID_TAB_INDEX) && isListContent(lastSelectedTab)) {
                    statusBundle.storeLastTabPageData(lastSelectedTab);
                }
            }
            switchHSTab(currentSelectedTabTitle);
        } else {
            if (f10Page != null) {
                f10Page.hide();
            }
            if (fundPage != null) {
                fundPage.hide();
            }
            if (financePage != null) {
                financePage.hide();
            }
            if (mReportPage != null) {
                mReportPage.hide();
            }
            if (statusBundle != null) {
                statusBundle.requestDataOfCurrentTab(lastSelectedTab);
            }
        }
    }

    /**
     * Copies the array into a list on each call to use contains.
     */
    private boolean isListContent(String tabTitle) {
        List<String> tabTitleList = new ArrayList<String>(Arrays.asList(mTabContentNotListView));
        return !tabTitleList.contains(tabTitle);
    }

    /**
     * Stores the service and forwards it to both subscribers and, once created, to the index view;
     * the disconnect callback calls this with null.
     */
    public void setService(MessageService service) {
        this.service = service;
        quoteSubscriber.setService(service);
        pankouSubscriber.setService(service);
        if (mStockIndexQuoteView != null) {
            mStockIndexQuoteView.setService(service);
        }
    }


    /**
     * Rebuilds the menu from reset on each call, in this order: trade with weight 1.5, comment,
     * alert, a More item holding option and disclaimer, then follow. Returns when the layout has
     * no floating view. The follow item appears only after stockFollowInfo is known, with label
     * and icon from isFollowing.
     */
    private void initFloatingActionMenu() {
        if (findViewById(R.id.floating_action_view) == null) {
            return;
        }
        FloatingActionMenu fam = (FloatingActionMenu) findViewById(R.id.floating_action_view);
        fam.reset();
        fam.setItemOrientation(LinearLayout.VERTICAL);
        //是否支持交易
        if (StockTypeUtils.isSupportTrade(quote)) {
            //交易
            fam.addItemWithWeight(MENU_ITEM_TRADE, getString(R.string.stock_trade), -1,
                    ScreenUtils.getThemeResourceId(R.attr.attr_blue, getContext().getTheme()),
                    android.R.color.white, 1.5f);
        }

        if (StockTypeUtils.isSupportComment(quote)) {
            //支持评论
            fam.addItem(MENU_ITEM_COMMENT, getString(R.string.status_comment), ScreenUtils.getThemeResourceId(R.attr.attr_icon_comment_light, getContext().getTheme()),
                    ScreenUtils.getThemeResourceId(R.attr.attr_bg_content, getContext().getTheme()),
                    ScreenUtils.getThemeResourceId(R.attr.attr_text_level1_color, getContext().getTheme()));
        }

        if (StockTypeUtils.isSupportRemind(quote)) {
            //支持预警
            fam.addItem(MENU_ITEM_PRICE_REMIND, getString(R.string.stock_alert), ScreenUtils.getThemeResourceId(R.attr.attr_icon_stock_detail_alert, getContext().getTheme()),
                    ScreenUtils.getThemeResourceId(R.attr.attr_bg_content, getContext().getTheme()),
                    ScreenUtils.getThemeResourceId(R.attr.attr_text_level1_color, getContext().getTheme()));
        }

        if (StockTypeUtils.isSupportMore(quote)) {
            //更多  包括  期权，免责声明
            fam.addMoreItem(getString(R.string.common_more),
                    ScreenUtils.getThemeResourceId(R.attr.attr_icon_stock_detail_more, getContext().getTheme()),
                    ScreenUtils.getThemeResourceId(R.attr.attr_bg_content, getContext().getTheme()),
                    ScreenUtils.getThemeResourceId(R.attr.attr_text_level1_color, getContext().getTheme()));
            /**
             * 期权，warrent
             */
            fam.addSubItem(MENU_ITEM_OPTION, getString(R.string.option_hk_related), ScreenUtils.getThemeResourceId(R.attr.attr_icon_stock_detail_warrant, getContext().getTheme()));
            //免责声明
            fam.addSubItem(MENU_ITEM_DISCLAIMER, getString(R.string.stock_disclaimer), ScreenUtils.getThemeResourceId(R.attr.attr_icon_stock_detail_disclaimer, getContext().getTheme()));
        }

        if (stockFollowInfo != null && StockTypeUtils.isSupportFollow(quote)) {
            int followIcon = ScreenUtils.getThemeResourceId(R.attr.attr_icon_stock_detail_add_portfolio, getContext().getTheme());
            String followText = getString(R.string.stock_follow);
            if (stockFollowInfo.isFollowing) {
                followIcon = ScreenUtils.getThemeResourceId(R.attr.attr_icon_stock_detail_setting_portfolio, getContext().getTheme());
                followText = getString(R.string.stock_following);
            }
            fam.addItem(MENU_ITEM_SETTING_PORTFOLIO, followText, followIcon,
                    ScreenUtils.getThemeResourceId(R.attr.attr_bg_content, getContext().getTheme()),
                    ScreenUtils.getThemeResourceId(R.attr.attr_text_level1_color, getContext().getTheme()));
        }

    }


    /**
     * Builds the menu and installs the selection listener once the first quote is loaded; each
     * selection first collapses the index strip, then dispatches to onMenuClick.
     */
    private void invalidateOptionsAndFloatingMenu() {
        FloatingActionMenu floatingActionMenu = (FloatingActionMenu) findViewById(R.id.floating_action_view);
        if (floatingActionMenu != null) {
            initFloatingActionMenu();
            floatingActionMenu.setOnMenuItemSelectedListener(new FloatingActionMenu.OnMenuItemSelectedListener() {
                @Override
                public boolean onMenuItemSelected(View view, int id) {
                    if (mStockIndexQuoteView != null) {
                        mStockIndexQuoteView.contract();
                    }
                    return onMenuClick(view, id);
                }
            });
        }

    }

    /**
     * Trade, alert, option, comment, follow and disclaimer are each handled by id. Alert and
     * comment send guests to login; the comment event is tracked for guests too.
     */
    private boolean onMenuClick(View v, int id) {
        boolean handled = true;
        if (id == MENU_ITEM_TRADE) {
            TradePrefKeys.openTrade(getContext(), quote.symbol);
            SNBEvent event = new SNBEvent(1600, 50);
            event.addProperty("symbol", quote.symbol);
            EventTracker.EventReporterProvider.getInstance();
            EventTracker.track(event);
        } else if (id == MENU_ITEM_PRICE_REMIND) {
            if (SessionManager.AccountManager.getInstance().isGuest) {
                SessionManager.showLogin(getActivity());
            } else {
                String url = UrlBuilder.toAbsoluteUrl(String.format("/setting/mobile/stock-alert?symbol=%s", quote.symbol));
                Navigator.openUrl(url, getContext());
                SNBEvent event = new SNBEvent(1600, 17);
                event.addProperty("symbol", quote.symbol);
                event.addProperty("type", String.valueOf(quote.type));
                EventTracker.EventReporterProvider.getInstance();
                EventTracker.track(event);
            }
        } else {
            if (id == MENU_ITEM_OPTION) {
                //期权
                Intent intent = new Intent(getContext(), OptionStockActivity.class);
                // For type 32 the option screen gets the quote's underlyingSymbol instead of its
                // own symbol.
                if (quote.type == 32) {
                    intent.putExtra(OptionStockActivity.Companion.getEXTRA_SYMBOL(), quote.underlyingSymbol);
                } else {
                    intent.putExtra(OptionStockActivity.Companion.getEXTRA_SYMBOL(), quote.symbol);
                }


                startActivity(intent);
            }
            if (id == MENU_ITEM_COMMENT) {
                Activity context = getActivity();
                String stockName = quote.name;
                String symbol = quote.symbol;
                if (SessionManager.AccountManager.getInstance().isGuest) {
                    SessionManager.showLogin(context);
                } else {
                    Intent intent = new Intent(context, StatusCommentActivity.class);
                    intent.putExtra(StatusCommentActivity.Companion.getExtraIsPostStatus(), true);
                    // The hint inserts name and symbol, e.g. name "Foo" and symbol "ABC" give
                    // "$Foo(ABC)$ ".
                    intent.putExtra(StatusCommentActivity.Companion.getExtraHint(), String.format("$%s(%s)$ ", stockName, symbol));
                    context.startActivity(intent);
                }

                SNBEvent event = new SNBEvent(1600, 16);
                event.addProperty("symbol", quote.symbol);
                event.addProperty("type", String.valueOf(quote.type));
                EventTracker.EventReporterProvider.getInstance();
                EventTracker.track(event);
            } else {
                if (id == MENU_ITEM_SETTING_PORTFOLIO) {
                    showFollowMenu(v);
                }
                if (id == MENU_ITEM_DISCLAIMER) {
                    //免责声明
                    View view = getActivity().getLayoutInflater().inflate(R.layout.stock_detail_hk_disclaimer_dialog, null);
                    new MaterialDialog.Builder(getActivity())
                            .customView(view)
                            .show();
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }

    /**
     * Merges a pushed price into the current quote in place and forwards it to the quote fragment;
     * the subtitle is redrawn only in price mode, since exchange:code text does not depend on
     * price.
     */
    public void onPriceRefreshed(Quotec quotec) {
        if (quote != null) {
            quote.updateQuotec(quotec);
            if (quoteFragment != null) {
                quoteFragment.onPriceRefreshed(quotec);
            }

            if (mShowPriceOnSubtitle) {
                refreshSubtitle();
            }
        }
    }

    /**
     * Forwards the bound service on connect and null on disconnect to every consumer through
     * setService.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            messageService = ((MessageBinder) iBinder).service;
            setService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            setService(null);
        }
    };

    /**
     * Unbinds only when the bind in onViewCreated succeeded, matching the view lifetime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mServiceBound) {
            getActivity().unbindService(mServiceConnection);
            mServiceBound = false;
        }
    }

    /**
     * The index view gets the first chance to consume back only when mPopContainer is set;
     * otherwise, or when it does not consume it, the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (mPopContainer == null) {
            return super.onBackPressed();
        }
        if (mStockIndexQuoteView != null) {
            return mStockIndexQuoteView.handleBackPressed() ? true : super.onBackPressed();
        }
        return super.onBackPressed();
    }

    /**
     * Stops both push subscribers while not visible and marks the next resume as a restart.
     */
    @Override
    public void onPause() {
        super.onPause();
        isRestart = true;
        if (mStockIndexQuoteView != null) {
            mStockIndexQuoteView.onPause();
        }
        cancelImQuery();
    }

    /**
     * The first resume does not start the subscribers, since onStockQuoteLoaded starts them once a
     * quote exists; later resumes restart them. Privileges are refreshed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mStockIndexQuoteView != null) {
            mStockIndexQuoteView.onResume();
        }
        if (isRestart) {
            startImQuery();
        }
        UserPrivilegeManager.instance().refreshPrivilege();
        isRestart = false;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a manual refresh on the list once it exists; before setUp runs this only calls the
     * base class.
     */
    @Override
    public void refreshPage() {
        super.refreshPage();
        if (mContentListView != null) {
            mContentListView.manualRefreshing();
        }
    }

}
