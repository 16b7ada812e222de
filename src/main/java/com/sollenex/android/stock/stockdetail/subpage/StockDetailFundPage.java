/*
 * Fills a stock's fund tab with three parts: a grid of the industries the stock belongs to, a bar
 * chart of net large-order inflow over recent days, and today's inflow and outflow by order size
 * as text, a pie chart and a bar chart. The constructor caches views from the host fragment's
 * existing view and sizes the bars from the screen width. bindFundData, also reached through
 * refresh, shows the loading view and fires two independent requests. Each response fills its own
 * part, hides the loading view and reveals the content, so whichever answer arrives first ends the
 * loading state. The cap-flow response feeds the recent-days chart before today's section, and
 * that order matters because the first reorders the shared list.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.common.ui.widget.CircleBackgroundView;
import com.sollenex.android.common.ui.widget.GridLinearLayout;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.CapFlow;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockStatus;
import com.sollenex.android.stock.quotecenter.StockRankMoreListActivity;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.view.StockDetailFundDialog;
import com.sollenex.chart.data.ChartData;
import com.sollenex.chart.data.DataPoint;
import com.sollenex.chart.data.SeriesData;
import com.sollenex.chart.util.ValueFormatter;
import com.sollenex.chart.view.SimpleBarChart;
import com.sollenex.chart.view.SpiderPieChart;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StockDetailFundPage {
    private final View rootView;

    private StockColor stockColor;

    private View loadingView;
    private GridLinearLayout fundPlateContainerView;
    private TextView fundOrderTitleView;
    private TextView fundMadCountView;
    private SimpleBarChart fundOrderChart;

    private SpiderPieChart todayPieChart;

    private TextView fundTodayTitleView;
    private TextView todayMadCountView;
    private TextView todayBigInView;
    private TextView todayBigOutView;
    private TextView todayMiddleInView;
    private TextView todayMiddleOutView;
    private TextView todaySmallInView;
    private TextView todaySmallOutView;
    private SimpleBarChart todayBarChart;

    private View contentContainer;
    private ThemedFragment fragment;

    private StockQuote stockQuote;
    /**
     * Bar labels for net small, middle and large orders on today's bar chart.
     */
    private static final String CHART_NET_SMALL = "净小单";
    private static final String CHART_NET_MIDDLE = "净中单";
    private static final String CHART_NET_LARGE = "净大单";
    /**
     * Pie labels for large, middle and small orders; each label serves both the inflow and the
     * outflow slice of that size.
     */
    private static final String CHART_LARGE = "大单";
    private static final String CHART_MIDDLE = "中单";
    private static final String CHART_SMALL = "小单";
    /**
     * Pixel widths computed once in the constructor. Each is used as both bar width and bar space,
     * the small one for today's chart and the big one for the recent-days chart.
     */
    private int smallBarWidth = 0;
    private int bigBarWidth = 0;

    public StockDetailFundPage(ThemedFragment fragment, StockColor stockColor, StockQuote stockQuote) {
        this.stockColor = stockColor;
        this.stockQuote = stockQuote;
        this.fragment = fragment;
        int screenWidth = ScreenUtils.getScreenWidthCompat(fragment.getContext());
        // Example on a 1080-px-wide screen where 12dp is 36px: (1080 - 72 - 40) / 9 = 107 px. Up
        // to five bars and four gaps of this same width make up the nine widths.
        bigBarWidth = (screenWidth - (int) (2 * ScreenUtils.dipToPx(fragment.getContext(), 12)) - 40) / 9;
        // Same screen with 68dp as 204px: ((1080 - 204) / 2 - 40) / 5 = (438 - 40) / 5 = 79 px.
        // This width is shared by today's three bars and two gaps.
        smallBarWidth = ((int) ((screenWidth - ScreenUtils.dipToPx(fragment.getContext(), 68)) / 2) - 40) / 5;
        View view = fragment.getView();
        rootView = view.findViewById(R.id.stock_detail_fund);
        fundPlateContainerView = (GridLinearLayout) view.findViewById(R.id.stock_detail_tab_fund_plate_container);
        contentContainer = view.findViewById(R.id.stock_detail_tab_fund_content_container);

        fundMadCountView = (TextView) view.findViewById(R.id.stock_detail_tab_fund_order_mad_count);
        fundOrderChart = (SimpleBarChart) view.findViewById(R.id.stock_detail_tab_fund_order_chart);
        fundOrderTitleView = (TextView) view.findViewById(R.id.stock_detail_tab_fund_order_title);

        todayPieChart = (SpiderPieChart) view.findViewById(R.id.stock_detail_tab_fund_today_pie_chart);

        todayMadCountView = (TextView) view.findViewById(R.id.stock_detail_tab_fund_today_mad_count);
        fundTodayTitleView = (TextView) view.findViewById(R.id.stock_detail_tab_fund_today_title);
        todayBigInView = (TextView) view.findViewById(R.id.today_big_in);
        todayBigOutView = (TextView) view.findViewById(R.id.today_big_out);
        todayMiddleInView = (TextView) view.findViewById(R.id.today_middle_in);
        todayMiddleOutView = (TextView) view.findViewById(R.id.today_middle_out);
        todaySmallInView = (TextView) view.findViewById(R.id.today_small_in);
        todaySmallOutView = (TextView) view.findViewById(R.id.today_small_out);
        todayBarChart = (SimpleBarChart) view.findViewById(R.id.today_bar_chart);
        View todayInfoButton = view.findViewById(R.id.today_info_btn);
        loadingView = view.findViewById(R.id.stock_detail_tab_fund_loading_view);


        CircleBackgroundView orderInCircle = (CircleBackgroundView) view.findViewById(R.id.stock_detail_tab_fund_order_in_circle);
        CircleBackgroundView orderOutCircle = (CircleBackgroundView) view.findViewById(R.id.stock_detail_tab_fund_order_out_circle);
        CircleBackgroundView todayInCircle = (CircleBackgroundView) view.findViewById(R.id.stock_detail_tab_fund_today_in_circle);
        CircleBackgroundView todayOutCircle = (CircleBackgroundView) view.findViewById(R.id.stock_detail_tab_fund_today_out_circle);
        // showColor picks the up or down color from the sign of its argument. Passing 1.0 or -1.0
        // fixes the legend dots to those colors, the same way every colored value below is
        // handled.
        orderInCircle.setColor(stockColor.showColor(1.0));
        orderOutCircle.setColor(stockColor.showColor(-1.0));
        todayInCircle.setColor(stockColor.showColor(1.0));
        todayOutCircle.setColor(stockColor.showColor(-1.0));

        ViewGroup.LayoutParams layoutParams = todayPieChart.getLayoutParams();
        // The pie chart is made three fifths of the screen width tall, e.g. 648 px on a 1080-px
        // screen.
        layoutParams.height = screenWidth * 3 / 5;
        todayPieChart.setLayoutParams(layoutParams);
        todayInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StockDetailFundDialog(fragment.getContext()).show();
            }
        });
        // Keeps the tab at least three quarters of the screen height while it loads or holds
        // little content.
        rootView.setMinimumHeight(ScreenUtils.getScreenHeightCompat(fragment.getActivity()) * 3 / 4);
    }

    public void bindFundData() {
        rootView.setVisibility(View.VISIBLE);
        // showLoading runs before the requests so that its height choice still sees whether an
        // earlier load made the content visible.
        showLoading();
        // The two requests run independently and may finish in either order; neither waits for the
        // other.
        StockModuleClient.getIndustryIndexInfo(stockQuote.symbol, "SW2014,BD1105", new HostedCallback<JsonObject>(fragment) {
            @Override
            public void onErrorResponse(RequestError requestError) {
                ErrorHandler.handle(requestError, true);
            }

            @Override
            public void onResponse(JsonObject response) {
                JsonArray industryList = response.getAsJsonArray("industryList");
                Type listIndustry = new TypeToken<List<IndustryInStock>>() {
                }.getType();
                List<IndustryInStock> industryJsonArray = GsonProvider.getGson().fromJson(industryList.toString(), listIndustry);
                bindFundPlateList(industryJsonArray);
                hideLoading();
                contentContainer.setVisibility(View.VISIBLE);
            }
        });
        StockModuleClient.getCapFlow(stockQuote.symbol, 5, new HostedCallback<JsonObject>(fragment) {
            @Override
            public void onErrorResponse(RequestError requestError) {
                ErrorHandler.handle(requestError, true);
            }

            @Override
            public void onResponse(JsonObject response) {
                JsonArray capFlow = response.getAsJsonArray("list");
                Type listCapFlow = new TypeToken<List<CapFlow>>() {
                }.getType();
                List<CapFlow> capFlowList = new Gson().fromJson(capFlow.toString(), listCapFlow);
                // Reverses the parsed order before both binders run. bindFundCapFlowChart then
                // reverses its tail sublist in place, which also reorders this list. With five
                // entries A..E from the server, the list becomes E..A here, then A..E again after
                // the chart, so bindTodayFund reads A as its first entry.
                Collections.reverse(capFlowList);
                // Must run before bindTodayFund, because the in-place reversal above decides which
                // entry that method reads first.
                bindFundCapFlowChart(capFlowList);
                bindTodayFund(capFlowList);
                hideLoading();
                contentContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindFundPlateList(List<IndustryInStock> industryJsonArray) {
        // A missing or empty list returns early and leaves any plates from a previous bind in
        // place.
        if (industryJsonArray == null || industryJsonArray.size() == 0)
            return;
        // Clears old plates so that a refresh does not append duplicates.
        fundPlateContainerView.removeAllViews();
        for (int i = 0; i < industryJsonArray.size(); i++) {
            final IndustryInStock industry = industryJsonArray.get(i);
            // Passing the container without attaching lets the inflater create layout params from
            // the container, and the margin cast below reads those params.
            View plateView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_stock_detail_fund_plate,
                    fundPlateContainerView, false);
            TextView plateTitle = (TextView) plateView.findViewById(R.id.plate_title);
            TextView plateFluctuate = (TextView) plateView.findViewById(R.id.plate_fluctuate);
            plateTitle.setText(industry.getName());
            plateFluctuate.setTextColor(stockColor.showColor(industry.getPercent()));
            plateFluctuate.setText(TextFormatter.formatSignedPercent(industry.getPercent()));
            fundPlateContainerView.addView(plateView);
            // Items at even positions 0, 2, 4... get a 12dp right margin; odd positions keep their
            // inflated margins.
            if (i % 2 == 0) {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) plateView.getLayoutParams();
                marginLayoutParams.rightMargin = (int) ScreenUtils.dipToPx(fragment.getContext(), 12);
                plateView.setLayoutParams(marginLayoutParams);
            }
            plateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the rank list for this industry, passing the rank type code and
                    // the IndustryInStock object as extras.
                    Intent intent = new Intent(fragment.getActivity(), StockRankMoreListActivity.class);
                    intent.putExtra("extra_rank_type", 61);
                    intent.putExtra("extra_industry", industry);
                    fragment.getActivity().startActivity(intent);
                }
            });
        }
    }

    public void hide() {
        // Dropping the plate views means the next bind rebuilds them from its response.
        fundPlateContainerView.removeAllViews();
        rootView.setVisibility(View.GONE);
    }

    /**
     * 近五日大单净流入
     */
    private void bindFundCapFlowChart(List<CapFlow> jsonData) {
        // With no data the total shows 0.00 and the chart is not given new data.
        if (jsonData == null || jsonData.size() == 0) {
            fundMadCountView.setTextColor(0);
            fundMadCountView.setText("0.00");
            return;
        }
        List<DataPoint> traceDatas = new ArrayList<>();
        // Only the last five entries at most are plotted; with three entries, length becomes 3 and
        // the sublist covers all of them.
        int length = 5;
        if (length > jsonData.size()) {
            length = jsonData.size();
        }
        // subList is a view backed by jsonData, so reversing it below also reorders the caller's
        // list.
        List<CapFlow> jsonArrays = jsonData.subList(jsonData.size() - length, jsonData.size());

        // Each point's label is month and day, taken from the entry's time read as epoch
        // milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        fundOrderTitleView.setText(fragment.getString(R.string.stock_detail_fund_order_title));
        Collections.reverse(jsonArrays);
        double orderMadCount = 0;
        for (int i = 0; i < jsonArrays.size(); i++) {
            CapFlow jsonObject = jsonArrays.get(i);
            String date = sdf.format(new Date(jsonObject.getTime()));
            // Bars are plotted in units of 10,000 while the running total stays unscaled. An entry
            // of 25,000 draws a 2.5 bar and adds 25,000 to the total.
            double inSubOutL = jsonObject.getInSubOutL();
            traceDatas.add(new DataPoint(date, (float) (inSubOutL / 10000)));
            orderMadCount += jsonObject.getInSubOutL();
        }
        // The total takes its color from its sign, and formatCompactAmount turns it into the text
        // shown above the chart.
        fundMadCountView.setTextColor(stockColor.showColor(orderMadCount));
        String madString = TextFormatter.formatCompactAmount(orderMadCount);
        fundMadCountView.setText(madString);
        SeriesData seriesData = new SeriesData("", traceDatas);
        // Positive bars use the up color; with highlightNegative set, negative bars use
        // negativeColor.
        seriesData.color = stockColor.showColor(1.0);
        seriesData.negativeColor = stockColor.showColor(-1.0);
        List<SeriesData> seriesDataList = new ArrayList<>();
        seriesDataList.add(seriesData);
        final ChartData chartData = new ChartData(seriesDataList);
        fundOrderChart.setData(chartData);
        fundOrderChart.highlightNegative = true;
        fundOrderChart.getLegend().hidden = true;
        // One x label per bar, all of them shown and centred under their bars.
        fundOrderChart.getXGrid().labelCount = seriesData.points.size();
        fundOrderChart.getXGrid().minScale = 0;
        fundOrderChart.getXGrid().maxScale = 0;
        fundOrderChart.getXLabel().alignToCenter();
        fundOrderChart.getXLabel().showAllLabels();
        // Bar width and bar space share the width computed in the constructor.
        fundOrderChart.setBarSpace(bigBarWidth);
        fundOrderChart.setGroupSpace(0);
        fundOrderChart.setDrawValueText(true);
        fundOrderChart.setBarWidth(bigBarWidth);
        fundOrderChart.setZeroLineColor(ResourceHelper.getThemeColor(R.attr.attr_bg_line, fragment.getActivity()));
        // Y-axis labels are blanked; setDrawValueText puts the values on the bars instead.
        fundOrderChart.getYLabel().labelFormat = new ValueFormatter() {
            @Override
            public String format(float value) {
                return "";
            }
        };
        // postInvalidate schedules a redraw with the new data.
        fundOrderChart.postInvalidate();
    }

    /**
     * Builds a label of the title followed by a rounded whole percent, with only the percent part
     * colored.
     */
    private CharSequence getChartText(String title, double per, int color) {
        StringBuilder s = new StringBuilder();
        s.append(title);
        // per arrives as a fraction, so 0.127 becomes 12.7 here.
        per = per * 100;
        StringBuilder s1 = new StringBuilder();
        // Rounds half up by comparing truncations. For 12.7, j is 12 and k is 13, so j becomes 13;
        // for 12.3 both are 12 and the value stays 12.
        int j = (int) per;
        int k = (int) (per + 0.5);
        if (k > j) {
            j = (int) (per + 1);
        }
        s.append(s1.append(j).append("%").toString());
        String string = s.toString();
        SpannableString span = new SpannableString(string);
        // The span starts where the title ends, so only the digits and the % sign take the color.
        span.setSpan(new ForegroundColorSpan(color), title.length(), string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private String formatPrice(double priceNum) {
        // One decimal place, e.g. 12.345 becomes 12.3; used for the per-size amounts already
        // divided by 10,000.
        return String.format("%.1f", priceNum);
    }

    /**
     * 当日资金分布
     */
    private void bindTodayFund(List<CapFlow> jsonData) {
        // Reads the first entry of the list as it stands after bindFundCapFlowChart has reordered
        // it.
        CapFlow jsonObject = null;
        if (jsonData != null && jsonData.size() != 0) {
            jsonObject = jsonData.get(0);
        }
        fundTodayTitleView.setText(R.string.stock_detail_fund_today_title);
        List<DataPoint> traceDatas = new ArrayList<>();
        List<SpiderPieChart.PieEntry> pieDatas = new ArrayList<>();
        // Suspended or delisted stocks are the only ones whose entry date is checked against
        // today.
        boolean needReverse = stockQuote.status == StockStatus.SUSPEND.value()
                || stockQuote.status == StockStatus.DELIST.value();
        // The zero state appears when there is no entry, or when the stock is suspended or
        // delisted and the entry's time is not today. A trading stock shows its entry whatever its
        // date.
        if (jsonObject == null || (needReverse && !DateUtils.isToday(jsonObject.getTime()))) {
            int zeroColor = stockColor.showColor(0);
            todayMadCountView.setTextColor(zeroColor);
            todayMadCountView.setText("0.00");

            todayBigInView.setTextColor(zeroColor);
            todayBigInView.setText("0.0");
            todayBigOutView.setTextColor(zeroColor);
            todayBigOutView.setText("0.0");
            todayMiddleInView.setTextColor(zeroColor);
            todayMiddleInView.setText("0.0");
            todayMiddleOutView.setTextColor(zeroColor);
            todayMiddleOutView.setText("0.0");
            todaySmallInView.setTextColor(zeroColor);
            todaySmallInView.setText("0.0");
            todaySmallOutView.setTextColor(zeroColor);
            todaySmallOutView.setText("0.0");

            // The bar chart still gets its three labeled points, all zero, while the pie list is
            // left empty.
            traceDatas.add(new DataPoint(CHART_NET_SMALL, 0));
            traceDatas.add(new DataPoint(CHART_NET_MIDDLE, 0));
            traceDatas.add(new DataPoint(CHART_NET_LARGE, 0));
        } else {
            // Each inflow and outflow is divided by 10,000 before display: an inL of 1,234,567
            // shows as 123.5.
            Double num1 = jsonObject.getInL();
            double num2 = num1 / 10000;
            double todayBigInPrice = num2;
            Double num3 = jsonObject.getOutL();
            num2 = num3 / 10000;
            double todayBigOutPrice = num2;
            Double num4 = jsonObject.getInM();
            num2 = num4 / 10000;
            double todayMiddleInPrice = num2;
            Double num5 = jsonObject.getOutM();
            num2 = num5 / 10000;
            double todayMiddleOutPrice = num2;
            Double num6 = jsonObject.getInS();
            num2 = num6 / 10000;
            double todaySmallInPrice = num2;
            Double num7 = jsonObject.getOutS();
            num2 = num7 / 10000;
            double todaySmallOutPrice = num2;
            // The net total stays unscaled, is formatted by formatCompactAmount and takes its
            // color from its sign.
            double todayMadPrice = jsonObject.getInSubOutTotal();
            todayMadCountView.setTextColor(stockColor.showColor(todayMadPrice));
            String tMadString = TextFormatter.formatCompactAmount(todayMadPrice);
            todayMadCountView.setText(tMadString);
            // Inflow figures use the up color and outflow figures the down color, whatever their
            // values.
            todayBigInView.setTextColor(stockColor.showColor(1));
            todayBigInView.setText(formatPrice(todayBigInPrice));
            todayBigOutView.setTextColor(stockColor.showColor(-1));
            todayBigOutView.setText(formatPrice(todayBigOutPrice));
            todayMiddleInView.setTextColor(stockColor.showColor(1));
            todayMiddleInView.setText(formatPrice(todayMiddleInPrice));
            todayMiddleOutView.setTextColor(stockColor.showColor(-1));
            todayMiddleOutView.setText(formatPrice(todayMiddleOutPrice));
            todaySmallInView.setTextColor(stockColor.showColor(1));
            todaySmallInView.setText(formatPrice(todaySmallInPrice));
            todaySmallOutView.setTextColor(stockColor.showColor(-1));
            todaySmallOutView.setText(formatPrice(todaySmallOutPrice));
            // Net bars are also scaled by 10,000 and added in the order small, middle, large,
            // matching the CHART_NET labels.
            double todayBuyOrderS = jsonObject.getInSubOutS() / 10000;
            traceDatas.add(new DataPoint(CHART_NET_SMALL, (float) todayBuyOrderS));
            double todayBuyOrderM = jsonObject.getInSubOutM() / 10000;
            traceDatas.add(new DataPoint(CHART_NET_MIDDLE, (float) todayBuyOrderM));
            double todayBuyOrderL = jsonObject.getInSubOutL() / 10000;
            traceDatas.add(new DataPoint(CHART_NET_LARGE, (float) todayBuyOrderL));

            // Six slices are added in the order large, middle and small outflow, then small,
            // middle and large inflow. Each percent field is divided by 100, so 12.5 becomes
            // 0.125.
            SpiderPieChart.PieEntry outLPie = new SpiderPieChart.PieEntry();
            outLPie.color = stockColor.showColor(-1);
            outLPie.percent = jsonObject.getOutLPct() / 100.0;
            outLPie.label = getChartText(CHART_LARGE, outLPie.percent, outLPie.color);
            pieDatas.add(outLPie);

            SpiderPieChart.PieEntry outMPie = new SpiderPieChart.PieEntry();
            outMPie.color = stockColor.showColor(-1);
            outMPie.percent = jsonObject.getOutMPct() / 100.0;
            outMPie.label = getChartText(CHART_MIDDLE, outMPie.percent, outMPie.color);
            pieDatas.add(outMPie);

            SpiderPieChart.PieEntry outSPie = new SpiderPieChart.PieEntry();
            outSPie.color = stockColor.showColor(-1);
            outSPie.percent = jsonObject.getOutSPct() / 100.0;
            outSPie.label = getChartText(CHART_SMALL, outSPie.percent, outSPie.color);
            pieDatas.add(outSPie);

            SpiderPieChart.PieEntry inSPie = new SpiderPieChart.PieEntry();
            inSPie.color = stockColor.showColor(1);
            inSPie.percent = jsonObject.getInSPct() / 100.0;
            inSPie.label = getChartText(CHART_SMALL, inSPie.percent, inSPie.color);
            pieDatas.add(inSPie);

            SpiderPieChart.PieEntry inMPie = new SpiderPieChart.PieEntry();
            inMPie.color = stockColor.showColor(1);
            inMPie.percent = jsonObject.getInMPct() / 100.0;
            inMPie.label = getChartText(CHART_MIDDLE, inMPie.percent, inMPie.color);
            pieDatas.add(inMPie);

            SpiderPieChart.PieEntry inLPie = new SpiderPieChart.PieEntry();
            inLPie.color = stockColor.showColor(1);
            inLPie.percent = jsonObject.getInLPct() / 100.0;
            inLPie.label = getChartText(CHART_LARGE, inLPie.percent, inLPie.color);
            pieDatas.add(inLPie);
            // Removal walks a copy, so the list being shrunk is never the list being iterated.
            ArrayList<SpiderPieChart.PieEntry> tempList = new ArrayList<>(pieDatas);
            for (int i = 0; i < tempList.size(); i++) {
                SpiderPieChart.PieEntry pieEntry = tempList.get(i);
                // Slices under half a percent are dropped: 0.004 gives 0.4 and is removed, while
                // 0.006 gives 0.6 and stays.
                if (pieEntry.percent * 100 < 0.5) {
                    pieDatas.remove(pieEntry);
                }
            }
        }

        // The pie chart gets a one-point placeholder series through setData, while its slices come
        // from setChartData below.
        List<DataPoint> points = new ArrayList<>();
        points.add(new DataPoint("", 0));
        SeriesData seriesData1 = new SeriesData("", points);
        seriesData1.color = stockColor.showColor(1);
        List<SeriesData> seriesDatas = new ArrayList<>();
        seriesDatas.add(seriesData1);
        todayPieChart.setData(new ChartData(seriesDatas));
        todayPieChart.getLegend().hidden = true;
        todayPieChart.setHoleText("资金分布");
        todayPieChart.setChartData(pieDatas);
        todayPieChart.setTextColor(ResourceHelper.getColor(R.color.text_level2_color));
        todayPieChart.setSplitLineColor(ResourceHelper.getThemeColor(R.attr.attr_color_bg, fragment.getActivity()));
        todayPieChart.setEmptyColor(ResourceHelper.getThemeColor(R.attr.attr_text_level4_color, fragment.getActivity()));
        todayPieChart.invalidate();


        // Today's bar chart is configured like the recent-days chart, but with the narrower bar
        // width.
        SeriesData seriesData = new SeriesData("", traceDatas);
        seriesData.color = stockColor.showColor(1);
        seriesData.negativeColor = stockColor.showColor(-1);
        List<SeriesData> seriesDataList = new ArrayList<>();
        seriesDataList.add(seriesData);
        final ChartData chartData = new ChartData(seriesDataList);
        todayBarChart.setData(chartData);
        todayBarChart.highlightNegative = true;
        todayBarChart.getLegend().hidden = true;
        todayBarChart.getXGrid().labelCount = seriesData.points.size();
        todayBarChart.getXGrid().minScale = 0;
        todayBarChart.getXGrid().maxScale = 0;
        todayBarChart.getXLabel().alignToCenter();
        todayBarChart.getXLabel().showAllLabels();
        todayBarChart.setBarSpace(smallBarWidth);
        todayBarChart.setGroupSpace(0);
        todayBarChart.setDrawValueText(true);
        todayBarChart.setBarWidth(smallBarWidth);
        todayBarChart.setZeroLineColor(ResourceHelper.getThemeColor(R.attr.attr_bg_line, fragment.getActivity()));
        todayBarChart.getYLabel().labelFormat = new ValueFormatter() {
            @Override
            public String format(float value) {
                return "";
            }
        };
        todayBarChart.postInvalidate();
    }

    public void refresh() {
        // A refresh reruns both requests. Because content is already visible, showLoading keeps
        // the loading view compact.
        bindFundData();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Before any content has been shown, the loading view is two thirds of the screen tall, e.g.
     * 1280 px on a 1920-px screen. On later reloads it wraps its own content.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
        if (contentContainer.getVisibility() != View.VISIBLE) {
            layoutParams.height = ScreenUtils.getScreenHeightCompat(fragment.getContext()) * 2 / 3;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        loadingView.setLayoutParams(layoutParams);
    }
}
