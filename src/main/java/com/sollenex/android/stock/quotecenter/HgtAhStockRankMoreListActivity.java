/*
 * Shows a paged, pull-to-refresh list of AH stock quotes sorted by price ratio, with a fourth
 * column header that flips the sort order. PullRefreshListHelper drives loading: onPullToRefresh
 * and onLoadMore move pageNo and call requestData, and onRequestDataComplete rolls the page back
 * when a request fails. rankType is the state that both the sort icon and the request's sort
 * direction read. Tapping a row opens the stock detail screen for that quote's Hong Kong listing.
 */
package com.sollenex.android.stock.quotecenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.common.ui.widget.PullRefreshListHelper;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.base.ModuleBaseActivity;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.quotecenter.adapter.HgtAhStockRankListAdapter;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import java.util.ArrayList;

public class HgtAhStockRankMoreListActivity extends ModuleBaseActivity implements PullRefreshListHelper.DataLoader<AHStockQuote> {
    /**
     * The page currently requested, starting at 1. Failed requests step it back, never below 1.
     */
    private int pageNo = 1;
    private PullRefreshListHelper<AHStockQuote> mSBListView = null;
    private HgtAhStockRankListAdapter listAdapter = null;
    /**
     * Rank type 97 requests descending order and any other value requests ascending order. The
     * sort header's click listener replaces it via StockRank.nextOrderType.
     */
    private int rankType = 97;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stock_rank_ah_list_view);
        setTitle(R.string.market_ah_stocks);
        ensureUi();
        mSBListView.refresh(true);
    }

    private void ensureUi() {
        listAdapter = new HgtAhStockRankListAdapter(this);
        SNBPullToRefreshListView loadMoreListView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
        mSBListView = new PullRefreshListHelper<AHStockQuote>(loadMoreListView, this);
        mSBListView.bindAdapter(listAdapter);
        mSBListView.setOnItemClickListener2(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                // The click position is shifted down by one before it indexes the adapter, so
                // position 1 maps to item 0.
                AHStockQuote quote = (AHStockQuote) mSBListView.adapter.getItem(position - 1);
                StockQuoteV4 stock = new StockQuoteV4(quote.getNameHk(), quote.getSymbolHk());
                Bundle bundle = new Bundle();
                bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(stock));

                Router.getInstance().openWithBundle(HgtAhStockRankMoreListActivity.this, "router://stock_detail", bundle);

            }
        });
        // Column titles are looked up with the literal 97 rather than rankType, and are set only
        // once here.
        QuoteRenderUtil.RankColumnTitle title = QuoteRenderUtil.getRankColumnTitleByType(97, null, this);
        ((TextView) findViewById(R.id.column_title_one)).setText(title.columnOne);
        ((TextView) findViewById(R.id.column_title_two)).setText(title.columnTwo);
        ((TextView) findViewById(R.id.column_title_three)).setText(title.columnThree);
        TextView fourthTextView = (TextView)findViewById(R.id.column_title_four);
        fourthTextView.setText(title.columnFour);
        // The listener field is initialised at declaration, so it is already set when onCreate
        // reaches this line.
        if (StockRank.supportUpdateOrder(rankType)) {
            setSortIcon(fourthTextView, rankType);
            fourthTextView.setOnClickListener(onUpdateOrderListener);
        }
    }

    private void setSortIcon(TextView view, int rankType) {
        Drawable icon;
        // A rise rank type shows the sort-down icon and any other type shows sort-up. The right
        // padding keeps the icon off the edge.
        if (StockRank.isRiseRankType(rankType)) {
            icon = ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_down, getTheme());
        } else {
            icon = ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_up, getTheme());
        }
        view.setPadding(0, 0, 15, 0);
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }


    private View.OnClickListener onUpdateOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Changes rankType before the refresh, so requestData sends the new sort direction on
            // page 1.
            int changeRankType = StockRank.nextOrderType(rankType);
            rankType = changeRankType;
            setSortIcon((TextView)v, rankType);
            mSBListView.scrollToTop();
            mSBListView.refresh(false);
        }
    };

    @Override
    public void onRequestDataComplete(ArrayList<AHStockQuote> ahStockQuotes, Throwable throwable, boolean isLoadMore) {
        // A null list means the request failed. The error is reported and an empty list is used,
        // and the page increment from onLoadMore is undone, clamped at 1. For example, a failed
        // load of page 3 leaves pageNo at 2.
        if (ahStockQuotes == null) {
            ErrorHandler.handleError(throwable);
            ahStockQuotes = new ArrayList<AHStockQuote>();
            this.pageNo--;
            if (this.pageNo <= 0) {
                this.pageNo = 1;
            }
        }
        // Only a refresh that returned at least one row clears the old rows, so an empty or failed
        // refresh keeps what is on screen.
        if (!isLoadMore && ahStockQuotes.size() > 0) {
            this.mSBListView.clearData();
        }
    }

    @Override
    public RequestHandle<ArrayList<AHStockQuote>> onPullToRefresh(ResponseListener<ArrayList<AHStockQuote>> responseListener) {
        this.pageNo = 1;
        return requestData(responseListener);
    }

    @Override
    public RequestHandle<ArrayList<AHStockQuote>> onLoadMore(ResponseListener<ArrayList<AHStockQuote>> responseListener) {
        this.pageNo++;
        return requestData(responseListener);
    }

    private RequestHandle<ArrayList<AHStockQuote>> requestData(ResponseListener<ArrayList<AHStockQuote>> responseListener) {
        // Asks for 20 rows per page, sorted by price_ratio: descending while rankType is 97,
        // ascending otherwise.
        return StockModuleClient.getAhStockQuotes("price_ratio", rankType == 97 ? "desc" : "asc", this.pageNo, 20, responseListener);
    }
}
