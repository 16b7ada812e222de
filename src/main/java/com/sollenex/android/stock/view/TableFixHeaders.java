/*
 * Scrolls a table in two directions while row -1 and column -1 stay fixed at the top and left and
 * the body moves under them. Sizes come from TableAdapter, with -1 standing for the headers, into
 * the widths and heights arrays. layoutCells then creates, reuses or recycles child views so that
 * only cells in sight exist, keyed by row and column. dispatchDraw paints the four regions in
 * clipped layers. Drags and flings become scrollTo calls, which clamp the offsets, lay the cells
 * out again and notify the scroll listener, and adapter changes rebind the shown cells in place.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.sollenex.android.stock.adapter.TableAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Table that scrolls in both directions while its header row (row -1) and header column
 * (column -1) stay fixed. Only the cells in sight exist as child views; cells that leave the view
 * go to the Recycler, and a data change rebinds the shown cells through TableAdapter.refreshView.
 */
public class TableFixHeaders extends ViewGroup {

    public interface OnScrollChangeListener {
        /** Called after each scroll; reachedEnd when the last row shows in full. */
        void onScroll(boolean reachedEnd);
    }

    public interface OnRowItemClickListener {
        void onRowItemClick(TableFixHeaders parent, int row);
    }

    private TableAdapter adapter;
    private Recycler recycler;
    /**
     * Both change and invalidation only rebind the cells in sight and lay the table out again;
     * neither clears the cell map.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshCells();
        }

        @Override
        public void onInvalidated() {
            refreshCells();
        }
    };

    /** Index 0 holds the header column's width (the header row's height); body i is at i + 1. */
    private int[] widths = new int[1];
    private int[] heights = new int[1];
    /**
     * How far the body has moved from its unscrolled position, in pixels, kept between 0 and
     * maxScrollX or maxScrollY.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Cells now in the layout, keyed by key(row, column); cellTypes keeps each one's view type so
     * recycle can return it to the right pool.
     */
    private final Map<Long, View> cells = new HashMap<>();
    private final Map<Long, Integer> cellTypes = new HashMap<>();

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * True once a touch has moved past touchSlop; from then on the table takes the gesture from
     * its children.
     */
    private boolean dragging;

    private boolean shadowVisible = true;
    private final Paint shadowPaint = new Paint();

