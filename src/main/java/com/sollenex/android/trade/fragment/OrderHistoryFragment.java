/*
 * Shows a trading account's order, advanced-order, transaction and fund-statement history as tabs
 * over one frame that stacks five list panels, with only one panel visible at a time. Tab changes
 * and load starts ask the presenter to reload the current tab, and results come back through the
 * show callbacks. Transaction and statement pages are merged, sorted and grouped by date on an IO
 * worker, then handed to their adapters on the main thread. A delayed runnable posted on the list
 * container re-polls some tabs while the fragment is resumed, user-visible, logged in and not
 * refreshing its token. Local broadcasts about token refresh pause and restart that timer. Dialogs
 * ask for confirmation before an order is cancelled or deleted.
 */
package com.sollenex.android.trade.fragment;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.BaseMvpFragment;
import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.base.error.BaseActivity;
import com.sollenex.android.base.util.ThreadPools;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.json.DecimalMath;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.common.widget.IndicatorTabLayout;
import com.sollenex.android.common.widget.IndicatorTabView;
import com.sollenex.android.trade.HVListView;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.adapter.StatementAdapter;
import com.sollenex.android.trade.adapter.TransactionAdapter;
import com.sollenex.android.trade.adapter.TrustDeedAdapter;
import com.sollenex.android.trade.adapter.TrustDeedListAdapter;
import com.sollenex.android.trade.adapter.PositionListAdapter;
import com.sollenex.android.trade.contract.AccountContract;
import com.sollenex.android.trade.history.OrderHistoryPresenter;
import com.sollenex.android.trade.model.Statement;
import com.sollenex.android.trade.model.Transaction;
import com.sollenex.android.trade.model.TrustDeed;
import com.sollenex.android.trade.view.FullHeightListView;
import com.sollenex.android.trade.view.LoadMoreListView;
import com.sollenex.android.trade.view.TradeHistoryView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Acts as its own scroll, item-click, tab-change and order-action listener, and as the presenter's
 * view through AccountContract.AccountListener.
 */
