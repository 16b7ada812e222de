package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the first visible row drawn at its top. The adapter
 * marks section rows through ListDecorator by their view type.
 */
public class PinnedSectionListView extends ListView {

    public interface ListDecorator {
        /** True when rows of this view type are sections that stay pinned. */
        boolean isSelectable(int viewType);
    }

    private View pinnedSection;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The section row drawn over the top of the list, or null when none is pinned. */
    public View getPinnedSection() {
        return pinnedSection;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // data or size may have changed, so the pinned copy is built again
        pinnedPosition = -1;
        updatePinnedSection();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedSection();
        if (pinnedSection != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            drawChild(canvas, pinnedSection, getDrawingTime());
            canvas.restore();
        }
    }

    private void updatePinnedSection() {
        ListAdapter adapter = getAdapter();
        ListAdapter inner = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        int first = getFirstVisiblePosition();
        int position = -1;
        if (inner instanceof ListDecorator && getChildCount() > 0) {
            for (int p = first; p >= 0 && position < 0; p--) {
                if (((ListDecorator) inner).isSelectable(adapter.getItemViewType(p))) {
                    position = p;
                }
            }
        }
        // a section that is itself fully in sight at the top needs no copy
        if (position < 0 || (position == first && getChildAt(0).getTop() >= getPaddingTop())) {
            pinnedSection = null;
            pinnedPosition = -1;
        } else if (position != pinnedPosition) {
            View view = adapter.getView(position, null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedSection = view;
            pinnedPosition = position;
        }
    }
}
