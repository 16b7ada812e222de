/*
 * Binds a list of OldPortFolio items into recycled row views. getView inflates a row only when no
 * tagged row can be reused, caches its four text views in a ViewHolder stored as the view tag, and
 * passes the item to the static setValueItemView, which other code can also call with its own
 * holder.
 */
package com.sollenex.android.stock.quotecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.GroupAdapter;
import com.sollenex.android.stock.model.OldPortFolio;

import java.util.Locale;

public class BuyBackRankListAdapter extends GroupAdapter<OldPortFolio> {

    private LayoutInflater mInflater;

    public BuyBackRankListAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a tag is inflated again as well, so the tag read below is never
        // null.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.stock_rank_buy_back_list_title, parent, false);
            convertView.setTag(ViewHolder.from(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        OldPortFolio stock = (OldPortFolio) getItem(position);

        setValueItemView(stock, holder);

        return convertView;
    }

    public static void setValueItemView(OldPortFolio stock, ViewHolder holder) {
        holder.stockName.setText(stock.getName());
        holder.stockCode.setText(stock.getSymbol());

        // getCurrent is shown with a percent sign and no plus prefix, so 3.456 becomes "3.46%";
        // Locale.CHINA keeps the dot as the decimal separator whatever the device locale is.
        holder.columnTwo.setText(String.format(Locale.CHINA, "%.2f%%", stock.getCurrent()));

        holder.columnThree.setText(String.format(Locale.CHINA, "%.2f", stock.getNetProfit()));
    }

    public static class ViewHolder {
        TextView stockName;
        TextView stockCode;
        TextView columnTwo;
        TextView columnThree;


        public static ViewHolder from(View view) {
            ViewHolder holder = new ViewHolder();

            holder.stockName = (TextView) view.findViewById(R.id.stock_name);
            holder.stockCode = (TextView) view.findViewById(R.id.stock_code);
            holder.columnTwo = (TextView) view.findViewById(R.id.column_two);
            holder.columnThree = (TextView) view.findViewById(R.id.column_three);

            return holder;
        }

    }
}
