/*
 * Shows one watchlist group as a list: a load fetches the group's stocks, then full quotes for all
 * their symbols in one request, and the adapter sorts and draws them. A parent that implements the
 * nested interfaces shares sort settings across pages and runs price polling; this page starts or
 * stops that polling as scrolling ends or begins, and takes pushed prices through updatePrices.
 * Sort changes go up to such a parent, and the page applies them itself only without one. For a
 * user id not above zero, rows are read from user storage on create and written back by saveData,
 * keyed by category, group type and group id.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.error.BaseFragment.DataRefreshable;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.adapter.PortfolioListAdapter;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.managegroup.ManagePortfolioFragment;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.storage.StockStorageHelp;
import com.sollenex.android.stock.view.PortfolioListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One group's page of the watchlist: its stocks with their quotes, sortable by price or change.
 * The parent polls the prices of the visible rows; a tap opens the stock.
 */
public class PortfolioItemFragment extends ModuleBaseFragment implements DataRefreshable, PortfolioListAdapter.OnInteractionListener {
    private static final String ARG_CATEGORY = "arg_category";
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_PORTFOLIO = "arg_portfolio";
    private static final String ARG_SELECTED = "arg_selected";
    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_PULL_TO_REFRESH = "arg_pull_to_refresh";
    /**
     * Request code of the group editor; onActivityResult reloads for it whatever the result code.
     */
    private static final int REQUEST_MANAGE_STOCKS = 1;

    /** The parent's price polling, paused while the list scrolls. */
    public interface RefreshPriceListener {
        void startRefreshPrices();

        void stopRefreshPrices();
    }

    /** Sort state shared by every page of the parent. */
    public interface SortPortfolioListener {
        int getSortByCurrentValue();

        int getSortByChangeValue();

        int getShowValueTypeValue();

        /**
         * onSortChanged calls this instead of applying the values locally whenever the parent
         * implements this interface.
         */
        void updateSortValues(int sortByCurrentValue, int sortByChangeValue, int showValueTypeValue);
    }

    private int mCategory;
    private long mUserId;
    private Portfolio mPortfolio;
    private boolean mPullToRefresh;
    private PortfolioListView mListView;
    private PortfolioListAdapter mAdapter;

