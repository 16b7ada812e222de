/*
 * Hosts a tabbed pager of watchlist groups (portfolios), with one PortfolioItemFragment per group,
 * and keeps the visible group's prices fresh while the screen is on. The group list is first read
 * from per-user storage, renamed and filtered, and then replaced by a server reload whenever it
 * differs from what is shown. For the user's own list in category 2, a one-second periodic task
 * collects the currently trading symbols of the visible page. It asks the bound message service
 * for quotes, falls back to HTTP on failure, and pushes the result into the current page. Selected
 * tab, sort settings and edits are written back to storage when a user-offline broadcast arrives.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalrino.messageplatform.protocol.Request;
import com.zalrino.messageplatform.protocol.Response;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.error.BaseFragment.DataRefreshable;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.json.ThreadPools;
import com.sollenex.android.common.ui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.log.AppLogger;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.message.client.MessageBinder;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.util.GsonHolder;
import com.sollenex.android.router.BundleReceiver;
import com.sollenex.android.router.RequestCodes;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.base.StockModule;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.storage.StockStorageHelp;
import com.sollenex.android.stock.util.StockUtils;
import com.sollenex.android.stock.view.StockIndexQuoteView;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.content.ContentObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.internal.operators.OperatorDistinct;
import rx.internal.util.UtilityFunctions;

/**
 * Serves as the sort-state owner for its pages: each PortfolioItemFragment reads and reports sort
 * and display values through the listener interfaces, and this fragment fans changes out to every
 * instantiated page.
 */
public class PortfolioFragment extends ModuleBaseFragment implements DataRefreshable, PortfolioItemFragment.RefreshPriceListener, PortfolioItemFragment.SortPortfolioListener {
    private static final String TAG = "PortfolioFragment";
    public static final String ARG_CATEGORY = "arg_category";
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_SHOW_DANJUAN = "arg_show_danjuan";

    /**
     * Period of the price refresh task; startRefreshPrices also uses 1 as the initial delay, so
     * the first refresh runs one second after start.
     */
    private static final int REFRESH_PERIOD_SEC = 1;

    private View mContainerView;
    private TabPageIndicator mPagerIndicator = null;
    private SwitchSwipeEnableViewPager mPager = null;
    /**
     * Parallel to mPortfolios by index; an entry stays null until the adapter instantiates that
     * page or an existing child fragment is matched in setupViewPager.
     */
    private PortfolioItemFragment[] itemFragments = null;
    private MyFragmentStatePagerAdapter mAdapter = null;
    /**
     * Handle of the periodic price task; it is replaced on every start and only unsubscribed on
     * stop, never nulled.
     */
    private Subscription mRefreshPriceSubscription;

    private StockIndexQuoteView mStockIndexQuoteView;
    private View editGroupShadowView;

    /**
     * Category 2 is the default when no argument is given and is the only category for which
     * periodic price refresh runs.
     */
    private int mCategory = 2;
    private long mUserId;
    private List<Portfolio> mPortfolios;

    /**
     * The three sort and display values are persisted together as one "a|b|c" string per category
     * by saveSortState and restoreSortState.
     */
    private int mSortByCurrentValue = 0;
    private int mSortByChangeValue = 0;
    private int mShowValueType = 0;

    private boolean mShowIcon;

    private static final int INVALID_SELECTED_INDEX = -1;
    /**
     * Holds the stored tab index until setupViewPager applies it once, after which it is reset to
     * INVALID_SELECTED_INDEX so later rebuilds keep the user's current tab.
     */
    private int lastSelectedIndex = INVALID_SELECTED_INDEX;

    private boolean isEditing = false;

    private Handler mHandler = new Handler();

    private MessageService mMessageService;
    /**
     * Result of bindService, so onDestroy only unbinds a connection that was actually requested.
     */
    private boolean isConnected;

    private PopupWindow mPopupWindow;
    /**
     * Repaints every attached page when a stock colour change is published through the router;
     * registered in onCreate and removed in onDestroy.
     */
    private BundleReceiver mColorMessageReceiver = new BundleReceiver() {
        @Override
        public void onReceive(Bundle bundle) {
            onStockColorChanged();
        }
    };

