/*
 * Fills the quote-center screen sections from model data: up to three industry cards, a two-by-two
 * grid of connect-board fund cards, and up to three market index cards. Each render method finds
 * its child views by fixed ids inside the view it is given, writes formatted text, and colours
 * values through the StockColor instance held in mStockColor. Cards open the industry rank list or
 * the stock detail route when tapped. Views rendered earlier keep their colours until they are
 * rendered again after changeStockColor.
 */
package com.sollenex.android.stock.quotecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.json.JsonFields;
import com.sollenex.android.common.json.StringUtils;
import com.sollenex.android.router.Router;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.stockcolor.StockColor;

import java.util.ArrayList;
import java.util.Locale;

public class QuotesCenterRenderKit {
    private static final String PRIVATE_FUND_URL = "http://quotes.example/f/home";
    private Context mContext = null;
    /**
     * Captured when the kit is created. changeStockColor fetches the singleton again so later
     * renders use the current colour scheme.
     */
    private StockColor mStockColor = StockColor.getInstance();
    /**
     * Read only in renderMarketIndex, where the value 2 turns on name trimming.
     */
    private int mPageType;

    public QuotesCenterRenderKit(Context context, int pageType){
        this.mContext = context;
        this.mPageType = pageType;
    }

    public void changeStockColor() {
        this.mStockColor = StockColor.getInstance();
    }

