/*
 * Lists portfolios as checkable rows beneath a leading "create portfolio" row in a RecyclerView.
 * Adapter position 0 is the create row and position p ≥ 1 shows mData[p − 1], so the item count is
 * one more than the data size. Check state lives in a SparseArray keyed by portfolio id rather
 * than by position; toggleChecked flips it and getCheckedGroups reads it back. Row taps are only
 * reported through OnClickListener with the adapter position.
 */
package com.sollenex.android.stock;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.Portfolio;

import java.util.ArrayList;
import java.util.List;

public class PortfolioGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Portfolio> mData;
    /**
     * Checked portfolios keyed by id, so a portfolio keeps its check state even if the list is
     * reloaded or reordered.
     */
    private SparseArray<Portfolio> mCheckedArray = new SparseArray<>();
    private OnClickListener mListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.cmy_user_friendship_group_item, parent, false);
        return new PortfolioHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The position is captured at bind time and passed unchanged to the listener.
        final int currentPosition = holder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.onClick(currentPosition);
                }
            }
        });


        // Shifts by one for the create row: with 3 portfolios, position 2 shows mData[1].
        if (position > 0) {
            apply(mData.get(position - 1), (PortfolioHolder) holder);
        } else {
            apply((PortfolioHolder) holder);
        }
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public int getItemCount() {

        // With null data only the create row is shown (count 1); 3 portfolios give 4 items.
        if (mData != null)
            return mData.size() + 1;
        return 1;
    }

    public void apply(Portfolio portfolio, PortfolioHolder holder) {

        holder.text.setText(portfolio.getName());
        // A box is checked exactly when its portfolio's id is in mCheckedArray.
        holder.box.setChecked(mCheckedArray.get(portfolio.getId()) != null);
        // Both the icon and the box visibility are set on every bind, so a recycled view never
        // keeps the other row kind's state.
        holder.icon.setVisibility(View.INVISIBLE);
        holder.box.setVisibility(View.VISIBLE);
    }

    public void apply(PortfolioHolder holder) {

        holder.text.setText(R.string.create_portfolio);
        holder.icon.setVisibility(View.VISIBLE);
        holder.box.setVisibility(View.INVISIBLE);
    }

    public List<Portfolio> getData() {

        return mData;
    }

    public void setData(List<Portfolio> data) {

        // Only swaps the reference; nothing is refreshed here.
        mData = data;
    }

    public List<Portfolio> getCheckedGroups() {

        List<Portfolio> checked = new ArrayList<>();
        // Results follow SparseArray key order, which is ascending portfolio id, not list order.
        for (int i = 0; i < mCheckedArray.size(); i++) {

            int key = mCheckedArray.keyAt(i);
            checked.add(mCheckedArray.get(key));
        }
        return checked;
    }

    public void setCheckedGroups(List<Portfolio> checked) {

        // Replaces the whole check state; if two portfolios share an id, the later one wins.
        mCheckedArray.clear();

        for (Portfolio group : checked) {
            mCheckedArray.put(group.getId(), group);
        }
    }

    public void setListener(OnClickListener listener) {

        mListener = listener;
    }

    public void toggleChecked(int position) {

        // Position 0 is the create row and has no check state, so it is ignored.
        if (position > 0) {

            Portfolio group = mData.get(position - 1);
            if (mCheckedArray.get(group.getId()) != null)
                mCheckedArray.remove(group.getId());
            else
                mCheckedArray.put(group.getId(), group);
            notifyDataSetChanged();
        }
    }

    private static class PortfolioHolder extends RecyclerView.ViewHolder {

        TextView text;
        CheckBox box;
        ImageView icon;

        public PortfolioHolder(View itemView) {

            super(itemView);
            text = (TextView) itemView.findViewById(R.id.user_group_text);
            box = (CheckBox) itemView.findViewById(R.id.is_select_box);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    public interface OnClickListener {

        void onClick(int position);
    }
}
