/*
 * Exercises the community API's status calls against the test server while logged in as alice:
 * posting, liking, replying, loading a status back, paging its comments and searching a stock's
 * statuses. Each call gets a listener from the base class, and next() drives the main looper until
 * that call's answer or error is queued. Calls and answers therefore pair up strictly in order, so
 * even an answer the test ignores must be taken with next().
 */
package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.net.parser.PagedResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The status endpoints of CommunityApi against the community stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityApiTest extends StandInTest {

    @Test
    public void aPostIsLikedAndRepliedToThenLoadsWithItsCountsAndComments() throws Exception {
        CommunityApi.postStatus("first look at $Apple(AAPL)$", this.<Status>listener());
        Status posted = (Status) next();
        // The post is sent by the logged-in user, so its author comes back as alice.
        assertEquals("alice", posted.getUser().getScreenName());

        // The like's JSON answer is not checked, but next() still takes it so the reply's answer
        // below is not mistaken for it.
        CommunityApi.likeStatus(posted.getStatusId(), this.<JsonObject>listener());
        next();
        // The first reply passes 0 as the comment to answer; the second passes the first reply's
        // id, and its answer names alice, the author of that reply.
        CommunityApi.replyToStatus(posted.getStatusId(), 0, "agreed", this.<Comment>listener());
        Comment reply = (Comment) next();
        CommunityApi.replyToStatus(posted.getStatusId(), reply.getId(), "me too", this.<Comment>listener());
        assertEquals("alice", ((Comment) next()).getReplyScreenName());

        // Loading the status back shows the one like and both replies counted, with the post's
        // creation time unchanged.
        CommunityApi.getInstance().loadStatus(posted.getStatusId(), this.<Status>listener(), "ptl");
        Status loaded = (Status) next();
        assertTrue(loaded.isLiked());
        assertEquals(1, loaded.getLikeCount());
        assertEquals(2, loaded.getCommentsCount());
        assertEquals(posted.getCreatedAt(), loaded.getCreatedAt());

        // The later reply is listed first, and the first reply equals the Comment returned when it
        // was posted.
        CommunityApi.getInstance().getComments(posted.getStatusId(), 1, 0, "status", this.<PagedResponse<Comment>>listener());
        PagedResponse<Comment> page = (PagedResponse<Comment>) next();
        assertEquals("me too", page.list.get(0).getText());
        assertEquals(reply, page.list.get(1));
    }

    @Test
    public void anEmptyPostAndASecondLikeAreRefused() throws Exception {
        CommunityApi.postStatus("", this.<Status>listener());
        // An empty text is answered with an ErrorResponse instead of a Status.
        assertTrue(next() instanceof ErrorResponse);
        // community.post writes bob's status (user 7) straight into the server's data, so only the
        // likes go through the client.
        long id = community.post(7, "bob", null, "hello", "web");
        CommunityApi.likeStatus(id, this.<JsonObject>listener());
        next();
        CommunityApi.likeStatus(id, this.<JsonObject>listener());
        // A second like by the same user is refused, and counts(id)[0], the like count, stays at
        // 1.
        assertTrue(next() instanceof ErrorResponse);
        assertEquals(1, community.counts(id)[0]);
    }

    @Test
    public void searchFindsTheKeywordInTheStocksStatusesMarkedForHighlight() throws Exception {
        // Only the first post has both the keyword and the code 00700; the second has the keyword
        // under another stock and the third has the stock without the keyword. "earnings" still
        // finds "Earnings", so case is ignored.
        community.post(7, "bob", null, "Earnings beat for $Tencent(00700)$", "web");
        community.post(7, "bob", null, "earnings miss for $Apple(AAPL)$", "web");
        community.post(7, "bob", null, "quiet day for $Tencent(00700)$", "web");

        // With the last flag true, the match in the returned text is wrapped in <em> tags that
        // keep the post's own case.
        CommunityApi.getInstance().searchStatuses("earnings", "00700", "all", 1, 10, "time", true, this.<ArrayList<Status>>listener());
        ArrayList<Status> found = (ArrayList<Status>) next();
        assertEquals(1, found.size());
        assertEquals("<em>Earnings</em> beat for $Tencent(00700)$", found.get(0).getText());
        // alice has not liked bob's post, so the hit is not marked as liked.
        assertFalse(found.get(0).isLiked());
    }
}
