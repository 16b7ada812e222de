/*
 * Supplies trade-tick rows to a ListView, binding each tick and the current stock into a
 * PankouDetailTextView on a recycled or newly inflated row. PankouView fills items, stock and the
 * flags directly and then calls notifyDataSetChanged. When flashPending and atBottom are both set,
 * the next bind of the last row starts the shared BackgroundFlashAnimator on it with the tick's
 * side color. Any other bind clears a leftover flash from a reused row.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollenex.android.stockchart.StockChartResources;
import com.sollenex.android.stockchart.model.StockChartParams;
import com.sollenex.android.stockchart.model.TradeTick;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.StockColors;

import java.util.ArrayList;
import java.util.List;

public final class PankouAdapter extends BaseAdapter {
    /**
     * PankouView may replace this list as a whole when trimming, so callers must read the field
     * again rather than keep the old list.
     */
    List<TradeTick> items = new ArrayList<TradeTick>();
    StockChartParams stock;

    private Context context;
    private StockColors colorUtil;
    BackgroundFlashAnimator flashAnimator;
    /**
     * One-shot request set per appended tick; only the bind of the last row while atBottom is true
     * consumes it.
     */
    boolean flashPending = false;
    boolean atBottom;
    /**
     * True while items holds blank placeholder ticks, so the next appended tick clears them first.
     */
    boolean emptyPlaceholder = false;

    private final int rowHeightPx;

    PankouAdapter(Context context, StockColors colorUtil) {
        this.context = context;
        this.colorUtil = colorUtil;
        this.flashAnimator = new BackgroundFlashAnimator();
        rowHeightPx = (int) ChartUtils.dpToPx(context, 18f);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(StockChartResources.LayoutIds.item_pankou_detail, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The holder is kept in the tag so recycled rows skip the view lookup.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TradeTick tick = items.get(position);

        viewHolder.detailView.setColorUtil(colorUtil);
        viewHolder.detailView.stock = stock;
        viewHolder.detailView.quote = tick;
        viewHolder.detailView.invalidate();

        // Cleared on use so only one bind starts a flash for each appended tick.
        if (flashPending && atBottom && position == getCount() - 1) {
            flashPending = false;

            int color = colorUtil.colorFor(tick.side);

            // flash the newly added item
            flashAnimator.flash(convertView, color);

        } else {
            // A recycled row may still be the flashing view; cancelling resets it to transparent
            // and releases it so the new tick does not inherit the old color.
            if (flashAnimator.target != null && flashAnimator.target.get() != null) {
                boolean isMe = convertView == flashAnimator.target.get();
                if (isMe) {
                    // reset views for the reusable row
                    flashAnimator.cancel();
                }
            }

            // Runs for rows that never flashed as well, so every non-flashing row starts
            // transparent.
            convertView.setBackgroundResource(StockChartResources.ColorIds.transparent);
        }

        return convertView;
    }

    private static final class ViewHolder {
        PankouDetailTextView detailView;

        public ViewHolder(View convertView) {
            detailView = (PankouDetailTextView) convertView.findViewById(StockChartResources.ViewIds.pankou_detail);
        }
    }
}