    /**
     * Packs the arguments that onCreate reads back; a userId of zero or below makes the fragment
     * show the current user's own groups.
     */
    public static PortfolioFragment newInstance(int category, long userId, boolean showDanjuan) {
        PortfolioFragment fragment = new PortfolioFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putLong(ARG_USER_ID, userId);
        args.putBoolean(ARG_SHOW_DANJUAN, showDanjuan);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Retained instance, so the inflated view, pages and pager adapter survive configuration
     * changes and onCreateView can reuse them. For the user's own list it seeds groups, the stored
     * tab and the sort state from storage before any view exists. It also wires broadcast
     * subscriptions and binds the message service that socket quotes need.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (getArguments() != null) {
            mCategory = getArguments().getInt(ARG_CATEGORY, 2);
            mUserId = getArguments().getLong(ARG_USER_ID, -1L);
            mShowIcon = getArguments().getBoolean(ARG_SHOW_DANJUAN, false);
        }

        if (isMine()) {
            // An empty cache string makes Gson return null, so mPortfolios may be null here;
            // setupViewPager later replaces null with an empty list.
            mPortfolios = loadFromCache();
            if (mPortfolios != null && mPortfolios.size() > 0) {
                mPortfolios = formatPortfolioNamesAndFilter(mPortfolios);
            }

            lastSelectedIndex = StockStorageHelp.userStorage().getInt(getSelectedPortfolioKey(), 0);
            restoreSortState();
        } else {
            mPortfolios = new ArrayList<Portfolio>();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.action.refreshPortfolio");
        filter.addAction("com.sollenex.android.intent.action.LOGGED_IN");
        // A refresh or login broadcast does not reload at once; it only flags needReload when the
        // extra category matches this fragment's category, missing extra counting as 2, and
        // onResume performs the reload.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), filter).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                if (null != intent) {
                    int category = intent.getIntExtra("extra_portfolio_category", 2);
                    if (category == mCategory) {
                        needReload = true;
                    }
                }
            }
        }));

        IntentFilter screenOFFFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Prices stop with the screen and restart when it comes back on, if this fragment
        // qualifies for periodic refresh.
        addSubscription(ContentObservable.fromBroadcast(getContext(), screenOFFFilter).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                stopRefreshPrices();
            }
        }));

        //接受屏幕开启的通知
        IntentFilter screenONFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        addSubscription(ContentObservable.fromBroadcast(getContext(), screenONFilter).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                if (shouldRefreshPrices()) {
                    startRefreshPrices();
                }
            }
        }));
        Router.getInstance().addReceiver("router://message_stock_color", mColorMessageReceiver);
        IntentFilter userOfflineFilter = new IntentFilter("com.sollenex.android.intent.action.USER_OFFLINE");
        // When the user goes offline, pending edits, sort state and the selected tab are flushed
        // to storage before that user's storage is no longer used.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), userOfflineFilter).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                saveData();
            }
        }));
        Intent messageServiceIntent = StockModule.getInstance().getMessageServiceIntentCreator().createIntent();
        // The returned flag is kept so onDestroy unbinds only when binding started; the service
        // object arrives later in mServiceConnection.
        isConnected = getContext().bindService(messageServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Because the instance is retained, the container view is inflated only once. On later calls
     * it is detached from its previous parent, since a view cannot be added to a second parent.
     * The group list is reloaded from the server on first inflation or when the list is empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        boolean reloadPortfolio = false;
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_stock_portfolio, container, false);
            mNetworkStateBar = mContainerView.findViewById(R.id.network_state_bar);
            ensureUI();
            reloadPortfolio = true;
        } else {
            if (mContainerView.getParent() != null) {
                ((ViewGroup) mContainerView.getParent()).removeView(mContainerView);
            }
        }
        if (reloadPortfolio || mPortfolios == null || mPortfolios.size() == 0) {
            reloadPortfolio();
        }
        setActionBarListener();
        return mContainerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Looks up the pager, indicator and shadow, and builds the pager; the edit button is hidden
     * for another user's groups.
     */
    private void ensureUI() {
        if (!isMine()) {
            View editView = mContainerView.findViewById(R.id.edit_group);
            editView.setVisibility(View.GONE);
        } else {
            mContainerView.findViewById(R.id.edit_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size check guards against a pager index beyond the group list. Group
                    // types 3 and 4 only show a message, and any other type opens stock management
                    // on the current page if it exists.
                    if (mPortfolios != null && mPortfolios.size() > mPager.getCurrentItem()) {
                        Portfolio currentPortfolio = mPortfolios.get(mPager.getCurrentItem());
                        if (currentPortfolio.getType() == 3) {
                            ErrorHandler.showMessage("请去模拟盈亏中编辑");
                        } else if (currentPortfolio.getType() == 4) {
                            ErrorHandler.showMessage("此分组不支持编辑");

                        } else if (getCurrentPage() != null) {
                            EventTracker.track(21000, 3);
                            getCurrentPage().managerCurrentGroupStocks();
                        }
                    }
                }
            });
        }
        mPagerIndicator = (TabPageIndicator) mContainerView.findViewById(R.id.indicator);
        mPager = (SwitchSwipeEnableViewPager) mContainerView.findViewById(R.id.pager);
        editGroupShadowView = mContainerView.findViewById(R.id.edit_group_shadow);
        // The shadow marks more tabs to the right: it is shown while the indicator can still
        // scroll right and hidden once it reaches the end. Only VISIBLE and INVISIBLE are toggled,
        // so a GONE shadow stays gone.
        mPagerIndicator.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                boolean isMoved = mPagerIndicator.canScrollHorizontally(1);
                if (editGroupShadowView.getVisibility() == View.VISIBLE && !isMoved) {
                    editGroupShadowView.setVisibility(View.INVISIBLE);
                } else if (editGroupShadowView.getVisibility() == View.INVISIBLE && isMoved) {
                    editGroupShadowView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Must run after mPager and mPagerIndicator are found, because setupViewPager uses both.
        setupViewPager();
        mStockIndexQuoteView = (StockIndexQuoteView) mContainerView.findViewById(R.id.stock_index_quote_view);

    }

    /**
     * Picks domestic indices while isDaytime is true and the three US indices otherwise; called on
     * each resume so the choice follows the clock.
     */
    private void setStockIndexQuoteView() {
        List<StockQuote> stockQuotes = new ArrayList<>();
        if (isDaytime()) {
            stockQuotes.add(new StockQuote("SH000001", "上证指数", 12));
            stockQuotes.add(new StockQuote("SZ399006", "创业板指", 60));
            stockQuotes.add(new StockQuote("HKHSI", "恒生指数", 31));
        } else {
            stockQuotes.add(new StockQuote(".DJI", "道琼斯", 3));
            stockQuotes.add(new StockQuote(".IXIC", "纳斯达克", 3));
            stockQuotes.add(new StockQuote(".INX", "标普500", 3));
        }
        mStockIndexQuoteView.setStockQuoteList(stockQuotes);
    }

    /**
     * 设置 stockQuote 数据
     */
    private StockQuoteV4 createStockQuote(String name, String symbol, int type) {
        StockQuoteV4 stock = new StockQuoteV4();
        stock.setName(name);
        stock.setSymbol(symbol);
        stock.setType(type);
        return stock;
    }

    /**
     * 是否是白天，8：30 到 18：00
     */
    private boolean isDaytime() {
        // Uses the device's local time. Example: 8:29 gives false because the hour is 8 but the
        // minute is under 30; 8:30 and 17:59 give true; 18:00 gives false.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        boolean afterOpenTime = (calendar.get(Calendar.HOUR_OF_DAY)) > 8 || (calendar.get(Calendar.HOUR_OF_DAY) == 8 && calendar.get(Calendar.MINUTE) >= 30);
        boolean beforeCloseTime = (calendar.get(Calendar.HOUR_OF_DAY)) < 18;
        return afterOpenTime && beforeCloseTime;
    }

    /**
     * The search button opens the search screen for a result, which arrives in onActivityResult
     * with RequestCodes.Codes.ROUTER_CODE.
     */
    private void setActionBarListener() {
        View searchBar = mContainerView.findViewById(R.id.quotes_center_nav_bar);
        View actionSearchView = searchBar.findViewById(R.id.action_search);
        actionSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.getInstance().openFragmentForResult(PortfolioFragment.this, "router://stock_search"
                        , RequestCodes.Codes.ROUTER_CODE);
            }
        });
    }

    /**
     * Rebuilds itemFragments for the current groups, reusing child fragments the manager already
     * holds, for example after a restore. A fragment counts as the one for a group when
     * isPortfolioEqual matches; if several match, the last one wins. The adapter is created once
     * and kept across calls.
     */
    private void setupViewPager() {

        if (null == mPortfolios) {
            mPortfolios = new ArrayList<Portfolio>();
        }

        itemFragments = new PortfolioItemFragment[mPortfolios.size()];

        if (null != getChildFragmentManager().getFragments()) {

            PortfolioItemFragment[] fragments = getChildFragmentManager().getFragments().toArray(new PortfolioItemFragment[0]);

            for (int i = 0; i < mPortfolios.size(); i++) {
                Portfolio portfolio = mPortfolios.get(i);
                for (PortfolioItemFragment fragment : fragments) {
                    if (null != fragment && isPortfolioEqual(portfolio, fragment.getPortfolio())) {
                        itemFragments[i] = fragment;
                    }
                }
            }
        }

        if (mAdapter == null) {
            mAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        }
        mPager.setAdapter(mAdapter);
        mAdapter.setData(mPortfolios);

        // A listener is added on every setupViewPager call; all of them are cleared only in
        // onDestroy.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Falls back to asking the adapter for a fragment when the page at this position
                // has not been instantiated yet.
                PortfolioItemFragment visibleForPositionFragment = itemFragments[position] != null ? itemFragments[position] : (PortfolioItemFragment) mAdapter.getItem(position);

                EventTracker.track(21000, 2);
                visibleForPositionFragment.onPageVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPagerIndicator.setViewPager(mPager);
        // The limit equals the group count, so every group page stays alive and itemFragments can
        // be filled for all of them.
        mPager.setOffscreenPageLimit(mPortfolios.size());
        mAdapter.notifyDataSetChanged();
        // Restores the stored tab only when it is still within range. For example, a stored index
        // of 3 with only 3 groups is ignored.
        if (isMine() && lastSelectedIndex != INVALID_SELECTED_INDEX && mPortfolios.size() > lastSelectedIndex) {
            mPager.setCurrentItem(lastSelectedIndex);
            lastSelectedIndex = INVALID_SELECTED_INDEX;
        }
    }

    /**
     * Used after the group list changes. Old pages are removed first, then a fresh, empty
     * itemFragments array is allocated. setData triggers notifyDataSetChanged, and because
     * getItemPosition returns POSITION_NONE, the pager recreates every page and instantiateItem
     * refills the array.
     */
    private void refreshViewPager() {
        if (null != itemFragments && itemFragments.length > 0) {
            this.clearFragments();
        }

        itemFragments = new PortfolioItemFragment[mPortfolios.size()];
        mAdapter.setData(mPortfolios);
        mPagerIndicator.notifyDataSetChanged();
        mPager.setOffscreenPageLimit(mPortfolios.size());
        mPagerIndicator.setEnabled(false);
    }

    /**
     * A single transaction removes all existing pages; state loss is allowed because this can run
     * from a network callback after state was saved.
     */
    private void clearFragments() {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        for (PortfolioItemFragment fragment : itemFragments) {
            if (null != fragment) {
                trans.remove(fragment);
            }
        }
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Price polling is stopped in every teardown callback here, and in onStop, so the periodic
        // task does not outlive the visible view.
        stopRefreshPrices();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The result of shouldRefreshPrices is gated on isAdded(), so this may already be true
        // after super.onAttach.
        if (shouldRefreshPrices()) {
            refreshStockPrices();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopRefreshPrices();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshPrices();
    }

    /**
     * Runs a pending reload flagged by broadcasts, refreshes prices once, restarts polling when
     * allowed, and reselects the index quotes for the current time of day.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded() && needReload) {
            reloadPortfolio();
        }
        refreshStockPrices();
        if (shouldRefreshPrices()) {
            startRefreshPrices();
        }
        setStockIndexQuoteView();
        mStockIndexQuoteView.onResume();
        UserPrivilegeManager.instance().refreshPrivilege();
    }

    @Override
    public void onPause() {
        super.onPause();
        mStockIndexQuoteView.onPause();
    }

    /**
     * Unbinds before the context is gone and drops the router receiver so it no longer holds this
     * fragment.
     */
    @Override
    public void onDestroy() {
        if (isConnected) {
            getContext().unbindService(mServiceConnection);
            isConnected = false;
        }

        if (null != mPager) {
            mPager.clearOnPageChangeListeners();
        }
        Router.getInstance().removeReceiver(mColorMessageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        if (mStockIndexQuoteView != null && mStockIndexQuoteView.handleBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Only for the user's own list and only once a current page exists; the tab index is stored
     * under the per-category key read back in onCreate.
     */
    private void saveData() {
        if (isMine() && null != mPager && getCurrentPage() != null) {
            // 保存编辑
            getCurrentPage().saveData();
            // 保存排序
            saveSortState();
            // 保存选中项
            StockStorageHelp.userStorage().putInt(getSelectedPortfolioKey(), mPager.getCurrentItem());
        }
    }

    private void saveSortState() {
        // Example: values 1, 0 and 2 are stored as "1|0|2" under "portfolio_sort_" plus the
        // category.
        String sort = String.format("%d|%d|%d", mSortByCurrentValue, mSortByChangeValue, mShowValueType);
        StockStorageHelp.userStorage().putString(getSaveSortKey(), sort);
    }

    /**
     * Only pages that are still added are repainted.
     */
    private void onStockColorChanged() {
        if (null != mPager && null != itemFragments && itemFragments.length > 0) {
            for (PortfolioItemFragment fragment : itemFragments) {
                if (null != fragment && fragment.isAdded()) {
                    fragment.updateStockColor();
                }
            }
        }
    }

    /**
     * For category 2 this gives "key_selected_portfolio_2"; the other key helpers follow the same
     * prefix_category form, so each category stores its state separately.
     */
    private String getSelectedPortfolioKey() {
        return String.format("%s_%d", "key_selected_portfolio", mCategory);
    }

    private String getPortfoliosKey() {
        return String.format("%s_%d", "key_portfolios", mCategory);
    }

    private String getSaveSortKey() {
        return String.format("%s_%d", "portfolio_sort", mCategory);
    }

    private void reloadPortfolio() {
        // Replaces the list only when the current list is empty or isSameData reports a
        // difference, so an unchanged list does not rebuild the pages. The callback ignores
        // responses that arrive after the fragment is detached.
        StockModuleClient.getPortfolioList(mUserId, null, mCategory, new HostedCallback<List<Portfolio>>(this) {
            @Override
            public void onErrorResponse(RequestError error) {
                if (!PortfolioFragment.this.isAdded()) {
                }
            }

            @Override
            public void onResponse(List<Portfolio> portfolioList) {
                if (!PortfolioFragment.this.isAdded()) {
                    return;
                }
                if (null != portfolioList && portfolioList.size() > 0) {
                    portfolioList = formatPortfolioNamesAndFilter(portfolioList);
                }

                if (null == mPortfolios) {
                    mPortfolios = new ArrayList<Portfolio>();
                }
                if (mPortfolios.size() == 0 || !isSameData(mPortfolios, portfolioList)) {
                    // Keeps the user on the same group by id when it is still present. Example:
                    // new ids 10, 20 and 30 with the current page on id 20 give index 1; an id
                    // that is no longer present gives 0. The tab is chosen before the data is
                    // swapped.
                    int selectedIndex = 0;
                    if (getCurrentPage() != null) {
                        Portfolio currentPortfolio = getCurrentPage().getPortfolio();
                        selectedIndex = 0;
                        boolean isNewData = true;
                        for (Portfolio item : portfolioList) {
                            if (currentPortfolio.getId() == item.getId()) {
                                isNewData = false;
                                break;
                            }
                            selectedIndex++;
                        }
                        if (isNewData) {
                            selectedIndex = 0;
                        }
                    }
                    mPager.setCurrentItem(selectedIndex);

                    mPortfolios = portfolioList;
                    try {
                        refreshViewPager();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // The cache is written only after the list changed, and only for the user's
                    // own list.
                    savePortfolios(portfolioList);
                }
            }
        });
    }

    /**
     * Returns an empty list when there is no user storage, and null when nothing was cached.
     */
    private List<Portfolio> loadFromCache() {
        if (StockStorageHelp.userStorage() == null) {
            return new ArrayList<>();
        }
        String cache = StockStorageHelp.userStorage().getString(getPortfoliosKey(), "");

        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<List<Portfolio>>() {
        }.getType();
        return gson.fromJson(cache, type);
    }

    /**
     * Works in place on the given list and returns it. Types 1, 6, 7 and 5 get a localized name
     * and order ids 0 to 3 in that sequence. Type 3 groups are dropped, and every other type is
     * left unchanged.
     */
    private List<Portfolio> formatPortfolioNamesAndFilter(List<Portfolio> list) {
        Iterator<Portfolio> iter = list.iterator();
        while (iter.hasNext()) {
            Portfolio portfolio = iter.next();

            switch (portfolio.getType()) {
                case 1:
                    portfolio.setName(getResources().getString(R.string.watchlist_all));
                    portfolio.setOrderId(0);
                    break;
                case 3:
                    iter.remove();
                    break;
                case 6:
                    portfolio.setName(getResources().getString(R.string.watchlist_us));
                    portfolio.setOrderId(1);
                    break;
                case 7:
                    portfolio.setName(getResources().getString(R.string.watchlist_hk));
                    portfolio.setOrderId(2);
                    break;
                case 5:
                    portfolio.setName(getResources().getString(R.string.watchlist_cn));
                    portfolio.setOrderId(3);
                    break;
                default:
                    break;
            }
        }

        return list;
    }

    private List<Portfolio> sortPortfolios(List<Portfolio> list) {
        Collections.sort(list, new Comparator<Portfolio>() {
            @Override
            public int compare(final Portfolio p1, final Portfolio p2) {
                return (p1.getOrderId() - p2.getOrderId());
            }
        });
        return list;
    }

    /**
     * Compares in order, so the same groups in a different order count as different.
     */
    private boolean isSameData(List<Portfolio> originalPortfolios, List<Portfolio> newPortfolios) {
        if (originalPortfolios == null || originalPortfolios.size() != newPortfolios.size()) {
            return false;
        }

        int len = originalPortfolios.size();
        for (int i = 0; i < len; i++) {
            Portfolio originalPortfolio = originalPortfolios.get(i);
            Portfolio portfolio = newPortfolios.get(i);

            if (!isPortfolioEqual(originalPortfolio, portfolio)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Type 2 groups match on id and name; any other pair matches on type and name alone. For
     * example, two type-2 groups named alike but with ids 5 and 6 differ, while two type-1 groups
     * with different ids match if their names agree.
     */
    private boolean isPortfolioEqual(Portfolio p1, Portfolio p2) {
        if (p1.getType() == 2 && p2.getType() == p1.getType()) {
            if (p1.getId() != p2.getId() || !p1.getName().equals(p2.getName())) {
                return false;
            }
        } else if (p1.getType() != p2.getType() || !p1.getName().equals(p2.getName())) {
            return false;
        }
        return true;
    }

    /**
     * Serialization and the write run on a worker thread; the list instance is captured as it is
     * when the task runs.
     */
    private void savePortfolios(final List<Portfolio> portfolios) {
        if (isMine()) {
            ThreadPools.EXECUTOR_WORKER.schedule(new Action0() {
                @Override
                public void call() {
                    if (StockStorageHelp.userStorage() != null) {
                        StockStorageHelp.userStorage().putString(getPortfoliosKey(), GsonProvider.getGson().toJson(portfolios));
                    }
                }
            });
        }
    }

    /**
     * Periodic refresh is limited to the user's own groups in category 2 while the fragment is
     * added.
     */
    public boolean shouldRefreshPrices() {
        return isAdded() && isMine() && mCategory == 2;
    }

    /**
     * Any running task is cancelled first, so repeated calls never stack pollers. The subscription
     * is also registered with the base class so it is released with the fragment's other
     * subscriptions.
     */
    @Override
    public void startRefreshPrices() {
        if (null != mRefreshPriceSubscription && !mRefreshPriceSubscription.isUnsubscribed()) {
            mRefreshPriceSubscription.unsubscribe();
        }
        mRefreshPriceSubscription = ThreadPools.EXECUTOR_WORKER.schedulePeriodically(
                new Action0() {
                    @Override
                    public void call() {
                        refreshStockPrices();
                    }
                }, 1, REFRESH_PERIOD_SEC, TimeUnit.SECONDS);

        addSubscription(mRefreshPriceSubscription);
    }

    /**
     * Aborts unless the current page wants prices and has a non-empty list of visible stocks and a
     * quote map. Each visible stock is looked up by symbol in that map, and stocks without a quote
     * are dropped by the filters.
     */
    private void refreshStockPrices() {
        if (!isAdded() || !isVisible() || !FoundationManager.getInstance().debug) {
            return;
        }
        if (getCurrentPage() == null || !getCurrentPage().shouldRefreshPrices()) {
            return;
        }
        if (getCurrentPage().getVisiblePortfolioStocks() == null) {
            return;
        }
        if (getCurrentPage().getVisiblePortfolioStocks().size() == 0) {
            return;
        }

        final List<PortfolioStock> visiblePortfolioStocks = getCurrentPage().getVisiblePortfolioStocks();

        final Map<String, StockQuoteV4> stockQuotes = getCurrentPage().getStockQuotes();

        if (null == stockQuotes) {
            return;
        }

        final Observable<StockQuoteV4> visiblePortfolioStocksObservable = Observable.from(visiblePortfolioStocks).map(new Func1<PortfolioStock, StockQuoteV4>() {
            @Override
            public StockQuoteV4 call(PortfolioStock portfolioStock) {
                return stockQuotes.get(portfolioStock.getSymbol());
            }
        });

        // Domestic quotes are kept only during the domestic trading period and US quotes only
        // during the US period, so outside both periods the symbol list is empty.
        final Observable<String> shareListObservable = visiblePortfolioStocksObservable.filter(new Func1<StockQuoteV4, Boolean>() {

            @Override
            public Boolean call(StockQuoteV4 stockQuoteV4) {
                return StockUtils.isHuShenTradingPeriod() && null != stockQuoteV4 && StockUtils.isHS(stockQuoteV4.getType());
            }
        }).map(new Func1<StockQuoteV4, String>() {
            @Override
            public String call(StockQuoteV4 stockQuoteV4) {
                return stockQuoteV4.getSymbol();
            }
        });

        final Observable<String> usListObservable = visiblePortfolioStocksObservable.filter(new Func1<StockQuoteV4, Boolean>() {
            @Override
            public Boolean call(StockQuoteV4 stockQuoteV4) {
                return StockUtils.isUSTradingPeriod() && null != stockQuoteV4 && StockUtils.isUS(stockQuoteV4.getType());
            }
        }).map(new Func1<StockQuoteV4, String>() {
            @Override
            public String call(StockQuoteV4 stockQuoteV4) {
                return stockQuoteV4.getSymbol();
            }
        });

        // symbols of the HS and US stocks that are currently trading
        final Observable<String> tradingSymbolsObservable = Observable.merge(shareListObservable, usListObservable).lift(new OperatorDistinct<String, String>(UtilityFunctions.<String>identity()));

        // Both chains collect every trading symbol into one list and therefore issue one request
        // per refresh. The HTTP chain is only subscribed from the socket error handler, so it runs
        // just when the socket request fails or exceeds its one-second timeout.
        final Observable<Map<String, JsonArray>> shSZSocketData =
                tradingSymbolsObservable.toList().flatMap(new Func1<List<String>, Observable<Map<String, JsonArray>>>() {
                            @Override
                            public Observable<Map<String, JsonArray>> call(List<String> list) {
                                return reloadStockQuoteBySocket(list, true);
                            }
                        });

        final Observable<Map<String, JsonArray>> othersByHttp = tradingSymbolsObservable
                .toList().flatMap(new Func1<List<String>, Observable<Map<String, JsonArray>>>() {
                    @Override
                    public Observable<Map<String, JsonArray>> call(List<String> list) {
                        return reloadStockQuoteByHttp(list, true);
                    }
                });

        // Socket results are applied on the main thread because updatePrices touches the page's
        // views.
        shSZSocketData.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<String, JsonArray>>() {
                           @Override
                           public void call(Map<String, JsonArray> map) {
                               getCurrentPage().updatePrices(map);
                               AppLogger.debug(TAG, "othersBySocket success" + map.toString());

                           }
                       }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                AppLogger.debug(TAG, "othersBySocket failed:" + throwable.getMessage());
                                othersByHttp.subscribe(new Action1<Map<String, JsonArray>>() {
                                    @Override
                                    public void call(Map<String, JsonArray> map) {
                                        getCurrentPage().updatePrices(map);
                                        AppLogger.debug(TAG, "othersByHttp success" + map.toString());
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        AppLogger.debug(TAG, "othersByHttp failed.", throwable);
                                    }
                                });
                            }
                        });
    }

    /**
     * Delegates to the current page only; other pages are not refreshed.
     */
    @Override
    public void refreshData() {

        if (isAdded() && getCurrentPage() != null) {
            getCurrentPage().refreshData();
        }
    }

    /**
     * True for a missing user id as well, since the argument default is -1 and the field default
     * is 0.
     */
    private boolean isMine() {
        return mUserId <= 0;
    }

    @Override
    public int getSortByCurrentValue() {
        return mSortByCurrentValue;
    }

    @Override
    public int getSortByChangeValue() {
        return mSortByChangeValue;
    }

    @Override
    public int getShowValueTypeValue() {
        return mShowValueType;
    }

    /**
     * Stores the values and pushes them to every instantiated page; they reach storage later
     * through saveData.
     */
    @Override
    public void updateSortValues(int sortByCurrentValue, int sortByChangeValue, int showValueTypeValue) {
        mSortByCurrentValue = sortByCurrentValue;
        mSortByChangeValue = sortByChangeValue;
        mShowValueType = showValueTypeValue;
        if (itemFragments != null) {
            for (PortfolioItemFragment f : itemFragments) {
                if (f == null) {
                    continue;
                }
                f.updateSortValues(mSortByCurrentValue, mSortByChangeValue, mShowValueType);
            }
        }
    }

    /**
     * Returns null when the array is missing or the pager index is out of range. It can also
     * return null when that page has not been instantiated yet.
     */
    private PortfolioItemFragment getCurrentPage() {
        return itemFragments != null && mPager.getCurrentItem() < itemFragments.length
                && mPager.getCurrentItem() >= 0 ? itemFragments[mPager.getCurrentItem()] : null;
    }

    /**
     * Malformed input is ignored only when the segment count is not 3; a non-numeric segment would
     * make Integer.parseInt throw. Example: "2|1|0" sets the three values to 2, 1 and 0.
     */
    private void restoreSortState() {
        if (isMine()) {
            String sort = StockStorageHelp.userStorage().getString(getSaveSortKey(), null);
            if (sort != null) {
                String[] seg = sort.split("\\|");
                if (seg.length == 3) {
                    mSortByCurrentValue = Integer.parseInt(seg[0]);
                    mSortByChangeValue = Integer.parseInt(seg[1]);
                    mShowValueType = Integer.parseInt(seg[2]);
                }
            }
        }
    }

    /**
     * Child pages are told about hidden changes explicitly so each can react, such as by pausing
     * its own work.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (itemFragments == null || itemFragments.length <= 0) {
            return;
        }
        for (PortfolioItemFragment item : itemFragments) {
            if (item == null) {
                continue;
            }
            item.onHiddenChanged(hidden);
        }
    }

    /**
     * Set by the refresh and login broadcast, and consumed by onResume through reloadPortfolio.
     */
    private boolean needReload;

    /**
     * Reads and writes the outer fragment's itemFragments and mPager, so it must only be used
     * after setupViewPager has created them.
     */
    class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        private List<Portfolio> portfolios;

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the caller's list itself, so later replacement of mPortfolios is seen only after
         * another setData call.
         */
        public void setData(List<Portfolio> list) {
            portfolios = list;
            notifyDataSetChanged();
        }

        /**
         * A new page is told whether it is the pager's current item and its position; the pager
         * calls this only when no saved fragment exists for that slot.
         */
        @Override
        public Fragment getItem(int position) {
            return PortfolioItemFragment.newInstance(mCategory, mUserId, portfolios.get(position), mPager.getCurrentItem() == position, position, true);
        }

        /**
         * Records every page the pager instantiates, whether newly created or restored, so
         * itemFragments tracks live pages by position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PortfolioItemFragment fragment =
                    (PortfolioItemFragment) super.instantiateItem(container, position);
            itemFragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return portfolios == null ? 0 : portfolios.size();
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, which makes notifyDataSetChanged recreate every page
         * instead of keeping stale ones.
         */
        @Override
        public int getItemPosition(Object obj) {
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return portfolios.get(position).getName();
        }
    }

    /**
     * Handles the stock search result. A chosen stock with both code and name opens its detail
     * screen, while an entry flagged is_create_by_self only shows a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.Codes.ROUTER_CODE && resultCode == Activity.RESULT_OK) {
            String stockString = data.getStringExtra("result_json_stock");
            if (stockString != null) {

                JsonObject stock = GsonHolder.get().fromJson(stockString, JsonObject.class);
                if (stock.has("code") && stock.has("name")) {
                    if (stock.has("is_create_by_self") && stock.get("is_create_by_self").getAsBoolean()) {
                        ErrorHandler.showMessage("股票不存在，请重新搜索");
                        return;
                    } else {
                        StockQuoteV4 stockQuoteV4 = new StockQuoteV4(stock.get("name").getAsString(), stock.get("code").getAsString());
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(stockQuoteV4));
                        Router.getInstance().openWithBundle(getActivity(), "router://stock_detail", bundle);
                    }
                }
            }
        }
    }

    /**
     * Leaves the subscription object in place; startRefreshPrices replaces it on the next start.
     */
    @Override
    public void stopRefreshPrices() {
        if (null != mRefreshPriceSubscription && !mRefreshPriceSubscription.isUnsubscribed()) {
            mRefreshPriceSubscription.unsubscribe();
        }
    }

    /**
     * The listener is bound to this fragment's lifecycle, and the result must arrive within one
     * second or the Observable errors with a timeout.
     */
    private Observable<Map<String, JsonArray>> reloadStockQuoteByHttp(List<String> symbols, boolean isDelay) {
        RxRequestListener<Map<String, JsonArray>> rxRequestListener = new RxRequestListener<>(this);
        StockModuleClient.getStockQuoteSimplified(symbols, isDelay, rxRequestListener);
        return rxRequestListener.bind(this).timeout(1, TimeUnit.SECONDS);

    }

    /**
     * Symbols are logged only when logging is enabled. A 200 reply's UTF-8 body is parsed as a map
     * from symbol to JSON array. Any other status throws with status and body text; for example,
     * status 500 with body busy gives "500 busy".
     */
    private Observable<Map<String, JsonArray>> reloadStockQuoteBySocket(final List<String> symbols, boolean isDelay) {
        if (AppLogger.enabled) {
            final StringBuilder sb = new StringBuilder();
            for (String symbol : symbols) {
                sb.append(symbol + " | ");
            }
            AppLogger.debug(TAG, sb.toString());
        }
        return mMessageService.send(Request.quoteDelay(symbols, isDelay)).timeout(1, TimeUnit.SECONDS).map(new Func1<Response, Map<String, JsonArray>>() {
            @Override
            public Map<String, JsonArray> call(Response response) {
                if (response.status == 200) {
                    Gson gson = GsonProvider.getGson();
                    String body = new String(response.body, Charset.forName("UTF-8"));
                    Map<String, JsonArray> resultMap = gson.fromJson(body, new TypeToken<Map<String, JsonArray>>() {
                    }.getType());
                    return resultMap;
                }
                String message = "";
                if (response.body != null && response.body.length > 0) {
                    message = new String(response.body, Charset.forName("UTF-8"));
                }
                throw new Error(String.format("%d %s", response.status, message));
            }
        });
    }

    /**
     * The service reference is only available between connect and disconnect, and it is also
     * handed to the index quote view so that view can use the same connection.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MessageBinder binder = (MessageBinder) service;
            mMessageService = (MessageService) binder.service;
            if (null != mStockIndexQuoteView) {
                mStockIndexQuoteView.setService(mMessageService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessageService = null;
        }
    };

    /**
     * After the base refresh, forwards to refreshData, which reloads only the current page.
     */
    @Override
    public void refreshPage() {
        super.refreshPage();
        refreshData();
    }


}
