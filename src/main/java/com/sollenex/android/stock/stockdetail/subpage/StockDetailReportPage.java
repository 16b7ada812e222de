/*
 * Builds and fills the report tab of a stock detail screen. On first show it inflates a list with
 * a header, then fires three requests for the stock's rating statistics, earnings forecasts and
 * report list. Each answer fills its own section if it holds data, and each answer lowers a shared
 * pending counter. Once all three have answered, the loading view gives way to the list, and an
 * empty view appears if none returned data. Two inner adapters turn rating and forecast rows into
 * text cells for SNBTextTableView tables, each with a fixed title row.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.adapter.StockReportListAdapter;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockReport;
import com.sollenex.android.stock.model.StockReportEarning;
import com.sollenex.android.stock.model.StockReportRate;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockdetail.StockDetailFragment;
import com.sollenex.android.stock.view.SNBTextTableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not a view itself: it drives views found in the fragment's layout, so it must be created after
 * that layout exists.
 */
public class StockDetailReportPage {
    private ThemedFragment fragment;
    private Activity activity;

    private ViewGroup rootView;

    private View loadingView; // 加载
    private ListView listView;
    private ViewGroup headerView;

    private View reportRateViewWrapper;
    private SNBTextTableView reportRateTableView;
    private SNBTextTableView reportEarnTableView;
    private View reportEarnViewWrapper;
    private View emptyView;

    private View titleWrapper;
    private StockReportListAdapter adapter;

    /**
     * Requests still outstanding: requestData sets it to 3, and each success or error lowers it by
     * one; reaching zero ends loading.
     */
    private int requestCount;
    /**
     * Requests that returned at least one item; if it is still zero after all three answer, the
     * empty view is shown.
     */
    private int availableResponseCount = 0;

    private StockColor stockColor;
    private StockQuote stockQuote;
    /**
     * Maps a rating label to a text color, and the same label with a trailing b to a second color;
     * filled once in the constructor and shared with the report list adapter.
     */
    private Map<String, Integer> rateEventColor = new HashMap<String, Integer>();

