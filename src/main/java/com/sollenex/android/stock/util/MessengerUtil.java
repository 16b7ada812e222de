/*
 * Holds the local-broadcast action strings for stock refreshes and the extra key for the category.
 * GroupUtil sends REFRESH_PORTFOLIO and REFRESH_CUSTOM_STOCK_FOLLOWED_LIST with the portfolio
 * category int stored under PORTFOLIO_CATEGORY_INT.
 */
package com.sollenex.android.stock.util;

public class MessengerUtil {

    public static class Action {

        // 自选股列表是否需要刷新
        public static final String REFRESH_CUSTOM_STOCK_GROUP = "com.sollenex.android.action.CUSTOM_STOCK_GROUP";

        /**
         * Sent by GroupUtil after a stock's group membership is saved.
         */
        public static final String REFRESH_CUSTOM_STOCK_FOLLOWED_LIST = "com.sollenex.android.action.REFRESH_CUSTOM_STOCK_FOLLOWED_LIST";

        // 刷新分组
        public final static String REFRESH_PORTFOLIO = "com.sollenex.android.action.refreshPortfolio";
    }

    public static class Extra {
        public static final String PORTFOLIO_CATEGORY_INT = "extra_portfolio_category";
    }
}
