/*
 * Backs the edit screen's stock list. Each row shows a stock's name and symbol, a market tag icon,
 * a check box and a top button. Check states live in a map keyed by symbol: the host supplies the
 * map and this adapter writes into it, and clicks are reported back through OnInteractionListener.
 * The Insertable and Swappable hooks change the same list the host set and reads back with
 * getPortfolioStocks. The host must set the list, the check map and the category before any row is
 * bound.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.util.Insertable;
import com.nhaarman.listviewanimations.util.Swappable;
import com.sollenex.android.R;
import com.sollenex.android.stock.model.PortfolioStock;

import java.util.HashMap;
import java.util.List;

/**
 * 自选股编辑页面列表的adapter
 */
public class EditPortfolioListAdapter extends BaseAdapter implements Insertable<PortfolioStock>, Swappable {

    /**
     * setPortfolioStocks keeps this list by reference, so add, swapItems and remove change the
     * caller's list in place.
     */
    private List<PortfolioStock> mPortfolioStocks;

    private Context mContext;
    private OnInteractionListener mOnInteractionListener;

    /**
     * Keyed by stock symbol and kept by reference, so the host reads the states this adapter
     * writes. getView unboxes the entry for every bound stock, so each listed symbol needs an
     * entry before the list is shown.
     */
    private HashMap<String, Boolean> mStockCheckStateMap;
    private LayoutInflater mInflater;
    /**
     * Picks the icon rule in getView: 2 uses setStockTypeIcon, and any other value uses
     * setCubeTypeIcon.
     */
    private int mCategory;

    public OnInteractionListener getOnInteractionListener() {
        return mOnInteractionListener;
    }

    public void setOnInteractionListener(OnInteractionListener onInteractionListener) {
        mOnInteractionListener = onInteractionListener;
    }

    public void setStockCheckStateMap(HashMap<String, Boolean> stockCheckStateMap) {
        mStockCheckStateMap = stockCheckStateMap;
    }

    public List<PortfolioStock> getPortfolioStocks() {
        return mPortfolioStocks;
    }

