/*
 * Shows the paged full list of one rank type in a pull-to-refresh list and opens a stock's detail
 * when a row is tapped. onCreate reads the rank type, title and category from the intent, sets the
 * column headers and starts a refresh. The list helper then calls onPullToRefresh or onLoadMore,
 * which move pageNo and fetch through requestRank. onRequestDataComplete rolls pageNo back after a
 * failure. The static requestRank turns a rank type into an exchange, category, sort direction and
 * sort column, and is also callable from other screens.
 */
package com.sollenex.android.stock.quotecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.common.ui.widget.PullRefreshListHelper;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.parser.GsonRequest;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.base.ModuleBaseActivity;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.quotecenter.adapter.StockRankListAdapter;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import java.util.ArrayList;

/**
 * The full list of one rank type, 20 rows a page: opened with extra_rank_type, and the industry
 * (extra_industry, type 61) or the category (extra_rank_category, e.g. a US ETF "title-type") it
 * ranks. A row opens its stock.
 */
public class StockRankMoreListActivity extends ModuleBaseActivity implements PullRefreshListHelper.DataLoader<OldPortFolio> {
    public static final String EXTRA_RANK_TYPE = "extra_rank_type";
    public static final String EXTRA_RANK_TITLE = "extra_rank_title";
    public static final String EXTRA_RANK_CATEGORY = "extra_rank_category";
    private static final int PAGE_SIZE = 20;

    private int rankType;
    private String category;
    /**
     * The page last asked for, starting at 1. It is reset by pull-to-refresh, raised by load-more
     * and lowered again when a page fails.
     */
    private int pageNo = 1;
    private PullRefreshListHelper<OldPortFolio> listHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_rank_ah_list_view);
        // With no rank type in the intent, 3 is used.
        rankType = getIntent().getIntExtra(EXTRA_RANK_TYPE, 3);
        String title = getIntent().getStringExtra(EXTRA_RANK_TITLE);
        category = getIntent().getStringExtra(EXTRA_RANK_CATEGORY);
        IndustryInStock industry = (IndustryInStock) getIntent().getSerializableExtra("extra_industry");
        // An industry board overrides both the category and the title with the industry's name.
        // The request then ranks the members of that board.
        if (industry != null) {
            category = industry.getName();
            title = industry.getName();
        }
        setTitle(title);

        QuoteRenderUtil.RankColumnTitle columns = QuoteRenderUtil.getRankColumnTitleByType(rankType, title, this);
        ((TextView) findViewById(R.id.column_title_one)).setText(columns.columnOne);
        ((TextView) findViewById(R.id.column_title_two)).setText(columns.columnTwo);
        ((TextView) findViewById(R.id.column_title_three)).setText(columns.columnThree);
        // This screen fills only three header columns, so the fourth is hidden.
        findViewById(R.id.column_title_four).setVisibility(View.GONE);

        listHelper = new PullRefreshListHelper<OldPortFolio>((SNBPullToRefreshListView) findViewById(R.id.sw_list), this);
        listHelper.bindAdapter(new StockRankListAdapter(this, rankType));
        listHelper.setOnItemClickListener2(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is one less than the list position, so tapping position 1
                // reads item 0.
                OldPortFolio row = (OldPortFolio) listHelper.adapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                // Only name and symbol are sent; the detail route receives them as the JSON of a
                // StockQuoteV4.
                bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(new StockQuoteV4(row.getName(), row.getSymbol())));
                Router.getInstance().openWithBundle(StockRankMoreListActivity.this, "router://stock_detail", bundle);
            }
        });
        // Loading starts at once, through onPullToRefresh, which fetches page 1.
        listHelper.refresh(true);
    }

    @Override
    public void onRequestDataComplete(ArrayList<OldPortFolio> items, Throwable error, boolean isLoadMore) {
        // A failed page is asked for again by the next load-more.
        if (items == null) {
            ErrorHandler.handleError(error);
            // Undoes the increment from onLoadMore, with a floor of 1. For example, page 3 fails,
            // pageNo drops to 2, and the next load-more asks for page 3 again.
            pageNo = Math.max(1, pageNo - 1);
        } else if (!isLoadMore && items.size() > 0) {
            // Old rows are cleared only on a refresh that returned at least one row; a load-more
            // never clears here.
            listHelper.clearData();
        }
    }

    @Override
    public RequestHandle<ArrayList<OldPortFolio>> onPullToRefresh(ResponseListener<ArrayList<OldPortFolio>> listener) {
        pageNo = 1;
        return requestRank(rankType, category, pageNo, PAGE_SIZE, listener);
    }

    @Override
    public RequestHandle<ArrayList<OldPortFolio>> onLoadMore(ResponseListener<ArrayList<OldPortFolio>> listener) {
        // Raised before the request. A failure is undone in onRequestDataComplete.
        pageNo++;
        return requestRank(rankType, category, pageNo, PAGE_SIZE, listener);
    }

    /**
     * One page of a rank type: its market (HK 13/14, US 17/23/24, else Shanghai/Shenzhen), its
     * category (the bond kinds 90-92 and repos 44, or the one given) and its order (even types
     * 4, 14, 24, 82 are the fallers; 5 and 6 rank amount and turnover).
     */
    public static RequestHandle<ArrayList<OldPortFolio>> requestRank(int rankType, String category, int page, int size,
                                                                    ResponseListener<ArrayList<OldPortFolio>> listener) {
        // Traced: 13 or 14 give HK; 17, 23 or 24 give US; everything else, such as 3 or 61, gives
        // CN.
        String exchange = rankType == 13 || rankType == 14 ? "HK" : rankType == 17 || rankType == 23 || rankType == 24 ? "US" : "CN";
        // The bond types replace any category passed in. For example, 91 uses TYPE_BONDS[1], and
        // 44 uses TYPE_BONDS[3].
        if (rankType >= 90 && rankType <= 92) {
            category = StockModuleClient.TYPE_BONDS[rankType - 90];
        } else if (rankType == 44) {
            category = StockModuleClient.TYPE_BONDS[3];
        }
        boolean fall = rankType == 4 || rankType == 14 || rankType == 24 || rankType == 82;
        String orderBy = rankType == 5 ? "amount" : rankType == 6 ? "turnover_rate" : "percent";
        // Only type 17 sends the ETF type. For example, type 14 asks HK stocks sorted by percent
        // ascending, and type 5 asks CN stocks by amount descending. The rows are parsed from the
        // response's "stocks" array.
        return StockModuleClient.getStockOrderByCata(listener, exchange, rankType == 17 ? "ETF" : null, category,
                fall ? "asc" : "desc", orderBy, size, page,
                new GsonRequest<ArrayList<OldPortFolio>>("stocks", new TypeToken<ArrayList<OldPortFolio>>() {
                }.getType()));
    }
}
