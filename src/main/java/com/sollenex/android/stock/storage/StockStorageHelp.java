/*
 * Supplies the stock module's preference stores and the key strings used with them. defaultStorage
 * returns the FoundationManager store registered under "stock_storage". userStorage asks for the
 * per-user store under the same module name and falls back to the default store when that lookup
 * returns null. The constants are plain key strings, and recordQuoteCenterExpandKey builds one key
 * per quote-center page and position.
 */
package com.sollenex.android.stock.storage;

import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.storage.PrefStore;

/**
 * 存储帮助类
 */
public class StockStorageHelp {

    /**
     * 存储模块名称
     */
    private static final String STORAGE_MODULE_NAME = "stock_storage";

    /**
     * 获取全局统一的Store
     */
    public static PrefStore defaultStorage() {
        // Every call goes back to FoundationManager, so each caller gets whatever store it
        // currently holds for this module name.
        return FoundationManager.getInstance().getStore(STORAGE_MODULE_NAME);
    }

    /**
     * 获取用户级别的Store
     */
    public static PrefStore userStorage() {
        PrefStore store = FoundationManager.getInstance().getUserStore(STORAGE_MODULE_NAME);
        // The device's store while nobody is logged in (a guest), as SettingsStore.getUser does.
        return store == null ? defaultStorage() : store;
    }

    /**
     * 特权配置
     */
    public static final String USER_PRIVILEGE_CONFIG = "user_privilege_config";

    public static final String KEY_SELECTED_PORTFOLIO = "key_selected_portfolio";   // 选中的自选股分组

    public static final String PORTFOLIO_SORT = "portfolio_sort";    // 分组排序的顺序

    public static final String KEY_MARGIN_LIST_TIP = "key_margin_list_tip"; // 融资融券列表页第一次点击

    public static final String KEY_OPTION_LIST_TIP = "key_option_list_tip"; // 期权列表页第一次点击

    public static final String HAD_TIP_NOT_MAINLAND_IP = "had_tip_not_mainland_ip"; // 是否已经提示过非大陆用户

    public static final String KEY_PORTFOLIOS = "key_portfolios"; // 分组列表信息

    public static final String KEY_PORTFOLIO_STOCKS = "key_portfolio_stocks"; // 自选股列表信息

    public static final String KEY_PORTFOLIO_STOCK_QUOTE = "key_portfolio_stock_quote"; // 自选股行情信息

    public static final String KEY_SHOW_US_HIGH_LEVEL_AD = "key_show_us_high_level_ad"; // 展示过美股打新的底部半屏广告

    public static final String KEY_SHOW_HK_HIGH_LEVEL_AD = "key_show_hk_high_level_ad"; // 展示过港股打新的底部半屏广告

    public static final String KEY_SELECTED_TIMELINE_GROUP = "key_selected_timeline_group"; // timeline页面选中的分组信息

    /**
     * 股票详情页面选中的标题
     */
    public static final String KEY_STOCK_DETAIL_SELECTED_TITLE = "key_stock_detail_selected_title";

    /**
     * 报价中心根据页面和位置记录展开信息
     */
    public static String recordQuoteCenterExpandKey(int page, int position) {
        // The page number becomes its decimal string, so page 2 and page "2" map to the same key.
        return recordQuoteCenterExpandKey(String.valueOf(page), position);
    }

    public static String recordQuoteCenterExpandKey(String page, int position) {
        // For example, page "2" and position 3 give "quote_center_record_expanded_page2_pos3".
        return String.format("%s_page%s_pos%s", "quote_center_record_expanded", page, position);
    }

    public static final String STOCK_QUERY_METHOD = "stock_query_method";

}
