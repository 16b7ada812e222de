/*
 * Builds and drives the F10 tab of the stock detail screen inside a host fragment's view. The
 * content is inflated lazily on the first show(). Shanghai/Shenzhen stocks get five summary units,
 * a trading-data row and an industry comparison bar chart; other markets get a static group of
 * rows that open web pages. For the first kind, the local config is read on the IO worker and the
 * units are formatted on the main thread. One intro request then fills every unit and keeps the
 * industry data in hydbData. The chart is re-parsed off the main thread whenever the switch button
 * changes tab.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.error.ErrorHandler;
import com.sollenex.android.base.util.ConfigUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.base.util.ThreadPools;
import com.sollenex.android.common.Navigator;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.ThemedFragment;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.display.ColorUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.net.HostedCallback;
import com.sollenex.android.stock.base.StockModuleClient;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockdetail.F10PageFragment;
import com.sollenex.android.stock.stockdetail.F10TableFragment;
import com.sollenex.android.stock.stockdetail.IndustryComparisonFragment;
import com.sollenex.android.stock.view.F10UnitView;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action0;

/**
 * 个股详情 Tab F10
 */
public class StockDetailF10Page extends StockDetailF10PageBase
        implements F10UnitView.OnF10UnitTitleClickListener, SNBTabSwitchButtonGroup.OnSwitchButtonClickListener {

    private ThemedFragment fragment;
    private Context context;
    private int stockType;
    /**
     * Set from the constructor; when true, the Hong Kong row group is shown and wired whatever
     * stockType is.
     */
    private boolean isDJ = false;
    private StockQuote stockQuote;

    private ViewGroup rootView;
    private View tabWrapper;
    private View loadingView;
    private F10UnitView zyzbTitleWrapper;
    private F10UnitView gszlTitleWrapper;
    private F10UnitView gbgdTitleWrapper;
    private F10UnitView hydbTitleWrapper;
    private F10UnitView fhpsTitleWrapper;
    private ViewGroup hydbChartWrapper;
    private SNBTabSwitchButtonGroup switchButton;

    /**
     * Null until the intro request succeeds; setHydbChart does nothing while it is null.
     */
    private JsonObject hydbData; // 行业对比数据源

    public StockDetailF10Page(ThemedFragment fragment, StockQuote stockQuote, boolean isDJ) {
        this.stockQuote = stockQuote;

        this.fragment = fragment;
        this.context = fragment.getContext();
        this.stockType = stockQuote.type;
        this.isDJ = isDJ;

        // Requires the host fragment's view to exist already. The minimum height is three quarters
        // of the screen height, e.g. 1920 px gives 1440 px.
        rootView = (ViewGroup) fragment.getView().findViewById(R.id.stock_detail_f10);
        rootView.setMinimumHeight(ScreenUtils.getScreenHeightCompat(fragment.getActivity()) * 3 / 4);
    }

    @Override
    public void show() {
        // An empty rootView means the content is not built yet, so views are created and requests
        // sent only on the first show.
        if (rootView.getChildCount() == 0) {
            initViews();
        }
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        if (rootView.getChildCount() == 0) {
            if (StockTypeUtils2.isHsStock(stockType)) {
                LayoutInflater.from(context).inflate(R.layout.stock_detail_f10_hs_tab_view, rootView);
                tabWrapper = rootView.findViewById(R.id.f10_hs_tab_wrapper);
                loadingView = rootView.findViewById(R.id.stock_detail_tab_f10_loading_view);
                // The loading view stays visible until requestData gets either a response or an
                // error; tabWrapper stays hidden until a response arrives.
                loadingView.setVisibility(View.VISIBLE);
                ensureHsTabContent();
            } else {
                LayoutInflater.from(context).inflate(R.layout.stock_detail_f10_hkus_tab_view, rootView);
                ensureHkUsTabContent();
            }
        }
    }

    //////// 沪深//////////
    private void ensureHsTabContent() {
        zyzbTitleWrapper = (F10UnitView) rootView.findViewById(R.id.zyzb_wrapper);
        gszlTitleWrapper = (F10UnitView) rootView.findViewById(R.id.gszl_wrapper);
        gbgdTitleWrapper = (F10UnitView) rootView.findViewById(R.id.gbgd_wrapper);
        hydbTitleWrapper = (F10UnitView) rootView.findViewById(R.id.hydb_wrapper);
        fhpsTitleWrapper = (F10UnitView) rootView.findViewById(R.id.fhps_wrapper);
        hydbChartWrapper = (ViewGroup) rootView.findViewById(R.id.hydb_chart_wrapper);
        switchButton = (SNBTabSwitchButtonGroup) rootView.findViewById(R.id.hydb_switch_button);

        // The trading-data row has no unit view of its own; it opens a single F10 page with index
        // 3, titled with the stock name plus 交易数据.
        rootView.findViewById(R.id.jysj_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                F10PageFragment.startWithSinglePage(context, stockQuote.symbol, 3, stockQuote.name + "-交易数据");
            }
        });

        // The main-indicator unit gets no title listener, so only the other four units report
        // title clicks.
        switchButton.setOnSwitchButtonClickListener(this);
        gszlTitleWrapper.setOnF10UnitTitleClickListener(this);
        gbgdTitleWrapper.setOnF10UnitTitleClickListener(this);
        hydbTitleWrapper.setOnF10UnitTitleClickListener(this);
        fhpsTitleWrapper.setOnF10UnitTitleClickListener(this);

        // The industry unit keeps only its title area; its bars are built separately in
        // hydbChartWrapper by addHydbListView.
        hydbTitleWrapper.hideContentView();

        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadF10Config();
            }
        });
    }

    private void loadF10Config() {
        // Read on the IO worker; the JSON is parsed and applied on the main thread below.
        final String configStr = ConfigUtils.loadConfigFile("f10_home_config.json");

        ThreadPools.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                // Units are formatted before requestData so that the response fills formatted
                // units. An empty config or a missing key skips the request entirely and leaves
                // the loading view visible.
                if (!TextUtils.isEmpty(configStr)) {
                    try {
                        JSONObject config = new JSONObject(configStr);
                        zyzbTitleWrapper.format("main_indicators", config.getString("main_indicators"));
                        gszlTitleWrapper.format("company_info", config.getString("company_info"));
                        gbgdTitleWrapper.format("share_info", config.getString("share_info"));
                        hydbTitleWrapper.format("industry_list", config.getString("industry_list"));
                        fhpsTitleWrapper.format("bonus_list", config.getString("bonus_list"));

                        requestData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void requestData() {
        // On error only the loading view is hidden, so tabWrapper stays hidden and hydbData stays
        // null.
        StockModuleClient.getF10Intro(stockQuote.symbol, new HostedCallback<JsonObject>(fragment) {
            @Override
            public void onErrorResponse(RequestError error) {
                ErrorHandler.handle(error, false);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(JsonObject rsp) {
                loadingView.setVisibility(View.GONE);

                zyzbTitleWrapper.setData(rsp);
                gszlTitleWrapper.setData(rsp);
                gbgdTitleWrapper.setData(rsp);
                hydbTitleWrapper.setData(rsp);
                // Bonus rows are rewritten in place before this unit sees the response.
                fhpsTitleWrapper.setData(formatFhpsData(rsp));

                tabWrapper.setVisibility(View.VISIBLE);

                // Kept for later tab switches; the chart is first drawn for whichever switch tab
                // is currently selected.
                hydbData = rsp.getAsJsonObject("industry_list");
                setHydbChart(switchButton.getCurrnetItem());
            }
        });
    }

    /**
     * Changes rsp in place and returns it: each bonus_list row gets 年报 appended to its bonusyear,
     * and its exrightdate is passed through DateUtil.formatDate. A missing or JSON-null bonus_list
     * leaves rsp unchanged.
     */
    private JsonObject formatFhpsData(JsonObject rsp) {
        if (rsp.has("bonus_list") && !rsp.get("bonus_list").isJsonNull()) {
            JsonArray jArray = rsp.getAsJsonArray("bonus_list");
            for (int i = 0; i < jArray.size(); i++) {
                JsonObject obj = jArray.get(i).getAsJsonObject();
                obj.add("bonusyear", new JsonPrimitive(obj.get("bonusyear").getAsString() + "年报"));
                obj.add("exrightdate", new JsonPrimitive(DateUtil.formatDate(obj.get("exrightdate").getAsString())));
            }
        }
        return rsp;
    }

    /**
     * Parsing runs on the IO worker and view updates run on the main thread. An empty result hides
     * the industry title, the chart and the switch button, and addHydbListView, given an empty
     * list, then removes every existing bar row.
     */
    private void setHydbChart(final int position) {
        if (hydbData != null) {
            ThreadPools.ioWorker.schedule(new Action0() {
                @Override
                public void call() {
                    final List<HydbItem> dataList = getHydbListByPosition(position);
                    ThreadPools.mainThreadWorker.schedule(new Action0() {
                        @Override
                        public void call() {
                            if (dataList.size() == 0) {
                                hydbTitleWrapper.setVisibility(View.GONE);
                                hydbChartWrapper.setVisibility(View.GONE);
                                switchButton.setVisibility(View.GONE);
                            }
                            addHydbListView(dataList);
                        }
                    });
                }
            });
        }
    }

    /**
     * Positions 0, 1 and 2 select the basiceps_list, netprofit_list and mainbusiincome_list
     * topics. Any other position, or any exception while parsing, yields an empty list, which
     * setHydbChart treats as no data.
     */
    private List<HydbItem> getHydbListByPosition(int position) {
        List<HydbItem> dataList = new ArrayList<>();
        switch (position) {
            case 0:
                try {
                    dataList = parseHydbData("basiceps_list", "basiceps");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    dataList = parseHydbData("netprofit_list", "netprofit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    dataList = parseHydbData("mainbusiincome_list", "mainbusiincome");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
        return dataList;
    }

    /**
     * 解析行业对比数据
     */
    private List<HydbItem> parseHydbData(String topic, String data) {
        // Each entry of the topic object becomes a ranked row. Its key must parse as an integer
        // and is zero-padded to two digits (key 3 gives 03). A non-numeric key throws, and the
        // caller then drops the whole list.
        List<HydbItem> itemList = new ArrayList<>();
        JsonObject avgJson = hydbData.getAsJsonObject("avg");
        JsonObject list = hydbData.get(topic).getAsJsonObject();
        float maxAmount = 0;
        HydbItem item;
        for (Map.Entry<String, JsonElement> entry : list.entrySet()) {
            String key = entry.getKey();
            JsonObject value = entry.getValue().getAsJsonObject();
            item = new HydbItem();
            item.index = String.format("%02d", Integer.parseInt(key));
            item.name = JsonUtils.getStringOrDefault(value, "name", null);
            item.price = JsonUtils.getDouble(value, data);
            maxAmount = (Math.abs(item.price) > maxAmount) ? (float) Math.abs(item.price) : maxAmount;
            itemList.add(item);
        }
        // The industry average is read from avg under the same field and inserted at index 0, so
        // it is always the first bar; maxAmount is taken only from the ranked rows.
        float avg = avgJson.get(data).getAsFloat();
        item = new HydbItem();
        item.isAvg = true;
        item.price = avg;
        item.name = "行业平均";
        itemList.add(0, item);

        computeProgressAndPrice(itemList, maxAmount);
        return itemList;
    }

    private void addHydbListView(List<HydbItem> dataList) {
        // Existing bar rows are reused by position; a row is only inflated when the wrapper
        // started empty or has no child at that position. E.g. 12 existing rows and 10 items reuse
        // rows 0 to 9, and the last 2 are removed below.
        boolean empty = hydbChartWrapper.getChildCount() == 0;
        for (int i = 0; i < dataList.size(); i++) {
            HydbItem item = dataList.get(i);
            View rootView;
            if (!empty && hydbChartWrapper.getChildAt(i) != null) {
                rootView = hydbChartWrapper.getChildAt(i);
            } else {
                rootView = LayoutInflater.from(context).inflate(R.layout.stock_list_item_industry_comparison, null, false);
                hydbChartWrapper.addView(rootView);
            }
            TextView tvRank = (TextView) rootView.findViewById(R.id.rank);
            TextView nameView = (TextView) rootView.findViewById(R.id.stock_name);
            View ratioView = rootView.findViewById(R.id.ratio_view);
            TextView value = (TextView) rootView.findViewById(R.id.value);

            nameView.setText(item.name);
            value.setText(item.priceStr);

            ViewGroup.LayoutParams params = ratioView.getLayoutParams();
            params.width = (int) (ScreenUtils.getIndustryRatioViewWidth(context) * item.progress);
            ratioView.setLayoutParams(params);

            // Colour precedence: the current stock's row is red, other non-positive values are
            // grey, and the rest are blue. The average row is then overridden to yellow and shows
            // no rank.
            if (TextUtils.equals(stockQuote.name, item.name)) { // 如果是当前股票，就是红色
                ratioView.setBackgroundColor(ColorUtils.getColor(context, R.color.primary_red));
            } else if (item.price <= 0) { // 非正数用灰色
                ratioView.setBackgroundColor(ColorUtils.getColor(context, R.color.primary_gray));
            } else {
                ratioView.setBackgroundColor(ColorUtils.getColor(context, R.color.primary_blue));
            }

            if (item.isAvg) {
                tvRank.setVisibility(View.INVISIBLE);
                ratioView.setBackgroundColor(ColorUtils.getColor(context, R.color.primary_yellow));
            } else {
                tvRank.setText(String.valueOf(item.index));
            }
        }
        int surplus = hydbChartWrapper.getChildCount() - dataList.size();
        if (surplus > 0) {
            hydbChartWrapper.removeViews(dataList.size(), surplus);
        }
    }

    /**
     * progress is the share of the full bar width, the absolute price divided by maxAmount. E.g.
     * prices 2, -4 and 1 with maxAmount 4 give 0.5, 1.0 and 0.25; the sign only affects the
     * colour.
     */
    private void computeProgressAndPrice(List<HydbItem> itemList, float maxAmount) {
        for (HydbItem item : itemList) {
            item.priceStr = TextFormatter.formatCompactAmount(item.price) + "元";
            item.progress = (float) Math.abs(item.price / maxAmount);
        }
    }

    //////// 港股美股//////////
    private void ensureHkUsTabContent() {
        // Shows the row group for the stock's market; stockType 80 joins the US group and isDJ the
        // Hong Kong group.
        if (StockTypeUtils2.isUsStock(stockType) || this.stockType == 80) {
            rootView.findViewById(R.id.us_f10).setVisibility(View.VISIBLE);
        }

        if (StockTypeUtils2.isHkStock(stockType) || this.isDJ) {
            rootView.findViewById(R.id.hk_f10).setVisibility(View.VISIBLE);
        }

        if (StockTypeUtils2.isOcStock(stockType)) {
            rootView.findViewById(R.id.oc_f10).setVisibility(View.VISIBLE);
        }

        bindF10Event(stockType);
    }

    private void bindF10Event(int stockType) {
        if (StockTypeUtils2.isUsStock(stockType) || StockTypeUtils2.isHkStock(stockType) || StockTypeUtils2.isOcStock(stockType) || this.isDJ || stockType == 80) {
            // Picks one row group: US by default, or Hong Kong when the stock is a Hong Kong stock
            // or isDJ is set. For oc stocks the oc group overrides both and comes with its own
            // five URLs.
            ViewGroup container = (ViewGroup) rootView.findViewById(R.id.us_f10);
            if (StockTypeUtils2.isHkStock(stockType) || this.isDJ) {
                container = (ViewGroup) rootView.findViewById(R.id.hk_f10);
            }

            String symbol = stockQuote.symbol;
            String hostUrl = "https://finance.example";
            String[] urls = {
                    String.format("%s/S/%s/info", hostUrl, symbol),
                    String.format("%s/S/%s/dividends", hostUrl, symbol),
                    String.format("%s/S/%s/income", hostUrl, symbol),
                    String.format("%s/S/%s/balance", hostUrl, symbol),
                    String.format("%s/S/%s/cash", hostUrl, symbol),
                    String.format("%s/S/%s/keyratios", hostUrl, symbol),
            };
            // oc 类型使用另一组页面
            if (StockTypeUtils2.isOcStock(stockType)) {
                container = (ViewGroup) rootView.findViewById(R.id.oc_f10);
                urls = new String[]{
                        String.format("%s/S/%s/gsjj", hostUrl, symbol), // 公司简介
                        String.format("%s/S/%s/zycwzb", hostUrl, symbol), // 主要财务指标
                        String.format("%s/S/%s/gslrb", hostUrl, symbol), // 公司利润表
                        String.format("%s/S/%s/zcfzb", hostUrl, symbol), // 资产负债表
                        String.format("%s/S/%s/xjllb", hostUrl, symbol), // 现金流量表
                };
            }

            // Children are matched to URLs by position, so the first child opens urls[0]. Children
            // beyond the URL list (six entries, or five for oc) get an empty string.
            for (int i = 0; i < container.getChildCount(); i++) {
                final View child = container.getChildAt(i);
                final String url = i < urls.length ? urls[i] : "";
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.open(url, context);
                    }
                });
            }
        }
    }

    @Override
    public void onSwitchButtonClick(String tabBarName, int position) {
        // Redraws the chart for the chosen tab, then reports the tab name;
        // EventReporterProvider.init is called before each track.
        setHydbChart(position);

        SNBEvent event = new SNBEvent(1600, 40);
        event.addProperty("tab_name", tabBarName);
        EventTracker.EventReporterProvider.init();
        EventTracker.track(event);
    }

    @Override
    public void onF10UnitTitleClick(String title) {
        // Dispatches on the title text, so these literals must match the titles the units report.
        // The shareholder page is built directly from args under EXTRA_STOCK rather than through
        // newInstance. Every click is tracked below, including titles that match no branch.
        String st = stockQuote.name + "-" + title;
        if (TextUtils.equals(title, "公司资料")) {
            F10TableFragment.startWithSinglePage(context, stockQuote.symbol, 0, st);
        } else if (TextUtils.equals(title, "股本股东")) {
            Bundle args = new Bundle();
            args.putParcelable(GuBenGuDongFragment.EXTRA_STOCK, stockQuote);
            fragment.startActivity(SingleFragmentActivity.createIntent(context, GuBenGuDongFragment.class, args));
        } else if (TextUtils.equals(title, "行业对比")) {
            Bundle args = new Bundle();
            // The industry code is added only when hydbData holds a non-null level3code.
            if (!JsonUtils.isNullOrMissing(hydbData, "level3code")) {
                args.putString("extra_industry_code", JsonUtils.getStringOrDefault(hydbData, "level3code", null));
            }
            args.putParcelable("extra_stock", stockQuote);
            fragment.startActivity(SingleFragmentActivity.createIntent(context, IndustryComparisonFragment.class, args));
        } else if (TextUtils.equals(title, "分红送配")) {
            F10TableFragment.startWithSinglePage(context, stockQuote.symbol, 1, st);
        }

        SNBEvent event = new SNBEvent(1600, 39);
        event.addProperty("bar_name", title);
        EventTracker.EventReporterProvider.init();
        EventTracker.track(event);
    }

    /**
     * One bar of the industry chart: index is the two-digit rank, priceStr the compact amount
     * followed by 元, progress the fraction of the full bar width, and isAvg marks the industry
     * average row.
     */
    private static class HydbItem {
        String name;
        String index;
        String priceStr;
        double price;
        float progress;
        boolean isAvg;
    }
}
