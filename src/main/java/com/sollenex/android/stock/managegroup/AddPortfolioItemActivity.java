/*
 * Lets the user add stocks to one portfolio: it loads all of the user's portfolio stocks into a
 * list and, as the user types, replaces that list with remote search results. onCreate reads the
 * intent extras and must fill mExistSymbolList before requestAllPortfolioItems, so loaded entries
 * can be marked as already present. It must also build the adapter before any callback touches it.
 * Tapping a row's add button calls onAddStock, which follows the stock remotely and, on success,
 * updates the shared symbol list and the shown rows. finish hands back the stocks added during the
 * session.
 */
package com.sollenex.android.stock.managegroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.base.ModuleBaseActivity;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.PortfolioStock;
import com.sollenex.android.stock.model.RequestResult;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.util.StockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加投资组合中股票的页面
 */
public class AddPortfolioItemActivity extends ModuleBaseActivity implements AddPortfolioItemListAdapter.OnItemAddListener {
    /**
     * Intent keys for the portfolio (required, since onCreate calls getName on it at once), its
     * current stocks, the category (default 1) and the user id (default -1).
     */
    public static final String EXTRA_PORTFOLIO = "extra_portfolio";
    public static final String EXTRA_STOCKS = "extra_stocks";
    public static final String EXTRA_CATEGORY = "extra_category";
    public static final String EXTRA_USER_ID = "extra_user_id";
    /**
     * Result key for the PortfolioStock list built in onAddStock, newest first.
     */
    public static final String RESULT_ADDED_ITEMS = "result_added_items";
    /**
     * Maximum number of results asked for per search request.
     */
    public static final int SEARCH_REQUEST_COUNT = 20;
    private Portfolio mPortfolio;
    private EditText mSearchInput;
    private SNBPullToRefreshListView mListView;
    private AddPortfolioItemListAdapter mAdapter;
    private int mCategory;
    private long mUserId;
    /**
     * Symbols already in the portfolio; it grows as stocks are added and decides whether each row
     * shows as added.
     */
    private ArrayList<String> mExistSymbolList;
    private List<PortfolioStock> mStocks;
    private static final String XUEYING_STOCK = "xueying_stock";

