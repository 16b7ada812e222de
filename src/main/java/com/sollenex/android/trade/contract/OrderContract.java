/*
 * Pairs an OrderPresenter with an OrderView. The OrderPresenter takes price, amount and condition
 * updates, exposes the current OrderInfo, and drives query, submit and cancel calls. The
 * OrderView, a BasePresenter2, shows order and tradable-stock data, messages and progress, and is
 * told when an order was submitted or cancelled.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.BasePresenter2;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderInfo;
import com.sollenex.android.trade.model.TradableStockInfo;

public interface OrderContract {

    interface OrderPresenter {

        void updatePrice(double price, String level);

        void modifyAmount(int amount, String type);

        void setCondition(OrderCondition condition, double profit);

        OrderInfo getOrderInfo();

        void cancelOrder(String token);

        void queryOrder(String symbol);

        void submitOrder();
    }

    interface OrderView extends BasePresenter2 {

        void showOrderInfo(OrderInfo info);

        void showTradableStock(TradableStockInfo info);

        void showMessage(final String msg);

        boolean isLoading();

        void setLoading(boolean loading);

        void showProgress();

        void hideProgress();

        void onOrderSubmitted();

        void onOrderCancelled();
    }
}
