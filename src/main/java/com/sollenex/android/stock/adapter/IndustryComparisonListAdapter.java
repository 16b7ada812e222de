/*
 * Lists the stocks of one industry for one comparison metric, chosen by a column key given at
 * construction. Each row shows a rank, a name, the metric value with its unit, and a bar whose
 * width is the stock's comparison ratio times a full width measured once from the screen. Rows
 * come only from `addData`, which appends to the list and refreshes. The bar is red for the stock
 * marked as self, grey when the value is not positive, and blue otherwise.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.json.StringUtils;
import com.sollenex.android.common.ui.display.ColorUtils;
import com.sollenex.android.common.ui.display.ScreenUtils;
import com.sollenex.android.stock.model.IndustryComparisonStock;
import com.sollenex.android.stock.stockdetail.IndustryComparisonUtil;

import java.util.ArrayList;
import java.util.List;

public class IndustryComparisonListAdapter extends BaseAdapter {
    private Context mContext = null;

    private List<IndustryComparisonStock> mStocks = new ArrayList<>();

    /**
     * Pixel width of a full bar (ratio 1.0), taken once from `ScreenUtils` and scaled per row in
     * `getView`.
     */
    private int fullRatioWidth;

    /**
     * Decides which field of each stock is read and which unit is appended; it is fixed for the
     * adapter's lifetime.
     */
    private String mComparisonColumn;

    public IndustryComparisonListAdapter(Context context, String comparisonColumn) {
        mContext = context;
        mComparisonColumn = comparisonColumn;
        fullRatioWidth = ScreenUtils.getIndustryRatioViewWidth(mContext);
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list shows every stock
     * twice; null is ignored and causes no refresh.
     */
    public void addData(List<IndustryComparisonStock> list) {
        if (list != null) {
            mStocks.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mStocks.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null instead of an exception.
        return position < mStocks.size() ? mStocks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: the holder is built once per inflated view and fetched from its tag
        // afterwards, so every field below must be set on each bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.stock_list_item_industry_comparison, parent, false);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        IndustryComparisonStock stock = (IndustryComparisonStock) getItem(position);
        holder.rankTv.setText(IndustryComparisonUtil.formatRank(stock.getComparisonRank()));
        holder.stockNameTv.setText(stock.getName());

        double value = IndustryComparisonUtil.getColumnValue(mComparisonColumn, stock);
        holder.valueTv.setText(StringUtils.formatAmount(value) + IndustryComparisonUtil.getUnit(mComparisonColumn));

        ViewGroup.LayoutParams ratioViewLayoutParams = holder.ratioView.getLayoutParams();
        // The cast truncates: with a full width of 301 px and a ratio of 0.5, the bar is 150 px.
        ratioViewLayoutParams.width = (int) (fullRatioWidth * stock.getComparisonRatio());
        holder.ratioView.setLayoutParams(ratioViewLayoutParams);

        // Self takes precedence over the value check, and a value of exactly 0 counts as
        // non-positive, so it is drawn grey.
        if (stock.isSelf()) {
            holder.ratioView.setBackgroundColor(ColorUtils.getColor(mContext, R.color.primary_red));
        } else {
            if (value <= 0) {
                holder.ratioView.setBackgroundColor(ColorUtils.getColor(mContext, R.color.primary_gray));
            } else {
                holder.ratioView.setBackgroundColor(ColorUtils.getColor(mContext, R.color.primary_blue));
            }
        }

        return view;
    }

    /**
     * Caches the four child lookups so they run only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView rankTv;
        TextView stockNameTv;
        View ratioView;
        TextView valueTv;

        public ViewHolder(View view) {
            rankTv = (TextView) view.findViewById(R.id.rank);
            stockNameTv = (TextView) view.findViewById(R.id.stock_name);
            ratioView = view.findViewById(R.id.ratio_view);
            valueTv = (TextView) view.findViewById(R.id.value);
        }
    }
}
