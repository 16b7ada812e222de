/*
 * A bar that shows a stock's latest price with its percent change and, unless StockTypeUtils2
 * reports a Hk or Us market, its limit-up and limit-down prices. The constructor inflates the
 * layout and calls resetViews, which sets placeholders and hides the rows. setMarketType then
 * shows the price row and decides whether the limit rows show, and updateQuote fills the texts and
 * colors from a StockQuote. The last nonzero tick size is kept and used to format every price.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;

import java.text.DecimalFormat;

public class QuoteInfoBar extends LinearLayout {

    public final StockColor stockColor;

    public final Context context;

    public TextView newPriceLabel;
    public TextView newPrice;
    public TextView riseStop;
    public TextView riseStopLabel;
    public TextView fallStop;
    public TextView fallStopLabel;
    public TextView afterHoursLabel;
    public TextView changeAfterHours;
    /**
     * Price and tick size from the most recent updateQuote, returned by the getters.
     */
    private double nowPrice;
    private double tickSize;

    public QuoteInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        this.stockColor = StockColor.getInstance();

        View view = LayoutInflater.from(this.context).inflate(
                R.layout.trade_order_quote_info_bar, this, false);

        newPriceLabel = (TextView) view.findViewById(R.id.order_new_price_label);
        newPrice = (TextView) view.findViewById(R.id.order_new_price);
        riseStop = (TextView) view.findViewById(R.id.order_rise_stop);
        riseStopLabel = (TextView) view.findViewById(R.id.order_rise_stop_label);
        fallStop = (TextView) view.findViewById(R.id.order_fall_stop);
        fallStopLabel = (TextView) view.findViewById(R.id.order_fall_stop_label);
        afterHoursLabel = (TextView) view.findViewById(R.id.afterhours_label);
        changeAfterHours = (TextView) view.findViewById(R.id.change_afterhours);

        // Setting a listener, even an empty one, makes the price view clickable, so taps on it are
        // consumed there rather than passed to the parent.
        newPrice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        this.addView(view);

        resetViews();
    }

    public final void resetViews() {
        int colorDefault = stockColor.defaultColor();
        newPrice.setText("--");
        newPrice.setTextColor(colorDefault);
        newPrice.setVisibility(View.GONE);
        // The price label becomes INVISIBLE rather than GONE, so it keeps its space while the
        // other views collapse.
        newPriceLabel.setVisibility(View.INVISIBLE);
        riseStop.setText("--");
        riseStop.setVisibility(View.GONE);
        riseStopLabel.setVisibility(View.GONE);
        fallStop.setText("--");
        fallStop.setVisibility(View.GONE);
        fallStopLabel.setVisibility(View.GONE);
        changeAfterHours.setText("--");
        changeAfterHours.setTextColor(colorDefault);
        changeAfterHours.setVisibility(View.GONE);
        afterHoursLabel.setVisibility(View.GONE);
    }

    public void setMarketType(String marketType){
        // A null market type leaves every view's visibility as it was.
        if(marketType == null) return;
        newPriceLabel.setVisibility(View.VISIBLE);
        newPrice.setVisibility(View.VISIBLE);
        if(StockTypeUtils2.isHkMarket(marketType) || StockTypeUtils2.isUsMarket(marketType)){
            riseStop.setVisibility(View.GONE);
            fallStop.setVisibility(View.GONE);
            riseStopLabel.setVisibility(View.GONE);
            fallStopLabel.setVisibility(View.GONE);
        }else{
            riseStop.setVisibility(View.VISIBLE);
            fallStop.setVisibility(View.VISIBLE);
            riseStopLabel.setVisibility(View.VISIBLE);
            fallStopLabel.setVisibility(View.VISIBLE);
        }
    }
    public final void updateQuote(StockQuote quote) {
        String stockRaiseStop ;
        String stockFallStop ;

        // The price color follows the sign of the percent change through StockColor.showColor.
        newPrice.setTextColor(stockColor.showColor(quote.percent));

        nowPrice = quote.current;
        // A quote with a zero tick size keeps the earlier one, so formatting stays stable. Before
        // any nonzero tick arrives, prices fall back to String.valueOf, so 12.5 shows as "12.5".
        if (quote.tickSize != 0) {
            tickSize = quote.tickSize;
        }

        String stockNowPrice;
        if (tickSize != 0) {
            stockNowPrice = StockTypeUtils2.formatByTickSize(tickSize, nowPrice);
        }else
            stockNowPrice = String.valueOf(nowPrice);

        if (tickSize != 0) {
            stockRaiseStop = StockTypeUtils2.formatByTickSize(tickSize, quote.limitUp);
            stockFallStop = StockTypeUtils2.formatByTickSize(tickSize, quote.limitDown);
        } else {
            stockRaiseStop = String.valueOf(quote.limitUp);
            stockFallStop = String.valueOf(quote.limitDown);
        }

        // Only positive values get a plus sign: 1.234 gives "+1.23", -0.5 gives "-0.50", and 0
        // gives "0.00".
        String stockPercent = quote.percent > 0.00 ? "+" + new DecimalFormat("0.00").format(quote.percent) : new DecimalFormat("0.00").format(quote.percent);
        newPrice.setText(context.getString(R.string.trade_lite_now_price, stockNowPrice, stockPercent));

        riseStop.setText(String.valueOf(stockRaiseStop));
        // The color changes only when NumberUtils.isNumeric accepts the text; otherwise the
        // earlier color stays.
        if (NumberUtils.isNumeric(stockRaiseStop)) {
            riseStop.setTextColor(stockColor.raiseColor());
        }

        fallStop.setText(String.valueOf(stockFallStop));
        if (NumberUtils.isNumeric(stockFallStop)) {
            fallStop.setTextColor(stockColor.fallColor());
        }
    }

    public double getNowPrice() {
        return nowPrice;
    }

    //最小变化
    public double getTickSize() {
        return tickSize;
    }
}
