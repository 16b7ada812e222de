/*
 * Drives StatusSearchActivity for one stock code against posts seeded on the server. The first
 * test checks that typing does not search at once but only after a pause, and that the hit comes
 * back with the match highlighted yet shown as plain text. The second checks that results come ten
 * at a time and that the load-more row fetches the rest and then goes away. Both reach the results
 * through the inner ListView of the pull-to-refresh view.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.sollenex.android.R;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.stock.stockdetail.StatusSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Status search of a stock against the community stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatusSearchActivityTest extends StandInTest {

    @Test
    public void typingSearchesTheStocksStatusesOnceTheTypingPauses() throws Exception {
        community.post(7, "bob", null, "Earnings beat at $Tencent(00700)$", "web");
        community.post(7, "bob", null, "earnings miss at $Apple(AAPL)$", "web");
        community.post(7, "bob", null, "quiet day at $Tencent(00700)$", "web");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusSearchActivity.class)
                .putExtra(StatusSearchActivity.EXTRA_SYMBOL, "00700");
        StatusSearchActivity activity = Robolectric.buildActivity(StatusSearchActivity.class, intent).setup().get();
        final ListView list = ((SNBPullToRefreshListView) activity.findViewById(R.id.content_listview)).getRefreshableView();
        ListAdapter shown = list.getAdapter();
        // The list may wrap its adapter to add header or footer rows, so the StatusAdapter is
        // unwrapped when needed.
        final StatusAdapter statuses = (StatusAdapter) (shown instanceof WrapperListAdapter
                ? ((WrapperListAdapter) shown).getWrappedAdapter() : shown);

        ((EditText) activity.findViewById(R.id.search_input_text)).setText("earn");
        // After 300 ms of looper time nothing is listed and no answer is queued; the sum is 0 only
        // if both are 0. Only after 100 ms more is the search expected to run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0, answers.size() + statuses.getCount());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        await(() -> statuses.getCount() > 0);
        assertEquals(1, statuses.getCount());
        Status found = (Status) statuses.getItem(0);
        // The match is wrapped in <em> with the text's own case, so typing "earn" marks "Earn";
        // the prepared display text starts with plain "Earnings beat", so the tags are rendered,
        // not shown.
        assertEquals("<em>Earn</em>ings beat at $Tencent(00700)$", found.getText());
        assertTrue(found.getPreparedShowObj().textFromHtml.toString().startsWith("Earnings beat"));
    }

    @Test
    public void elevenHitsShowTenAndTheEleventhAfterLoadMore() throws Exception {
        // Eleven matching posts for 02318, one more than fits in the first page.
        for (int i = 1; i <= 11; i++) {
            community.post(7, "bob", null, "dividend " + i + " at $Ping An(02318)$", "web");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusSearchActivity.class)
                .putExtra(StatusSearchActivity.EXTRA_SYMBOL, "02318");
        StatusSearchActivity activity = Robolectric.buildActivity(StatusSearchActivity.class, intent).setup().get();
        final SNBPullToRefreshListView refresh = (SNBPullToRefreshListView) activity.findViewById(R.id.content_listview);
        final ListView list = refresh.getRefreshableView();
        ((EditText) activity.findViewById(R.id.search_input_text)).setText("dividend");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        await(() -> refresh.hasLoadMoreAction());
        // Rows are counted without the list's header and footer views, leaving the ten hits of the
        // first page.
        assertEquals(10, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();   // the load-more row
        await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
        assertEquals(11, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Once the eleventh hit is shown there is no further page, so the load-more action is
        // gone.
        assertTrue(!refresh.hasLoadMoreAction());
    }
}