    public void renderIndustry(ArrayList<IndustryInStock> industries, View inflateView) {
        if (industries != null && inflateView != null) {
            View[] relativeLayouts = new View[]{
                    inflateView.findViewById(R.id.row_1_column_1),
                    inflateView.findViewById(R.id.row_1_column_2), inflateView.findViewById(R.id.row_1_column_3)};
            // Fills at most three cards. With fewer industries, the remaining cards keep whatever
            // they showed before.
            for (int i = 0; i < 3 && i < industries.size(); i++) {
                View layout = relativeLayouts[i];
                final IndustryInStock industry = industries.get(i);
                TextView industry_name = (TextView) layout.findViewById(R.id.industry_name);
                TextView industry_profit = (TextView) layout.findViewById(R.id.industry_profit);
                TextView name = (TextView) layout.findViewById(R.id.top_stock_name);
                TextView top_stock_current_change = (TextView) layout.findViewById(R.id.top_stock_current_change);
                industry_name.setText(industry.getName());
                // Percent strings are parsed with Double.valueOf, so non-numeric text throws
                // NumberFormatException. A positive value gets an explicit "+": "1.5" shows
                // "+1.50%", while "-0.3" shows "-0.30%" and zero shows "0.00%". Locale.CHINA fixes
                // the decimal point.
                if (Double.valueOf(industry.getPercent()) > 0.0d) {
                    industry_profit.setText("+" + String.format(Locale.CHINA, "%.2f%%", new Object[]{Double.valueOf(industry.getPercent())}));
                } else {
                    industry_profit.setText(String.format(Locale.CHINA, "%.2f%%", new Object[]{Double.valueOf(industry.getPercent())}));
                }
                name.setText(industry.getTopStockName());
                if (Double.valueOf(industry.getTopStockPercent()) > 0.0d) {
                    // The price and the signed percent are separated by three spaces. For example,
                    // current "12.3" and percent "2" give "12.30   +2.00%".
                    top_stock_current_change.setText(String.format(Locale.CHINA, "%.2f   %s",
                            Double.valueOf(industry.getTopStockCurrent()), "+" + String.format(Locale.CHINA, "%.2f%%", new Object[]{Double.valueOf(industry.getTopStockPercent())})));
                } else {
                    top_stock_current_change.setText(String.format(Locale.CHINA, "%.2f   %s",
                            Double.valueOf(industry.getTopStockCurrent()), String.format(Locale.CHINA, "%.2f%%", new Object[]{Double.valueOf(industry.getTopStockPercent())})));
                }
                industry_profit.setTextColor(mStockColor.showColor(industry.getPercent()));
                top_stock_current_change.setTextColor(mStockColor.showColor(industry.getTopStockPercent()));
                // The industry is captured as final so each card's listener opens rank type 61 for
                // its own industry.
                layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, StockRankMoreListActivity.class);
                        intent.putExtra("extra_rank_type", 61);
                        intent.putExtra("extra_industry", industry);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * North-bound objects fill the first row and south-bound objects the second row, with the shhk
     * object in column one and the szhk object in column two.
     */
    public void renderHGTInfoView(View headerView, JsonObject shhkSouth, JsonObject shhkNorth, JsonObject szhkSouth, JsonObject szhkNorth) {
        renderHGTInfoItemView(headerView.findViewById(R.id.row_1_column_1), shhkNorth, mContext.getString(R.string.market_shhk_connect_northboard));
        renderHGTInfoItemView(headerView.findViewById(R.id.row_1_column_2), szhkNorth, mContext.getString(R.string.market_szhk_connect_northboard));
        renderHGTInfoItemView(headerView.findViewById(R.id.row_2_column_1), shhkSouth, mContext.getString(R.string.market_shhk_connect_southboard));
        renderHGTInfoItemView(headerView.findViewById(R.id.row_2_column_2), szhkSouth, mContext.getString(R.string.market_szhk_connect_southboard));
    }

    public void renderHGTInfoItemView(View itemView, JsonObject object, String title) {
        double dayUnused = JsonFields.getDouble(object, "day_unused");
        // A missing or null field shows "- -" instead of a formatted amount. The inflow colour
        // below is still taken from the value that getDouble returned.
        String shhkNorthAmt = JsonFields.isNull(object, "day_unused") ? "- -" :
                StringUtils.formatCount(dayUnused);
        double capflowInAmt = JsonFields.getDouble(object, "capflow_in_amt");
        String shhkNorthInc = JsonFields.isNull(object, "capflow_in_amt") ? "- -" :
                StringUtils.formatCount(capflowInAmt);
        ((TextView) itemView.findViewById(R.id.title)).setText(title);
        ((TextView) itemView.findViewById(R.id.available_balance)).setText(shhkNorthAmt);
        ((TextView) itemView.findViewById(R.id.fund_inflow)).setText(shhkNorthInc);
        ((TextView) itemView.findViewById(R.id.fund_inflow)).setTextColor(this.mStockColor.showColor(capflowInAmt));
    }

    public void renderMarketIndex(ArrayList<StockQuoteV4> indexes, View inflateView) {
        if (indexes != null && inflateView != null) {
            View[] relativeLayouts = new View[]{inflateView.findViewById(R.id.row_1_column_1),
                    inflateView.findViewById(R.id.row_1_column_2),
                    inflateView.findViewById(R.id.row_1_column_3)};
            // Fills at most three cards, and each card opens the stock detail route with its quote
            // serialized as JSON.
            for (int i = 0; i < 3 && i < indexes.size(); i++) {
                View layout = relativeLayouts[i];
                final StockQuoteV4 stockQuote = indexes.get(i);
                TextView index_name = (TextView) layout.findViewById(R.id.index_name);
                TextView index_price = (TextView) layout.findViewById(R.id.index_price);
                TextView index_current_change = (TextView) layout.findViewById(R.id.index_current_change);
                String name = stockQuote.getName();
                // On page type 2, everything from the last occurrence of the market_zhishu string
                // onward is cut from the name. A match at index 0 is skipped so the name never
                // becomes empty.
                if (this.mPageType == 2) {
                    int zhishu_index = name.lastIndexOf(mContext.getResources().getString(R.string.market_zhishu));
                    if (zhishu_index > 0 && zhishu_index < name.length()) {
                        name = name.substring(0, zhishu_index);
                    }
                }
                index_name.setText(name);
                index_price.setText(String.format(Locale.CHINA, "%.2f", Double.valueOf(stockQuote.getCurrent())));
                String symbol = "";
                // The "+" is added only when the percentage is positive, and it is applied to both
                // numbers, so change 12.5 with percentage 0.84 shows "+12.50   +0.84%". Negative
                // values carry their own minus sign.
                if (stockQuote.getPercentage() > 0.0D) {
                    symbol = "+";
                }
                index_current_change.setText(String.format(Locale.CHINA, "%s%.2f   %s%.2f%%", symbol, stockQuote.getChange(), symbol, stockQuote.getPercentage()));
                // Both price and change are coloured by the change value, not by the percentage.
                index_price.setTextColor(this.mStockColor.showColor(stockQuote.getChange()));
                index_current_change.setTextColor(this.mStockColor.showColor(stockQuote.getChange()));
                layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_json_stock", GsonProvider.getGson().toJson(stockQuote));

                        Router.getInstance().openWithBundle(mContext, "router://stock_detail", bundle);
                    }
                });

            }
        }
    }

}
