/*
 * Posts statuses to the community server, opens PublicTimelineFragment alone in a
 * SingleFragmentActivity, and checks paging, refresh, the cached first page and the row view
 * types. The steps depend on one another in order: 25 AAPL notes and one 00700 note, a first page
 * of 20, load more to 25, one more AAPL note and a refresh to 26, then a reopen. By the asserts,
 * only the 25 AAPL notes belong to this tab.
 */
package com.sollenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sollenex.android.common.SingleFragmentActivity;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The community tab's timeline against the community stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublicTimelineFragmentTest extends StandInTest {

    private static ActivityController<SingleFragmentActivity> open() {
        return Robolectric.buildActivity(SingleFragmentActivity.class, SingleFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), PublicTimelineFragment.class, null)).setup();
    }

    private static PublicTimelineFragment timeline(ActivityController<SingleFragmentActivity> screen) {
        // The fragment is looked up in the container that SingleFragmentActivity puts it in.
        return (PublicTimelineFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
    }

    @Test
    public void theUsTabLoadsPagesAndNewerStatusesAndKeepsItsFirstPageAndEachKindOfRowHasItsOwnViewType() throws Exception {
        for (int i = 1; i <= 25; i++) {
            community.post(7, "bob", null, "note " + i + " on $Apple(AAPL)$", "web");
        }
        community.post(7, "bob", null, "note on $Tencent(00700)$", "web");
        ActivityController<SingleFragmentActivity> screen = open();
        final PublicTimelineFragment timeline = timeline(screen);
        await(() -> timeline.adapter.getCount() > 0);
        // The first page holds 20 rows, newest first, so note 25 leads.
        assertEquals(20, timeline.adapter.getCount());
        assertTrue(timeline.adapter.getItems().get(0).getData().contains("note 25 on"));

        timeline.loadMoreView.performClick();
        await(() -> timeline.adapter.getCount() > 20);
        // The second page brings the remaining 5 notes, with note 1 last; with no more pages, the
        // load-more view is gone and its progress is hidden.
        assertEquals(25, timeline.adapter.getCount());
        assertTrue(timeline.adapter.getItems().get(24).getData().contains("note 1 on"));
        assertEquals(View.GONE, timeline.loadMoreView.getVisibility());
        assertEquals(View.INVISIBLE, timeline.loadMoreView.findViewById(R.id.load_more_progress).getVisibility());
        community.post(7, "bob", null, "note 26 on $Apple(AAPL)$", "web");
        screen.get().findViewById(R.id.market_live_refresh).performClick();
        await(() -> timeline.adapter.getCount() > 25);
        // The refresh adds note 26 on top, giving 25 + 1 = 26 rows.
        assertEquals(26, timeline.adapter.getCount());
        assertTrue(timeline.adapter.getItems().get(0).getData().contains("note 26 on"));

        // leaving caches the first page of the first tab, which the next visit shows at once
        screen.pause().stop().destroy();
        PublicTimelineFragment again = timeline(open());
        // No await here: the cached first page must show at once, with 20 rows and note 26 first.
        assertEquals(20, again.adapter.getCount());
        assertTrue(again.adapter.getItems().get(0).getData().contains("note 26 on"));
        // The fragment's since-id matches the timeline id of the newest row seen before leaving.
        assertEquals(timeline.adapter.getItems().get(0).getTimelineId(), again.getSinceId2());

        // every kind of row has its own view type: topic 0, live 1, other 2 (a category sent as 6.0 is live too)
        PublicTimelineAdapter rows = new PublicTimelineAdapter(again);
        rows.setItems(GsonProvider.getGson().<ArrayList<PublicTimeline>>fromJson(
                "[{\"category\":12},{\"category\":6},{\"category\":101},{\"category\":6.0}]", new TypeToken<ArrayList<PublicTimeline>>() {}.getType()));
        // Rows 0 to 2, with categories 12, 6 and 101, give view types 0, 1 and 2, and the 6.0 row
        // gives 1.
        assertEquals(3, rows.getViewTypeCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, rows.getItemViewType(i));
        }
        assertEquals(1, rows.getItemViewType(3));
    }
}
