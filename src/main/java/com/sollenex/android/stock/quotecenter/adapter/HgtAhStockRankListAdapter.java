/*
 * Binds AHStockQuote items to rows that show a name, two price cells and a ratio cell. getView
 * reuses a row when it carries a ViewHolder tag, otherwise it inflates and tags a new one. It then
 * calls the static setValueForAHQuoteItemView, which turns each of the two price-and-percentage
 * pairs into two-line styled text through valueHgtAh and colours each cell by its own percentage.
 */
package com.sollenex.android.stock.quotecenter.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.GroupAdapter;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.stockcolor.StockColor;

import java.util.Locale;

public class HgtAhStockRankListAdapter extends GroupAdapter<AHStockQuote> {

    private Context mContext = null;

    private LayoutInflater mInflater;

    public HgtAhStockRankListAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row with no tag is inflated afresh, so the ViewHolder cast below never sees null.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.stock_rank_hgt_ah_list_item, parent, false);
            convertView.setTag(ViewHolder.from(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        AHStockQuote stock = (AHStockQuote) getItem(position);

        setValueForAHQuoteItemView(stock, holder, mContext);

        return convertView;
    }

    public static void setValueForAHQuoteItemView(AHStockQuote stock, ViewHolder holder, Context context) {
        StockColor stockColor = StockColor.getInstance();

        holder.stockName.setText(stock.getNameHk());

        valueHgtAh(stock.getCurrentHkHkd(), stock.getPercentHk(), holder.columnTwo);
        valueHgtAh(stock.getCurrentCn(), stock.getPercentCn(), holder.columnThree);

        // The ratio is held as a fraction and shown as a percentage, so 0.8534 becomes "85.34%".
        holder.columnFour.setText(String.format(Locale.CHINA, "%.2f%%", stock.getPriceRatio() * 100));

        // Each price cell takes the colour of its own percentage, so the two cells can differ
        // within one row.
        holder.columnTwo.setTextColor(stockColor.showColor(stock.getPercentHk()));
        holder.columnThree.setTextColor(stockColor.showColor(stock.getPercentCn()));

    }

    //沪港通，深港通
    private static void valueHgtAh(double current, double percentage, TextView view) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        // %n ends the price with the platform line separator, which puts the percentage on a
        // second line.
        span.append(String.format(Locale.CHINA, "%.2f%n",
                current));
        // start is taken after the line break, so only the percentage text gets the smaller size.
        int start = span.length();

        String percentageStr = String.format(Locale.CHINA, "%.2f%%",
                percentage);
        if (percentage > 0) {
            percentageStr = "+" + percentageStr;
        }
        span.append(percentageStr);

        // The true flag makes 11 a density-independent size; for example, a current of 12.3456 and
        // a percentage of 1.5 give "12.35" above a smaller "+1.50%".
        span.setSpan(new AbsoluteSizeSpan(11, true),
                start, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        view.setText(span);
    }



    public static class ViewHolder{
        TextView stockName;
        TextView columnTwo;
        TextView columnThree;
        TextView columnFour;


        public static ViewHolder from(View view) {
            ViewHolder holder = new ViewHolder();

            holder.stockName = (TextView) view.findViewById(R.id.stock_name);
            holder.columnTwo = (TextView) view.findViewById(R.id.column_two);
            holder.columnThree = (TextView) view.findViewById(R.id.column_three);
            holder.columnFour = (TextView) view.findViewById(R.id.column_four);

            return holder;
        }

    }

}