    /**
     * Full list shown while the search box is empty; only category 2 puts entries in it.
     */
    private List<Stock> mAllPortfolioStockList = new ArrayList<>();
    private ArrayList<PortfolioStock> mAddedPortfolioItemList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_portfolio_item);
        mPortfolio = getIntent().getParcelableExtra(EXTRA_PORTFOLIO);
        mStocks = getIntent().getParcelableArrayListExtra(EXTRA_STOCKS);
        mCategory = getIntent().getIntExtra(EXTRA_CATEGORY, 1);
        mUserId = getIntent().getLongExtra(EXTRA_USER_ID, -1);
        setTitle(String.format("%s%s", getString(R.string.title_add_watchlist), mPortfolio.getName()));
        // The symbol list must exist before the load request, and the adapter before any response,
        // because both callbacks use them.
        initExistSymbolList();
        ensureUI();
        requestAllPortfolioItems();
    }

    private void initExistSymbolList(){
        mExistSymbolList = new ArrayList<>();
        // A missing or empty stocks extra leaves the list empty, so every stock shows as addable.
        if (mStocks != null&& mStocks.size() > 0){
            for (PortfolioStock stock : mStocks){
                mExistSymbolList.add(stock.getSymbol());
            }
        }
    }

    private void ensureUI() {
        mSearchInput = (EditText) findViewById(R.id.search_input_text);
        if (mCategory == 1){
            mSearchInput.setHint("输入组合");
        }

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                // Trimmed text, so input made only of spaces counts as empty and restores the full
                // list.
                if (content.length() > 0) {
                    requestSearchResult(content);
                } else {
                    mAdapter.setStockList(mAllPortfolioStockList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mListView = (SNBPullToRefreshListView) findViewById(R.id.add_portfolio_listview);
        mListView.setPullToRefreshEnabled(false);
        mAdapter = new AddPortfolioItemListAdapter(this);
        mAdapter.setCategory(mCategory);
        mAdapter.setListener(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Only category 2 sends a search; for any other category typing does not change the list. The
     * request passes the query, SEARCH_REQUEST_COUNT, the XUEYING_STOCK tag and the user id.
     */
    private void requestSearchResult(final String content){
        if (mCategory == 2){
            StockModuleClient.searchStock(content, SEARCH_REQUEST_COUNT, 1, 0, XUEYING_STOCK, mUserId, new HostedCallback<ArrayList<Stock>>(this) {
                @Override
                public void onErrorResponse(RequestError error) {
                    ErrorHandler.handle(error);
                }

                @Override
                public void onResponse(ArrayList<Stock> stocks) {
                    // Drops stale responses: if "ab" was sent but the box now holds "abc", the
                    // late "ab" result is ignored so it cannot overwrite newer results.
                    if (!content.equals(mSearchInput.getText().toString().trim())) {
                        return;
                    }
                    // Each result is marked from the known symbols.
                    for(Stock stock : stocks){
                        stock.setHasExist(mExistSymbolList.contains(stock.getSymbol()));
                    }
                    mAdapter.setStockList(stocks);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Loads every portfolio stock of the user. The list is shown only if the box is still empty,
     * so a search typed before the response arrives keeps its results.
     */
    private void requestAllPortfolioItems(){
        StockModuleClient.getPortfolioStockList(mUserId, -1, mCategory, 1, new HostedCallback<List<PortfolioStock>>(this) {
            @Override
            public void onResponse(List<PortfolioStock> portfolioStocks) {
                handleAllPortfolioItem(portfolioStocks);
                if (mSearchInput.getText().toString().trim().length() == 0) {
                    mAdapter.setStockList(mAllPortfolioStockList);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handle(error);
            }
        });
    }

    /**
     * Appends to mAllPortfolioStockList without clearing it, skips entries with a null stock name,
     * and builds rows only for category 2.
     */
    private void handleAllPortfolioItem(List<PortfolioStock> list){
        for(PortfolioStock portfolioStock: list){
            if (portfolioStock.getStockName() != null){
                if (mCategory == 2){
                    Stock stock = new Stock();
                    stock.setSymbol(portfolioStock.getSymbol());
                    stock.setName(portfolioStock.getStockName());
                    stock.setType(getStockTypeByExchange(portfolioStock.getExchange()));
                    stock.setHasExist(mExistSymbolList.contains(portfolioStock.getSymbol()));
                    mAllPortfolioStockList.add(stock);
                }
            }
        }
    }

    /**
     * Maps an exchange prefix to a stock type number, e.g. "HK" gives 30, "NYSE" gives 0 and
     * anything else, such as "SH", gives 11. The exchange must be non-null, since startsWith is
     * called on it.
     */
    private int getStockTypeByExchange(String exchange){
        int type = 11;
        if (exchange.startsWith("HK")){
            type = 30;
        }else if (exchange.startsWith("NASDAQ") || exchange.startsWith("NYSE")){
            type = 0;
        }
        return type;
    }

    /**
     * Maps a stock type back to an exchange string through StockUtils; a type that is neither HK
     * nor US yields "SH".
     */
    private String getStockExchangeByType(int stockType){
        String exchange = "SH";
        if (StockUtils.isHK(stockType)){
            exchange = "HK";
        }else if (StockUtils.isUS(stockType)){
            exchange = "NASDAQ";
        }
        return exchange;
    }

    private String getCubeMarketByExchange(String exchange){
        return exchange.substring(2);
    }

    @Override
    public void onAddStock(final Stock stock) {
        String symbol = stock.getSymbol();
        StockModuleClient.followStock(new String[]{symbol}, new String[]{mPortfolio.getName()}, mCategory, new HostedCallback<RequestResult>(this) {
            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handle(error);
            }

            @Override
            public void onResponse(RequestResult requestResult) {
                // The tapped stock may be a search result object, so matching entries in the full
                // list are also marked, so they show as added once the search box is cleared.
                stock.setHasExist(true);
                mExistSymbolList.add(stock.getSymbol());
                for (Stock item : mAllPortfolioStockList) {
                    if (stock.getSymbol().equals(item.getSymbol())) {
                        item.setHasExist(true);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The result entry gets its exchange from the stock type, and insertion at index 0
                // keeps the latest addition first.
                PortfolioStock portfolioStock = new PortfolioStock();
                portfolioStock.setSymbol(stock.getSymbol());
                portfolioStock.setStockName(stock.getName());
                portfolioStock.setExchange(getStockExchangeByType(stock.getType()));
                mAddedPortfolioItemList.add(0, portfolioStock);
            }
        });
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(RESULT_ADDED_ITEMS, mAddedPortfolioItemList);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