    public void setPortfolioStocks(List<PortfolioStock> portfolioStocks) {
        mPortfolioStocks = portfolioStocks;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public EditPortfolioListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mPortfolioStocks != null ? mPortfolioStocks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPortfolioStocks != null && mPortfolioStocks.size() > 0
                ? mPortfolioStocks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the stock's hashCode. A negative position passes the outer check and
        // returns the position itself, and a position past the end gives 0.
        if (mPortfolioStocks != null && mPortfolioStocks.size() > position) {
            if (position < 0 || position >= mPortfolioStocks.size()) {
                return position;
            }
            return mPortfolioStocks.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Ids follow the stock object rather than the row, so a stock keeps its id after it moves.
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are looked up once per inflated row, and the holder is then reused through
        // the view tag when the row is recycled.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stock_list_item_portfolio_edit, parent, false);

            EditItemViewHolder viewHolder = new EditItemViewHolder();
            viewHolder.container = convertView.findViewById(R.id.container);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            viewHolder.stockName = (TextView) convertView.findViewById(R.id.stockName);
            viewHolder.stockCode = (TextView) convertView.findViewById(R.id.stockCode);
            viewHolder.top = (ImageButton) convertView.findViewById(R.id.top);
            viewHolder.stockTypeIcon = (ImageView) convertView.findViewById(R.id.stock_type_icon);
            viewHolder.cubeTypeIcon = (ImageView) convertView
                    .findViewById(R.id.stock_cube_type_icon);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        }

        final PortfolioStock stock = mPortfolioStocks.get(position);
        final EditItemViewHolder holder = (EditItemViewHolder) convertView.getTag();

        holder.stockName.setText(stock.getStockName());
        holder.stockCode.setText(stock.getSymbol());
        if (mCategory == 2) {
            setStockTypeIcon(holder, stock);
        } else {
            setCubeTypeIcon(holder, stock);
        }

        // Listeners are set again on every bind, so a recycled row acts on its current stock. The
        // position is captured at bind time.
        holder.top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInteractionListener != null) {
                    mOnInteractionListener.top(position);
                }
            }
        });

        boolean isChecked = mStockCheckStateMap.get(stock.getSymbol());
        holder.checkBox.setChecked(isChecked);
        // The check box has already toggled itself when onClick runs, so its new state is copied
        // into the map.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStockCheckStateMap.put(stock.getSymbol(), holder.checkBox.isChecked());
                if (mOnInteractionListener != null) {
                    mOnInteractionListener.onCheckStateChange();
                }
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap elsewhere on the row flips the box in code. setChecked does not fire the
                // box's click listener, so the map and the host are updated here as well.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                mStockCheckStateMap.put(stock.getSymbol(), holder.checkBox.isChecked());
                if (mOnInteractionListener != null) {
                    mOnInteractionListener.onCheckStateChange();
                }
            }
        });

        return convertView;
    }


    /**
     * The tag is chosen by exchange prefix: "HK" shows the hk tag, and "NASDAQ" or "NYSE" show the
     * us tag. Every other branch hides the icon, so a recycled row does not keep an earlier
     * stock's tag.
     */
    private void setStockTypeIcon(EditItemViewHolder holder, PortfolioStock stock) {
        String exchange = stock.getExchange();
        if (!TextUtils.isEmpty(exchange)) {
            if (exchange.startsWith("HK")) {
                holder.stockTypeIcon.setVisibility(View.VISIBLE);
                holder.stockTypeIcon.setImageResource(R.drawable.icon_tag_hk);

            } else if (exchange.startsWith("NASDAQ") || exchange.startsWith("NYSE")) {
                holder.stockTypeIcon.setVisibility(View.VISIBLE);
                holder.stockTypeIcon.setImageResource(R.drawable.icon_tag_us);

            } else {
                holder.stockTypeIcon.setVisibility(View.GONE);
            }
        } else {
            holder.stockTypeIcon.setVisibility(View.GONE);
        }
    }

    private void setCubeTypeIcon(EditItemViewHolder viewHolder, PortfolioStock stock) {
        String exchange = stock.getExchange();
        if (!TextUtils.isEmpty(exchange)) {
            // A matching prefix returns early. An empty exchange or any other prefix falls through
            // to hiding the icon.
            if (exchange.startsWith("ZHUS")) {
                viewHolder.stockTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.stockTypeIcon.setImageResource(R.drawable.icon_tag_us);
                return;
            } else if (exchange.startsWith("ZHHK")) {
                viewHolder.stockTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.stockTypeIcon.setImageResource(R.drawable.icon_tag_hk);
                return;
            }
        }
        viewHolder.stockTypeIcon.setVisibility(View.GONE);
    }

    @NonNull
    public View getUndoView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Reuses a recycled undo row when one is passed in, and otherwise inflates a new one.
        return convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.stock_undo_row, parent, false);
    }

    @NonNull
    public View getUndoClickView(@NonNull View view) {
        return view.findViewById(R.id.undo_row_undobutton);
    }

    @Override
    public void add(int index, @NonNull PortfolioStock stock) {
        // Inserts into the shared list and refreshes the rows at once.
        mPortfolioStocks.add(index, stock);
        notifyDataSetChanged();
    }

    @Override
    public void swapItems(int index1, int index2) {
        // List.set returns the element it replaced, so data holds the old index1 item, which is
        // then written to index2.
        PortfolioStock data = mPortfolioStocks.set(index1, mPortfolioStocks.get(index2));
        notifyDataSetChanged();
        mPortfolioStocks.set(index2, data);
    }

    public PortfolioStock remove(int position) {
        // Only the upper bound is checked, and a position past the end gives null. No
        // notifyDataSetChanged is called here, so the caller must refresh the list.
        if (mPortfolioStocks != null && mPortfolioStocks.size() > position) {
            return mPortfolioStocks.remove(position);
        }
        return null;
    }

    /**
     * Caches a row's child views so that getView skips findViewById on recycled rows.
     */
    private class EditItemViewHolder {

        public View container;
        public View divider;
        public TextView stockName;
        public TextView stockCode;
        public CheckBox checkBox;
        public ImageButton top;
        public ImageView stockTypeIcon;
        public ImageView cubeTypeIcon;
    }

    /**
     * Host callbacks: top gets the row position bound in getView, and onCheckStateChange fires
     * after the clicked stock's map entry is written.
     */
    public interface OnInteractionListener {
        void remove(int position);

        void top(int position);

        void onCheckStateChange();
    }
}
