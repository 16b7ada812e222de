/*
 * Fills a vertical list with one tappable text bar per related quote, each showing price, change
 * and percent, plus a premium figure for some types. bindData replaces all bars and stores the
 * quote and color scheme that the text builders read, then calls addBar once they are set. Each
 * builder formats a template whose markers bracket the parts to color, strips the markers and
 * applies color spans at the shifted positions. Tapping a bar opens the detail screen for its
 * symbol and records a tracking event.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.base.util.StockTypeUtils2;
import com.sollenex.android.base.util.TextFormatter;
import com.sollenex.android.common.model.SNBEvent;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockDataBar;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;
import com.sollenex.android.stock.stockdetail.StockDetailActivity;

import java.util.List;

public class StockDetailDataBar extends LinearLayout {

    // '*' and '#' mark the parts to be colored; the markers are stripped before display
    private static final String TEMPLATE_AH_AB = "%s:   *%s   %s   %s*         溢价(%s):  #%s#";
    private static final String TEMPLATE_KZZ_HKWL = "%s:  *%s   %s   %s*";
    private StockQuote quote;
    private StockColor stockColor;


    public StockDetailDataBar(Context context) {
        this(context,null);
    }

    public StockDetailDataBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }


    public void bindData(StockQuote quote,List<StockDataBar> stockDataBars, StockColor stockColor) {
        // Null or empty input returns before anything changes, so earlier bars and the current
        // visibility stay as they were.
        if(stockDataBars==null||stockDataBars.size()==0)
            return;

        removeAllViews();
        this.quote = quote;
        this.stockColor = stockColor;
        setVisibility(VISIBLE);

        for (int i = 0; i < stockDataBars.size(); i++) {
            StockDataBar stockDataBar = stockDataBars.get(i);
            View view = addBar(stockDataBar);
            // Every bar after the first gets a 5 dp top margin as spacing. The view was inflated
            // against this layout, so its params are LinearLayout params and the cast holds.
            if(i!=0){
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                layoutParams.topMargin = (int) ScreenUtils.dipToPx(getContext(),5);
            }
        }
    }

    private View addBar(final StockDataBar data) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_stock_detail_data_bar, this, false);
        TextView textView = (TextView) view.findViewById(R.id.textView);

        // Types up to 4 use the premium template and types 5 to 7 the shorter one. Any other type
        // keeps the layout's default text.
        if(data.type<=4){
            SpannableString str = getAHABText(data);
            textView.setText(str);
        }else if(data.type<=7){
            SpannableString str = getKZZHKWLText(data);
            textView.setText(str);
        }

        addView(view);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Stock stock = new Stock(data.symbol);
                StockDetailActivity.open(getContext(), stock);

                SNBEvent event = new SNBEvent(1600, 73);
                event.addProperty("type", String.valueOf(data.type));
                EventTracker.EventReporterProvider.init();
                EventTracker.track(event);
            }
        });
        return view;
    }

    private SpannableString getKZZHKWLText(StockDataBar data) {
        String str = String.format(TEMPLATE_KZZ_HKWL, data.name,
                StockTypeUtils2.formatPrice(quote.tickSize, data.current),
                StockTypeUtils2.formatChange(quote.tickSize, data.chg),
                TextFormatter.formatPercent(data.percent)
        );
        // The start is the first marker's index, which is where the colored text begins once that
        // marker is removed. Removing the first marker also shifts the last one left by one, so
        // last index minus one is the exclusive end. For example, markers at 5 and 26 color 5 to
        // 25 of the stripped text. A formatted value containing '*' would move these indexes.
        int start1 = str.indexOf("*");
        int end1 = str.lastIndexOf("*") - 1;
        String str1 = str.replaceAll("\\*", "");
        SpannableString spannableString = new SpannableString(str1);
        spannableString.setSpan(new ForegroundColorSpan(stockColor.showColor(data.chg)), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private SpannableString getAHABText(StockDataBar data) {
        String header = ResourceHelper.getString(R.string.stock_market_a);
        // The header defaults to the A market label. Type 3 gives the B label and type 1 the HK
        // label, while types 2 and 4 keep the A label.
        if(data.type==3){
            header = ResourceHelper.getString(R.string.stock_market_b);
        }else if(data.type==2||data.type==4){
            header = ResourceHelper.getString(R.string.stock_market_a);
        }else if(data.type==1){
            header = ResourceHelper.getString(R.string.stock_market_hk);
        }


        String premiumType = "H/A";
        // Types 3 and 4 label the premium B/A, and all other types label it H/A.
        if(data.type==3||data.type==4){
            premiumType = "B/A";
        }

        String str = String.format(TEMPLATE_AH_AB, header,
                StockTypeUtils2.formatPrice(quote.tickSize, data.current),
                StockTypeUtils2.formatChange(quote.tickSize, data.chg),
                TextFormatter.formatPercent(data.percent),
                premiumType,
                TextFormatter.formatSignedPercent(data.premium));

        int start1 = str.indexOf("*");
        int end1 = str.lastIndexOf("*") - 1;
        String str1 = str.replaceAll("\\*", "");

        // These indexes are taken after the '*' markers are removed, so they already match the
        // final string. The same minus-one rule gives the exclusive end.
        int start2 = str1.indexOf("#");
        int end2 = str1.lastIndexOf("#") - 1;
        String str2 = str1.replaceAll("#", "");

        SpannableString spannableString = new SpannableString(str2);

        spannableString.setSpan(new ForegroundColorSpan(stockColor.showColor(data.chg)), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The premium part is colored by stockColor from the premium value, not from the price
        // change.
        spannableString.setSpan(new ForegroundColorSpan(stockColor.showColor(data.premium)), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

}
