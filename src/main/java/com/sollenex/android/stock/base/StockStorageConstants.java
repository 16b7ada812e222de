/*
 * Storage key strings for the stock module. Four keys come in pairs, a base name and the same name
 * ending in "_updated"; the record-expanded key stands alone.
 */
package com.sollenex.android.stock.base;

public class StockStorageConstants {

    public static final String QUOTES_CENTER_GLOBAL_CATEGORY = "quotes_center_global_category";

    public static final String QUOTES_CENTER_GLOBAL_CATEGORY_UPDATED = "quotes_center_global_category_updated";

    public static final String US_ETF_CATEGORY = "us_etf_category";

    public static final String US_ETF_CATEGORY_UPDATED = "us_etf_category_updated";

    public static final String QUOTE_TYPE_FILED_MAP_CONFIG = "quote_type_filed_map_config";

    public static final String QUOTE_TYPE_FILED_MAP_CONFIG_UPDATED = "quote_type_filed_map_config_updated";

    public static final String QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG = "quote_type_simple_filed_map_config";

    public static final String QUOTE_TYPE_SIMPLE_FILED_MAP_CONFIG_UPDATED = "quote_type_simple_filed_map_config_updated";

    public static final String QUOTE_CENTER_RECORD_EXPANDED = "quote_center_record_expanded";

}
