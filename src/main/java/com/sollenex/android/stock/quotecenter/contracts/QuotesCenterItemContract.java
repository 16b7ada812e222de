/*
 * Declares the contract between a quote center item screen and its presenter: View extends
 * BaseView<Presenter> with methods that take data for rendering and signal refresh completion, and
 * Presenter extends BasePresenter with methods that start or stop index refreshing and load data
 * sets.
 */
package com.sollenex.android.stock.quotecenter.contracts;

import com.google.gson.JsonObject;
import com.sollenex.android.stock.base.BasePresenter;
import com.sollenex.android.stock.base.BaseView;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.model.StockRank;
import com.sollenex.android.stock.util.QuoteRenderUtil;

import java.util.ArrayList;

public interface QuotesCenterItemContract {

    interface View extends BaseView<Presenter> {

        void renderHGTInfoView( JsonObject hushShHGTInfo, JsonObject hushSzHGTInfo,
                                JsonObject shHGTInfo, JsonObject szHGTInfo);

        void updateStrategyState(boolean openOrClose);

        void renderMarketIndex(ArrayList<StockQuoteV4> marketIndex);

        void renderIndustry(ArrayList<IndustryInStock> industry);

        /**
         * Each call passes one rank list with its column titles and a section title string.
         */
        void addSection(ArrayList<StockRank> rankArrayList, QuoteRenderUtil.RankColumnTitle columnTitle, String titleString);

        void onRefreshComplete();

        void clearAdapter();
    }

    interface Presenter extends BasePresenter {
        void startRefreshIndex();

        void stopRefreshIndex();

        void requestFundState();

        void loadTacticList();

        /**
         * refreshType is passed through unchanged; its values are defined by the implementation.
         */
        void loadMarketIndex(int refreshType);

        void loadIndustry(int tabletype);

        void loadHGTInfo();

        void loadStockRankList(int tabletype);

        void loadUSTopicList();
    }


}
