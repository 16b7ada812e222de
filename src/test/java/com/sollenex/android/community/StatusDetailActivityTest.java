/*
 * Drives StatusDetailActivity and StatusCommentActivity under Robolectric against statuses seeded
 * on the server. A helper builds a status by bob with a chosen number of comments by alice, and
 * open() starts the detail screen and waits until its comment adapter holds rows. The tests cover
 * comment order and row content, the like button, sending a comment from the compose screen, and
 * the load-more row at the end of the list, including a page that fails.
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.kotlin.StatusCommentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status detail screen and the comment screen against the community stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailActivityTest extends StandInTest {

    /**
     * Replies are sent one at a time, each awaited, so comment i is always newer than comment i-1
     * and the screen lists the last one first.
     */
    private long statusWithComments(int count) throws Exception {
        long id = community.post(7, "bob", null, "hello $Apple(AAPL)$", "web");
        for (int i = 0; i < count; i++) {
            CommunityApi.replyToStatus(id, 0, "comment " + i, this.<Comment>listener());
            next();
        }
        return id;
    }

    /**
     * setup() runs the activity through create, start and resume; the comments load
     * asynchronously, hence the wait for a non-empty adapter.
     */
    private StatusDetailActivity open(long id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class);
        final StatusDetailActivity activity = Robolectric.buildActivity(StatusDetailActivity.class,
                intent.putExtra("status_id", id)).setup().get();
        await(() -> activity.commentAdapter.getCount() > 0);
        return activity;
    }

    @Test
    public void aStatusOpensWithItsCommentsAndALikeChangesItsCount() throws Exception {
        long id = statusWithComments(2);
        StatusDetailActivity activity = open(id);
        assertEquals("comment 1", activity.commentAdapter.getItems().get(0).getText());
        // a commenter with a long remark still gets a row that shows the remark
        String remark = "长期关注的价值投资者同事朋友老同学好友们";
        // The remark is set on the already loaded comment's user, and a fresh row is then built so
        // the adapter reads the new value.
        activity.commentAdapter.getItems().get(0).getUser().remark = remark;
        HeaderViewListAdapter rows = (HeaderViewListAdapter) activity.commentList.getAdapter();
        // HeaderViewListAdapter counts header views first, so getHeadersCount() is the position of
        // the first comment row.
        View row = rows.getView(rows.getHeadersCount(), null, activity.commentList);
        assertEquals("(" + remark + ")", ((TextView) row.findViewById(R.id.userRemark)).getText().toString());

        final TextView likes = (TextView) activity.findViewById(R.id.status_like_count);
        assertEquals("0", likes.getText().toString());
        // The count changes only after the like request answers, hence the wait; the server's
        // count shows the like was really sent.
        activity.findViewById(R.id.status_like).performClick();
        await(() -> "1".equals(likes.getText().toString()));
        assertEquals("1", likes.getText().toString());
        assertEquals(1, community.counts(id)[0]);
    }

    @Test
    public void aReplyFromTheCommentScreenShowsFirstInTheCommentsAndAnEmptyOneCannotBeSent() throws Exception {
        final StatusDetailActivity detail = open(statusWithComments(1));
        // The button starts the compose screen with an intent that the shadow records; building an
        // activity from that intent lets the test type and send.
        detail.findViewById(R.id.status_write_comment).performClick();
        final StatusCommentActivity compose = Robolectric.buildActivity(StatusCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ViewGroup bar = compose.getSNBActionBar();
        // The send button is the action bar's last child and stays disabled while the text is
        // empty.
        View send = bar.getChildAt(bar.getChildCount() - 1);
        EditText text = (EditText) compose.findViewById(R.id.commentText);
        assertFalse(send.isEnabled());
        text.setText("well said");
        assertTrue(send.isEnabled());

        send.performClick();
        // After sending, the compose screen finishes and the detail screen puts the new comment on
        // top, raising the status's comment count from 1 to 2.
        await(() -> detail.commentAdapter.getCount() == 2);
        assertTrue(compose.isFinishing());
        assertEquals("well said", detail.commentAdapter.getItems().get(0).getText());
        assertEquals(2, detail.status.getCommentsCount());
    }

    @Test
    public void theNextPageLeavesOutACommentAlreadyShown() throws Exception {
        // 21 comments with a first page of 20 leave exactly one, "comment 0", for the next page.
        long id = statusWithComments(21);
        final StatusDetailActivity activity = open(id);
        assertEquals(20, activity.commentAdapter.getCount());
        // a newer comment shifts the pages by one, so page 2 starts with the last row shown
        CommunityApi.replyToStatus(id, 0, "late", this.<Comment>listener());
        next();

        HeaderViewListAdapter rows = (HeaderViewListAdapter) activity.commentList.getAdapter();
        // The last adapter position is the footer, the load-more row.
        rows.getView(rows.getCount() - 1, null, activity.commentList).performClick();
        await(() -> activity.commentAdapter.getCount() > 20);
        assertEquals(21, activity.commentAdapter.getCount());
        // Page 2 now holds comment 1 and comment 0; comment 1 is already listed, so only comment 0
        // is added, for 21 rows with it last.
        assertEquals("comment 0", activity.commentAdapter.getItems().get(20).getText());
    }

    @Test
    public void aNextPageThatFailsLoadsOnTheNextTap() throws Exception {
        final StatusDetailActivity activity = open(statusWithComments(21));
        // The comments endpoint now fails with 503, so the next page cannot load.
        server.on("/statuses/comments", call -> {
            throw new com.sollenex.stub.api.ApiServer.ApiError(503, "503", "busy");
        });
        HeaderViewListAdapter rows = (HeaderViewListAdapter) activity.commentList.getAdapter();
        final View more = rows.getView(rows.getCount() - 1, null, activity.commentList);
        more.performClick();
        // The footer's progress turning invisible marks the failed load as over, and the list
        // keeps its 20 rows.
        await(() -> more.findViewById(R.id.load_more_progress).getVisibility() == View.INVISIBLE);
        assertEquals(20, activity.commentAdapter.getCount());

        // Registering the community area again puts its handlers back in place of the failing one,
        // so a second tap on the same row loads the page.
        community.register(server);
        more.performClick();
        await(() -> activity.commentAdapter.getCount() > 20);
        assertEquals("comment 0", activity.commentAdapter.getItems().get(20).getText());
    }
}
