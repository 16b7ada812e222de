/*
 * Shows a pull-to-refresh table of marginable stocks for the market code passed in the launching
 * intent, with a fixed name column and one scrollable column per price or margin figure. onCreate
 * sizes the cells, wires the adapter, row taps and pull-to-refresh, then requests the list sorted
 * by percent change descending; each reply replaces mData and redraws the table. Tapping a header
 * cell changes the shared orderBy/order pair and reloads from the server, so sorting is done by
 * the request rather than locally. The inner adapter reads orderBy, order, mData and the cell
 * sizes straight from the activity's fields.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockdetail.MarginInfo;
import com.sollenex.android.stock.storage.StockStorageHelp;
import com.sollenex.android.stock.view.PullToRefreshTableFixHeaderView;
import com.sollenex.android.stock.view.TableFixHeaders;

import java.util.ArrayList;

/**
 * Desc: 融资融券 列表页面
 */
public class MarginListActivity extends ThemedActivity {


    /**
     * Intent key holding the market code; the three codes below pick a title prefix, and the code
     * is also sent with every list request.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_US = "US";
    public static final String EXTRA_HK = "hk";
    public static final String EXTRA_CN = "CN";

    /**
     * Field keys, sent to the server as the sort field and used to choose what each column shows.
     */
    private static final String FILED_NAME_SYMBOL = "symbol";
    private static final String FILED_CURRENT = "current";
    private static final String FILED_PERCENT = "percent";
    private static final String FILED_LONG_INITIAL_MARGIN = "long_initial_margin";
    private static final String FILED_LONG_MAINTENANCE_MARGIN = "long_maintenance_margin";
    private static final String FILED_OVERNIGHT_MARGIN = "overnight_margin";
    private static final String FILED_SHORT_MARGIN = "short_margin";

    /**
     * Sort directions sent with the request; the header click toggles between them.
     */
    public static final String ORDER_DESC = "desc";
    public static final String ORDER_ASC = "asc";

    /**
     * Index 0 is the fixed name column (table column -1) and index i+1 is table column i;
     * filedTitles is built in the same order so each header's text and sort key line up.
     */
    private String[] filedKeys = {FILED_NAME_SYMBOL, FILED_CURRENT, FILED_PERCENT, FILED_LONG_INITIAL_MARGIN, FILED_LONG_MAINTENANCE_MARGIN, FILED_OVERNIGHT_MARGIN, FILED_SHORT_MARGIN};
    private String[] filedTitles;

    private PullToRefreshTableFixHeaderView mPullToRefreshTableFixHeaderView;
    private TableFixHeaders mTableFixHeaders;
    private DataAdapter mAdapter;

    /**
     * Current sort field and direction, shared by the request, the header icons and the header
     * click handler.
     */
    private String orderBy;
    private String order;

    /**
     * Pixel sizes filled by setCellDimension and returned by the adapter's getWidth/getHeight.
     */
    private int cellWidth;
    private int cellHeight;
    private int nameWidth;

    private StockColor mStockColor;
    private Context mContext;

    /**
     * 交易市场标识
     */
    private String mExchangeArea;

