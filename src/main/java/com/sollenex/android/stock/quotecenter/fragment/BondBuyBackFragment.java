/*
 * Shows buy-back quote rankings as two expandable sections in a pull-to-refresh list, split by
 * symbol prefix. Once the view exists, requestData asks StockModuleClient for the category at
 * TYPE_BONDS index 3 and parses the "stocks" JSON array into OldPortFolio items. The response
 * callback splits, sorts and converts those items into StockRank sections on the shared adapter,
 * then expands every group. getRankColumnTitle supplies the three column headers, tagged with the
 * same rank type 44 that the conversion uses.
 */
package com.sollenex.android.stock.quotecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;

import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.ui.pulltorefresh.PullToRefreshExpandableListView;
import com.sollenex.android.common.ui.widget.PageVisibleListener;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.Parser;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.net.parser.GsonRequest;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.quotecenter.adapter.QuoteRankListAdapter;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import java.util.ArrayList;

public class BondBuyBackFragment extends ModuleBaseFragment implements PageVisibleListener {
  /**
   * Created in onViewCreated before requestData runs, so the response callback always finds it
   * set.
   */
  private QuoteRankListAdapter stockRankListAdapter = null;
  private PullToRefreshExpandableListView mPullToRefreshView = null;

  public static BondBuyBackFragment newInstance() {
    BondBuyBackFragment fragment = new BondBuyBackFragment();
    return fragment;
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

    mPullToRefreshView = (PullToRefreshExpandableListView) getView().findViewById(R
        .id.stock_list);
    mPullToRefreshView.setVerticalScrollBarEnabled(false);
    stockRankListAdapter = new QuoteRankListAdapter(getContext());
    ExpandableListView expandableListView = (ExpandableListView) mPullToRefreshView
        .getRefreshableView();
    expandableListView.setGroupIndicator(null);
    expandableListView.setAdapter(stockRankListAdapter);
    // Returning false leaves group clicks to the list's default expand and collapse handling.
    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
      }

    });
    // Requests data only while the adapter has no groups.
    if (stockRankListAdapter == null || stockRankListAdapter.getGroupCount() == 0) {
      requestData();
    }
  }

  private void requestData() {

    final String type = StockModuleClient.TYPE_BONDS[3];

    // Gson parser that reads the JSON array under the "stocks" key as a list of OldPortFolio.
    Parser<ArrayList<OldPortFolio>> parser = new Parser<ArrayList<OldPortFolio>>() {
      @Override
      public ArrayList<OldPortFolio> parse(String body) {
        ArrayList<OldPortFolio> list = new GsonRequest<ArrayList<OldPortFolio>>("stocks",
            new TypeToken<ArrayList<OldPortFolio>>() {
            }.getType()).parse(body);

        return list;
      }
    };

    // On success the items are split, ordered and added as sections. Errors go to the shared
    // ErrorHandler and leave the list unchanged.
    StockModuleClient.getStockOrderByCata(new HostedCallback<ArrayList<OldPortFolio>>(this) {
      @Override
      public void onErrorResponse(RequestError rqErr) {
        ErrorHandler.handleError(rqErr);
      }

      @Override
      public void onResponse(ArrayList<OldPortFolio> list) {
        ArrayList<OldPortFolio> shBuyBackList = new ArrayList<OldPortFolio>();
        ArrayList<OldPortFolio> szBuyBackList = new ArrayList<OldPortFolio>();
        // Symbols starting with "SZ" go into the first list, which is titled with
        // buy_back_shen_min. Every other symbol goes into the second list, titled with
        // buy_back_hu_min.
        for (OldPortFolio portFolio : list) {
          if (portFolio.getSymbol().startsWith("SZ")) {
            shBuyBackList.add(portFolio);
          } else {
            szBuyBackList.add(portFolio);
          }
        }
        // An empty list adds no section, so if only one prefix is present the adapter ends up with
        // a single group.
        if (shBuyBackList.size() > 0) {
          shBuyBackList = StockRank.formatNameAndSortForBuyBack(shBuyBackList);
          // The value 44 matches title.rankType in getRankColumnTitle, so rows and headers use the
          // same rank type.
          StockRank stockRank = StockRank.convertToStockRank(shBuyBackList, 44);
          stockRankListAdapter.addSection(stockRank, getRankColumnTitle(), getActivity()
              .getResources().getString(R.string.buy_back_shen_min));
        }
        if (szBuyBackList.size() > 0) {
          szBuyBackList = StockRank.formatNameAndSortForBuyBack(szBuyBackList);
          StockRank stockRank = StockRank.convertToStockRank(szBuyBackList, 44);
          stockRankListAdapter.addSection(stockRank, getRankColumnTitle(), getActivity()
              .getResources().getString(R.string.buy_back_hu_min));
        }
        // Expands every group, including any added by earlier responses.
        for (int i = 0; i < stockRankListAdapter.getGroupCount(); i++) {
          ((ExpandableListView) mPullToRefreshView.getRefreshableView()).expandGroup(i);
        }
      }
    }, "CN", "", type, "desc", "percent", 100, 1, parser);
  }

  @Override
  public void onPageVisible() {
  }

  public void onTabReselected() {
  }

  /**
   * Splits the comma-separated column_title_bond_buy_back string, which must have at least three
   * parts or the indexing throws ArrayIndexOutOfBoundsException. It reads the application context
   * from FoundationManager, so static callers need no fragment.
   */
  public static QuoteRenderUtil.RankColumnTitle getRankColumnTitle() {
    String[] titles = FoundationManager.getInstance().context.getString(R.string
        .column_title_bond_buy_back).split(",");
    QuoteRenderUtil.RankColumnTitle title = new QuoteRenderUtil.RankColumnTitle();
    title.rankType = 44;
    title.columnOne = titles[0];
    title.columnTwo = titles[1];
    title.columnThree = titles[2];
    return title;
  }
}
