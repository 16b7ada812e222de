/*
 * Pairs the industry comparison screen with its presenter: the presenter loads by stock symbol and
 * industry code, and the view receives the peer list, a market-wide reference item and the
 * industry name, or a failure notice.
 */
package com.sollenex.android.stock.stockdetail;

import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.stock.base.BasePresenter;
import com.sollenex.android.stock.base.BaseView;
import com.sollenex.android.stock.model.IndustryComparisonStock;

import java.util.List;

public interface IndustryComparisonContract {
        interface View extends BaseView<Presenter> {

            void showData(List<IndustryComparisonStock> data, IndustryComparisonStock marketData, String codeName);
            void onLoadDataFailed(); 
        }

        interface Presenter extends BasePresenter2, BasePresenter {
            void loadData( String symbol, String code);
        }
}
