/*
 * Lists the top fund quotes for each fund type under one parent type, as collapsible sections in a
 * pull-to-refresh list that remembers which sections were opened. requestFundTypes fetches the
 * types, then requestFundQuote fetches quotes in batches and calls itself from each response until
 * no types are pending. A generation counter shared by both methods lets a new load ignore
 * callbacks from an earlier one. isFirstLoadData makes the first batch of each load clear the old
 * sections. A data-set observer, plus expand and collapse listeners, saves and restores group
 * expansion in user storage.
 */
package com.sollenex.android.stock.quotecenter.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshExpandableListView;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener;
import com.sollenex.android.common.ui.widget.PageVisibleListener;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.FundType;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.quotecenter.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.storage.StockStorageHelp;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FundRankFragment extends ModuleBaseFragment implements PageVisibleListener {

  private static final String ARG_PARENT_TYPE_ID = "arg_parent_type_id";
  private static final String ARG_PAGE_TITLE = "arg_page_title";

  public static final int DEFAULT_FUND_PARENT_TYPE_ID = 1;

  /**
   * With ten types, requests go out for 4, then 4, then 2 types.
   */
  private static final int ONCE_REQUEST_TYPES_COUNT = 4; // 每次请求的基金类型个数上限

  private QuoteRankListAdapter stockRankListAdapter = null;
  /**
   * Read from the arguments in onCreate. The default value 1 also turns on the type reordering in
   * requestFundTypes.
   */
  private int parentTypeId = DEFAULT_FUND_PARENT_TYPE_ID;

  private PullToRefreshExpandableListView mPullToRefreshView;
  /**
   * Types still waiting for a quote request. The list received from getFundTypes is changed in
   * place.
   */
  private List<FundType> toBeRequestQuoteTypes = null;
  /**
   * True until the first batch of a load arrives; that response clears the adapter before adding
   * its sections.
   */
  private boolean isFirstLoadData = true;
  /**
   * Only requestFundTypes increments this. Every callback compares its captured value with it and
   * returns early if a newer load has started.
   */
  private int requestGeneration = 0;


  public static FundRankFragment newInstance(int parentTypeId, String title) {
    FundRankFragment fragment = new FundRankFragment();

    Bundle args = new Bundle();
    args.putInt(ARG_PARENT_TYPE_ID, parentTypeId);
    args.putString(ARG_PAGE_TITLE, title);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Assumes arguments were set, as newInstance does; a fragment built any other way throws
    // NullPointerException here.
    parentTypeId = getArguments().getInt(ARG_PARENT_TYPE_ID, DEFAULT_FUND_PARENT_TYPE_ID);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View rootView = inflater.inflate(R.layout.stock_multi_ranks_list_view, container, false);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mPullToRefreshView = (PullToRefreshExpandableListView) getView()
        .findViewById(R.id.stock_list);
    mPullToRefreshView.setVerticalScrollBarEnabled(false);
    // The header is added before setAdapter, the order older ListView versions require for header
    // views.
    addListTopPadding();

    stockRankListAdapter = new QuoteRankListAdapter(getContext());
    ExpandableListView expandableListView = (ExpandableListView) mPullToRefreshView
        .getRefreshableView();
    expandableListView.setGroupIndicator(null);
    expandableListView.setAdapter(stockRankListAdapter);
    // Registered right after the adapter is attached, so expansion is restored on the first data
    // change.
    handleExpandState();

    if (stockRankListAdapter == null || stockRankListAdapter.getGroupCount() == 0) {
      requestFundTypes();
    }

    // A pull resets isFirstLoadData and starts a new generation. The current sections stay visible
    // until the first new batch replaces them.
    mPullToRefreshView.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        isFirstLoadData = true;
        requestFundTypes();
      }
    });
  }

  private void requestFundTypes() {
    // For example, a load runs as generation 1; a pull raises the counter to 2, so any late
    // callback holding 1 is dropped.
    final int generation = ++requestGeneration;
    StockModuleClient.getFundTypes(parentTypeId, new HostedCallback<List<FundType>>(this) {
      @Override
      public void onErrorResponse(RequestError rqErr) {
        if (generation != requestGeneration) {
          return;
        }
        ErrorHandler.handleError(rqErr);
        mPullToRefreshView.onRefreshComplete();
      }

      @Override
      public void onResponse(List<FundType> list) {
        if (generation != requestGeneration) {
          return;
        }
        toBeRequestQuoteTypes = list;
        // For the default parent with at least four types, the first and fourth types swap places,
        // so the fourth type is requested and shown first.
        if (parentTypeId == DEFAULT_FUND_PARENT_TYPE_ID && toBeRequestQuoteTypes.size() > 3) {
          Collections.swap(toBeRequestQuoteTypes, 0, 3);
        }
        requestFundQuote();
      }
    });
  }

  private void requestFundQuote() {
    // Reads the counter without incrementing it, so every batch of one load shares the generation
    // set in requestFundTypes.
    final int generation = requestGeneration;
    // When no types are pending, no request is made.
    if (toBeRequestQuoteTypes.size() != 0) {
      int count = toBeRequestQuoteTypes.size() <= ONCE_REQUEST_TYPES_COUNT ? toBeRequestQuoteTypes
          .size() : ONCE_REQUEST_TYPES_COUNT;
      // The batch is copied because subList is a view of the list that removeAll changes next.
      final List<FundType> types = new ArrayList<>(toBeRequestQuoteTypes.subList(0, count));
      // Drops the batch from the pending list, so the next call starts at the following types.
      toBeRequestQuoteTypes.removeAll(types);

      int[] typeIds = new int[types.size()];
      for (int i = 0; i < typeIds.length; i++) {
        typeIds[i] = types.get(i).getType();
      }
      StockModuleClient
          .getTop5FundQuoteOfMultiTypes(typeIds, parentTypeId, new HostedCallback<Map<String,
                  List<OldPortFolio>>>(this) {
            @Override
            public void onErrorResponse(RequestError rqErr) {
              if (generation != requestGeneration) {
                return;
              }
              ErrorHandler.handleError(rqErr);
              mPullToRefreshView.onRefreshComplete();
            }

            @Override
            public void onResponse(Map<String, List<OldPortFolio>> map) {
              if (generation != requestGeneration) {
                return;
              }
              // The refresh indicator stops on the response to the last batch, when nothing is
              // left pending.
              if (toBeRequestQuoteTypes.size() == 0) {
                mPullToRefreshView.onRefreshComplete();
              }
              if (isFirstLoadData) {
                stockRankListAdapter.clear();
              }
              isFirstLoadData = false;
              // Sections from each batch are appended after those from earlier batches of the same
              // load.
              for (FundType fundType : types) {
                int fundTypeId = fundType.getType();
                // Fund type 12 maps to rank type 32, 13 to 33, 11 to 34, and any other type to 31.
                // Only rank type 32 selects the currency column titles.
                int rankType = 31;
                if (fundTypeId == 12) {
                  rankType = 32;
                } else if (fundTypeId == 13) {
                  rankType = 33;
                } else if (fundTypeId == 11) {
                  rankType = 34;
                }
                FundRankColumnTitle title = getRankColumnTitleByType(rankType, getContext
                    (), fundTypeId, parentTypeId);
                // The response map is keyed by the fund type id as a string, for example "12".
                stockRankListAdapter
                    .addSection(StockRank.convertToStockRank(map.get(String.valueOf
                            (fundTypeId)), rankType),
                        title, fundType.getTypeName());
              }
              dismissProgressDialog();

              // The next batch is chained from this response, so a load has at most one quote
              // request in flight.
              if (toBeRequestQuoteTypes.size() > 0) {
                requestFundQuote();
              }
            }
          });
    }
  }

  @Override
  public void onPageVisible() {

  }

  public void onTabReselected() {

  }

  /**
   * Column title that also carries the fund type id and parent type id of its section.
   */
  public static class FundRankColumnTitle extends QuoteRenderUtil.RankColumnTitle {

    public int fundTypeId;
    public int parentTypeId;
  }

  /**
   * Builds the title with the three-argument overload, then adds the parent type id.
   */
  public static FundRankColumnTitle getRankColumnTitleByType(int type, Context context, int
      fundTypeId, int parentTypeId) {

    FundRankColumnTitle title = getRankColumnTitleByType(type, context, fundTypeId);
    title.parentTypeId = parentTypeId;
    return title;
  }

  public static FundRankColumnTitle getRankColumnTitleByType(int type, Context context, int
      fundTypeId) {
    // Rank type 32 uses column_title_fund_currency and every other type uses
    // column_title_rise_fall. Either array needs at least three entries.
    int titlesRes = R.array.column_title_rise_fall;
    switch (type) {
      case 32:
        titlesRes = R.array.column_title_fund_currency;
        break;
    }
    String[] titles = context.getResources().getStringArray(titlesRes);

    FundRankColumnTitle title = new FundRankColumnTitle();
    title.columnOne = titles[0];
    title.columnTwo = titles[1];
    title.columnThree = titles[2];
    title.rankType = type;
    title.fundTypeId = fundTypeId;
    return title;
  }

  private void handleExpandState() {
    final ExpandableListView expandableListView = (ExpandableListView) mPullToRefreshView
        .getRefreshableView();
    // Reapplies stored expansion after every adapter change, so sections added by later batches
    // open as they were recorded.
    stockRankListAdapter.registerDataSetObserver(new DataSetObserver() {

      @Override
      public void onChanged() {
        super.onChanged();

        for (int i = 0; i < stockRankListAdapter.getGroupCount(); i++) {
          String tag = StockStorageHelp
              .recordQuoteCenterExpandKey(getPageTypeForRecordExpand(),
                  i);
          // Group 0 opens by default when it has no stored key yet. Expanding it fires the expand
          // listener, which then stores true for it.
          boolean firstUninitialized = i == 0 && !StockStorageHelp.userStorage().contains(tag);
          if (firstUninitialized && !((ExpandableListView) mPullToRefreshView
              .getRefreshableView())
              .isGroupExpanded(0)) {
            ((ExpandableListView) mPullToRefreshView.getRefreshableView())
                .expandGroup(0);
          } else if (StockStorageHelp.userStorage().getBoolean(tag, false)) {
            // Any other group opens only if its stored flag is true; a false or missing flag
            // leaves the group as it is.
            expandableListView.expandGroup(i);
          }
        }
      }

      @Override
      public void onInvalidated() {
        super.onInvalidated();
      }
    });

    // Expansion is saved by page type and group position, so a position keeps its state across
    // loads even if a different fund type lands there.
    expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      @Override
      public void onGroupExpand(int _groupPosition) {

        String tag = StockStorageHelp
            .recordQuoteCenterExpandKey(getPageTypeForRecordExpand(),
                _groupPosition);
        StockStorageHelp.userStorage().putBoolean(tag, true);
      }
    });

    // Collapsing stores false. Because group 0's key then exists, it is no longer opened by
    // default on later changes.
    expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
      @Override
      public void onGroupCollapse(int groupPosition) {
        String tag = StockStorageHelp
            .recordQuoteCenterExpandKey(getPageTypeForRecordExpand(),
                groupPosition);
        StockStorageHelp.userStorage().putBoolean(tag, false);
      }
    });
  }

  private void addListTopPadding() {
    // 10dp spacer in the theme background colour, placed above the first section.
    View emptyView = new View(getContext());
    emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams
        .MATCH_PARENT,
        (int) ScreenUtils.dipToPx(getContext(), 10)));
    emptyView.setBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_bg, getActivity
        ()));
    ((ExpandableListView) mPullToRefreshView.getRefreshableView()).addHeaderView(emptyView);
  }

  private String getPageTypeForRecordExpand() {
    // The key prefix is the page title followed by "4", or just "4" when there is no title, so
    // pages with different titles keep separate expansion records.
    String pageType = "4";
    if (getArguments() != null && getArguments().containsKey(ARG_PAGE_TITLE)) {
      pageType = getArguments().getString(ARG_PAGE_TITLE) + pageType;
    }
    return pageType;
  }
}
