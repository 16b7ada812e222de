/*
 * Shows each stock quote's name as a single-TextView row and highlights one selected row with a
 * different colour and bold type. The selected index is the shared state: `select` stores it and
 * refreshes the list, `move` shifts it by a step count with wrap-around and then goes through
 * `select`, and `getView` compares each position against it.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.stock.model.StockQuote;

import java.util.List;

public class BigChartStockListAdapter extends BaseAdapter {

    private final List<StockQuote> quoteList;

    private Context context;

    private int normalColor;

    private int selectColor;

    /**
     * Starts at 0, so the first row is highlighted until `select` or `move` changes it.
     */
    private int selectIndex;

    public BigChartStockListAdapter(Context context, List<StockQuote> quoteList) {
        this.context = context;
        this.quoteList = quoteList;
        // The context is cast to Activity to resolve the theme colour, so it must be an Activity
        // or construction throws ClassCastException.
        this.normalColor = ResourceHelper.getThemeColor(R.attr.attr_text_level2_color, (Activity) context);
        this.selectColor = ResourceHelper.getColor(R.color.primary_blue);
    }

    public void select(int index) {
        this.selectIndex = index;
        notifyDataSetChanged();
    }

    public int move(int steps) {
        // 如果步长为 0 ， 没有必要做什么
        if (steps == 0) {
            return selectIndex;
        }

        // Wrapping jumps to the opposite end rather than carrying the remainder: with 5 quotes,
        // index 1 and steps -3 give -2, which becomes 4, and index 4 with steps 1 gives 5, which
        // becomes 0.
        selectIndex = selectIndex + steps;

        // 越界时循环到另一端
        if (selectIndex < 0) {
            selectIndex = quoteList.size() - 1;
        }

        if (selectIndex > quoteList.size() - 1) {
            selectIndex = 0;
        }

        // Routing through `select` triggers `notifyDataSetChanged`, so the highlight moves on
        // screen as well as in the field.
        select(selectIndex);

        return selectIndex;
    }


    @Override
    public int getCount() {
        return quoteList == null ? 0 : quoteList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final StockQuote quote = quoteList.get(i);

        // A new row is inflated on every call and the recycled view is not reused, so the layout's
        // root must be a TextView for this cast to succeed.
        TextView stockName = (TextView) LayoutInflater.from(context).inflate(R.layout.item_big_chart_stock_list, viewGroup, false);

        stockName.setText(quote.name);

        boolean isSelected = selectIndex == i;

        stockName.setTextColor(isSelected ? selectColor : normalColor);

        if (isSelected) {
            stockName.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            stockName.setTypeface(Typeface.DEFAULT);
        }

        return stockName;
    }
}
