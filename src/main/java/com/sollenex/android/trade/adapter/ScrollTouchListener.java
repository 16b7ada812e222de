/*
 * Records which row a touch landed on: onTouch reads the adapter item at the bound position and
 * writes a tag into the adapter's touchedTag, using the exchange area for a group header and the
 * position's own tag for a position row.
 */
package com.sollenex.android.trade.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.trade.model.PositionGroup;
import com.sollenex.android.trade.model.SectionItem;
import com.sollenex.android.trade.model.TradePosition;

final class ScrollTouchListener implements View.OnTouchListener {
    final TradePositionAdapter adapter;
    final int position;

    ScrollTouchListener(TradePositionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (adapter.getItem(position) instanceof SectionItem && ((SectionItem) adapter.getItem(position)).getContent() instanceof PositionGroup) {
            adapter.touchedTag = ((PositionGroup) ((SectionItem) adapter.getItem(position)).getContent()).getExchangeArea();
        } else if (adapter.getItem(position) instanceof TradePosition) {
            adapter.touchedTag = ((TradePosition) adapter.getItem(position)).getTag();
        }
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
        return false;
    }
}
