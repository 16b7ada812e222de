/*
 * Builds the shared list, dialog, pull-to-refresh, tab and pinned-section widgets directly on a
 * bare Activity and drives them by hand. layout() gives each view a fixed 480x800 measure and
 * layout, so children exist without a window. drag() replays a series of y positions as one down,
 * move, up gesture. Each test then checks the widget's public state after the input.
 */
package com.sollenex.android.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.common.adapter.BaseListAdapter;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.common.ui.pulltorefresh.listener.OnRefreshListener;
import com.sollenex.android.common.ui.widget.CommonDialog;
import com.sollenex.android.common.ui.widget.PinnedSectionListView;
import com.sollenex.android.common.widget.IndicatorTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own bare activity as context.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static void layout(View v) {
        // EXACTLY specs fix the size at 480x800 whatever the view asks for; without a layout pass
        // a ListView creates no children.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void listShowsTheItemsGivenToSetItems() {
        ListView list = new ListView(activity);
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(activity, android.R.layout.simple_list_item_1) {};
        list.setAdapter(adapter);
        layout(list);
        adapter.setItems(new ArrayList<>(Arrays.asList("a", "b", "c")));
        // Laying out again after setItems makes the list create one child per item; three rows fit
        // in 800 pixels.
        layout(list);
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void dialogShowsUntilAButtonIsTapped() {
        final int[] which = {-1};
        // The listener records the button value it receives; the right button must report 2 and
        // close the dialog.
        CommonDialog dialog = CommonDialog.create(activity, (d, w) -> which[0] = w)
                .setTitleText("t").setLeftButton("no").setPositiveButtonText("yes");
        assertFalse(dialog.isShowing());
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.rightButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, which[0]);
    }

    private static void drag(View v, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP, and the rest ACTION_MOVE, 10 ms
            // apart at x 100: for 100, 200, 300, 500, 500 that is down, three moves, up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
        }
    }

    @Test
    public void pullingPastTheHeaderRefreshesOnce() {
        SNBPullToRefreshListView view = new SNBPullToRefreshListView(activity);
        final int[] calls = {0};
        view.setOnRefreshListener((OnRefreshListener) () -> calls[0]++);
        layout(view);
        // A 400-pixel pull, from y 100 to 500, must start a refresh.
        drag(view, 100, 200, 300, 500, 500);
        assertTrue(view.isRefreshing());
        // A second long pull during the refresh must not call the listener again.
        drag(view, 100, 200, 300, 500, 500);
        assertEquals("no second refresh while one runs", 1, calls[0]);

        view.onRefreshComplete();
        // A 40-pixel pull, from 100 to 140, is too short to refresh.
        drag(view, 100, 130, 140, 140);
        assertFalse("a short pull springs back", view.isRefreshing());
        view.setPullToRefreshEnabled(false);
        // With pulling disabled the same long drag adds no call, so the count stays 1.
        drag(view, 100, 200, 300, 500, 500);
        assertEquals(1, calls[0]);
    }

    @Test
    public void tappedTabIsSelectedAndReported() {
        IndicatorTabLayout tabs = new IndicatorTabLayout(activity, null);
        for (String title : new String[]{"US", "HK"}) {
            // Each tab is inflated from the indicator tab layout and labelled before it is added.
            View tab = View.inflate(activity, ResIds.layout.widget_indicator_tab_view, null);
            ((android.widget.TextView) tab.findViewById(ResIds.id.widget_indicator_tab_view)).setText(title);
            tabs.addView(tab);
        }
        final StringBuilder reported = new StringBuilder();
        tabs.setOnTabChangeListener(reported::append);
        // Setting the tab in code reports nothing; only a tap calls the listener, with the tab's
        // title.
        tabs.setCurrentTab(0);
        assertEquals("", reported.toString());
        tabs.getChildAt(1).performClick();
        assertEquals("HK", reported.toString());
        assertEquals(1, tabs.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    /**
     * Forty rows in which every tenth (0, 10, 20, 30) is a section of view type 1; isSelectable
     * returns true only for view type 1.
     */
    static class Sections extends android.widget.ArrayAdapter<String> implements PinnedSectionListView.ListDecorator {
        Sections(Activity a) {
            super(a, android.R.layout.simple_list_item_1);
            for (int i = 0; i < 40; i++) add(i % 10 == 0 ? "section " + i : "row " + i);
        }
        @Override public int getViewTypeCount() { return 2; }
        @Override public int getItemViewType(int p) { return p % 10 == 0 ? 1 : 0; }
        @Override public boolean isSelectable(int viewType) { return viewType == 1; }
    }

    @Test
    public void sectionOfTheFirstVisibleRowStaysPinned() {
        PinnedSectionListView list = new PinnedSectionListView(activity, null);
        list.setAdapter(new Sections(activity));
        layout(list);
        // At the top the first section is itself on screen, so nothing is pinned.
        assertEquals("the first section shows itself", null, list.getPinnedSection());
        // After selecting row 15 and laying out, row 15 is the first visible row and the section
        // above it, row 10, must be pinned.
        list.setSelection(15);
        layout(list);
        assertEquals("section 10", ((android.widget.TextView) list.getPinnedSection()).getText());
    }
}
