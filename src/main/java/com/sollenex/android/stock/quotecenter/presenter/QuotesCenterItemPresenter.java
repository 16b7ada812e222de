/*
 * Drives one quotes-centre page from its page type. refresh fetches the page's header data and
 * starts the rank sections, while the index strip comes from a main-thread poll that
 * startRefreshIndex and stopRefreshIndex switch on and off. Rank sections form a chain: each
 * answer goes to addSection, which hands it to the view and then asks for the next section. A load
 * counter lets a newer refresh cut off an older chain, and every request callback is built with
 * mHost, whose isAlive turns false after destroy.
 */
package com.sollenex.android.stock.quotecenter.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.LifecycleHost;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.parser.MarketParser;
import com.sollenex.android.stock.quotecenter.StockRankMoreListActivity;
import com.sollenex.android.stock.quotecenter.contracts.QuotesCenterItemContract;
import com.sollenex.android.stock.quotecenter.fragment.QuotesCenterItemFragment;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one market page of the quotes centre: its indexes (polled while shown), the Shanghai/
 * Shenzhen industries, the connect schemes' flows and the rank sections of the page, five rows
 * each, added in the page's order.
 */
public class QuotesCenterItemPresenter implements QuotesCenterItemContract.Presenter {
    /**
     * Delay from one poll's request to the next, in milliseconds; the poll does not wait for the
     * previous answer.
     */
    private static final long INDEX_REFRESH_MILLIS = 5000;
    /**
     * Rows asked for per rank section; every rank request asks for page 1 with this size.
     */
    private static final int SECTION_SIZE = 5;

    private final QuotesCenterItemContract.View mView;
    private final int mPageType;
    private final Context mContext;
    /**
     * Bound to the main looper, so the poll runs on the UI thread and removeCallbacks can cancel
     * its pending post.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set false by destroy and never set back; one half of mHost's answer.
     */
    private boolean mAlive = true;
    /** Counts the loads of the rank sections; answers of an older load are dropped. */
    private int mLoad;
    /**
     * Liveness given to every HostedCallback here: true only while the presenter is not destroyed
     * and the view reports alive. The view must implement LifecycleHost, or the cast throws
     * ClassCastException.
     */
    private final LifecycleHost mHost = new LifecycleHost() {
        @Override
        public boolean isAlive() {
            return mAlive && ((LifecycleHost) mView).isAlive();
        }
    };
    /**
     * Self-rescheduling poll: each run requests the indices and posts itself again, so one chain
     * keeps going until removeCallbacks drops the pending post.
     */
    private final Runnable mIndexPoll = new Runnable() {
        @Override
        public void run() {
            loadMarketIndex(1);
            mHandler.postDelayed(this, INDEX_REFRESH_MILLIS);
        }
    };

    public QuotesCenterItemPresenter(QuotesCenterItemContract.View view, int pageType) {
        mView = view;
        mPageType = pageType;
        // The context comes from FoundationManager, not from the view; it serves resources and
        // rank column titles.
        mContext = FoundationManager.getInstance().context;
    }

    @Override
    public void start() {
        // The first load is the same as a refresh.
        refresh();
    }

    /** Reloads the page's headers and its rank sections. */
    public void refresh() {
        // Only the HS and HGT pages have header data; other page types go straight to the rank
        // sections.
        if (mPageType == QuotesCenterItemFragment.PAGE_TYPE_HS) {
            loadIndustry(0);
        } else if (mPageType == QuotesCenterItemFragment.PAGE_TYPE_HGT) {
            loadHGTInfo();
        }
        loadStockRankList(mPageType);
    }

    @Override
    public void destroy() {
        // Clearing the flag first makes mHost report dead for requests already sent, then the
        // pending poll is dropped.
        mAlive = false;
        stopRefreshIndex();
    }

    @Override
    public void startRefreshIndex() {
        // Removing first keeps a second call from starting a second poll chain; the first run is
        // posted at once, not after the delay.
        mHandler.removeCallbacks(mIndexPoll);
        mHandler.post(mIndexPoll);
    }

    @Override
    public void stopRefreshIndex() {
        mHandler.removeCallbacks(mIndexPoll);
    }