    private OnScrollChangeListener scrollChangeListener;
    private OnRowItemClickListener rowItemClickListener;
    private TableFixHeaderTouchListener touchListener;

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        shadowPaint.setColor(0x22000000);
        setWillNotDraw(false);
    }

    public TableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TableAdapter adapter) {
        // The old adapter stops notifying this table before the new one is attached; all cells are
        // removed without recycling, and a fresh Recycler is sized to the new adapter's view-type
        // count.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        removeAllViewsInLayout();
        cells.clear();
        cellTypes.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            recycler = new Recycler(adapter.getViewTypeCount());
        }
        scrollX = 0;
        scrollY = 0;
        requestLayout();
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    public void setOnRowItemClickListener(OnRowItemClickListener listener) {
        rowItemClickListener = listener;
    }

    public void setTouchListener(TableFixHeaderTouchListener listener) {
        touchListener = listener;
    }

    /** Stops drawing the shadow lines along the fixed headers. */
    public void hideShadow() {
        shadowVisible = false;
        invalidate();
    }

    public int getActualScrollX() {
        return scrollX;
    }

    public int getActualScrollY() {
        return scrollY;
    }

    public boolean isLastRowFullyVisible() {
        return scrollY >= maxScrollY();
    }

    /** Moves the body to the given offsets, kept within the table. */
    @Override
    public void scrollTo(int x, int y) {
        // Clamping makes over-scrolls and flings stop at the edges; the listener then hears
        // whether the last row is fully in view.
        scrollX = Math.max(0, Math.min(x, maxScrollX()));
        scrollY = Math.max(0, Math.min(y, maxScrollY()));
        layoutCells();
        invalidate();
        if (scrollChangeListener != null) {
            scrollChangeListener.onScroll(isLastRowFullyVisible());
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(scrollX + x, scrollY + y);
    }

    private static int sum(int[] values) {
        int total = 0;
        // Starts at 1 so the header's size in slot 0 is left out.
        for (int i = 1; i < values.length; i++) {
            total += values[i];
        }
        return total;
    }

    private int maxScrollX() {
        // The scrollable range is the body's total size less the room left beside the header.
        // Example: widths {80, 100, 100, 100} in a 280-pixel view give 300 - 200 = 100, and a body
        // that fits gives 0.
        return Math.max(0, sum(widths) - (getWidth() - widths[0]));
    }

    private int maxScrollY() {
        return Math.max(0, sum(heights) - (getHeight() - heights[0]));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        readSizes();
        // Asks for the headers plus all body sizes; resolveSize caps that at the parent's limit.
        int w = resolveSize(widths[0] + sum(widths), widthMeasureSpec);
        int h = resolveSize(heights[0] + sum(heights), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private void readSizes() {
        if (adapter == null) {
            widths = new int[1];
            heights = new int[1];
            return;
        }
        widths = new int[adapter.getColumnCount() + 1];
        for (int i = 0; i < widths.length; i++) {
            // Slot i holds adapter column i - 1, so the header's size lands in slot 0.
            widths[i] = adapter.getWidth(i - 1);
        }
        heights = new int[adapter.getRowCount() + 1];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = adapter.getHeight(i - 1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        readSizes();
        // Sizes may have shrunk since the last layout, so the offsets are clamped again before
        // cells are placed.
        scrollX = Math.max(0, Math.min(scrollX, maxScrollX()));
        scrollY = Math.max(0, Math.min(scrollY, maxScrollY()));
        layoutCells();
    }

    private static long key(int row, int column) {
        // The row goes in the high 32 bits and the column in the low 32, masked so that a -1
        // column does not flip the row bits; readers get them back with >> 32 and an int cast,
        // which give -1 for the headers.
        return ((long) row << 32) ^ (column & 0xffffffffL);
    }

    /** Places every cell in sight, creating the missing ones, and recycles the rest. */
    private void layoutCells() {
        if (adapter == null) {
            return;
        }
        Map<Long, View> shown = new HashMap<>();
        // Body rows start below the header row, shifted up by scrollY; the header row itself
        // always sits at top 0.
        int y = heights[0] - scrollY;
        for (int row = -1; row < heights.length - 1; row++) {
            int top = row == -1 ? 0 : y;
            int height = heights[row + 1];
            if (row >= 0) {
                y += height;
            }
            // A body row is skipped when it lies wholly under the header row or below the view.
            // Example: with a 40-pixel header, scrollY 100 and rows 50 high, row 0 spans -60 to
            // -10 and row 1 spans -10 to 40, so both are skipped, while row 2 spans 40 to 90 and
            // is shown.
            if (row >= 0 && (top + height <= heights[0] || top >= getHeight())) {
                continue;
            }
            int x = widths[0] - scrollX;
            for (int column = -1; column < widths.length - 1; column++) {
                int left = column == -1 ? 0 : x;
                int width = widths[column + 1];
                if (column >= 0) {
                    x += width;
                }
                if (column >= 0 && (left + width <= widths[0] || left >= getWidth())) {
                    continue;
                }
                long k = key(row, column);
                // Taking the view out of cells marks it as still in use; whatever is left in cells
                // after both loops has left the view.
                View view = cells.remove(k);
                if (view == null) {
                    view = obtainCell(row, column, k);
                }
                shown.put(k, view);
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                view.layout(left, top, left + width, top + height);
            }
        }
        // Leftover cells are detached and pooled, then the shown set becomes the new cell map.
        for (Iterator<Map.Entry<Long, View>> it = cells.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, View> entry = it.next();
            recycle(entry.getKey(), entry.getValue());
            it.remove();
        }
        cells.putAll(shown);
    }

    private View obtainCell(int row, int column, long k) {
        int type = adapter.getItemViewType(row, column);
        // Cells of the ignore type are built without a recycled view and are never pooled.
        View recycled = type == TableAdapter.IGNORE_ITEM_VIEW_TYPE ? null : recycler.getRecycledView(type);
        View view = adapter.getView(row, column, recycled, this);
        cellTypes.put(k, type);
        // addViewInLayout adds the child without requesting another layout from inside layout.
        addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
        return view;
    }

    private void recycle(long k, View view) {
        removeViewInLayout(view);
        Integer type = cellTypes.remove(k);
        if (type != null && type != TableAdapter.IGNORE_ITEM_VIEW_TYPE) {
            recycler.addRecycledView(view, type);
        }
    }

    /** Rebinds the cells in sight to the adapter's current data and lays the table out again. */
    private void refreshCells() {
        for (Map.Entry<Long, View> entry : cells.entrySet()) {
            // Keys are decoded as in key; cells whose row or column is past the adapter's counts
            // are not rebound, and the relayout drops those out of range.
            int row = (int) (entry.getKey() >> 32);
            int column = (int) (long) entry.getKey();
            if (row < adapter.getRowCount() && column < adapter.getColumnCount()) {
                adapter.refreshView(row, column, entry.getValue());
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long time = getDrawingTime();
        int w = getWidth();
        int h = getHeight();
        // body first, then the header row and column over it, the corner last
        drawCells(canvas, time, false, false, widths[0], heights[0], w, h);
        drawCells(canvas, time, true, false, widths[0], 0, w, heights[0]);
        drawCells(canvas, time, false, true, 0, heights[0], widths[0], h);
        drawCells(canvas, time, true, true, 0, 0, widths[0], heights[0]);
        // Two 2-pixel lines along the inner edges of the header row and the header column.
        if (shadowVisible) {
            canvas.drawRect(0, heights[0], w, heights[0] + 2, shadowPaint);
            canvas.drawRect(widths[0], 0, widths[0] + 2, h, shadowPaint);
        }
    }

    private void drawCells(Canvas canvas, long time, boolean headerRow, boolean headerColumn,
                           int l, int t, int r, int b) {
        canvas.save();
        // Clipping to the region keeps body cells that have scrolled under a header from painting
        // over it.
        canvas.clipRect(l, t, r, b);
        for (Map.Entry<Long, View> entry : cells.entrySet()) {
            // A cell's region comes from its key: row -1 is the header row, column -1 the header
            // column, and both together the corner.
            boolean inHeaderRow = (int) (entry.getKey() >> 32) == -1;
            boolean inHeaderColumn = (int) (long) entry.getKey() == -1;
            if (inHeaderRow == headerRow && inHeaderColumn == headerColumn) {
                drawChild(canvas, entry.getValue(), time);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                // A new touch stops a running fling.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    startDrag();
                }
                break;
        }
        // Intercepts only after the slop is crossed, so taps and small moves still reach the
        // cells.
        return dragging;
    }

    private void startDrag() {
        if (!dragging) {
            dragging = true;
            // Stops the parent from taking the gesture in the middle of a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (touchListener != null) {
                touchListener.onTableFixHeaderDragStart();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag can also start here when no child took the down event, so interception
                // never saw the move.
                if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    startDrag();
                }
                if (dragging) {
                    // Content follows the finger, so the offset changes opposite to the finger's
                    // motion: moving 30 pixels left adds 30 to scrollX.
                    scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vx) > minimumVelocity || Math.abs(vy) > minimumVelocity) {
                        // Velocities are negated for the same reason, and the fling is bounded by
                        // the scroll range; computeScroll then steps it frame by frame.
                        scroller.fling(scrollX, scrollY, -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                        postInvalidateOnAnimation();
                    }
                } else if (rowItemClickListener != null && event.getY() > heights[0]) {
                    rowItemClickListener.onRowItemClick(this, rowAt((int) event.getY()));
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return true;
    }

    private void endTouch() {
        if (dragging && touchListener != null) {
            touchListener.onTableFixHeaderDragEnd();
        }
        dragging = false;
        // The tracker is released at the end of each gesture, and the next event obtains a new
        // one.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /** The body row under y, or -1 past the last row. */
    private int rowAt(int y) {
        // Walks the body rows from the scrolled top and returns the first whose bottom is below y.
        int bottom = heights[0] - scrollY;
        for (int row = 0; row < heights.length - 1; row++) {
            bottom += heights[row + 1];
            if (y < bottom) {
                return row;
            }
        }
        return -1;
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves to the scroller's position and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