    /**
     * Latest list from the server; body cells are drawn from this list, and it starts empty so no
     * body cell is filled before the first reply.
     */
    private ArrayList<MarginInfo> mData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin_list);
        mExchangeArea = getIntent().getStringExtra(EXTRA_TYPE);
        // With no market code there is nothing to request, so the screen closes.
        if (TextUtils.isEmpty(mExchangeArea)) finish();
        // US, hk and CN prepend that market's name to the title, and any other code gets the plain
        // title; matching is case-sensitive, so "us" gets the plain title.
        if (TextUtils.equals(mExchangeArea, EXTRA_US))
            setTitle(String.format("%s%s", getString(R.string.market_us), getString(R.string.stock_marginables)));
        else if (TextUtils.equals(mExchangeArea, EXTRA_HK))
            setTitle(String.format("%s%s", getString(R.string.market_hk), getString(R.string.stock_marginables)));
        else if (TextUtils.equals(mExchangeArea, EXTRA_CN))
            setTitle(String.format("%s%s", getString(R.string.market_cn), getString(R.string.stock_marginables)));
        else
            setTitle(getString(R.string.stock_marginables));
        //检测 key 匹配
        filedTitles = new String[]{getString(R.string.position_header_name), getString(R.string.market_current), getString(R.string.market_change)
                , getString(R.string.stock_initial_margin_rate), getString(R.string.stock_maintenance_margin_rate), getString(R.string.stock_reg_t_margin)
                , getString(R.string.stock_short_margin_ratio)};
        setSwipe(false);
        mStockColor = StockColor.getInstance();
        mContext = this;
        mPullToRefreshTableFixHeaderView = (PullToRefreshTableFixHeaderView) findViewById(R.id.margin_list_view);
        mTableFixHeaders = mPullToRefreshTableFixHeaderView.getRefreshableView();
        mTableFixHeaders.hideShadow();
        mAdapter = new DataAdapter(this);
        mTableFixHeaders.setAdapter(mAdapter);
        mTableFixHeaders.setOnRowItemClickListener(new TableFixHeaders.OnRowItemClickListener() {
            @Override
            public void onRowItemClick(TableFixHeaders parent, int row) {
                ArrayList<MarginInfo> data = mAdapter.getData();
                // Guards against taps on rows that are no longer in the current list, for example
                // after a refresh shortened it.
                if (data == null || row < 0 || row >= data.size())
                    return;
                MarginInfo item = data.get(row);
                if (item == null)
                    return;
                Bundle bundle = new Bundle();
                // Only the name and symbol are carried to the detail page, as JSON under
                // extra_json_stock.
                StockQuoteV4 stockQuoteV4 = new StockQuoteV4(item.getName(), item.getSymbol());
                bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(stockQuoteV4));
                Router.getInstance().openWithBundle(mContext, "router://stock_detail", bundle);
            }
        });
        // Default sort is filedKeys[2], the percent-change field, descending.
        orderBy = filedKeys[2];
        order = ORDER_DESC;

        mPullToRefreshTableFixHeaderView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(orderBy, order);
            }
        });
        // Cell sizes are computed before the first request and before the table lays out its
        // cells.
        setCellDimension();
        requestData(orderBy, order);
        //初始化第一次 tips
        if (!StockStorageHelp.defaultStorage().getBoolean("key_margin_list_tip", true)) {
            findViewById(R.id.header_tip_container).setVisibility(View.GONE);
        }
        findViewById(R.id.header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockStorageHelp.defaultStorage().putBoolean("key_margin_list_tip", false);
                findViewById(R.id.header_tip_container).setVisibility(View.GONE);
            }
        });
    }

    private void requestData(String orderBy, String order) {
        int maxPage;
        // Hong Kong without level-2 privilege gets 20 rows and every other case gets 100; either
        // way only page 1 is fetched.
        if (TextUtils.equals(mExchangeArea, EXTRA_HK) && !UserPrivilegeManager.instance().haveHKLevel2Privilege()) {
            maxPage = 20;
        } else {
            maxPage = 100;
        }
        StockModuleClient.getMarginList(mExchangeArea, orderBy, order, 1, maxPage, new HostedCallback<ArrayList<MarginInfo>>(this) {
            @Override
            public void onResponse(ArrayList<MarginInfo> marginGroups) {
                // The refresh indicator is stopped on both success and error, so a pull never
                // stays spinning.
                mPullToRefreshTableFixHeaderView.onRefreshComplete();
                // A null list leaves the table as it was.
                if (marginGroups != null) {
                    mData = marginGroups;
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    // Keeps the horizontal scroll offset but returns to the top row, since the new
                    // sort order can put different rows first.
                    mTableFixHeaders.scrollTo(mTableFixHeaders.getActualScrollX(), 0);
                }
            }

            @Override
            public void onErrorResponse(RequestError error) {
                mPullToRefreshTableFixHeaderView.onRefreshComplete();
                // Errors leave the current table as it is and are only reported.
                ErrorHandler.handle(error);
            }
        });
    }

    private void setCellDimension() {
        // Worked example: a 1080 px screen at density 3 gives nameWidth 426 px and cellWidth (1080
        // − 426) / 2 = 327 px, so two value columns fit beside the name column.
        int screenWidth = ScreenUtils.getScreenWidthCompat(mContext);
        nameWidth = (int) ScreenUtils.dipToPx(mContext, 142);
        cellWidth = (screenWidth - nameWidth) / 2;
        cellHeight = (int) ScreenUtils.dipToPx(MarginListActivity.this, 50);
    }

    private class DataAdapter extends SampleTableAdapter {

        /**
         * View type ids; getViewTypeCount below must stay equal to the number of distinct ids.
         */
        private int TYPE_HEADER = 0;
        private int TYPE_BODY = 1;
        private ArrayList<MarginInfo> data = new ArrayList<>();

        public DataAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return data.size();
        }


        @Override
        public int getColumnCount() {
            // Seven titles minus the fixed name column gives six scrollable columns, numbered 0 to
            // 5, while the name column is addressed as -1.
            return filedTitles.length - 1;
        }

        @Override
        public int getWidth(int column) {
            // 第 -1 列为固定的名称列
            return column == -1 ? nameWidth : cellWidth;
        }

        @Override
        public int getHeight(int row) {
            return cellHeight;
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Row -1 is the header row, so every cell in it, including the name column's, gets the
            // header view type.
            return row < 0 ? TYPE_HEADER : TYPE_BODY;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep header and body views in separate recycling pools.
            return 2;
        }

        @Override
        public String getCellString(int row, int column) {
            // Text is set in setViewStyle, so the base class's string is left empty.
            return "";
        }

        @Override
        public int getLayoutResource(int row, int column) {
            return R.layout.margin_list_textview;
        }

        @Override
        public void setViewStyle(final View convertView, int row, int column) {
            int itemViewType = getItemViewType(row, column);
            final TextView cellText = (TextView) convertView.findViewById(android.R.id.text1);
            LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
            TextView symbolText = (TextView) convertView.findViewById(R.id.item_symbol);
            cellText.setTextColor(Color.RED);
            if (itemViewType == TYPE_HEADER) {
                cellText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                cellText.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level3_color, mContext));
            } else {
                cellText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                cellText.setTextColor(ScreenUtils.getThemeColor(R.attr.attr_text_level1_color, mContext));
            }
            // isHeader also works on columns because the fixed column is -1: name cells align left
            // and show the symbol line on body rows, while value cells align right with it hidden.
            if (!isHeader(column)) {
                //右对齐
                layout1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                symbolText.setVisibility(View.GONE);
            } else {
                layout1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if (!isHeader(row)) {
                    //股票代码展示
                    symbolText.setVisibility(View.VISIBLE);
                }
            }
            // 在表头首部加上排序的箭头
            if (isHeader(row)) {
                // Every header cell first gets the neutral sort icon; only the cell whose key
                // equals orderBy is switched to the up or down arrow.
                cellText.setCompoundDrawablePadding(5);
                cellText.setCompoundDrawablesWithIntrinsicBounds(null, null, ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_default, getContext()), null);
                if (TextUtils.equals(orderBy, filedKeys[column + 1])) {
                    if (order.equals(ORDER_ASC)) {
                        cellText.setCompoundDrawablesWithIntrinsicBounds(null, null, ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_up, getContext()), null);
                    } else {
                        cellText.setCompoundDrawablesWithIntrinsicBounds(null, null, ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_down, getContext()), null);
                    }
                }
            }
            //渲染表格
            if (itemViewType == TYPE_HEADER) {
                // The field key is stored in the view's tag so the click handler reads the key of
                // the cell that was actually tapped.
                final String filed = filedKeys[column + 1];
                cellText.setText(filedTitles[column + 1]);
                convertView.setTag(filed);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String orderField = v.getTag().toString();
                        // Example: sorted by percent descending, tapping percent gives ascending,
                        // while tapping current sorts by current descending.
                        if (TextUtils.equals(orderBy, orderField)) {
                            order = ORDER_ASC.equals(order) ? ORDER_DESC : ORDER_ASC;
                        } else {
                            //切换排序字段时默认降序
                            order = ORDER_DESC;
                        }
                        orderBy = orderField;
                        // Updates the tapped cell at once; notifyDataSetChanged then rebinds every
                        // header so the previous column returns to the neutral icon, and the new
                        // rows arrive when requestData replies.
                        setSortIcon(order, cellText);
                        requestData(orderBy, order);
                        notifyDataSetChanged();
                    }
                });

            } else {
                // Before the first reply mData is empty, so body cells keep their inflated
                // content.
                if (mData.size() == 0) {
                    return;
                }
                // The column's key picks the value, and row indexes mData directly; requestData
                // sets the adapter's list and mData to the same list, so the row count and the
                // values agree.
                switch (filedKeys[column + 1]) {
                    case FILED_NAME_SYMBOL:
                        cellText.setText(mData.get(row).getName());
                        symbolText.setText(mData.get(row).getSymbol());
                        Drawable drawable = null;
                        // US and HK stock types get a market tag icon before the symbol; other
                        // types pass null, which also clears an icon left on a recycled view.
                        if (StockTypeUtils2.isUsStock(mData.get(row).getType())) {
                            drawable = ScreenUtils.getThemeDrawable(R.attr.attr_icon_tag_us, mContext);
                        } else if (StockTypeUtils2.isHkStock(mData.get(row).getType())) {
                            drawable = ScreenUtils.getThemeDrawable(R.attr.attr_icon_tag_hk, mContext);
                        }
                        symbolText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        symbolText.setCompoundDrawablePadding(10);
                        break;
                    case FILED_CURRENT:
                        // Two decimals, e.g. 3.14159 shows as 3.14; the text colour is derived
                        // from the change value.
                        cellText.setText(String.format("%.2f", mData.get(row).getCurrent()));
                        cellText.setTextColor(mStockColor.showColor(mData.get(row).getChg()));
                        break;
                    case FILED_PERCENT:
                        String percent;
                        // A missing percent shows "--" in the colour used for a zero change.
                        if (mData.get(row).getPercent() == null) {
                            percent = "--";
                            cellText.setTextColor(mStockColor.showColor(0d));
                        } else {
                            // The percent is parsed from its string form and formatted with an
                            // explicit sign.
                            percent = TextFormatter.formatSignedPercent(Double.valueOf(mData.get(row).getPercent()));
                            cellText.setTextColor(mStockColor.showColor(mData.get(row).getChg()));
                        }
                        cellText.setText(percent);
                        break;
                    case FILED_LONG_INITIAL_MARGIN:
                        // %% prints a literal percent sign, so a value of 25.0 shows as 25.00%.
                        cellText.setText(String.format("%.2f%%", mData.get(row).getLongInitialMargin()));
                        break;
                    case FILED_LONG_MAINTENANCE_MARGIN:
                        cellText.setText(String.format("%.2f%%", mData.get(row).getLongMaintenanceMargin()));
                        break;
                    case FILED_OVERNIGHT_MARGIN:
                        cellText.setText(String.format("%.2f%%", mData.get(row).getOvernightMargin()));
                        break;
                    case FILED_SHORT_MARGIN:
                        cellText.setText(String.format("%.2f%%", mData.get(row).getShortMargin()));
                        break;
                }

            }
        }

        /**
         * -1 marks both the header row and the fixed name column in this table's indexing.
         */
        private boolean isHeader(int row) {
            return row == -1;
        }

        /**
         * Only swaps the list reference; requestData calls notifyDataSetChanged right after.
         */
        public void setData(ArrayList<MarginInfo> data) {
            this.data = data;
        }

        public ArrayList<MarginInfo> getData() {
            return data;
        }
    }


    /**
     * Used by the header click to show the new direction on the tapped cell before the table
     * rebinds.
     */
    private void setSortIcon(String order, TextView textView) {
        //设置 icon Right
        Drawable drawale = ORDER_ASC.equals(order) ?
                ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_up, mContext)
                : ScreenUtils.getThemeDrawable(R.attr.attr_icon_sort_down, mContext);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawale, null);
    }

}