    /** The pages of this app show no fund state, tactics or US topics. */
    @Override
    public void requestFundState() {
    }

    @Override
    public void loadTacticList() {
    }

    @Override
    public void loadUSTopicList() {
    }

    /**
     * HK and US pages ask for their own market; every other page type, HGT and bond included, asks
     * for CN.
     */
    private String market() {
        return mPageType == QuotesCenterItemFragment.PAGE_TYPE_HK ? "HK" : mPageType == QuotesCenterItemFragment.PAGE_TYPE_US ? "US" : "CN";
    }

    private Map<String, String> marketParam() {
        Map<String, String> params = new HashMap<>();
        params.put("market", market());
        return params;
    }

    @Override
    public void loadMarketIndex(int refreshType) {
        // Errors are swallowed: a failed poll leaves the shown indices as they were, and the next
        // run, if polling is still on, asks again.
        FoundationManager.getInstance().getRequestQueue().get("/stock/quotecenter/indices", marketParam(),
                new HostedCallback<ArrayList<StockQuoteV4>>(mHost) {
                    @Override
                    public void onResponse(ArrayList<StockQuoteV4> quotes) {
                        mView.renderMarketIndex(quotes);
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                    }
                }, new MarketParser<ArrayList<StockQuoteV4>>("items", new TypeToken<ArrayList<StockQuoteV4>>() {
                }.getType()));
    }

    @Override
    public void loadIndustry(int tabletype) {
        FoundationManager.getInstance().getRequestQueue().get("/stock/quotecenter/industries", marketParam(),
                new HostedCallback<ArrayList<IndustryInStock>>(mHost) {
                    @Override
                    public void onResponse(ArrayList<IndustryInStock> industries) {
                        mView.renderIndustry(industries);
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        ErrorHandler.handleError(error);
                    }
                }, new MarketParser<ArrayList<IndustryInStock>>("items", new TypeToken<ArrayList<IndustryInStock>>() {
                }.getType()));
    }

    @Override
    public void loadHGTInfo() {
        // The flows request carries no market parameter; its answer is one object holding the four
        // schemes' entries.
        FoundationManager.getInstance().getRequestQueue().get("/stock/quotecenter/hgt", new HashMap<String, String>(),
                new HostedCallback<JsonObject>(mHost) {
                    @Override
                    public void onResponse(JsonObject info) {
                        // Gson's getAsJsonObject gives null for a missing key, so an absent scheme
                        // reaches the view as null; a key holding a non-object throws
                        // ClassCastException.
                        mView.renderHGTInfoView(info.getAsJsonObject("sh_south"), info.getAsJsonObject("sh_north"),
                                info.getAsJsonObject("sz_south"), info.getAsJsonObject("sz_north"));
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                        ErrorHandler.handleError(error);
                    }
                }, new MarketParser<JsonObject>(JsonObject.class));
    }

    /** The rank types of a page, in order; their section names are the page's rank titles. */
    private int[] rankTypes(int pageType) {
        // The numbers are rank types sent to the rank requests and pair one to one with
        // rankTitles' names; HS and any unknown page type take the default list.
        switch (pageType) {
            case QuotesCenterItemFragment.PAGE_TYPE_HK:
                return new int[]{13, 14};
            case QuotesCenterItemFragment.PAGE_TYPE_US:
                return new int[]{23, 24, 17};
            case QuotesCenterItemFragment.PAGE_TYPE_HGT:
                return new int[]{81, 82, 97};
            case QuotesCenterItemFragment.PAGE_TYPE_BOND:
                return new int[]{90, 91, 92, 44};
            default:
                return new int[]{3, 4, 5, 6};
        }
    }

    private String[] rankTitles(int pageType) {
        int titles = pageType == QuotesCenterItemFragment.PAGE_TYPE_HK ? R.array.rank_titles_hk
                : pageType == QuotesCenterItemFragment.PAGE_TYPE_US ? R.array.rank_titles_us
                : pageType == QuotesCenterItemFragment.PAGE_TYPE_HGT ? R.array.rank_titles_hgt
                : pageType == QuotesCenterItemFragment.PAGE_TYPE_BOND ? R.array.rank_titles_bond : R.array.rank_titles_hs;
        String[] names = mContext.getResources().getStringArray(titles);
        // The US page keeps the first two configured titles and uses the ETF string as the third,
        // matching its three rank types, so the US title array needs at least two entries.
        if (pageType == QuotesCenterItemFragment.PAGE_TYPE_US) {
            names = new String[]{names[0], names[1], mContext.getString(R.string.us_etf)};
        }
        return names;
    }

