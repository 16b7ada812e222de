package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the first visible row drawn at its top. The adapter
 * marks section rows through ListDecorator by their view type. A tap on the pinned copy clicks
 * the section item, or, when the section is not an item, the clickable view under the finger.
 */
public class PinnedSectionListView extends ListView {

    public interface ListDecorator {
        /** True when rows of this view type are sections that stay pinned. */
        boolean isSelectable(int viewType);
    }

    private View pinnedSection;
    private int pinnedPosition = -1;
    private boolean shadowVisible = true;
    private boolean pinnedSectionNotItem;
    private boolean touchOnPinned;
    private final Paint shadowPaint = new Paint();

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(0x22000000);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    public void setIsPinnedSectionNotItem(boolean notItem) {
        pinnedSectionNotItem = notItem;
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
            if (shadowVisible) {
                canvas.drawRect(0, pinnedSection.getHeight(), pinnedSection.getWidth(), pinnedSection.getHeight() + 4, shadowPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX() - getPaddingLeft();
        float y = ev.getY() - getPaddingTop();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchOnPinned = pinnedSection != null && x >= 0 && y >= 0 && y < pinnedSection.getHeight();
        }
        if (!touchOnPinned) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && pinnedSection != null) {
            if (pinnedSectionNotItem) {
                View target = clickableAt(pinnedSection, x, y);
                if (target != null) {
                    target.performClick();
                }
            } else {
                performItemClick(pinnedSection, pinnedPosition, getAdapter().getItemId(pinnedPosition));
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchOnPinned = false;
        }
        return true;
    }

    /** The innermost clickable view of view at (x, y) in view's coordinates, or null. */
    private static View clickableAt(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    View hit = clickableAt(child, x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY());
                    if (hit != null) {
                        return hit;
                    }
                }
            }
        }
        return view.isClickable() ? view : null;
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