public final class OrderHistoryFragment extends BaseMvpFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, IndicatorTabLayout.OnTabChangeListener, TrustDeedAdapter.TrustDeedListener,
        AccountContract.AccountListener {
    /**
     * Each delivered page is compared against this size; a page shorter than 20 is treated as the
     * last one and gets the end-of-list footer.
     */
    private final int pageSize = 20;
    /**
     * The tab position reported by tabLayout indexes into this list, and the title found there is
     * string-compared to choose the panel and the presenter call.
     */
    protected ArrayList<String> tabTitles;
    /**
     * Public flag set by the host. refreshCurrentTab and scheduleAutoRefresh return early while it
     * is false, and onResume only schedules a refresh when it is true.
     */
    public boolean userVisible;
    /**
     * setLoading does nothing while this is null; onItemClick also checks it.
     */
    public OrderListener listener;
    private IndicatorTabLayout tabLayout;
    private HVListView positionListView;
    private FullHeightListView orderListView;
    private FullHeightListView advancedOrderListView;
    private LoadMoreListView transactionListView;
    private LoadMoreListView statementListView;
    private FrameLayout listContainer;
    private TradeHistoryView positionPanel;
    private TradeHistoryView orderPanel;
    private TradeHistoryView advancedOrderPanel;
    private TradeHistoryView transactionPanel;
    private TradeHistoryView statementPanel;
    private PositionListAdapter positionAdapter;
    private TrustDeedAdapter orderAdapter;
    private TrustDeedListAdapter advancedOrderAdapter;
    private TransactionAdapter transactionAdapter;
    private StatementAdapter statementAdapter;
    /**
     * Created lazily by scheduleAutoRefresh and then reused, so every removeCallbacks call targets
     * the same instance that was posted.
     */
    private Runnable refreshRunnable;
    /**
     * Set by the start-token-refresh broadcast while resumed and cleared by the end broadcast;
     * scheduleAutoRefresh posts nothing while it is true.
     */
    private boolean tokenRefreshing;
    /**
     * Only used to post the tab re-selection in onConfigurationChanged; its queue is cleared in
     * onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    public BasePresenter2 createPresenter() {
        // The presenter gets this fragment as its view; mPresenter is later cast to
        // AccountContract.Presenter for every data request.
        return new OrderHistoryPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Insertion order fixes the tab positions: 0 order list, 1 advanced orders, 2
        // transactions, 3 fund statement.
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.order_orderlist));
        tabTitles.add(getString(R.string.order_advanced_orderlist));
        tabTitles.add(getString(R.string.order_transactions));
        tabTitles.add(getString(R.string.order_fund_statement));
        // The start broadcast only has an effect while resumed: it drops any pending auto-refresh
        // and sets tokenRefreshing so no new one is posted until the end broadcast arrives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sollenex.android.intent.action.START_REFRESH_TOKEN");
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), intentFilter).subscribe(new Action1<Object>() {
            @Override
            public void call(Object intent) {
                if (isResumed()) {
                    if (refreshRunnable != null && listContainer != null) {
                        listContainer.removeCallbacks(refreshRunnable);
                    }
                    tokenRefreshing = true;
                }
            }
        }));
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.sollenex.android.intent.action.END_REFRESH_TOKEN");
        // A token refresh ending clears the flag and restarts the timer. When this arrives while
        // paused, only the flag is cleared; onResume restarts the timer.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), intentFilter1).subscribe(new Action1<Object>() {
            @Override
            public void call(Object intent) {
                tokenRefreshing = false;
                if (isResumed()) {
                    if (refreshRunnable != null && listContainer != null) {
                        listContainer.removeCallbacks(refreshRunnable);
                    }
                    scheduleAutoRefresh();
                }
            }
        }));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = ((IndicatorTabLayout) view.findViewById(R.id.trade_history_indicator));
        // Tabs are inflated only when the layout has no children, so a layout that already holds
        // tabs is not filled a second time. Zero width with weight 1 makes the tabs share the row
        // equally.
        if (tabLayout.getChildCount() == 0) {
            for (String title : tabTitles) {
                View tabView = View.inflate(getContext(), R.layout.widget_indicator_tab_view, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0F;
                tabView.setLayoutParams(params);
                ((IndicatorTabView) tabView.findViewById(R.id.widget_indicator_tab_view)).setText(title);
                tabLayout.addView(tabView);
            }
        }
        listContainer = (FrameLayout) view.findViewById(com.zalrino.android.R.id.listContainer);
        positionPanel = new TradeHistoryView(getActivity());
        orderPanel = new TradeHistoryView(getActivity());
        advancedOrderPanel = new TradeHistoryView(getActivity());
        transactionPanel = new TradeHistoryView(getActivity());
        statementPanel = new TradeHistoryView(getActivity());

        // The position list is an HVListView. While a touch gesture is on it, the activity's swipe
        // is turned off, and each horizontal scroll offset x is copied into
        // positionAdapter.scrollX.
        positionListView = new HVListView(getContext());
        positionPanel.setListView(positionListView);
        positionListView.setFixViewId(R.id.fix_view);
        positionListView.setScrollViewId(R.id.scroll_view);
        positionListView.setScrollContainerId(R.id.scroll_view_container);
        positionListView.setFullHeight(true);
        positionListView.setIsPinnedSectionNotItem(true);
        positionListView.setOnTouchActionListener(new HVListView.OnTouchActionListener() {
            @Override
            public void onGestureStart() {
                ((BaseActivity) getActivity()).setSwipe(false);
            }

            @Override
            public void onGestureEnd() {
                ((BaseActivity) getActivity()).setSwipe(true);
            }
        });
        positionListView.setOnHorizontalScrollChangedListener(new HVListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onHorizontalScrolled(String list, int x) {
                if (positionAdapter != null) {
                    positionAdapter.scrollX = x;
                }
            }
        });

        // The other four panels create their own list views, which are kept here for adapter
        // setup, paging flags and identity checks in showTabContent.
        orderListView = orderPanel.getListView();
        advancedOrderListView = advancedOrderPanel.getListView();
        transactionListView = transactionPanel.getListView();
        statementListView = statementPanel.getListView();

        positionPanel.setEmptyText(getString(R.string.order_empty_position));
        orderPanel.setEmptyText(getString(R.string.order_empty_order));
        advancedOrderPanel.setEmptyText(getString(R.string.order_empty_order));
        transactionPanel.setEmptyText(getString(R.string.order_empty_trade));
        statementPanel.setEmptyText(getString(R.string.order_empty_statement));

        orderPanel.setTitle(3);
        transactionPanel.setTitle(4);
        positionPanel.setTitle(5);
        advancedOrderPanel.setTitle(6);
        statementPanel.setTitle(7);

        // All five panels share one FrameLayout; showTabContent hides every panel and then reveals
        // the matching one.
        listContainer.addView(positionPanel);
        listContainer.addView(orderPanel);
        listContainer.addView(transactionPanel);
        listContainer.addView(advancedOrderPanel);
        listContainer.addView(statementPanel);

        positionListView.setOnItemClickListener(this);
        positionAdapter = new PositionListAdapter(getActivity(), true);
        positionAdapter.animateChanges = false;
        orderAdapter = new TrustDeedAdapter(getActivity());
        transactionAdapter = new TransactionAdapter(getActivity());
        advancedOrderAdapter = new TrustDeedListAdapter(getActivity());
        statementAdapter = new StatementAdapter(getActivity());

        positionListView.setAdapter(positionAdapter);
        orderListView.setAdapter(orderAdapter);
        transactionListView.setAdapter(transactionAdapter);
        // Only the transaction list registers this fragment as scroll listener, and both scroll
        // callbacks do nothing.
        transactionListView.setOnScrollListener(this);
        advancedOrderListView.setAdapter(advancedOrderAdapter);
        statementListView.setAdapter(statementAdapter);
        orderAdapter.setListener(this);
        advancedOrderAdapter.setListener(this);
        tabLayout.setOnTabChangeListener(this);
        // An "extra_init_page" argument of "history" opens the transactions tab; any other value,
        // or no argument, opens the order list.
        String tabToShow;
        if (getArguments() != null && getArguments().getString("extra_init_page") != null) {
            if (TextUtils.equals(getArguments().getString("extra_init_page"), "history")) {
                tabToShow = getString(R.string.order_transactions);
            } else {
                tabToShow = getString(R.string.order_orderlist);
            }
        } else {
            tabToShow = getString(R.string.order_orderlist);
        }
        // The position panel is shown first, then setCurrentTab and onTabChanged switch to the
        // chosen tab and request a forced refresh for it.
        showTabContent(positionListView);
        tabLayout.setCurrentTab(tabTitles.indexOf(tabToShow));
        onTabChanged(tabToShow);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (listener != null) {
            ((ListView) adapterView).getAdapter().getItem(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trade_history, container, false);
        return root;
    }

    @Override
    public void showItems(ArrayList<Object> items) {
        // The empty view is shown first and hidden again only when the list is non-empty; the
        // panel title is always hidden.
        positionPanel.setEmptyViewVisible(true);
        positionAdapter.setItems(items);
        if (items.size() != 0) {
            positionPanel.setEmptyViewVisible(false);
        }
        positionPanel.titleContainer.setVisibility(View.GONE);
    }

    @Override
    public void showDeeds(List<TrustDeed> deeds) {
        orderPanel.setEmptyViewVisible(true);
        // A fresh page resets hasMore before the adapter is updated, and isLoading is cleared
        // afterwards so paging can ask again.
        orderListView.hasMore = true;
        orderAdapter.setDeeds(deeds);
        orderListView.isLoading = false;
        // Example: 12 deeds is fewer than 20, so the footer text is set to empty whatever the
        // presenter reports; with 20 deeds this also happens when isRefreshing returns false.
        if (deeds.size() < pageSize || !((AccountContract.Presenter) mPresenter).isRefreshing()) {
            orderListView.showFooterMessage("");
        }
    }

    @Override
    public void showCancelableDeeds(ArrayList<TrustDeed> deeds) {
        advancedOrderPanel.setEmptyViewVisible(true);
        advancedOrderListView.hasMore = true;
        advancedOrderAdapter.setDeeds(deeds);
        advancedOrderListView.isLoading = false;
        if (deeds.size() < pageSize || !((AccountContract.Presenter) mPresenter).isRefreshing()) {
            advancedOrderListView.showFooterMessage("");
        }
    }

    // 加载数据
    @Override
    public void showTransactions(List<Transaction> transactions, boolean isLoadMore) {
        // isLoadMore true appends to the existing rows; false resets hasMore and replaces them.
        // Either way the adapter update happens later on the main thread.
        transactionPanel.setEmptyViewVisible(true);
        if (isLoadMore) {
            updateTransactions(transactions, false);
        } else {
            transactionListView.hasMore = true;
            updateTransactions(transactions, true);
        }
        transactionListView.isLoading = false;
        // Example: a page of 19 rows shows the "no more" footer; a full 20-row page shows it only
        // when isCancelable returns false.
        if (transactions.size() < pageSize || !((AccountContract.Presenter) mPresenter).isCancelable()) {
            transactionListView.showFooterMessage(getString(R.string.common_no_more));
        }
    }

    @Override
    public void showStatements(List<Statement> statements, long updateTime, boolean isLoadMore) {
        statementPanel.setEmptyViewVisible(true);
        if (isLoadMore) {
            updateStatements(statements, false);
        } else {
            statementListView.hasMore = true;
            updateStatements(statements, true);
        }
        // The update time is applied right away, while the rows themselves arrive later through
        // the asynchronous merge.
        statementPanel.setUpdateTime(updateTime);
        statementListView.isLoading = false;
        if (statements.size() < pageSize || !((AccountContract.Presenter) mPresenter).isModifiable()) {
            statementListView.showFooterMessage(getString(R.string.common_no_more));
        }
    }

    // 合并排序后按日期分组，再在主线程刷新列表
    private void updateStatements(final List<Statement> statements, final boolean isForceRefresh) {
        // The adapter's own statements list is cleared (on forced refresh) and appended on the IO
        // worker, sorted by Statement's natural order, and regrouped as a whole. Example: a forced
        // first page of 20 leaves 20 rows; a load-more of 20 then makes 40, all re-sorted before
        // grouping.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                List<Statement> oldData = statementAdapter.statements;
                // 清空旧数据
                if (isForceRefresh) {
                    oldData.clear();
                }
                // 添加新数据
                oldData.addAll(statements);
                // 排序
                Collections.sort(oldData);
                final List<StatementAdapter.StatementListItem> groupByDate = StatementAdapter.groupByDate(oldData);
                ThreadPools.mainThreadWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        // The grouped rows are assigned directly, so notifyDataSetChanged must
                        // follow for the list to redraw.
                        statementAdapter.items = groupByDate;
                        statementAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    // 合并排序后按日期分组，再在主线程刷新列表
    private void updateTransactions(final List<Transaction> transactions, final boolean isForceRefresh) {
        // Same merge as updateStatements, using the transactions list and handing the grouped
        // result over through setItems.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                List<Transaction> oldData = transactionAdapter.transactions;
                // 清空旧数据
                if (isForceRefresh) {
                    oldData.clear();
                }
                // 添加新数据
                oldData.addAll(transactions);
                // 排序
                Collections.sort(oldData);
                final List<TransactionAdapter.TransactionListItem> groupByDate = TransactionAdapter.groupByDate(oldData);
                ThreadPools.mainThreadWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        transactionAdapter.setItems(groupByDate);
                    }
                });
            }
        });
    }

    /**
     * Requests the next page for the current tab, but only when that tab's list reports
     * showTapMore. The continuation key comes from the presenter: deed id for orders, account id
     * for transactions, token for statements. The advanced-order tab has no branch here.
     */
    public void loadMore() {
        if (tabLayout != null) {
            int tabId = tabLayout.getCurrentItem();
            if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_orderlist)) && orderListView.showTapMore()) {
                ((AccountContract.Presenter) mPresenter).showResult(true, ((AccountContract.Presenter) mPresenter).getDeedId());
            } else if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_transactions)) && transactionListView.showTapMore()) {
                ((AccountContract.Presenter) mPresenter).showModifyResult(true, ((AccountContract.Presenter) mPresenter).getAccountId());
            } else if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_fund_statement)) && statementListView.showTapMore()) {
                ((AccountContract.Presenter) mPresenter).showSubmitResult(true, ((AccountContract.Presenter) mPresenter).getToken());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // NO OP
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // NO OP
    }

    @Override
    public void setLoading(boolean pullToRefresh) {
        // When the load is not a pull-to-refresh, any pending auto-refresh is cancelled. A
        // pull-to-refresh on any tab other than transactions posts a new one.
        if (isAdded() && listener != null) {
            if (!pullToRefresh) {
                if (refreshRunnable != null && listContainer != null) {
                    listContainer.removeCallbacks(refreshRunnable);
                }
            }
            if (pullToRefresh && !TextUtils.equals(tabTitles.get(tabLayout.getCurrentItem()),
                    getString(R.string.order_transactions))) {
                scheduleAutoRefresh();
            }
        }
    }

    @Override
    public void onLoadStart() {
        // When hosted in OrderFullActivity, the activity is told to refresh first; then the
        // current tab is reloaded with force.
        if (getActivity() instanceof OrderFullActivity) {
            ((OrderFullActivity) getActivity()).refreshOrderFragment();
        }
        refreshCurrentTab(true);
    }

    @Override
    public void onDetailClick(final TrustDeed deed) {
        // 撤单弹框
        CommonDialog dialog = CommonDialog.create(((ThemedActivity) getActivity()), new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        break;
                    case 2:
                        dialog.dismiss();
                        ((AccountContract.Presenter) mPresenter).showDeed(deed);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setTitle(getString(R.string.tip_order_cancel));
        StringBuilder dialogContent = new StringBuilder();
        // The first line always names the security; the remaining lines depend on the order type.
        dialogContent.append(String.format("%s: %s %s\n", getString(R.string.tip_order_name),
                deed.getSname(), deed.getScode()));
        // Stop order: the price is shown as market, and the total is amount times stop price. For
        // example, amount "10" and stop price "2.5" give the multiply2 product of 10.0 and 2.5.
        if (TextUtils.equals(deed.getOtype(), "STP")) {
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_price),
                    getString(R.string.order_mkt_short)));
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_amount),
                    deed.getAmount()));
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_total_price),
                    DecimalMath.multiply2(Double.valueOf(deed.getAmount()), Double.valueOf(deed.getStopPrice()))));
            dialogContent.append(String.format("%s: %s", getString(R.string.tip_order_trigger_price), deed.getStopPrice()));
        } else if (TextUtils.equals(deed.getOtype(), "STP_LMT")) {
            // Stop-limit: the total uses the limit price, and the stop price is shown as the
            // trigger.
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_price), deed.getPrice()));
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_amount), deed.getAmount()));
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_total_price),
                    DecimalMath.multiply2(Double.valueOf(deed.getAmount()), Double.valueOf(deed.getPrice()))));
            dialogContent.append(String.format("%s: %s", getString(R.string.tip_order_trigger_price), deed.getStopPrice()));
        } else if (TextUtils.equals(deed.getOtype(), "TRAIL")) {
            // Trailing order: the direction is buy only for "BUY" and sell for anything else. A
            // trail amount takes precedence over a trail percent, and a percent gets "%" appended.
            // With neither set, no trailing line is added.
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_price), getString(R.string.order_mkt_short)));
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_amount), deed.getAmount()));
            dialogContent.append(String.format("%s: %s\n", getString(R.string.order_direction),
                    TextUtils.equals(deed.getAction(), "BUY") ?
                            getString(R.string.order_buy) : getString(R.string.order_sell)));
            if (!TextUtils.isEmpty(deed.getTrailAmount())) {
                dialogContent.append(String.format("%s: %s", getString(R.string.tip_order_trailing_amount),
                        deed.getTrailAmount()));
            } else if (!TextUtils.isEmpty(deed.getTrailPercent())) {
                dialogContent.append(String.format("%s: %s", getString(R.string.tip_order_trailing_percent),
                        deed.getTrailPercent())).append("%");
            }
        } else if (TextUtils.equals(deed.getOtype(), "TRAIL_LMT")) {
            // Trailing-limit: the price line is the limit-offset label immediately followed by the
            // offset value.
            dialogContent.append(String.format("%s: %s%s\n", getString(R.string.tip_order_price),
                    getString(R.string.tip_order_limit_offset), deed.getLimitOffset()));
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_amount), deed.getAmount()));
            dialogContent.append(String.format("%s: %s\n", getString(R.string.order_direction),
                    TextUtils.equals(deed.getAction(), "BUY") ?
                            getString(R.string.order_buy) : getString(R.string.order_sell)));
            if (!TextUtils.isEmpty(deed.getTrailAmount())) {
                dialogContent.append(String.format("%s: %s", getString(R.string.tip_order_trailing_amount),
                        deed.getTrailAmount()));
            } else if (!TextUtils.isEmpty(deed.getTrailPercent())) {
                dialogContent.append(String.format("%s: %s", getString(R.string.tip_order_trailing_percent),
                        deed.getTrailPercent())).append("%");
            }
        } else if (TextUtils.equals(deed.getOtype(), "MKT")) {
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_price), getString(R.string.order_mkt_short)));
            dialogContent.append(String.format("%s: %s", getString(R.string.tip_order_amount), deed.getAmount()));
        } else {
            // Any other type, including a null type, shows the plain price and amount.
            dialogContent.append(String.format("%s: %s\n", getString(R.string.tip_order_price), deed.getPrice()));
            dialogContent.append(String.format("%s: %s", getString(R.string.tip_order_amount), deed.getAmount()));
        }
        dialog.setMessage(dialogContent.toString());
        dialog.setCancelable(true);
        dialog.setLeftButton(getString(R.string.cancel));
        dialog.setRightButton(getString(R.string.confirm));
        dialog.show();
    }

    @Override
    public void onCancelClick(final TrustDeed deed) {
        // 删除委托弹框
        CommonDialog dialog = CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        break;
                    case 2:
                        dialog.dismiss();
                        ((AccountContract.Presenter) mPresenter).onDeedCancelled(deed);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setTitle(getString(R.string.tip_order_delete));
        dialog.setMessage(getString(R.string.tip_order_delete_content));
        dialog.setCancelable(true);
        dialog.setLeftButton(getString(R.string.cancel));
        dialog.setRightButton(getString(R.string.confirm));
        dialog.show();
    }

    @Override
    public void onTabChanged(String tabTitle) {
        // The tracking event is built before the branch. The position tab adds no tab_name
        // property, and a title that matches no branch is still tracked without one. After
        // tracking, a forced refresh is requested, which is skipped unless the fragment is added
        // and userVisible.
        SNBEvent snbEvent = new SNBEvent(29000, 2);
        if (TextUtils.equals(tabTitle, getString(R.string.order_positionlist))) {
            showTabContent(positionListView);
        } else if (TextUtils.equals(tabTitle, getString(R.string.order_orderlist))) {
            snbEvent.addProperty("tab_name", "委托单");
            showTabContent(orderListView);
        } else if (TextUtils.equals(tabTitle, getString(R.string.order_transactions))) {
            snbEvent.addProperty("tab_name", "成交记录");
            showTabContent(transactionListView);
        } else if (TextUtils.equals(tabTitle, getString(R.string.order_advanced_orderlist))) {
            snbEvent.addProperty("tab_name", "高级订单");
            showTabContent(advancedOrderListView);
        } else if (TextUtils.equals(tabTitle, getString(R.string.order_fund_statement))) {
            snbEvent.addProperty("tab_name", "资金明细");
            showTabContent(statementListView);
        }
        EventTracker.EventReporterProvider.reset();
        EventTracker.track(snbEvent);
        refreshCurrentTab(true);
    }

    /**
     * Any pending timer is cancelled first so it does not fire on top of this request. Every
     * branch asks for page "1" and passes force through: true from tab changes and load starts,
     * false from the auto-refresh runnable.
     */
    public void refreshCurrentTab(boolean force) {
        if (!isAdded() || !userVisible) {
            return;
        }
        if (refreshRunnable != null && listContainer != null) {
            listContainer.removeCallbacks(refreshRunnable);
        }
        if (tabLayout != null && tabTitles != null) {
            int tabId = tabLayout.getCurrentItem();
            if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_positionlist))) {
                ((AccountContract.Presenter) mPresenter).setRefreshing(force);
            } else if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_orderlist))) {
                ((AccountContract.Presenter) mPresenter).showResult(force, "1");
            } else if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_transactions))) {
                ((AccountContract.Presenter) mPresenter).showModifyResult(force, "1");
            } else if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_advanced_orderlist))) {
                ((AccountContract.Presenter) mPresenter).showCancelResult(force, "1");
            } else if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_fund_statement))) {
                ((AccountContract.Presenter) mPresenter).showSubmitResult(force, "1");
            }
        }
    }

    // 按当前tab延迟刷新列表
    public void scheduleAutoRefresh() {
        // The timer is posted only when added, resumed, user-visible, not refreshing the token and
        // logged in. Otherwise the method returns without touching the callbacks already queued.
        if (!isAdded() || !isResumed() || !userVisible) {
            return;
        }
        if (tokenRefreshing || !SessionManager.AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshCurrentTab(false);
                }
            };
        }
        // Removing before posting keeps at most one copy of the runnable queued. The delay is 1000
        // ms for the order and advanced-order tabs and 3000 ms for the position branch; other tabs
        // get no timer.
        listContainer.removeCallbacks(refreshRunnable);
        int tabId = tabLayout.getCurrentItem();
        if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_positionlist))) {
            listContainer.postDelayed(refreshRunnable, 3000L);
        } else if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_orderlist))) {
            listContainer.postDelayed(refreshRunnable, 1000L);
        } else if (TextUtils.equals(tabTitles.get(tabId), getString(R.string.order_advanced_orderlist))) {
            listContainer.postDelayed(refreshRunnable, 1000L);
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current tab is re-selected in a later message so it runs after the configuration
        // change is handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setCurrentTab(tabLayout.getCurrentItem());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while paused; onResume posts the timer again when userVisible is set.
        if (refreshRunnable != null && listContainer != null) {
            listContainer.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            scheduleAutoRefresh();
        }
    }

    // 显示tab对应的内容
    private void showTabContent(ListView listView) {
        // Every panel is hidden first, so a list view matching no branch leaves the frame blank.
        positionPanel.setVisibility(View.GONE);
        orderPanel.setVisibility(View.GONE);
        transactionPanel.setVisibility(View.GONE);
        advancedOrderPanel.setVisibility(View.GONE);
        statementPanel.setVisibility(View.GONE);
        if (listView == positionListView) {
            positionPanel.setVisibility(View.VISIBLE);
        } else if (listView == orderListView) {
            orderPanel.setVisibility(View.VISIBLE);
        } else if (listView == transactionListView) {
            transactionPanel.setVisibility(View.VISIBLE);
        } else if (listView == advancedOrderListView) {
            advancedOrderPanel.setVisibility(View.VISIBLE);
        } else if (listView == statementListView) {
            statementPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending tab re-selection so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Declares no methods; the fragment only checks this listener for null.
     */
    public interface OrderListener {
    }
}
