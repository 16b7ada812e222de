/*
 * Fills a row of a ranking list from an OldPortFolio. The static setValueItemView loads an image
 * addressed by the symbol into the row's image view, sets the name, colours both value columns by
 * the sign of the change, and formats price and change in one of two styles chosen by the item
 * type. ViewHolder.from looks up the four child views once so a row can keep them as its tag.
 */
package com.sollenex.android.stock.quotecenter.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.GroupAdapter;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.stockcolor.StockColor;

import java.util.Locale;

public class GlobalRankListAdapter extends GroupAdapter<OldPortFolio> {

    public GlobalRankListAdapter(Context context) {
        super(context);
    }


    public static void setValueItemView(OldPortFolio stock, ViewHolder holder, StockColor stockColor, Context context) {
        String imgUrl = getStockImageUrl(stock.getSymbol());
        FoundationManager.getInstance().imageLoader.load(context, imgUrl).into(holder.stockImage);
        holder.stockName.setText(stock.getName());

        double change = stock.getChange();
        // The colour comes from the change, not the percentage, and both branches below use it for
        // both columns.
        int color = stockColor.showColor(change);
        holder.columnTwo.setTextColor(color);
        holder.columnThree.setTextColor(color);

        String priceStr;
        /* Type "41" shows four decimals and the absolute change instead of the percentage */
        if ("41".equals(stock.getType())) {
            // For example, a change of 0.0123 and a current of 6.891234 give "+0.0123" and
            // "6.8912"; a zero or negative change gets no added plus, since the format already
            // supplies the minus.
            priceStr = String.format(Locale.CHINA, "%.4f", change);
            if (change > 0) {
                priceStr = "+" + priceStr;
            }
            holder.columnTwo.setText(String.format(Locale.CHINA, "%.4f", stock.getCurrent()));
            holder.columnThree.setText(priceStr);
        } else {
            double percentage = stock.getPercentage();
            // For example, a percentage of 2.5 and a current of 10 give "+2.50%" and "10.00".
            priceStr = String.format(Locale.CHINA, "%.2f%%", percentage);
            if (percentage > 0) {
                priceStr = "+" + priceStr;
            }
            holder.columnTwo.setText(String.format(Locale.CHINA, "%.2f", stock.getCurrent()));
            holder.columnThree.setText(priceStr);
        }
    }

    private static String getStockImageUrl(String code) {
        return String.format(Locale.CHINA, "https://images.example/stocks/%s.png", code);
    }

    public static class ViewHolder {
        ImageView stockImage;
        TextView stockName;
        TextView columnTwo;
        TextView columnThree;


        public static ViewHolder from(View view) {
            ViewHolder holder = new ViewHolder();

            holder.stockImage = (ImageView) view.findViewById(R.id.stock_image);
            holder.stockName = (TextView) view.findViewById(R.id.stock_name);
            holder.columnTwo = (TextView) view.findViewById(R.id.column_two);
            holder.columnThree = (TextView) view.findViewById(R.id.column_three);

            return holder;
        }

    }
}