    public StockDetailReportPage(StockDetailFragment fragment, StockColor stockColor, StockQuote stockQuote) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.stockColor = stockColor;
        this.stockQuote = stockQuote;
        // fragment.getView() must already be non-null here, so this page can only be built after
        // the fragment's view is created.
        rootView = (ViewGroup) fragment.getView().findViewById(R.id.stock_detail_report_tab_container);
        // Keeps the tab at least three quarters of the screen tall, e.g. 1920 px screen height
        // gives 1920 * 3 / 4 = 1440 px.
        rootView.setMinimumHeight(ScreenUtils.getScreenHeightCompat(fragment.getActivity()) * 3 / 4);
        // The color map is filled now, before initViews hands it to the list adapter and before
        // any rating table reads it.
        setRateTextColor();
    }

    public void show() {
        // An empty container means the layout was never inflated; later calls only make it visible
        // again and do not refetch.
        if (rootView.getChildCount() == 0) {
            initViews();
            requestData();
        }
        rootView.setVisibility(View.VISIBLE);
    }

    private void requestData() {
        // Set before the three loads start, so the counter falls to zero only after every one of
        // them has answered.
        requestCount = 3;
        loadReportRate();
        loadReportEarn();
        loadReport();
    }

    private void loadReportRate() {
        StockModuleClient.getStockReportRate(stockQuote.symbol, new HostedCallback<ArrayList<StockReportRate>>(fragment) {
            @Override
            public void onResponse(ArrayList<StockReportRate> arrayList) {
                // An empty result leaves the rating section as the layout left it and is not
                // counted as available data.
                if (arrayList.size() > 0) {
                    reportRateTableView.setAdapter(new ReportRateAdapter(arrayList));
                    reportRateViewWrapper.setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.reportRateViewDivider).setVisibility(View.VISIBLE);
                    availableResponseCount++;
                }
                // Called on both the success and error paths, so each request lowers the counter
                // exactly once.
                hideLoadingView();
            }

            @Override
            public void onErrorResponse(RequestError requestError) {
                // A failure is reported through ErrorHandler and otherwise treated like an empty
                // result.
                ErrorHandler.handleError(requestError, false);
                hideLoadingView();
            }
        });
    }

    private void loadReportEarn() {
        StockModuleClient.getStockReportEarnForecast(stockQuote.symbol, new HostedCallback<ArrayList<StockReportEarning>>(fragment) {
            @Override
            public void onResponse(ArrayList<StockReportEarning> arrayList) {
                if (arrayList.size() > 0) {
                    reportEarnTableView.setAdapter(new ReportEarnAdapter(arrayList));
                    reportEarnViewWrapper.setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.reportEarnViewDivider).setVisibility(View.VISIBLE);
                    availableResponseCount++;
                }
                hideLoadingView();
            }

            @Override
            public void onErrorResponse(RequestError requestError) {
                ErrorHandler.handleError(requestError, false);
                hideLoadingView();
            }
        });
    }

    private void loadReport() {
        StockModuleClient.getStockReportList(stockQuote.symbol, 20, new HostedCallback<ArrayList<StockReport>>(fragment) {
            @Override
            public void onResponse(ArrayList<StockReport> reportList) {
                // Unlike the two table loads, this one fills the list adapter and reveals the
                // list's title row.
                if (reportList.size() > 0) {
                    titleWrapper.setVisibility(View.VISIBLE);
                    adapter.setData(reportList);
                    availableResponseCount++;
                }
                hideLoadingView();
            }

            @Override
            public void onErrorResponse(RequestError requestError) {
                ErrorHandler.handleError(requestError, false);
                hideLoadingView();
            }
        });
    }

    private void hideLoadingView() {
        // Trace: the counter goes 3, 2, 1, 0. If the rating list is empty, the forecast fails and
        // the report list has 5 items, then availableResponseCount is 1 and the empty view stays
        // hidden.
        requestCount--;
        if (requestCount <= 0) {
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (availableResponseCount == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    //region 处理页面布局的相关
    private void initViews() {
        if (rootView.getChildCount() == 0) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Attaching the inflated layout to rootView makes its child count nonzero, which is
            // the flag show() checks.
            inflater.inflate(R.layout.stock_detail_report_tab_view, rootView);

            loadingView = rootView.findViewById(R.id.stock_detail_report_tab_loading_view);
            listView = (ListView) rootView.findViewById(R.id.stock_detail_report_tab_list_view);

            // 设置有评级和盈利预测数据时的 HeaderView
            LayoutInflater headerInflater = LayoutInflater.from(activity);
            // Inflated with listView as parent only for layout params; attachToRoot is false
            // because addHeaderView does the attaching.
            headerView = (ViewGroup) headerInflater.inflate(R.layout.stock_detail_report_tab_view_header, listView, false);
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(headerView);

            reportRateTableView = (SNBTextTableView) headerView.findViewById(R.id.reportRateView);
            reportEarnTableView = (SNBTextTableView) headerView.findViewById(R.id.reportEarnView);
            reportRateViewWrapper = headerView.findViewById(R.id.reportRateViewWrapper);
            reportEarnViewWrapper = headerView.findViewById(R.id.reportEarnViewWrapper);
            // The empty view lives inside the header, so it becomes visible only together with the
            // list.
            emptyView = headerView.findViewById(R.id.empty_view_content_wrapper);

            titleWrapper = headerView.findViewById(R.id.titleWrapper);


            // The list adapter receives the same rating color map, so report rows and the rating
            // table share one palette.
            adapter = new StockReportListAdapter(activity, stockQuote, rateEventColor);
            listView.setAdapter(adapter);

            loadingView.setVisibility(View.VISIBLE);

            // Same spacing for both tables' borders and columns, e.g. 6 dp at density 3 is 18 px.
            int padding = (int) ScreenUtils.dipToPx(activity, 6f);
            reportRateTableView.setBorderPadding(padding);
            reportEarnTableView.setBorderPadding(padding);

            reportRateTableView.setColumnPadding(padding);
            reportEarnTableView.setColumnPadding(padding);

            // 数据来源
            View dataSource = headerView.findViewById(R.id.report_provider);
            dataSource.setVisibility(View.VISIBLE);
            dataSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the page for a fixed path built by UrlBuilder when the data source
                    // line is tapped.
                    Navigator.openUrl(UrlBuilder.buildUrl("/5351390332"), activity);
                }
            });
        }
    }

    private void setRateTextColor() {
        // 买入
        rateEventColor.put("买入", Color.parseColor("#336AFF"));
        rateEventColor.put("增持", Color.parseColor("#3DA2FF"));
        rateEventColor.put("中性", Color.parseColor("#AAAAAA"));
        rateEventColor.put("减持", Color.parseColor("#FFA728"));
        rateEventColor.put("卖出", Color.parseColor("#FF8B2E"));

        // The night mode flag is read only once here, so a theme change after construction does
        // not rebuild these colors.
        if (ThemeManager.getInstance().isNightMode()) {
            rateEventColor.put("买入b", Color.parseColor("#1E3569"));
            rateEventColor.put("增持b", Color.parseColor("#1F3D58"));
            rateEventColor.put("中性b", Color.parseColor("#3B3D40"));
            rateEventColor.put("减持b", Color.parseColor("#4D432F"));
            rateEventColor.put("卖出b", Color.parseColor("#513C2D"));
        } else {
            rateEventColor.put("买入b", Color.parseColor("#DAE5FF"));
            rateEventColor.put("增持b", Color.parseColor("#DAEDFF"));
            rateEventColor.put("中性b", Color.parseColor("#EDF0F5"));
            rateEventColor.put("减持b", Color.parseColor("#FFF0D0"));
            rateEventColor.put("卖出b", Color.parseColor("#FFECD8"));
        }
    }
    //endregion

    private class ReportEarnAdapter extends SNBTextTableView.TextTableAdapter {

        /**
         * Each column's width fraction is its entry divided by this value. For example, the year
         * column gets 50 / 372, about 0.134 of the table width.
         */
        private float countWidth = 372;
        /**
         * These widths add up to 372, so the five fractions add up to exactly 1 of the table
         * width.
         */
        private float[] columnWidthPercent = new float[]{50, 85, 108, 64, 65};

        private String[] titleList = new String[]{"年份", "每股收益", "净资产收益率", "市净率", "市盈率"};

        private int titleTextSize = (int) ScreenUtils.dipToPx(activity, 13);
        private int contentTextSize = (int) ScreenUtils.dipToPx(activity, 15);
        private int level1TextColor = ResourceHelper.getThemeColor(R.attr.attr_text_level1_color, activity);
        private int level2TextColor = ResourceHelper.getThemeColor(R.attr.attr_text_level2_color, activity);

        private List<StockReportEarning> data;
        private int rowHeight;

        public ReportEarnAdapter(List<StockReportEarning> data) {
            this.data = data;
            rowHeight = (int) ScreenUtils.dipToPx(activity, 40);
        }

        @Override
        public int getRowCount() {
            // One extra row holds the titles, e.g. 3 forecasts give 4 rows; null data gives no
            // rows at all, not even titles.
            return data == null ? 0 : data.size() + 1;
        }

        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public int getRowHeight(int i) {
            return rowHeight;
        }

        @Override
        public float getColumnWidthPercent(int rowIdx, int columnIdx) {
            // Widths depend only on the column, so every row lines up under the title row.
            return columnWidthPercent[columnIdx] / countWidth;
        }

        @Override
        public String getText(int rowIdx, int columnIdx) {
            String text = null;
            if (rowIdx == 0) {
                text = titleList[columnIdx];
            } else {
                // Row 0 is the title row, so data row r reads list index r - 1.
                StockReportEarning earning = data.get(rowIdx - 1);
                switch (columnIdx) {
                    case 0:
                        text = earning.getForecastYear();
                        break;
                    case 1:
                        // A missing number shows "--"; otherwise TextFormatter formats the double
                        // value.
                        text = earning.getEps() == null ? "--" : TextFormatter.formatDecimal(earning.getEps().doubleValue());
                        break;
                    case 2:
                        text = earning.getRoe() == null ? "--" : TextFormatter.formatDecimal(earning.getRoe().doubleValue());
                        break;
                    case 3:
                        text = earning.getPb() == null ? "--" : TextFormatter.formatDecimal(earning.getPb().doubleValue());
                        break;
                    case 4:
                        text = earning.getPe() == null ? "--" : TextFormatter.formatDecimal(earning.getPe().doubleValue());
                        break;
                }
                // Also covers a null forecast year from column 0.
                if (text == null) {
                    text = "--";
                }
            }
            return text;
        }

        @Override
        public int getTextSize(int rowIdx, int columnIdx) {
            return rowIdx == 0 ? titleTextSize : contentTextSize;
        }

        @Override
        public int getTextColor(int rowIdx, int columnIdx) {
            // Titles use the level 1 color; in data rows the year column uses level 2 and the
            // number columns use level 1.
            return rowIdx == 0 ? level1TextColor : columnIdx == 0 ? level2TextColor : level1TextColor;
        }

        @Override
        public boolean haveUnderLine(int rowIdx) {
            return rowIdx == 0;
        }

        @Override
        public Paint.Align getAlign(int rowIdx) {
            // Titles are drawn left-aligned and data cells centered.
            return rowIdx == 0 ? Paint.Align.LEFT : Paint.Align.CENTER;
        }
    }

    private class ReportRateAdapter extends SNBTextTableView.TextTableAdapter {

        /**
         * Each column's width fraction is its entry divided by this value, e.g. the period column
         * gets 55 / 363, about 0.152.
         */
        private float countWidth = 363;
        private float[] columnWidthPercent = new float[]{55, 64, 38, 38, 38, 38, 38, 51};

        private String[] titleList = new String[]{"时间段", "综合评级", "买入", "增持", "中性", "减持", "卖出", "总家数"};

        private int titleTextSize = (int) ScreenUtils.dipToPx(activity, 13);
        private int contentTextSize = (int) ScreenUtils.dipToPx(activity, 15);
        private int level1TextColor = ResourceHelper.getThemeColor(R.attr.attr_text_level1_color, activity);
        private int level2TextColor = ResourceHelper.getThemeColor(R.attr.attr_text_level2_color, activity);

        private List<StockReportRate> data;
        private int rowHeight;

        public ReportRateAdapter(List<StockReportRate> data) {
            this.data = data;
            rowHeight = (int) ScreenUtils.dipToPx(activity, 40);
        }

        @Override
        public int getRowCount() {
            // Same layout rule as the forecast table: one title row plus one row per rating entry.
            return data == null ? 0 : data.size() + 1;
        }

        @Override
        public int getColumnCount() {
            return 8;
        }

        @Override
        public int getRowHeight(int i) {
            return rowHeight;
        }

        @Override
        public float getColumnWidthPercent(int rowIdx, int columnIdx) {
            return columnWidthPercent[columnIdx] / countWidth;
        }

        @Override
        public String getText(int rowIdx, int columnIdx) {
            String text = null;
            if (rowIdx == 0) {
                text = titleList[columnIdx];
            } else {
                StockReportRate rate = data.get(rowIdx - 1);
                switch (columnIdx) {
                    case 0:
                        // The month is joined to the suffix as given, e.g. 3 becomes "3月内".
                        text = rate.getStatisticMonth() + "月内";
                        break;
                    case 1:
                        // This text is also the key getTextColor looks up in rateEventColor, so it
                        // must match a label there exactly to be colored.
                        text = rate.getCompositeRating();
                        break;
                    case 2:
                        text = rate.getBuyAgencyNum() == null ? "--" : String.valueOf(rate.getBuyAgencyNum());
                        break;
                    case 3:
                        text = rate.getIncreaseAgencyNum() == null ? "--" : String.valueOf(rate.getIncreaseAgencyNum());
                        break;
                    case 4:
                        text = rate.getNeutralAgencyNum() == null ? "--" : String.valueOf(rate.getNeutralAgencyNum());
                        break;
                    case 5:
                        text = rate.getReduceAgencyNum() == null ? "--" : String.valueOf(rate.getReduceAgencyNum());
                        break;
                    case 6:
                        text = rate.getSellAgencyNum() == null ? "--" : String.valueOf(rate.getSellAgencyNum());
                        break;
                    case 7:
                        text = rate.getRatingAgencyNum() == null ? "--" : String.valueOf(rate.getRatingAgencyNum());
                        break;
                }
                // Catches a null composite rating, which then shows "--".
                if (text == null) {
                    text = "--";
                }
            }
            return text;
        }

        @Override
        public int getTextSize(int rowIdx, int columnIdx) {
            return rowIdx == 0 ? titleTextSize : contentTextSize;
        }

        @Override
        public int getTextColor(int rowIdx, int columnIdx) {
            // a rating without a known color (e.g. "--") falls back to the default text color
            return rowIdx == 0 ? level1TextColor : columnIdx == 0 ? level2TextColor
                    : columnIdx == 1 && rateEventColor.containsKey(getText(rowIdx, columnIdx)) ? rateEventColor.get(getText(rowIdx, columnIdx))
                    : level1TextColor;
        }

        @Override
        public boolean haveUnderLine(int rowIdx) {
            // Only the title row is drawn with an underline, separating it from the data rows.
            return rowIdx == 0;
        }

        @Override
        public Paint.Align getAlign(int rowIdx) {
            // Titles left-aligned, counts and ratings centered, as in the forecast table.
            return rowIdx == 0 ? Paint.Align.LEFT : Paint.Align.CENTER;
        }
    }

}
