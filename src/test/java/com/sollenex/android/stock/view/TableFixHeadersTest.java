/*
 * Lays out the fixed-header table over a 40-row, 10-column adapter of 100×50 cells in a 450×500
 * box. It checks how many cells exist, where scrolling stops, which row a tap reports, and the
 * child count after the data shrinks. Each count is taken after a fresh measure and layout, so it
 * reflects the current size and data.
 */
package com.sollenex.android.stock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.stock.adapter.BaseTableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableFixHeadersTest {

    /**
     * Fixed sizes make the cell counts follow directly from the box size. rows is mutable so the
     * test can shrink the data and then notify the table.
     */
    static class Cells extends BaseTableAdapter {
        int rows = 40;
        public int getRowCount() { return rows; }
        public int getColumnCount() { return 10; }
        public int getWidth(int column) { return 100; }
        public int getHeight(int row) { return 50; }
        public int getItemViewType(int row, int column) { return 0; }
        public int getViewTypeCount() { return 1; }
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            // Reuses the view the table hands back when there is one, and labels it through
            // refreshView either way, so a reused view shows its new position.
            TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
            refreshView(row, column, view);
            return view;
        }
        public void refreshView(int row, int column, View view) {
            ((TextView) view).setText(row + "," + column);
        }
    }

    @Test
    public void onlyCellsInSightExistAndATapReportsItsRow() {
        TableFixHeaders table = new TableFixHeaders(Robolectric.setupActivity(Activity.class));
        Cells cells = new Cells();
        table.setAdapter(cells);
        table.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 450, 500);
        // header column + 4 columns (100..450), header row + 9 rows (50..500)
        assertEquals(5 * 10, table.getChildCount());
        assertFalse(table.isLastRowFullyVisible());

        table.scrollTo(0, 10_000);
        // The body is 500 minus the 50-pixel header row, 450 high. With 40 rows of 50 the scroll
        // stops at 2000 − 450 = 1550, however far past that the request goes.
        assertEquals("clamped to the last row", 40 * 50 - 450, table.getActualScrollY());
        assertTrue(table.isLastRowFullyVisible());

        // Starts at -2 so the check below fails if the listener never runs.
        final int[] tapped = {-2};
        table.setOnRowItemClickListener((parent, row) -> tapped[0] = row);
        long t = SystemClock.uptimeMillis();
        // y = 75 is 25 pixels below the header row. At scroll 1550 that is content offset 1575,
        // and 1575 / 50 rounds down to row 31. x = 200 lies past the 100-pixel header column.
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 75, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 200, 75, 0));
        assertEquals(31, tapped[0]);

        cells.rows = 5;
        cells.notifyDataSetChanged();
        table.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 450, 500);
        // All five rows now fit, so the count is 5 columns (header plus four) times 6 rows (header
        // plus five).
        assertEquals("fewer rows after a data change", 5 * 6, table.getChildCount());
    }
}
