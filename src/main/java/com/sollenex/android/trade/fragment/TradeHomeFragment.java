/*
 * Shows a brokerage account's home screen: a fund summary header, a tabbed list of positions,
 * orders and funds driven by TradeMenuController, a notice footer, a login child fragment when no
 * one is logged in, and a pattern-lock overlay that hides everything while the session is locked.
 * onCreate loads the cached fund summary and subscribes to local broadcasts for color changes,
 * online/offline transitions and token refresh start/end. onResume either mounts the login
 * fragment or calls refreshAccountInfo, which renders the cached data and triggers a pull refresh.
 * Each refresh runs queryFundInfo, whose success path renders, caches and calls
 * scheduleAutoRefresh, which reposts one shared Runnable every three seconds to form a polling
 * loop. The loop only continues while the fragment is resumed, logged in, not waiting on a token
 * refresh and not covered by the overlay view whose presence marks the locked state.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AppPreferences;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.LoggingSubscriber;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.SettingsStore;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.api.TradeApi;
import com.sollenex.android.base.error.BaseFragment;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.storage.prefs.UserPrefs;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.LoginPrepareFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.TradeAccountFragment;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshView;
import com.sollenex.android.stockchart.view.AutoResizeTextView;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.common.ui.widget.XmlCustomTextView;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.kotlin.AnalysisAssetActivity;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.trade.HVListView;
import com.sollenex.android.trade.OrderActionHelper;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeElevationHelper;
import com.sollenex.android.trade.TradeHistoryActivity;
import com.sollenex.android.trade.TradeHomeListView;
import com.sollenex.android.trade.NumberFormatUtils;
import com.sollenex.android.trade.adapter.TradePositionAdapter;
import com.sollenex.android.trade.deed.PositionGroupHelper;
import com.sollenex.android.trade.deed.TradeMenuController;
import com.sollenex.android.trade.deed.TradeView;
import com.sollenex.android.trade.model.AccountFundInfo;
import com.sollenex.android.trade.model.BrokerAccount;
import com.sollenex.android.trade.model.Notice;
import com.sollenex.android.trade.model.TradePosition;
import com.sollenex.android.trade.patternlock.PatternLockFragment;
import com.sollenex.android.trade.patternlock.PatternLockHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TradeHomeFragment extends ThemedFragment implements BaseFragment.DataRefreshable, TradeView {
    /**
     * Latest fund summary shown in the header. It is seeded from the per-account cache in onCreate
     * and replaced by the first element of each successful response; while it is null,
     * refreshFundInfo draws nothing.
     */
    AccountFundInfo fundInfo;
    /**
     * Id of the logged-in account, set in onCreate and refreshAccountInfo. While it is null,
     * queryFundInfo returns without a request, so neither the header nor the polling loop starts.
     */
    String accountId;
    View rootView;
    View errorFooterView;
    View headerView;
    /**
     * Created lazily once and reused, so every removeCallbacks call can cancel the single pending
     * poll that was posted on the list view.
     */
    Runnable refreshRunnable;
    TradeMenuController tradeHomePresenter;
    TradeHomeListView pullRefreshListView = null;
    /**
     * Persisted in user settings under key_hide_account_info; when true, refreshFundInfo shows
     * asterisks instead of amounts, and the controller receives the same flag through
     * setPositionHighlight.
     */
    boolean hideAccountInfo;
    /**
     * True between the START_REFRESH_TOKEN and END_REFRESH_TOKEN broadcasts; while set,
     * scheduleAutoRefresh posts nothing and isStateInvalid reports true.
     */
    boolean refreshTokenPending;
    /**
     * Makes the controller's tab refresh run only once per refresh cycle. Each forced query resets
     * it to false, and the first scheduleAutoRefresh after that sets it and calls
     * tradeHomePresenter.refresh.
     */
    boolean fundDataRequested;
    private boolean fundTableExpanded;
    private View accountInfoContainer;
    private HVListView hvListView;
    private String[] fundLabels;
    private Fragment loginFragment;
    private ImageView hideAccountIcon;
    /**
     * Wall-clock milliseconds of the last USER_OFFLINE broadcast. It stays zero until the first
     * one arrives, so an ONLINE event before any OFFLINE event always counts as past the lock
     * interval.
     */
    private long lastOfflineTime;
    private StockColor stockColor;
    /**
     * Maps a tapped list row to the controller's item index by subtracting the header count. With
     * one header view, position 3 becomes item 2, and the header row itself gives -1, which is
     * ignored. Only TradePosition items open the stock detail page.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            int headerCount = ((ListView) pullRefreshListView.getRefreshableView()).getHeaderViewsCount();

            // The controller is built in onCreateView, so a tap before that, or on a fragment
            // without a view, does nothing.
            if (tradeHomePresenter == null) {
                return;
            }
            if ((position - headerCount) >= 0) {
                Object item = tradeHomePresenter.getItemAt(position - headerCount);
                if (item != null && item instanceof TradePosition) {
                    TradePosition position1 = (TradePosition) item;
                    Bundle bundle = new Bundle();
                    StockQuoteV4 quote = new StockQuoteV4(position1.getSname(), position1.getSymbol());
                    // The detail page receives the quote as a Gson JSON string under
                    // extra_json_stock, built only from the position's name and symbol.
                    bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(quote));
                    Router.getInstance().openWithBundle(getContext(), "router://stock_detail", bundle);
                    EventTracker.track(24000, 1);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so later color lookups through showColor use the same shared instance.
        this.stockColor = StockColor.getInstance();

        // The order of these labels must match the fundInfos array in refreshFundInfo, because
        // grid child i shows label i and value i.
        this.fundLabels = getResources().getStringArray(R.array.trade_home_fund_array);

        // Recolors the visible profit and position figures when the user changes the up/down color
        // scheme, without needing a new network request.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe(new LoggingSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // Broadcasts can arrive after the fragment is detached; without an
                        // activity, findViewById would have no view to search.
                        if (getActivity() == null) return;
                        // update profit text color
                        if (findViewById(R.id.income_data) != null) {
                            TextView incomeTextView = (TextView) findViewById(R.id.income_data);
                            // The color is taken from the text currently shown in the income view,
                            // not from fundInfo, so it follows whatever refreshFundInfo last drew
                            // there.
                            double income = NumberUtils.parseDouble(incomeTextView.getText().toString());
                            int color = stockColor.showColor(income);
                            incomeTextView.setTextColor(color);
                        }

                        //update loss & profit color
                        if (tradeHomePresenter != null) {
                            // The position tab helper may be absent, so the adapter is only
                            // touched when it exists.
                            PositionGroupHelper positionHelper = tradeHomePresenter.positionTab;
                            if (positionHelper != null) {
                                TradePositionAdapter adapter = positionHelper.positionAdapter;
                                adapter.updateColors();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }));

        IntentFilter userOfflineFilter = new IntentFilter();
        userOfflineFilter.addAction("com.sollenex.android.intent.action.USER_OFFLINE");
        userOfflineFilter.addAction("com.sollenex.android.intent.action.USER_ONLINE");
        // Applies the pattern lock after the user returns from being offline longer than the
        // configured interval.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), userOfflineFilter).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                Intent intent = (Intent) o;
                // Events are ignored while the fragment is hidden or the pattern lock feature is
                // off, so lastOfflineTime only records offline moments seen while this page was in
                // the foreground.
                if (!isAdded() || !isResumed()) return;
                if (getContext() == null || !PatternLockHelper.isEnabled(getContext())) return;
                String action = intent.getAction();
                if (action != null && action.equals("com.sollenex.android.intent.action.USER_OFFLINE")) {
                    lastOfflineTime = System.currentTimeMillis();
                } else if (action != null && action.equals("com.sollenex.android.intent.action.USER_ONLINE")) {
                    // True only while the session is currently unlocked, so an already-locked
                    // session is not locked again.
                    boolean isNeedToConfirmPassword = !SessionManager.AccountManager.getInstance().locked;
                    int nolockInterval = AppPreferences.getInstance().getInt("lock_interval_time", 0);
                    // The stored interval is in minutes and is converted to milliseconds. With
                    // lock_interval_time 5 the threshold is 300000 ms, so reconnecting after 4
                    // minutes stays unlocked and after 6 minutes locks. With the default of 0, any
                    // reconnect locks.
                    boolean isTimeOutOfInterval = (System.currentTimeMillis() - lastOfflineTime) >= nolockInterval * 1000 * 60;
                    if (isNeedToConfirmPassword && isTimeOutOfInterval) {
                        SessionManager.AccountManager.getInstance().locked = true;
                        // The session flag is set before the overlay is shown, so onResume and
                        // onCreateView also keep the lock if the view is rebuilt.
                        if (isAdded()) showPatternLock();
                    }
                }
            }
        }));

        IntentFilter refreshTokenStartFilter = new IntentFilter();
        refreshTokenStartFilter.addAction("com.sollenex.android.intent.action.START_REFRESH_TOKEN");
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), refreshTokenStartFilter).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                // A token refresh that starts while the page is hidden is not recorded; onPause
                // has already cancelled polling.
                if (!isResumed()) return;
                if (refreshRunnable != null && pullRefreshListView != null) {
                    pullRefreshListView.removeCallbacks(refreshRunnable);
                }
                // While pending, scheduleAutoRefresh refuses to repost, so polling stays stopped
                // until the end broadcast arrives.
                refreshTokenPending = true;
            }
        }));

        IntentFilter refreshTokenEndFilter = new IntentFilter();
        refreshTokenEndFilter.addAction("com.sollenex.android.intent.action.END_REFRESH_TOKEN");
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), refreshTokenEndFilter).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                // The flag is cleared before the resumed check, so a page that was paused during
                // the refresh is not left blocked forever.
                refreshTokenPending = false;
                if (!isResumed()) return;
                if (refreshRunnable != null && pullRefreshListView != null) {
                    pullRefreshListView.removeCallbacks(refreshRunnable);
                }
                // Forces a fresh query and lets the controller's tabs refresh again now that a new
                // token is available.
                fundDataRequested = false;
                queryFundInfo(true);
            }
        }));

        // Read before onCreateView so the controller receives the stored flag when it is created.
        hideAccountInfo = SettingsStore.getUser().getBoolean("key_hide_account_info", false);

        if (SessionManager.AccountManager.getInstance().isLoggedIn()) {
            accountId = SessionManager.AccountManager.getInstance().account.getAid();
            // The cache key is the prefix joined with the account id, so each account keeps its
            // own cached summary; queryFundInfo writes to the same key.
            String json = UserPrefs.getString(getContext(), String.format("%s%s", "cache_key_fund_info", accountId), "");
            if (!TextUtils.isEmpty(json)) {
                // Showing the cached summary first lets the header display values before the first
                // response arrives.
                fundInfo = GsonProvider.getGson().fromJson(json, AccountFundInfo.class);
            }
        }
    }

    /**
     * Does nothing without a logged-in account. Otherwise it fills the action bar with the masked
     * account number, wires the hide and more buttons, renders the current fundInfo, and starts a
     * pull refresh that runs queryFundInfo(true).
     */
    private void refreshAccountInfo() {
        if (SessionManager.AccountManager.getInstance().account == null) return;
        accountId = SessionManager.AccountManager.getInstance().account.getAid();

        String accountNumber = SessionManager.AccountManager.getInstance().account.getAccountNumber();
        accountNumber = NumberFormatUtils.maskString(accountNumber, accountNumber.length() - 4);

        TextView accountNumberView = (TextView) rootView.findViewById(R.id.action_bar_broker_name);
        accountNumberView.setText(String.format("%s(%s)", getString(R.string.xueying_broker), accountNumber));

        // hideAccountIcon is first assigned here, and updateHideState dereferences it, so that
        // method must not run before this line.
        hideAccountIcon = (ImageView) rootView.findViewById(R.id.action_bar_hide_account);
        updateHideState();
        hideAccountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is saved immediately so the choice survives restarts; updateHideState
                // then redraws the header and the position highlight.
                hideAccountInfo = !hideAccountInfo;
                SettingsStore.getUser().putBoolean("key_hide_account_info", hideAccountInfo);
                updateHideState();
                EventTracker.track(24000, 3);
            }
        });

        rootView.findViewById(R.id.action_bar_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SingleFragmentActivity.createIntent(getContext(), TradeAccountFragment.class, null));
                EventTracker.track(24000, 2);
            }
        });

        // The cached or last values are drawn before the refresh starts, so the header is not
        // blank while the request is in flight.
        refreshFundInfo();
        pullRefreshListView.onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation and built only once, so the listeners,
        // header and controller are not duplicated. The lock check below still runs on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trade_home, container, false);
            mNetworkStateBar = rootView.findViewById(R.id.network_state_bar);
            accountInfoContainer = rootView.findViewById(R.id.account_info_container);

            pullRefreshListView = (TradeHomeListView) rootView.findViewById(R.id.list);
            // A blank view is passed as the empty view, so an empty list shows nothing instead of
            // a default placeholder.
            pullRefreshListView.setCustomerEmptyView(new View(getContext()));
            hvListView = (HVListView) pullRefreshListView.getRefreshableView();

            headerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_position_header, null);
            View tradeButton = headerView.findViewById(R.id.action_trade);
            tradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled while elevation is in progress to ignore repeated
                    // taps; both the success and cancel callbacks re-enable it.
                    tradeButton.setClickable(false);
                    TradeElevationHelper.elevate(TradeHomeFragment.this.getActivity(), new TradeElevationHelper.ElevationCallback() {
                        @Override
                        public void onElevated() {
                            tradeButton.setClickable(true);
                            // The elevation callback can arrive after the fragment is detached,
                            // when there is no context to start an activity.
                            if (getContext() != null) {
                                startActivity(OrderFullActivity.newIntent(getContext()));
                            }
                        }

                        @Override
                        public void onCancel() {
                            tradeButton.setClickable(true);
                        }
                    });
                    EventTracker.track(24000, 4);
                }
            });
            headerView.findViewById(R.id.action_account).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.open(UrlBuilder.buildUrl(String.format("/broker/assetsDetail?tid=%s", "IB")), getContext());
                    EventTracker.track(24000, 6);
                }
            });
            View queryButton = headerView.findViewById(R.id.action_query);
            queryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as the trade button: it is disabled until elevation finishes or
                    // is cancelled.
                    queryButton.setClickable(false);
                    TradeElevationHelper.elevate(TradeHomeFragment.this.getActivity(), new TradeElevationHelper.ElevationCallback() {
                        @Override
                        public void onElevated() {
                            queryButton.setClickable(true);
                            if (getContext() != null) {
                                startActivity(new Intent(getContext(), TradeHistoryActivity.class));
                            }
                        }

                        @Override
                        public void onCancel() {
                            queryButton.setClickable(true);
                        }
                    });
                    EventTracker.track(24000, 5);
                }
            });
            this.headerView.findViewById(R.id.action_analysis).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = (new Intent(getContext(), AnalysisAssetActivity.class));
                    // The currency extra is added only when a fund summary is known; otherwise the
                    // analysis screen opens without it.
                    if(fundInfo != null){
                        intent.putExtra(AnalysisAssetActivity.getExtraCurrency(), fundInfo.getCur());
                    }
                    startActivity(intent);
                    EventTracker.track(24000, 7);
                }
            });
            this.headerView.findViewById(R.id.action_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.open(UrlBuilder.buildTradeUrl(String.format("/broker/more-functions?tid=%s", "IB")), getContext());
                    EventTracker.track(24000, 8);
                }
            });
            // Fills the grid with one labelled cell per fund label; refreshFundInfo later finds
            // these cells by child index.
            setupFundTable(headerView);
            hvListView.addHeaderView(headerView);

            // The controller receives the list view, this fragment as its view, and the tab types
            // in the order position, entrust, fund.
            tradeHomePresenter = new TradeMenuController(getContext(), hvListView, this, new ArrayList<>(Arrays.asList(TradeMenuController.getTypePosition(),
                            TradeMenuController.getTypeEntrust(),
                            TradeMenuController.getTypeFund())));

            tradeHomePresenter.setPositionHighlight(hideAccountInfo);

            // Inflated against the list for layout params but not attached to it; it stays hidden
            // until showNoticeBar receives a notice.
            errorFooterView = LayoutInflater.from(getContext()).inflate(R.layout.trade_error_footer_view, hvListView, false);
            hvListView.addFooterView(errorFooterView);
            hvListView.setOnItemClickListener(itemClickListener);

            // A manual pull cancels the pending poll, resets the tab refresh flag and forces a
            // non-cached query.
            pullRefreshListView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (refreshRunnable != null && pullRefreshListView != null) {
                        pullRefreshListView.removeCallbacks(refreshRunnable);
                    }
                    fundDataRequested = false;
                    queryFundInfo(true);
                }
            });
        }
        // Re-adds the overlay whenever the view is requested while the session is locked;
        // showPatternLock does nothing if the overlay is already present.
        if (SessionManager.AccountManager.getInstance().locked) {
            showPatternLock();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (SessionManager.AccountManager.getInstance().isLoggedIn()) {
            accountInfoContainer.setVisibility(View.VISIBLE);
            // With the lock feature disabled, any overlay is removed even if the locked flag is
            // still set.
            if (!PatternLockHelper.isEnabled(getContext())
                    || !SessionManager.AccountManager.getInstance().locked) {
                removePatternLock();
                refreshAccountInfo();
            }
            if (loginFragment != null) {
                // FIXME: 这段代码是删除一个fragment，这种操作应该是只执行一次的，为什么要执行那么多？
                getChildFragmentManager().beginTransaction().remove(loginFragment).commit();
            }
        } else {
            accountInfoContainer.setVisibility(View.GONE);
            // When logged out with the lock enabled, the account manager is reset so stale lock
            // state does not carry over to the next login.
            if (PatternLockHelper.isEnabled(getContext())) {
                SessionManager.AccountManager.getInstance().reset();
            }
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The existing login fragment is looked up by tag, so a restored fragment is reused
            // instead of a second one being added. The transaction is committed even when it is
            // empty.
            loginFragment = getChildFragmentManager().findFragmentByTag("login_fragment_tag");
            if (loginFragment == null) {
                loginFragment = new LoginPrepareFragment();
                ft.add(R.id.login_page_container, loginFragment, "login_fragment_tag");
            }
            ft.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling loop while the page is not visible; scheduleAutoRefresh also refuses
        // to repost until the fragment is resumed again.
        if (refreshRunnable != null && pullRefreshListView != null) {
            pullRefreshListView.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Swaps the eye icon to match hideAccountInfo, then redraws the header values and updates the
     * controller's highlight. Requires hideAccountIcon to be set by refreshAccountInfo first.
     */
    final void updateHideState() {
        if (hideAccountInfo) {
            hideAccountIcon.setImageDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_icon_tool_eye_close, getActivity()));
        } else {
            hideAccountIcon.setImageDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_icon_tool_eye_open, getActivity()));
        }
        refreshFundInfo();
        if (tradeHomePresenter != null) {
            tradeHomePresenter.setPositionHighlight(hideAccountInfo);
        }
    }

    /**
     * Draws fundInfo into the header: the currency title, the net asset amount, unrealized profit
     * in amount and percent, the nine-cell grid, the leverage badge, and the two warning badges.
     * Views are looked up on each call, so the fragment must still have its view.
     */
    final void refreshFundInfo() {
        if (fundInfo == null) return;

        TextView accountCurrency = (TextView) findViewById(R.id.account_currency);
        // USD, HKD and CNY use localized currency names; any other code is shown as it comes from
        // the server.
        if (TextUtils.equals(fundInfo.getCur(), "USD")) {
            accountCurrency.setText(getString(R.string.account_net_asset) + "(" + getString(R.string.common_currency_usd) + ")");
        } else if (TextUtils.equals(fundInfo.getCur(), "HKD")) {
            accountCurrency.setText(getString(R.string.account_net_asset) + "(" + getString(R.string.common_currency_hkd) + ")");
        } else if (TextUtils.equals(fundInfo.getCur(), "CNY")) {
            accountCurrency.setText(getString(R.string.account_net_asset) + "(" + getString(R.string.common_currency_cny) + ")");
        } else {
            accountCurrency.setText(getString(R.string.account_net_asset) + "(" + fundInfo.getCur() + ")");
        }

        AutoResizeTextView totalExpense = (AutoResizeTextView) findViewById(R.id.asset_balance);
        // The size is reset to 32dp before new text is set, so the auto-resize view can shrink a
        // long amount again, down to the 20dp minimum.
        totalExpense.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        totalExpense.resetTextSize();
        totalExpense.setMinTextSize(ChartUtils.dp2px(getContext(), 20));
        TextView incomeDataView = (TextView) findViewById(R.id.income_data);
        TextView incomePercentDataView = (TextView) findViewById(R.id.income_data_percentage);

        double balance = NumberUtils.parseDouble(fundInfo.getNetLiquidation());
        double income = NumberUtils.parseDouble(fundInfo.getUnrealizedPnl());
        // The rate is stored as a fraction, so "0.0523" becomes 5.23 and is shown as "+5.23%".
        double percentage = 100 * NumberUtils.parseDouble(fundInfo.getUnrealizedPnlRate());

        totalExpense.setText(NumberFormatUtils.formatAmount(balance));

        // Index i fills grid cell i, so this order must match the fund labels. The last two values
        // are shown as received, without number formatting.
        String[] fundInfos = new String[]{
                NumberFormatUtils.formatDoubleString(fundInfo.getUnrealizedPnl()),
                NumberFormatUtils.formatDoubleString(fundInfo.getAvailableFund()),
                NumberFormatUtils.formatDoubleString(fundInfo.getCloseOutControl()),
                NumberFormatUtils.formatDoubleString(fundInfo.getMarketValue()),
                NumberFormatUtils.formatDoubleString(fundInfo.getBuyPower()),
                NumberFormatUtils.formatDoubleString(fundInfo.getCashBalance()),
                NumberFormatUtils.formatDoubleString(fundInfo.getLeverage()),
                fundInfo.getMarginCushion(),
                fundInfo.getDayTradeRemaining()};

        GridLayout fundTableLayout = (GridLayout) findViewById(R.id.fund_table_layout);
        // The loop runs over the grid's children, which is one per fund label, so the labels array
        // must not be longer than the nine values here, or fundInfos[i] throws.
        for (int i = 0; i < fundTableLayout.getChildCount(); i++) {
            TextView valueTextView = (TextView) fundTableLayout.getChildAt(i).findViewById(R.id.value);
            if (hideAccountInfo) {
                valueTextView.setText("**");
            } else {
                valueTextView.setText(fundInfos[i]);
            }
        }

        if (hideAccountInfo) {
            totalExpense.setText("****");
            incomeDataView.setText("****");
            incomePercentDataView.setText("****");
        } else {
            // A plus sign is added only for values strictly above zero, so zero shows no sign.
            incomeDataView.setText(String.format("%s%s", income > 0 ? "+" : "", NumberFormatUtils.formatAmount(income)));
            // Two decimals are used, so a percentage of -1.234 displays as "-1.23%".
            incomePercentDataView.setText(String.format("%s%.2f%%", percentage > 0 ? "+" : "", percentage));
        }

        // Cell 6 holds leverage. A leverage above 1 shows the margin badge in the theme's blue;
        // otherwise the no-margin badge is shown. The badge is always made visible.
        XmlCustomTextView warningView = (XmlCustomTextView) fundTableLayout.getChildAt(6).findViewById(R.id.icon);
        if (NumberUtils.parseDouble(fundInfo.getLeverage()) > 1) {
            warningView.setDefaultBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_blue, getContext()));
            warningView.setText(getString(R.string.account_margin));
        } else {
            warningView.setDefaultBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_warning_no_leverage, getContext()));
            warningView.setText(getString(R.string.account_no_margin));
        }
        warningView.setVisibility(View.VISIBLE);

        // add warning icon to COC & DRP
        XmlCustomTextView cocWarningView = (XmlCustomTextView) fundTableLayout.getChildAt(2).findViewById(R.id.icon);
        setWarningLevel(fundInfo.getCloseOutControlLevel(), cocWarningView);
        // The listener is re-set on every redraw and replaces the previous one; tapping the badge
        // opens the matching section of the assets explanation page.
        fundTableLayout.getChildAt(2).findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.open(UrlBuilder.buildUrl("/ib/assetsExplain?type=detail#COC"), getContext());
            }
        });
        XmlCustomTextView drWarningView = (XmlCustomTextView) fundTableLayout.getChildAt(7).findViewById(R.id.icon);
        setWarningLevel(fundInfo.getMarginCushionLevel(), drWarningView);
        fundTableLayout.getChildAt(7).findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.open(UrlBuilder.buildUrl("/ib/assetsExplain?type=detail#DRP"), getContext());
            }
        });

        // The colors come from the real values even when amounts are masked.
        incomePercentDataView.setTextColor(stockColor.showColor(percentage));
        incomeDataView.setTextColor(stockColor.showColor(income));
    }

    /**
     * "0" hides the badge, and "1" to "3" show a themed color and label for that level. Any other
     * value, including null, leaves the badge as it was from the previous render.
     */
    private void setWarningLevel(String level, XmlCustomTextView warningView) {
        if (TextUtils.equals(level, "0")) {
            warningView.setVisibility(View.GONE);
        } else if (TextUtils.equals(level, "1")) {
            warningView.setDefaultBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_warning_level_1, getContext()));
            warningView.setText(getString(R.string.account_level_1));
            warningView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(level, "2")) {
            warningView.setDefaultBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_warning_level_2, getContext()));
            warningView.setText(getString(R.string.account_level_2));
            warningView.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(level, "3")) {
            warningView.setDefaultBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_warning_level_3, getContext()));
            warningView.setText(getString(R.string.account_level_3));
            warningView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one cell per fund label to the grid and starts it collapsed to a single 56dp row;
     * tapping the fund layout toggles between that height and wrap-content and flips the arrow
     * icon.
     */
    private void setupFundTable(View headerView) {
        GridLayout gridLayout = (GridLayout) headerView.findViewById(R.id.fund_table_layout);
        // Each cell gets a third of the screen width minus 6dp, which gives three columns. On a
        // 1080px screen at density 3, that is (1080 − 18) / 3 = 354px.
        int minWidth = (int) (ScreenUtils.getScreenWidthCompat(getContext()) - ScreenUtils.dipToPx(getContext(), 6)) / 3;
        int minHeight = (int) ScreenUtils.dipToPx(getContext(), 56);

        for (int i = 0; i < fundLabels.length; i++) {
            View item = View.inflate(getContext(), R.layout.trade_fund_info_item, null);
            ((TextView) item.findViewById(R.id.label)).setText(fundLabels[i]);
            item.findViewById(R.id.trade_fund_info_item_layout).setMinimumWidth(minWidth);
            item.findViewById(R.id.trade_fund_info_item_layout).setMinimumHeight(minHeight);
            gridLayout.addView(item);
        }

        ((ImageView) headerView.findViewById(R.id.more_fund_info)).setImageDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_arrow_down, getContext()));
        fundTableExpanded = false;
        // Limiting the grid to 56dp shows only the first row of three cells until the user expands
        // it.
        headerView.findViewById(R.id.fund_table_layout)
                .setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ((int) ScreenUtils.dipToPx(getContext(), 56))));

        headerView.findViewById(R.id.fund_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fundTableExpanded) {
                    fundTableExpanded = false;
                    headerView.findViewById(R.id.fund_table_layout)
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ((int) ScreenUtils.dipToPx(getContext(), 56))));
                    headerView.findViewById(R.id.fund_table_layout).invalidate();
                    ((ImageView) headerView.findViewById(R.id.more_fund_info)).setImageDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_arrow_down, getContext()));
                } else {
                    fundTableExpanded = true;
                    headerView.findViewById(R.id.fund_table_layout)
                            .setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    headerView.findViewById(R.id.fund_table_layout).invalidate();
                    ((ImageView) headerView.findViewById(R.id.more_fund_info)).setImageDrawable(ScreenUtils.getThemeDrawable(R.attr.attr_arrow_up, getContext()));
                }
            }
        });
    }

    /**
     * Covers the root view with a full-size FrameLayout whose id, confirm_pattern_view, acts as
     * the locked marker checked by isStateInvalid and scheduleAutoRefresh. The lock fragment is
     * reused by tag if it already exists, and it is given a fresh callback each time. Nothing
     * happens if the overlay is already present.
     */
    private void showPatternLock() {
        if (rootView.findViewById(R.id.confirm_pattern_view) == null) {
            FrameLayout rl = new FrameLayout(getContext());
            rl.setId(R.id.confirm_pattern_view);
            rl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            PatternLockFragment fragment = (PatternLockFragment) fm.findFragmentByTag("pattern_fragment_tag");

            if (fragment == null) {
                String text = getString(R.string.trade_confirm_pattern_message);
                fragment = new PatternLockFragment();
                Bundle args = new Bundle();
                args.putString("arg_desc", text);
                fragment.setArguments(args);

                // commit is asynchronous, so the container exists in the hierarchy by the time the
                // transaction runs, because the container is added to rootView later in this
                // method.
                ft.add(rl.getId(), fragment, "pattern_fragment_tag");
                ft.commit();
            }
            // The callback is assigned outside the null check, so a restored fragment also reports
            // back to this fragment instance.
            fragment.callback = new PatternLockFragment.PatternLockCallback() {
                @Override
                public void onSuccess() {
                    // Clearing the flag before removing the overlay lets the refreshAccountInfo
                    // that follows restart polling.
                    SessionManager.AccountManager.getInstance().locked = false;
                    removePatternLock();
                    refreshAccountInfo();
                }

                @Override
                public void onFailure(boolean b) {
                    // Only a failure reported with false asks the user to log in again; a failure
                    // with true is left to the lock fragment.
                    if (!b) {
                        showReloginDialog();
                    }
                }
            };
            ((ViewGroup) rootView).addView(rl);
        }
    }

    /**
     * Removes the overlay container and then the lock fragment found by tag; does nothing when no
     * overlay is present.
     */
    final void removePatternLock() {
        if (rootView.findViewById(R.id.confirm_pattern_view) != null) {
            ((ViewGroup) rootView).removeView(rootView.findViewById(R.id.confirm_pattern_view));
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            PatternLockFragment fragment = (PatternLockFragment) fm.findFragmentByTag("pattern_fragment_tag");
            if (fm.findFragmentByTag("pattern_fragment_tag") != null) {
                ft.remove(fragment);
                ft.commit();
            }
        }
    }

    @Override
    public void refreshPage() {
        super.refreshPage();
        refreshData();
    }

    @Override
    public void refreshData() {
        // Starting a manual refresh only when none is running prevents refreshes from stacking up.
        if (pullRefreshListView != null && !pullRefreshListView.isRefreshing())
            pullRefreshListView.manualRefreshing();
    }

    @Override
    public void onRefreshComplete() {
        pullRefreshListView.onRefreshComplete();
    }

    @Override
    public boolean isStateInvalid() {
        // Reports the state as valid under the same conditions scheduleAutoRefresh requires:
        // added, resumed, no token refresh pending, logged in, and no lock overlay.
        return !(isAdded() && isResumed() && !refreshTokenPending && SessionManager.AccountManager.getInstance().isLoggedIn() && rootView.findViewById(R.id.confirm_pattern_view) == null);
    }

    @Override
    public LifecycleHost getClientHost() {
        return this;
    }

    /**
     * Asks for trading elevation based on the error and triggers a pull refresh once it is
     * granted. A cancel does nothing, so polling stays stopped, because the error path already
     * removed the pending Runnable.
     */
    private void elevateAndRefresh(ErrorResponse errorResponse) {
        if (isResumed()) {
            TradeElevationHelper.elevateOnError(getActivity(), errorResponse, new TradeElevationHelper.ElevationCallback() {
                @Override
                public void onElevated() {
                    if (pullRefreshListView != null) {
                        pullRefreshListView.onRefresh();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Requests the fund summary for accountId, passing the negation of refresh as the second
     * argument. The callback is bound to this fragment as its lifecycle host.
     */
    private void queryFundInfo(boolean refresh) {

        if (accountId == null) return;

        TradeApi.getInstance().queryFundInfo(accountId, !refresh, new HostedCallback<List<AccountFundInfo>>(this) {
            @Override
            public void onResponse(List<AccountFundInfo> response) {
                // A response that arrives after the view is destroyed is dropped, since the header
                // views no longer exist.
                if (getView() == null) return;
                // Only the first element is used. An empty list keeps the previous fundInfo, but
                // still hides the notice bar and continues polling.
                if (response != null && response.size() > 0 && response.get(0) != null) {
                    fundInfo = response.get(0);
                    refreshFundInfo();
                    // Written after rendering so the next onCreate can show this summary before
                    // the network answers.
                    UserPrefs.setString(getContext(), String.format("%s%s", "cache_key_fund_info", accountId), GsonProvider.getGson().toJson(fundInfo));
                }
                showNoticeBar(null);
                // Each success reschedules the next query, which forms the three-second polling
                // loop.
                scheduleAutoRefresh();
            }

            @Override
            public void onErrorResponse(RequestError error) {
                // Every error stops the refresh spinner and cancels the pending poll. The three
                // specific error codes do not reschedule, so polling stays stopped until another
                // refresh runs. Every other error is handled generically and polling resumes.
                if (pullRefreshListView != null) {
                    pullRefreshListView.onRefreshComplete();
                }
                if (refreshRunnable != null && pullRefreshListView != null) {
                    pullRefreshListView.removeCallbacks(refreshRunnable);
                }
                if (error instanceof ErrorResponse) {
                    ErrorResponse errorResponse = (ErrorResponse) error;
                    if ("70005".equals(errorResponse.errorCode)) {
                        elevateAndRefresh(errorResponse);
                    } else if ("79033".equals(errorResponse.errorCode)) {
                        // For this code, the error's data payload is parsed as an object with a
                        // title, a message and actions for showNoticeDialog.
                        JsonObject jsonObject = GsonProvider.getGson().fromJson(errorResponse.data, JsonObject.class);
                        showNoticeDialog(jsonObject);
                    } else if ("72104".equals(errorResponse.errorCode)) {
                        // For this code, the account status is fetched and shown as a footer
                        // notice instead of a generic error.
                        queryFundStatus();
                    } else {
                        ErrorHandler.handle(error);
                        scheduleAutoRefresh();
                    }
                } else {
                    ErrorHandler.handle(error);
                    scheduleAutoRefresh();
                }
            }
        });
    }

    /**
     * Fetches the account's status for the logged-in account and shows it in the footer; it does
     * nothing when logged out.
     */
    private void queryFundStatus() {
        if (SessionManager.AccountManager.getInstance().isLoggedIn()) {

            BrokerAccount account = SessionManager.AccountManager.getInstance().account;
            String aid = account.getAid();
            TradeApi.getInstance().queryFundStatus(aid, new HostedCallback<JsonObject>(this) {
                @Override
                public void onResponse(JsonObject response) {
                    showNoticeBar(response);
                }

                @Override
                public void onErrorResponse(RequestError error) {
                    ErrorHandler.handle(error);
                }
            });
        }
    }

    // re-queries fund info after 3 seconds while the page is visible and unlocked
    private void scheduleAutoRefresh() {
        // Each condition matches isStateInvalid, so polling never posts while the page is hidden,
        // a token is refreshing, the user is logged out, or the lock overlay is shown.
        if (isAdded() && isResumed()
                && !refreshTokenPending
                && SessionManager.AccountManager.getInstance().isLoggedIn()
                && rootView.findViewById(R.id.confirm_pattern_view) == null) {
            if (refreshRunnable == null) {
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        queryFundInfo(false);
                    }
                };
            }
            // Removing before posting keeps at most one pending run, even if several responses
            // arrive close together.
            pullRefreshListView.removeCallbacks(refreshRunnable);
            pullRefreshListView.postDelayed(refreshRunnable, 3000L);
        }
        // Runs outside the polling condition, so the controller's tabs refresh once per cycle even
        // when polling is blocked. The flag stays set until the next forced query resets it.
        if (!fundDataRequested) {
            fundDataRequested = true;
            if (tradeHomePresenter != null) {
                tradeHomePresenter.refresh();
            }
        }
    }

    /**
     * Sends the reopen request with the account's write token behind a progress dialog, and
     * reloads the page on success. For the elevation error code, OrderActionHelper is asked to
     * resolve it and the request is retried after a success. ErrorHandler.handle runs for every
     * error, including that one.
     */
    private void reopenAccount() {
        if (SessionManager.AccountManager.getInstance().isLoggedIn()) {
            showProgressDialog();
            BrokerAccount account = SessionManager.AccountManager.getInstance().account;
            TradeApi.getInstance().reopenAccountApply(account.getAid(), account.getWriteAccessToken(), new HostedCallback<JsonObject>(this) {
                @Override
                public void onResponse(JsonObject response) {
                    dismissProgressDialog();
                    refreshPage();
                }

                @Override
                public void onErrorResponse(RequestError error) {
                    dismissProgressDialog();
                    if (error instanceof ErrorResponse
                            && "70005".equals(((ErrorResponse) error).errorCode)) {
                        OrderActionHelper.getInstance().handleApiError(getActivity(), (ErrorResponse) error,
                                OrderActionHelper.getCodeRetryDone(), new OrderActionHelper.OrderResultListener() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    reopenAccount();
                                }
                            }
                        });
                    }
                    ErrorHandler.handle(error);
                }
            });
        }
    }

    /**
     * The dialog has a single middle button; tapping it removes the lock overlay and logs the user
     * out, after which onResume shows the login fragment.
     */
    private void showReloginDialog() {
        CommonDialog dialog = CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int index) {
                removePatternLock();
                SessionManager.AccountManager.getInstance().logout();
            }
        });
        dialog.setTitle(getString(R.string.common_alert)).setMessage(getString(R.string.gesture_pass_wrong_relogin)).setMidButton(getString(R.string.confirm)).show();
    }

    /**
     * Builds a dialog from the server's title, message and actions array; it returns without a
     * dialog when no actions are given. The first action's name labels the left button and the
     * second action's name labels the right button.
     */
    private void showNoticeDialog(JsonObject jsonObject) {
        String title = jsonObject.get("title").getAsString();
        String message = jsonObject.get("message").getAsString();
        final JsonArray asJsonArray = jsonObject.get("actions").getAsJsonArray();

        if (asJsonArray == null || asJsonArray.size() == 0) return;

        CommonDialog dialog = CommonDialog.create((ThemedActivity) getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog commonDialog, int index) {
                // Click index 0 opens the first action's url and index 2 opens the second action's
                // url; any other index only closes the dialog without navigation.
                switch (index) {
                    case 0:
                        String link0 = asJsonArray.get(0).getAsJsonObject().get("url").getAsString();
                        if (!TextUtils.isEmpty(link0)) Navigator.open(link0, getContext());
                        break;
                    case 2:
                        String link1 = asJsonArray.get(1).getAsJsonObject().get("url").getAsString();
                        if (!TextUtils.isEmpty(link1)) Navigator.open(link1, getContext());
                        break;
                    default:
                        break;
                }
            }
        });

        if (asJsonArray.size() > 0) {
            String action0 = asJsonArray.get(0).getAsJsonObject().get("name").getAsString();
            if (action0 != null) dialog.setLeftButton(action0);
        }

        if (asJsonArray.size() > 1) {
            String action1 = asJsonArray.get(1).getAsJsonObject().get("name").getAsString();
            if (action1 != null) dialog.setRightButton(action1);
        }

        dialog.setTitle(title).setMessage(message).show();
    }

    /**
     * A null or empty notice hides the footer. Otherwise it switches the controller to its menu
     * adapter, shows the footer, fills the message and tips from the parsed Notice, and rebuilds
     * one button per entry.
     */
    private void showNoticeBar(JsonObject jsonObject) {
        if (jsonObject == null || jsonObject.toString().length() == 0) {
            errorFooterView.setVisibility(View.GONE);
            return;
        }
        if (tradeHomePresenter != null) {
            tradeHomePresenter.showMenuAdapter();
        }
        errorFooterView.setVisibility(View.VISIBLE);
        Notice notice = GsonProvider.getGson().fromJson(jsonObject, Notice.class);
        ((TextView) errorFooterView.findViewById(R.id.trade_home_error_view_msg)).setText(notice.getMessage());
        ((TextView) errorFooterView.findViewById(R.id.trade_home_error_view_tips)).setText(notice.getTips());

        LinearLayout buttonLayout = (LinearLayout) errorFooterView.findViewById(R.id.trade_home_error_view_button_layout);
        // The old buttons are cleared first, so showing a notice again does not duplicate them.
        buttonLayout.removeAllViews();
        if (notice.getButton() == null || notice.getButton().size() == 0) return;
        for (Notice.ButtonInfo info : notice.getButton()) {
            View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.widget_trade_home_wide_button, buttonLayout, false);
            Button button = (Button) buttonView.findViewById(R.id.trade_home_error_view_button);
            // A missing button text is shown as an empty string rather than passing null to
            // setText.
            button.setText(info.getText() != null ? info.getText() : "");
            final String link = info.getLink();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the reopen-apply link is handled in the app instead of being opened
                    if (TextUtils.equals(link, "https://tc.broker.example/tc/snowx/IB/account/reopen/apply.json")) {
                        reopenAccount();
                    } else {
                        // Any other link is passed to Navigator as received from the server.
                        Navigator.open(link, getContext());
                    }
                }
            });
            buttonLayout.addView(button);
        }
    }
}
