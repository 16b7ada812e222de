/*
 * Shows ranked lists of US ETFs for one category, with one expandable section per type in that
 * category. Each fetch sends one request per type; every callback fills that type's slot in
 * mDataList, and once all requests have answered or failed, renderRanks rebuilds the adapter's
 * sections in type order. A round counter makes callbacks from an older fetch ignore themselves
 * after a newer one starts. isDataRequested blocks further fetches after a render until
 * pull-to-refresh clears it. Group expand and collapse states are stored per category title and
 * group index and reapplied whenever the adapter's data changes.
 */
package com.sollenex.android.stock.quotecenter.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshExpandableListView;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener;
import com.sollenex.android.common.ui.widget.PageVisibleListener;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.parser.GsonRequest;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.model.USETFCategory;
import com.sollenex.android.stock.quotecenter.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.storage.StockStorageHelp;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import java.util.ArrayList;
import java.util.Locale;

public class USETFRankFragment extends ModuleBaseFragment implements PageVisibleListener {
    private static final String ARG_ETF_CATEGORY = "arg_etf_category";
    private QuoteRankListAdapter mQuoteRankListAdapter;
    private PullToRefreshExpandableListView pullToRefreshView = null;
    private USETFCategory mUSETFCategory;
    /**
     * Holds one slot per type, in the same order as getTypes(); a slot stays null until its
     * response arrives and stays null if that request fails.
     */
    private ArrayList<ArrayList<OldPortFolio>> mDataList;
    /**
     * Counts callbacks, successes and errors alike, in the current round; when it reaches
     * mNeedRequestTimes the ranks are rendered.
     */
    private int mRequestTimes = 0;
    private int mNeedRequestTimes = 0;
    /**
     * Incremented at the start of each fetch; every callback captures the value it was created
     * with and compares it with this field.
     */
    private int mRequestRound = 0;
    /**
     * Set true only inside renderRanks, and cleared only by pull-to-refresh; while true,
     * requestETFData does nothing.
     */
    private boolean isDataRequested = false;
    /**
     * Set by the owner through setIsCurrentShow; onViewCreated fetches right away only when true,
     * otherwise onPageVisible starts the fetch.
     */
    private boolean isCurrentShow = false;

    public boolean isCurrentShow() {
        return isCurrentShow;
    }

    public void setIsCurrentShow(boolean isCurrentShow) {
        this.isCurrentShow = isCurrentShow;
    }

    public USETFRankFragment() {
    }