    /**
     * Sections are asked for one after another so they arrive in the page's order; the old ones
     * are cleared when the first answers. A failed section is left out; a new load (a refresh)
     * replaces one still running.
     */
    @Override
    public void loadStockRankList(int tabletype) {
        // ++mLoad makes this chain current and every older one stale. Example: a refresh while
        // load 3 waits on its second section sets mLoad to 4; that answer then fails the check in
        // addSection and chain 3 stops without onRefreshComplete, while chain 4 starts at section
        // 0. names must hold at least as many entries as types.
        loadSection(rankTypes(tabletype), rankTitles(tabletype), 0, ++mLoad);
    }

    private void loadSection(final int[] types, final String[] names, final int index, final int load) {
        // A stale chain stops here, before sending another request.
        if (load != mLoad) {
            return;
        }
        // Past the last section the chain ends; onRefreshComplete fires once per current chain,
        // even when every section failed.
        if (index == types.length) {
            mView.onRefreshComplete();
            return;
        }
        final int rankType = types[index];
        // The column title is built before the request so both callbacks share it.
        final QuoteRenderUtil.RankColumnTitle title = QuoteRenderUtil.getRankColumnTitleByType(rankType, names[index], mContext);
        // These types are served by getAhStockQuotes sorted by price_ratio descending, page 1 of
        // SECTION_SIZE rows; the rank is created with no rows and the quotes go into its ahQuotes.
        if (StockRank.supportUpdateOrder(rankType)) {
            StockModuleClient.getAhStockQuotes("price_ratio", "desc", 1, SECTION_SIZE, new HostedCallback<ArrayList<AHStockQuote>>(mHost) {
                @Override
                public void onResponse(ArrayList<AHStockQuote> quotes) {
                    StockRank rank = StockRank.convertToStockRank(null, rankType);
                    rank.ahQuotes.addAll(quotes);
                    addSection(rank, title, names, types, index, load);
                }

                @Override
                public void onErrorResponse(RequestError error) {
                    ErrorHandler.handleError(error);
                    // A failed section is reported and passed on as null, so the chain still moves
                    // to the next section.
                    addSection(null, title, names, types, index, load);
                }
            });
            // Keeps the rank request below from being sent for the same section.
            return;
        }
        StockRankMoreListActivity.requestRank(rankType, null, 1, SECTION_SIZE, new HostedCallback<ArrayList<OldPortFolio>>(mHost) {
            @Override
            public void onResponse(ArrayList<OldPortFolio> stocks) {
                // Rows of rank type 44 pass through formatNameAndSortForBuyBack before conversion;
                // other types are used as they arrive.
                ArrayList<OldPortFolio> rows = rankType == 44 ? StockRank.formatNameAndSortForBuyBack(stocks) : stocks;
                addSection(StockRank.convertToStockRank(rows, rankType), title, names, types, index, load);
            }

            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handleError(error);
                addSection(null, title, names, types, index, load);
            }
        });
    }

    private void addSection(StockRank rank, QuoteRenderUtil.RankColumnTitle title, String[] names, int[] types, int index, int load) {
        // Checked again because the answer can arrive after a newer load has begun.
        if (load != mLoad) {
            return;
        }
        // Clearing on section 0, whether it succeeded or failed, leaves the previous load's
        // sections on screen until the new chain's first answer.
        if (index == 0) {
            mView.clearAdapter();
        }
        if (rank != null) {
            ArrayList<StockRank> ranks = new ArrayList<>();
            ranks.add(rank);
            // Each section goes to the view as a one-element list with its column title and name.
            mView.addSection(ranks, title, names[index]);
        }
        // The next request starts only here, after this section has answered, which keeps sections
        // in the page's order.
        loadSection(types, names, index + 1, load);
    }
}