    /**
     * Everything travels in the argument bundle, so the framework can recreate the page from it.
     */
    public static PortfolioItemFragment newInstance(int category, long userId, Portfolio portfolio,
                                                    boolean selected, int position, boolean pullToRefresh) {
        PortfolioItemFragment fragment = new PortfolioItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putLong(ARG_USER_ID, userId);
        args.putParcelable(ARG_PORTFOLIO, portfolio);
        args.putBoolean(ARG_SELECTED, selected);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_PULL_TO_REFRESH, pullToRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing category becomes 2 and a missing user id -1, which falls into the mUserId <= 0
        // branches, so a missing id behaves like the own list.
        mCategory = getArguments().getInt(ARG_CATEGORY, 2);
        mUserId = getArguments().getLong(ARG_USER_ID, -1L);
        mPortfolio = getArguments().getParcelable(ARG_PORTFOLIO);
        mPullToRefresh = getArguments().getBoolean(ARG_PULL_TO_REFRESH);
        // The adapter is built before any view exists, so cached rows and sort settings are
        // already in it when onCreateView attaches it.
        mAdapter = new PortfolioListAdapter(getActivity());
        mAdapter.setCategory(mCategory);
        mAdapter.setPortfolio(mPortfolio);
        mAdapter.setListener(this);
        // The user's own list shows the last saved rows until the server answers.
        if (mUserId <= 0 && StockStorageHelp.userStorage() != null) {
            // The stored value is a JSON array of PortfolioStock, the same form saveData writes.
            List<PortfolioStock> cached = GsonProvider.getGson().fromJson(
                    StockStorageHelp.userStorage().getString(getStocksKey(), ""),
                    new TypeToken<ArrayList<PortfolioStock>>() {
                    }.getType());
            mAdapter.setPortfolioStocks(cached);
        }
        // Copies the parent's current sort state so a newly created page matches the others.
        if (getParentFragment() instanceof SortPortfolioListener) {
            SortPortfolioListener sort = (SortPortfolioListener) getParentFragment();
            mAdapter.setSortByCurrent(sort.getSortByCurrentValue());
            mAdapter.setSortByChange(sort.getSortByChangeValue());
            mAdapter.setShowValueType(sort.getShowValueTypeValue());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portfolio_item, container, false);
        mListView = (PortfolioListView) view.findViewById(R.id.portfolio_list);
        // A pull, when enabled, reloads through refreshData like any other reload.
        mListView.setPullToRefreshEnabled(mPullToRefresh);
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mListView.setCustomerEmptyView(inflater.inflate(R.layout.stock_list_item_portfolio_empty, null));
        mListView.setAdapter(mAdapter);
        // Clicks go to the inner ListView; the instanceof check skips positions whose item is not
        // a PortfolioStock, such as a header.
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof PortfolioStock) {
                    openStock((PortfolioStock) item);
                }
            }
        });
        mListView.addScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Polling pauses for every non-idle state (touch scroll or fling) and resumes when
                // scrolling stops, only with a polling parent and while shouldRefreshPrices holds.
                if (getParentFragment() instanceof RefreshPriceListener && shouldRefreshPrices()) {
                    RefreshPriceListener listener = (RefreshPriceListener) getParentFragment();
                    if (scrollState == SCROLL_STATE_IDLE) {
                        listener.startRefreshPrices();
                    } else {
                        listener.stopRefreshPrices();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        view.findViewById(R.id.sort_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves the adapter to its next order for that column; onSortChanged then
                // spreads the new state.
                mAdapter.nextCurrentOrder();
                onSortChanged();
            }
        });
        view.findViewById(R.id.sort_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.nextChangeOrder();
                onSortChanged();
            }
        });
        return view;
    }

    /** The page in view loads as it resumes: with its view, and when the watchlist comes back from a screen that may have changed it. */
    @Override
    public void onResume() {
        super.onResume();
        // Limits the reload to the page the pager shows, so off-screen pages don't all fetch on
        // resume.
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    public Portfolio getPortfolio() {
        return mPortfolio;
    }

    /** The pager made this page the current one; a page not yet added loads with its view. */
    public void onPageVisible() {
        // A page not yet added has no view; onResume loads it when it is shown.
        if (isAdded()) {
            refreshData();
        }
    }

    @Override
    public void refreshData() {
        // Only a type-2 group sends its id; for other types groupId is null and params() leaves
        // pid out of the request.
        Integer groupId = mPortfolio.getType() == 2 ? mPortfolio.getId() : null;
        StockModuleClient.getPortfolioStockList(mUserId, groupId, mCategory, mPortfolio.getType(), new HostedCallback<List<PortfolioStock>>(this) {
            @Override
            public void onErrorResponse(RequestError error) {
                mListView.onRefreshComplete();
                ErrorHandler.handleError(error);
            }

            @Override
            public void onResponse(List<PortfolioStock> stocks) {
                // The adapter gets its own copy of the rows, replaced even when the group is
                // empty.
                mAdapter.setPortfolioStocks(new ArrayList<>(stocks));
                // An empty group ends the refresh here; otherwise the refresh indicator keeps
                // running until the quotes call in loadQuotes answers.
                if (stocks.isEmpty()) {
                    mListView.onRefreshComplete();
                    mListView.showEmptyView();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mListView.removeEmptyView();
                    loadQuotes(stocks);
                }
            }
        });
    }

    private void loadQuotes(List<PortfolioStock> stocks) {
        // All symbols go into one comma-separated request: ["A1", "B2"] becomes "A1,B2".
        List<String> symbols = new ArrayList<>();
        for (PortfolioStock stock : stocks) {
            symbols.add(stock.getSymbol());
        }
        StockModuleClient.getStockQuotes(TextUtils.join(",", symbols), new HostedCallback<ArrayList<StockQuoteV4>>(this) {
            @Override
            public void onErrorResponse(RequestError error) {
                // On failure the rows are redrawn with whatever quotes the map already holds, and
                // no error is shown.
                mListView.onRefreshComplete();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(ArrayList<StockQuoteV4> quotes) {
                mListView.onRefreshComplete();
                for (StockQuoteV4 quote : quotes) {
                    // Merges by symbol into the adapter's map: a quote replaces the older one of
                    // its symbol, and quotes of symbols missing from this answer stay.
                    mAdapter.getStockQuotes().put(quote.getSymbol(), quote);
                }
                // Resorting needs the new prices, so it runs after the merge and before the
                // redraw.
                mAdapter.resortData();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public boolean shouldRefreshPrices() {
        // Polling applies only to category 2, and only to an attached page that has rows.
        return isAdded() && mCategory == 2 && mAdapter.getCount() > 0;
    }

    /** The rows on screen; an empty list before the list is laid out. */
    public List<PortfolioStock> getVisiblePortfolioStocks() {
        List<PortfolioStock> stocks = mAdapter.getPortfolioStocks();
        if (stocks == null || mListView == null) {
            return null;
        }
        ListView list = mListView.getRefreshableView();
        // Visible positions include header rows, so the header count is subtracted and the range
        // clamped to the list: with one header, visible positions 0 to 5 and 3 stocks give first =
        // max(-1, 0) = 0 and last = min(4, 2) = 2, so stocks 0 to 2.
        int first = Math.max(list.getFirstVisiblePosition() - list.getHeaderViewsCount(), 0);
        int last = Math.min(list.getLastVisiblePosition() - list.getHeaderViewsCount(), stocks.size() - 1);
        // last < first when no stock row is on screen; the sub-list is copied so callers don't
        // hold a view into the adapter's list.
        return last < first ? new ArrayList<PortfolioStock>() : new ArrayList<>(stocks.subList(first, last + 1));
    }

    public Map<String, StockQuoteV4> getStockQuotes() {
        return mAdapter.getStockQuotes();
    }

    /** symbol -> [current, change, percentage], from the push socket or HTTP. */
    public void updatePrices(Map<String, JsonArray> prices) {
        mAdapter.updatePrices(prices);
        // Resorts only while a sort column is active (non-zero), so an unsorted list keeps its
        // order as prices tick.
        if (mAdapter.getSortByChange() != 0 || mAdapter.getSortByCurrent() != 0) {
            mAdapter.resortData();
        }
        mAdapter.notifyDataSetChanged();
    }

    public void updateSortValues(int sortByCurrentValue, int sortByChangeValue, int showValueTypeValue) {
        mAdapter.setSortByCurrent(sortByCurrentValue);
        mAdapter.setSortByChange(sortByChangeValue);
        mAdapter.setShowValueType(showValueTypeValue);
        // Unlike updatePrices this resorts in every case, since the sort keys themselves changed.
        mAdapter.resortData();
        mAdapter.notifyDataSetChanged();
    }

    public void updateStockColor() {
        mAdapter.initStockColors();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onShowValueChanged(PortfolioListAdapter adapter) {
        onSortChanged();
    }

    private void onSortChanged() {
        // With a SortPortfolioListener parent the state goes up and the page applies nothing here;
        // alone, it applies the state directly.
        if (getParentFragment() instanceof SortPortfolioListener) {
            ((SortPortfolioListener) getParentFragment()).updateSortValues(mAdapter.getSortByCurrent(),
                    mAdapter.getSortByChange(), mAdapter.getShowValueType());
        } else {
            updateSortValues(mAdapter.getSortByCurrent(), mAdapter.getSortByChange(), mAdapter.getShowValueType());
        }
    }

    /** Opens the stock editor of this group (its stocks, and the groups). */
    public void managerCurrentGroupStocks() {
        Bundle args = new Bundle();
        args.putInt(ManagePortfolioFragment.EXTRA_CATEGORY, mCategory);
        args.putParcelable(ManagePortfolioFragment.EXTRA_PORTFOLIO, mPortfolio);
        // Only a type-2 group passes its name; other types pass null.
        args.putString(ManagePortfolioFragment.EXTRA_GROUP_NAME, mPortfolio.getType() == 2 ? mPortfolio.getName() : null);
        args.putLong(ManagePortfolioFragment.EXTRA_USER_ID, mUserId);
        startActivityForResult(SingleFragmentActivity.createIntent(getActivity(), ManagePortfolioFragment.class, args),
                REQUEST_MANAGE_STOCKS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any result code, cancel included, since the editor may have saved changes
        // before it returned.
        if (requestCode == REQUEST_MANAGE_STOCKS) {
            refreshData();
        }
    }

    /** Keeps the user's own rows in their unsorted order for the next start. */
    public void saveData() {
        // Writes only for the own list, and only when user storage and the adapter's rows both
        // exist.
        if (mUserId <= 0 && StockStorageHelp.userStorage() != null && mAdapter.getOriginStocks() != null) {
            StockStorageHelp.userStorage().putString(getStocksKey(), GsonProvider.getGson().toJson(mAdapter.getOriginStocks()));
        }
    }

    private String getStocksKey() {
        // Category 2, type 2 and id 15 give "key_portfolio_stocks_2_2_15", so each group in each
        // category has its own entry.
        return String.format("%s_%d_%d_%d", "key_portfolio_stocks", mCategory, mPortfolio.getType(), mPortfolio.getId());
    }

    private void openStock(PortfolioStock stock) {
        // The detail route gets only name and symbol wrapped in a StockQuoteV4, the same form the
        // search screen sends.
        StockQuoteV4 quote = new StockQuoteV4(stock.getStockName(), stock.getSymbol());
        Bundle bundle = new Bundle();
        bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(quote));
        Router.getInstance().openWithBundle(getActivity(), "router://stock_detail", bundle);
    }
}