    /**
     * Stores the category in the arguments bundle so that onCreate can read it back, including
     * after the system recreates the fragment.
     */
    public static USETFRankFragment newInstance(USETFCategory mUSETFCategory) {
        USETFRankFragment fragment = new USETFRankFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ETF_CATEGORY, mUSETFCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mUSETFCategory stays null and requestETFData returns at once.
        if (getArguments() != null) {
            mUSETFCategory = getArguments().getParcelable(ARG_ETF_CATEGORY);
        }
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
        return v;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        pullToRefreshView = (PullToRefreshExpandableListView) getView().findViewById(R.id.stock_list);
        pullToRefreshView.setVerticalScrollBarEnabled(false);
        pullToRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag lets a refresh fetch again even after data has been rendered.
                isDataRequested = false;
                requestETFData();
            }
        });

        mQuoteRankListAdapter = new QuoteRankListAdapter(getContext());
        final ExpandableListView listView = (ExpandableListView) pullToRefreshView.getRefreshableView();
        listView.setGroupIndicator(null);
        listView.setAdapter(mQuoteRankListAdapter);
        // The observer and listeners are registered before any fetch, so the first render already
        // reapplies saved expand states.
        handleExpandState();
        if (isCurrentShow) {
            requestETFData();
        }
    }

    public void requestETFData() {
        // The flag is still false while a fetch is in flight, so a second call starts a new round
        // and the earlier round's callbacks are dropped.
        if (isDataRequested) {
            return;
        }

        if (mUSETFCategory == null) {
            return;
        }

        String title = mUSETFCategory.getTitle();
        String[] types = mUSETFCategory.getTypes();
        // An empty types array sends no requests, so no callback fires, nothing renders and the
        // refresh indicator is not completed.
        mNeedRequestTimes = types.length;
        mRequestTimes = 0;
        // For example, a refresh while round 1 is pending makes this 2, and round 1's late
        // callbacks then see 1 != 2 and return.
        final int round = ++mRequestRound;
        // Pre-filled with nulls so that set(index, ...) works in whatever order the responses
        // arrive.
        mDataList = new ArrayList<>(mNeedRequestTimes);
        for (int i = 0; i < mNeedRequestTimes; i++) {
            mDataList.add(null);

            String type = types[i];
            // Joins title and type with a hyphen; for example, title "Sector" and type "Tech" give
            // "Sector-Tech".
            final String industry = String.format(Locale.CHINA, "%s-%s", title, type);

            // Copied into a final local so that each anonymous callback knows which slot it fills.
            final int index = i;
            HostedCallback<ArrayList<OldPortFolio>> callback = new HostedCallback<ArrayList<OldPortFolio>>(this) {
                @Override
                public void onResponse(ArrayList<OldPortFolio> mDataList) {
                    if (round != mRequestRound) {
                        return;
                    }
                    if (pullToRefreshView != null) {
                        pullToRefreshView.onRefreshComplete();
                    }
                    // With three types, rendering happens on the third callback, whichever of them
                    // succeeded or failed.
                    mRequestTimes++;

                    // The callback parameter shadows the field, so the outer instance's list is
                    // named explicitly.
                    USETFRankFragment.this.mDataList.set(index, mDataList);

                    if (mRequestTimes == mNeedRequestTimes) {
                        renderRanks();
                    }
                }

                @Override
                public void onErrorResponse(RequestError error) {
                    if (round != mRequestRound) {
                        return;
                    }
                    if (pullToRefreshView != null) {
                        pullToRefreshView.onRefreshComplete();
                    }
                    // Errors also count toward completion; their slot stays null, so renderRanks
                    // leaves that type out.
                    mRequestTimes++;
                    ErrorHandler.handleError(error);

                    if (mRequestTimes == mNeedRequestTimes) {
                        renderRanks();
                    }
                }
            };
            // Asks for US ETFs in the industry, ordered by "percent" descending, and parses the
            // reply through a GsonRequest keyed "stocks" into a list of OldPortFolio.
            StockModuleClient.getStockOrderByCata(callback, "US", "ETF", industry, "desc", "percent", 5, 1,
                    new GsonRequest<ArrayList<OldPortFolio>>("stocks",
                            new TypeToken<ArrayList<OldPortFolio>>() {
                            }.getType()));
        }
    }

    private void renderRanks() {
        // A detached fragment has no context; returning here leaves isDataRequested false, so a
        // later visibility can fetch again.
        if (getContext() == null) {
            return;
        }

        isDataRequested = true;
        // Sections are rebuilt from scratch on every render rather than appended.
        mQuoteRankListAdapter.clear();

        String[] types = mUSETFCategory.getTypes();

        // Walks the types in array order, so sections follow the category's order whatever order
        // the responses came in; types that failed are skipped, which shifts the later groups'
        // indices.
        for (int i = 0; i < mNeedRequestTimes; i++) {
            if (mDataList.get(i) == null) {
                continue;
            }

            String type = types[i];
            // The same 17 is passed as the column title's rank type and to convertToStockRank.
            USETFRankColumnTitle mRankColumnTitle = getRankColumnTitleByType(17,
                    String.format(Locale.CHINA, "%s-%s",
                            mUSETFCategory.getTitle(),
                            type), getContext());

            mQuoteRankListAdapter.addSection(
                    StockRank.convertToStockRank(mDataList.get(i), 17),
                    mRankColumnTitle,
                    type
            );
        }
    }

    @Override
    public void onPageVisible() {
        // Fetches only if nothing has been rendered yet, because requestETFData checks
        // isDataRequested.
        requestETFData();
    }

    public void onTabReselected() {
    }

    /**
     * Adds the title-type industry key to the shared column title fields.
     */
    public static class USETFRankColumnTitle extends QuoteRenderUtil.RankColumnTitle {
        public String industry;
    }

    /**
     * Reads the first three entries of column_title_rise_fall, so that array needs at least three
     * items.
     */
    public USETFRankColumnTitle getRankColumnTitleByType(int rankType, String industry, Context context) {
        String[] header = context.getResources().getStringArray(R.array.column_title_rise_fall);
        USETFRankColumnTitle rankColumnTitle = new USETFRankColumnTitle();
        rankColumnTitle.columnOne = header[0];
        rankColumnTitle.columnTwo = header[1];
        rankColumnTitle.columnThree = header[2];
        rankColumnTitle.rankType = rankType;
        rankColumnTitle.industry = industry;

        return rankColumnTitle;
    }

    /**
     * handle board expand list group expand/collapse
     */
    private void handleExpandState() {
        final ExpandableListView listView = (ExpandableListView) pullToRefreshView.getRefreshableView();

        mQuoteRankListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                boolean firstShow;
                // Runs on every change notification, including each render, so saved states are
                // reapplied to the rebuilt groups.
                for (int i = 0; i < mQuoteRankListAdapter.getGroupCount(); i++) {
                    String key = StockStorageHelp.recordQuoteCenterExpandKey(mUSETFCategory.getTitle(), i);
                    // Group 0 opens unless its stored flag is false. Other groups open only when
                    // their flag is true.
                    firstShow = i == 0 && StockStorageHelp.userStorage().getBoolean(key, true);
                    if (firstShow && !listView.isGroupExpanded(0)) {
                        listView.expandGroup(0);
                    } else if (StockStorageHelp.userStorage().getBoolean(key, false)) {
                        listView.expandGroup(i);
                    }
                }
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                String key = StockStorageHelp.recordQuoteCenterExpandKey(mUSETFCategory.getTitle(), groupPosition);
                // Expansions made by the observer above also reach this listener, so they are
                // stored as true as well.
                StockStorageHelp.userStorage().putBoolean(key, true);
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                String key = StockStorageHelp.recordQuoteCenterExpandKey(mUSETFCategory.getTitle(), groupPosition);
                // Storing false here keeps group 0 closed on later renders, since its default of
                // true no longer applies.
                StockStorageHelp.userStorage().putBoolean(key, false);
            }
        });

    }
}
