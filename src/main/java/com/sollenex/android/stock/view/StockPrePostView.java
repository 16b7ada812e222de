/*
 * Shows a row with the extended-hours price, change and percent for a quote, or hides itself.
 * setStockQuote decides visibility from the quote status, the market status id and the
 * extended-hours price, inflates the layout once, and then calls bindData. bindData reads
 * quote.market without a null check, which holds because it is only reached after the prePost
 * check has shown market is non-null.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StockPrePostView extends FrameLayout {

    public StockPrePostView(@NonNull Context context) {
        this(context, null);
    }

    public StockPrePostView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public void setStockQuote(StockQuote quote, StockColor stockColor) {
        StockQuote.Market market = quote.market;
        // prePost is true only for market status ids 2, 6, 7 or 8, and false when the market is
        // missing.
        boolean prePost = market != null && ((market.statusId == 2) || (market.statusId == 6)
                || (market.statusId == 7) || (market.statusId == 8));

        // The row also needs quote status 1 and a non-zero ppCurrent; failing any condition sets
        // the view to GONE.
        if (quote.status == 1 && prePost && quote.ppCurrent != 0) {
            setVisibility(VISIBLE);

            // Inflates only on the first visible bind, so later quotes reuse the same child views.
            if (getChildCount() == 0) {
                LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_pre_post_view, this);
            }

            bindData(quote, stockColor);
        } else {
            setVisibility(GONE);
        }
    }

    private void bindData(StockQuote quote, StockColor stockColor) {
        View hoursWrapper = findViewById(R.id.us_hours_wrapper);
        hoursWrapper.setVisibility(VISIBLE);

        TextView type = hoursWrapper.findViewById(R.id.us_hours_type);
        TextView time = hoursWrapper.findViewById(R.id.us_hours_time);

        TextView price = hoursWrapper.findViewById(R.id.us_hours_price);
        TextView chg = hoursWrapper.findViewById(R.id.us_hours_chg);
        TextView pct = hoursWrapper.findViewById(R.id.us_hours_pct);

        StockQuote.Market market = quote.market;

        // 盘前盘后
        if (market.statusId == 2) {
            // Status id 2 gets the pre-market label; 6, 7 and 8 all get the post-market label.
            type.setText(ResourceHelper.getString(R.string.order_pre_market));
        } else {
            type.setText(ResourceHelper.getString(R.string.order_post_market));
        }
        // 时间
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        // ppTimestamp is read as epoch milliseconds and formatted in the market's own time zone,
        // while the label from time_est is always appended whatever that zone is.
        format.setTimeZone(TimeZone.getTimeZone(market.timeZone));
        time.setText(format.format(new Date(quote.ppTimestamp)) + " " + ResourceHelper.getString(R.string.time_est));


        String ppCurrent = StockTypeUtils2.formatByTickSize(quote.tickSize, quote.ppCurrent);
        String ppChange = StockTypeUtils2.formatByTickSize(quote.tickSize, quote.ppChange);
        // Only a positive change gets an explicit "+"; zero and negative values are left as the
        // formatter returns them.
        if (quote.ppChange > 0) {
            ppChange = "+" + ppChange;
        }
        String ppPercent = TextFormatter.formatPercent(quote.ppPercent);


        // One color, taken from the sign of ppChange, is applied to the price, the change and the
        // percent so all three match.
        int color = stockColor.showColor(quote.ppChange);

        price.setTextColor(color);
        chg.setTextColor(color);
        pct.setTextColor(color);

        price.setText(ppCurrent);
        chg.setText(ppChange);
        pct.setText(ppPercent);

    }
}
