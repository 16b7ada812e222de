/*
 * Shows one stock's financial statement as a table with fixed headers: one column per reporting
 * period and one row per configured field. The table data is fetched when the view is created
 * while the page is marked as shown, or when onPageVisible is called. The request goes to one of
 * four endpoints chosen by the page type. The response supplies the company type, the stock name
 * and the period list, and only then is the bundled field config read, because its lookup needs
 * the company type. MyAdapter reads keyList, titleList and mData to build every cell, and
 * isDataRequested stops later requests and lets a recreated view rebuild the table without
 * fetching again.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.common.json.DateUtils2;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.PageVisibleListener;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.base.ModuleBaseFragment;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.view.TableFixHeaders;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FinancialDataPageFragment extends ModuleBaseFragment implements PageVisibleListener {

    /**
     * The page type picks both the endpoint in getTableData and the top-level object read from the
     * field config asset.
     */
    public static final String PAGE_TYPE_ZCFZB = "ZCFZB";
    public static final String PAGE_TYPE_XJLLB = "XJLLB";
    public static final String PAGE_TYPE_GSLRB = "GSLRB";
    public static final String PAGE_TYPE_ZYZB = "ZYZB";

    /**
     * Passed unchanged as the time-region argument of the data request.
     */
    public static final String TIME_REGION_ALL = "";
    public static final String TIME_REGION_Q1 = "Q1";
    public static final String TIME_REGION_Q2 = "Q2";
    public static final String TIME_REGION_Q3 = "Q3";
    public static final String TIME_REGION_Q4 = "Q4";

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_SYMBOL = "arg_symbol";
    public static final String ARG_PAGE_TYPE = "arg_page_type";
    public static final String ARG_TIME_REGION = "arg_time_region";

    private String mSymbol; //股票代码
    /**
     * Selects the sub-object of the page's config section; it is set only when a response arrives,
     * so the config cannot be read before then.
     */
    private String mStockType; //公司类型
    private String mPageType;

    private String mName = ""; //股票名称
    /**
     * Each element is one reporting period and becomes one table column.
     */
    private JsonArray mData;
    private TableFixHeaders mTableFixHeaders;
    private View mContainerView;

    /**
     * Separates a config title from its unit, e.g. "Margin@%" gives the row label "Margin" and the
     * unit "%".
     */
    private static final String UNIT_MATCH_SYMBOL = "@";

    /**
     * Parallel lists in config entry order: keyList holds JSON field names and titleList holds
     * their display titles; index 0 is the date field used for column headers, so table rows start
     * at index 1.
     */
    private ArrayList<String> keyList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();
    private JsonObject mTableFieldConfig;
    private String timeRegion;
    /**
     * When this is true as the view is created, onCreateView fetches the data at once instead of
     * waiting for onPageVisible.
     */
    private boolean isCurrentShow = false;//判断是否显示

    public boolean isCurrentShow() {
        return isCurrentShow;
    }

    public void setIsCurrentShow(boolean currentShow) {
        isCurrentShow = currentShow;
    }

    /**
     * Becomes true only in onResponse, so a failed request leaves later calls free to try again.
     */
    private boolean isDataRequested = false;

    /**
     * Sent as the paging arguments of every data request.
     */
    public static final int PAGE = 1; //页数
    public static final int PAGE_COUNT = 20;  //每页条数

    public FinancialDataPageFragment() {
    }

    /**
     * The third argument is stored as the time region for the request.
     */
    public static FinancialDataPageFragment newInstance(String symbol, String type, String param) {
        FinancialDataPageFragment fragment = new FinancialDataPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SYMBOL, symbol);
        args.putString(ARG_PAGE_TYPE, type);
        args.putString(ARG_TIME_REGION, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        mSymbol = getArguments().getString(ARG_SYMBOL);
        mPageType = getArguments().getString(ARG_PAGE_TYPE);
        timeRegion = getArguments().getString(ARG_TIME_REGION);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContainerView = inflater.inflate(R.layout.fragment_financial_data_page, container, false);
        mTableFixHeaders = (TableFixHeaders) mContainerView.findViewById(R.id.table);
        // The table stays hidden until data exists, so the adapter never runs with an empty mData.
        mTableFixHeaders.setVisibility(View.GONE);

        // A page whose data is already held rebuilds its table on the new view.
        if (isDataRequested) {
            mTableFixHeaders.setVisibility(View.VISIBLE);
            // The host must be a FinancialDataActivity, otherwise this cast throws
            // ClassCastException.
            mTableFixHeaders.setTouchListener(((FinancialDataActivity) getContext()));
            mTableFixHeaders.setAdapter(new MyAdapter(getContext()));
        }

        if (isCurrentShow) {
            getTableData();
        }

        return mContainerView;
    }

    /**
     * 读取配置json
     */
    private void getTableFieldConfig() {
        InputStream in = null;
        try {
            in = getContext().getAssets().open("financial_data_field_name.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            // Gson's JsonObject keeps keys in file order, so the table rows follow the order of
            // the asset's entries.
            mTableFieldConfig = GsonProvider.getGson().fromJson(reader,
                    new TypeToken<JsonObject>() {
                    }.getType());

            // Requires both a section for mPageType and, inside it, an object for mStockType; each
            // entry's key is a data field and its string value is the row title.
            JsonObject pageValueJo = mTableFieldConfig.get(mPageType).getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> entryList = pageValueJo.get(mStockType).getAsJsonObject().entrySet();

            Iterator<Map.Entry<String, JsonElement>> iterator = entryList.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                keyList.add((String) entry.getKey());
                titleList.add(((JsonElement) entry.getValue()).getAsString());
            }

            // Closes the reader over the stream; the finally block also closes the stream when
            // parsing fails part way.
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void getTableData() {

        // Once a response has arrived, later visibility events send no new request.
        if (isDataRequested) {
            return;
        }
        // A page type matching none of the four constants sends no request, so its table stays
        // hidden.
        if (mPageType.equals(PAGE_TYPE_ZCFZB)) {

            StockModuleClient.getF10Data("/stock/f10/balsheet",
                    mSymbol,
                    PAGE,
                    PAGE_COUNT,
                    timeRegion,
                    getListener());

        } else if (mPageType.equals(PAGE_TYPE_XJLLB)) {
            StockModuleClient.getF10Data("/stock/f10/cfstatement",
                    mSymbol,
                    PAGE,
                    PAGE_COUNT,
                    timeRegion,
                    getListener());

        } else if (mPageType.equals(PAGE_TYPE_GSLRB)) {
            StockModuleClient.getF10Data("/stock/f10/incstatement",
                    mSymbol,
                    PAGE,
                    PAGE_COUNT,
                    timeRegion,
                    getListener());
        } else if (mPageType.equals(PAGE_TYPE_ZYZB)) {
            StockModuleClient.getF10Data("/stock/f10/mainindexextend",
                    mSymbol,
                    PAGE,
                    PAGE_COUNT,
                    timeRegion,
                    getListener());
        }
    }

    @NonNull
    private HostedCallback<JsonObject> getListener() {
        // Assignment order matters in onResponse: mStockType must be set before
        // getTableFieldConfig reads the config, and the adapter is attached last because it reads
        // keyList and mData.
        return new HostedCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject json) {

                isDataRequested = true;

                if (mPageType.equals(PAGE_TYPE_ZYZB)) {
                    mStockType = "1";//主要指标页公司类型写死为1
                } else {
                    // For the other page types, the company type from the response chooses the
                    // config variant.
                    mStockType = json.get("comptype").getAsString();
                }
                mName = json.get("name").getAsString();
                mData = json.get("list").getAsJsonArray();

                getTableFieldConfig();

                mTableFixHeaders.setVisibility(View.VISIBLE);
                mTableFixHeaders.setTouchListener(((FinancialDataActivity) FinancialDataPageFragment.this.getContext()));
                mTableFixHeaders.setAdapter(new MyAdapter(FinancialDataPageFragment.this.getContext()));
            }

            @Override
            public void onErrorResponse(RequestError error) {
                // isDataRequested stays false here, so the next onPageVisible asks again.
                ErrorHandler.handleRequestError(error);
            }
        };
    }

    @Override
    public void onPageVisible() {
        getTableData();
    }

    public void onTabReselected() {

    }

    /**
     * Row or column -1 is a fixed header: the header row shows period dates, the header column
     * shows field titles, and their corner shows the stock name.
     */
    public class MyAdapter extends SampleTableAdapter {

        private final int width;
        private final int height;

        public MyAdapter(Context context) {
            super(context);
            Resources resources = context.getResources();
            width = resources.getDimensionPixelSize(R.dimen.table_width);
            height = resources.getDimensionPixelSize(R.dimen.table_height);
        }

        @Override
        public int getRowCount() {
            // Example: 11 config entries give 10 body rows, indexes 0 to 9, mapped to keyList
            // indexes 1 to 10.
            return keyList.size() - 1;//日期为列头，所以不包含日期
        }

        @Override
        public int getColumnCount() {
            return mData.size();
        }

        @Override
        public int getWidth(int column) {
            // The header column takes 40% of the screen width and each data column 30%, e.g. 432
            // px and 324 px on a 1080 px wide screen.
            float screenWid = ScreenUtils.getScreenWidthCompat(getContext());

            if (column == -1) {
                return ((int) (screenWid * 0.4));
            } else {
                return ((int) (screenWid * 0.3));
            }
        }

        @Override
        public int getHeight(int row) {
            return height;
        }

        /**
         * Appends the unit found after "@": whole values print without decimals and others with
         * two, e.g. "X@%" gives "12%" for 12.0 and "3.50%" for 3.5.
         */
        private String formatColumn(String title, double value) {

            String formattedStr;

            if (title.contains(UNIT_MATCH_SYMBOL)) {

                String[] values = title.split(UNIT_MATCH_SYMBOL);

                String unit = values[1];
                if (value == (int) value) {
                    formattedStr = (int) value + unit;
                } else {
                    formattedStr = String.format("%.2f", value) + unit;
                }

            } else {
                formattedStr = String.valueOf(value);
            }
            return formattedStr;
        }

        @Override
        public String getCellString(int row, int column) {/*"ZCFZB": "资产负债表","XJLLB": "现金流量表","GSLRB": "公司利润表","ZYZB": "主要指标"*/

            // "--" is kept for any cell whose value is missing.
            String cellString = "--";

            if (-1 == row && -1 == column) {
                cellString = mName;
            }

            if (-1 == row && column >= 0) {

                JsonObject dataObj = mData.get(column).getAsJsonObject();
                Log.w("cellString", dataObj.get(keyList.get(0)) + "");

                // The column header is that period's date field, keyList index 0, in compact form.
                cellString =  DateUtils2.formatCompactDate(dataObj.get(keyList.get(0)).getAsString());
            }

            if (row >= 0) {
                if (column == -1) {

                    // row增加1过滤掉定位项
                    cellString = getTitle(row + 1);

                } else {
                    //row列加1，过滤掉定位项
                    String key = keyList.get(row + 1);

                    String title = titleList.get(row + 1);

                    JsonObject dataObj = mData.get(column).getAsJsonObject();

                    // A missing object, a missing key or a JSON null all count as no value; on the
                    // main-indicator page, keys starting with "placeholder" show blank instead of
                    // "--".
                    if (null == dataObj || null == dataObj.get(key) || dataObj.get(key).isJsonNull()) {

                        //主要指标不显示data==null的内容
                        if (mPageType.equals(PAGE_TYPE_ZYZB)) {

                            if (key.startsWith("placeholder")) {
                                cellString = "";
                            }
                        }

                    } else if (title.contains(UNIT_MATCH_SYMBOL)) {
                        // Titles with a unit use formatColumn, and all others go through
                        // ChartUtils.formatNumber.
                        cellString = formatColumn(title, dataObj.get(key).getAsDouble());
                    } else {
                        cellString = ChartUtils.formatNumber(dataObj.get(key).getAsDouble());
                    }
                }
            }

            return cellString;
        }

        @Override
        public int getLayoutResource(int row, int column) {
            // Header-row cells use the header layout; body rows and the title column use the body
            // layout.
            if (row == -1) {
                return R.layout.fixed_header_table_header;
            } else {
                return R.layout.fixed_header_table_body;
            }
        }

        @Override
        public void setViewStyle(View row, int row1, int column) {
            // Gravity and typeface are reset first, so the branches below only need to override
            // them.
            TextView tv = (TextView) row.findViewById(android.R.id.text1);
            tv.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, getActivity()));

            // Title cells are left-aligned, and data cells are right-aligned below.
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv.setTypeface(null, Typeface.NORMAL);

            if (column >= 0) {
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            }

            //fix header  or 合计、活动收入等设置为粗体
            if (row1 == -1) {
                tv.setTypeface(null, Typeface.BOLD);
            } else {

                // The row's title decides emphasis: a title ending in "#" makes the whole row
                // bold, and in the title column the "#" is removed and the text turns orange, e.g.
                // "Total#" shows as "Total".
                String cellString = getCellString(row1, -1);

                //固定名称末尾加#列的
                if (cellString.endsWith("#")) {

                    tv.setTypeface(null, Typeface.BOLD);

                    if (column == -1) {
                        cellString = cellString.replace("#", "");
                        tv.setText(cellString);
                        tv.setTextColor(getResources().getColor(R.color.orange));
                        tv.setTypeface(null, Typeface.BOLD);
                    }
                }
            }

            // Alternating stripes: the header row and odd rows use the content background, even
            // rows the plain one, e.g. row 0 plain and row 1 content.
            if (row1 % 2 == 1 || row1 == -1) {
                row.setBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_bg_content, getActivity()));
            } else {
                row.setBackgroundColor(ScreenUtils.getThemeColor(R.attr.attr_bg, getActivity()));
            }
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Two view types, 0 for header rows and 1 for body rows, match getViewTypeCount and
            // the layouts chosen in getLayoutResource.
            if (row < 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }


    /**
     * Returns the display label for a keyList index: the text before "@" when a unit is present,
     * else the whole title.
     */
    private String getTitle(int row) {
        String title = titleList.get(row);

        if (title.contains(UNIT_MATCH_SYMBOL)) {

            String[] values = title.split(UNIT_MATCH_SYMBOL);

            title = values[0];

        }

        return title;
    }

}
