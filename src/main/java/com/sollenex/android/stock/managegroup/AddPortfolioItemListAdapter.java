/*
 * Shows stock rows with an add button or an added label for the add-to-portfolio screen, and
 * reports add taps through OnItemAddListener. The adapter keeps the caller's List by reference, so
 * changes the caller makes to its items appear after notifyDataSetChanged. Rows come only from
 * category 2; for any other category the adapter reports zero rows.
 */
package com.sollenex.android.stock.managegroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.util.StockUtils;

import java.util.List;

public class AddPortfolioItemListAdapter extends BaseAdapter{
    private List<Stock> mStockList;

    private int mCategory;
    private Context mContext;
    private OnItemAddListener mListener;

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public List<Stock> getStockList() {
        return mStockList;
    }

    public void setStockList(List<Stock> stockList) {
        mStockList = stockList;
    }

    public AddPortfolioItemListAdapter.OnItemAddListener getListener() {
        return mListener;
    }

    public void setListener(AddPortfolioItemListAdapter.OnItemAddListener listener) {
        mListener = listener;
    }

    /**
     * Receives the Stock of the row whose add button was tapped; the adapter itself changes no
     * state.
     */
    public interface OnItemAddListener{
        void onAddStock(Stock stock);
    }

    public AddPortfolioItemListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    static class ViewHolder {
        TextView stockName;
        TextView stockCode;
        TextView added;
        ImageView addAttention;
        ImageView stockTypeIcon;
        View container;
    }

    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        // Any category other than 2, or a null list, yields an empty list view.
        if (mCategory == 2){
            return mStockList != null ? mStockList.size() : 0;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is set; a position outside a set list makes List.get throw.
        if (mCategory == 2){
            return mStockList != null ? mStockList.get(position) : null;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (mCategory == 2){
            // Uses the stock's hashCode for a valid position. With 3 stocks, position 5 gives 0
            // and position -1 gives -1.
            return (mStockList != null && mStockList.size() > position) ? (position >= 0 && position < mStockList.size()) ? mStockList.get(position).hashCode() : position : 0;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are reused: the holder is built once per inflated view and read back from its
        // tag afterwards.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.stock_list_item_portfolio_add, parent, false);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.container);
            holder.stockName = (TextView) convertView.findViewById(R.id.stockName);
            holder.stockCode = (TextView) convertView.findViewById(R.id.stockCode);
            holder.addAttention = (ImageView) convertView.findViewById(R.id.add_attention);
            holder.added = (TextView) convertView.findViewById(R.id.added);
            holder.stockTypeIcon = (ImageView) convertView.findViewById(R.id.stock_type_icon);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mCategory == 2){
            Stock stock = (Stock) getItem(position);
            renderStockView(stock, holder);
        }
        return convertView;
    }

    /**
     * Every bind sets visibility and listeners again, because a recycled row may have shown a
     * different stock before.
     */
    private void renderStockView(final Stock stock, AddPortfolioItemListAdapter.ViewHolder holder) {
        holder.stockName.setText(stock.getName());
        holder.stockCode.setText(stock.getSymbol());

        // 拦截整行的点击事件
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // An existing stock shows the added label and hides the add button; otherwise the button
        // reports this row's stock to the listener.
        if (stock.isHasExist()){
            holder.added.setVisibility(View.VISIBLE);
            holder.addAttention.setVisibility(View.GONE);
        }else {
            holder.addAttention.setVisibility(View.VISIBLE);
            holder.addAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener!=null){
                        mListener.onAddStock(stock);
                    }
                }
            });
            holder.added.setVisibility(View.GONE);
        }
        // StockUtils decides the market tag icon: HK or US get their icon, anything else hides it.
        if (StockUtils.isHK(stock.getType())){
            holder.stockTypeIcon.setVisibility(View.VISIBLE);
            holder.stockTypeIcon.setImageResource(R.drawable.icon_tag_hk);
        }else if (StockUtils.isUS(stock.getType())){
            holder.stockTypeIcon.setVisibility(View.VISIBLE);
            holder.stockTypeIcon.setImageResource(R.drawable.icon_tag_us);
        }else{
            holder.stockTypeIcon.setVisibility(View.GONE);
        }
    }
}
