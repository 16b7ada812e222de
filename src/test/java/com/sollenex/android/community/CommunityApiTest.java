package com.sollenex.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.RequestManager;
import com.sollenex.android.net.parser.PagedResponse;
import com.sollenex.stub.api.AccountArea;
import com.sollenex.stub.api.ApiServer;
import com.sollenex.stub.api.CommunityArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The status endpoints of CommunityApi against the community stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityApiTest {
    private ApiServer server;
    private RequestManager manager;
    private final List<Object> answers = new ArrayList<>();
    private final ResponseListener<Object> listener = new ResponseListener<Object>() {
        public void onResponse(Object response) {
            answers.add(response);
        }

        public void onErrorResponse(RequestError error) {
            answers.add(error);
        }
    };

    @Before
    public void start() throws Exception {
        server = new ApiServer(0).start();
        RequestManager.ClientConfig config = new RequestManager.ClientConfig(RuntimeEnvironment.getApplication());
        config.environment = server.environment();
        manager = new RequestManager(config);
        FoundationManager.getInstance().requestQueue = manager;
        server.area(AccountArea.class).addUser("alice", "86", "13800000000", "secret");
        AccountApi.getInstance().loginByPassword("alice", "secret", null, (ResponseListener) listener);
        final String token = ((LoginResult) next()).accessToken;
        manager.setTokenProvider(() -> token);
    }

    @After
    public void stop() {
        manager.stop();
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> ResponseListener<T> listener() {
        return (ResponseListener<T>) (ResponseListener) listener;
    }

    private Object next() throws InterruptedException {
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return answers.remove(0);
    }

    @Test
    public void aPostIsLikedAndRepliedToThenLoadsWithItsCountsAndComments() throws Exception {
        CommunityApi.postStatus("first look at $Apple(AAPL)$", this.<Status>listener());
        Status posted = (Status) next();
        assertEquals("alice", posted.getUser().getScreenName());

        CommunityApi.likeStatus(posted.getStatusId(), this.<JsonObject>listener());
        next();
        CommunityApi.replyToStatus(posted.getStatusId(), 0, "agreed", this.<Comment>listener());
        Comment reply = (Comment) next();
        CommunityApi.replyToStatus(posted.getStatusId(), reply.getId(), "me too", this.<Comment>listener());
        assertEquals("alice", ((Comment) next()).getReplyScreenName());

        CommunityApi.getInstance().loadStatus(posted.getStatusId(), this.<Status>listener(), "ptl");
        Status loaded = (Status) next();
        assertTrue(loaded.isLiked());
        assertEquals(1, loaded.getLikeCount());
        assertEquals(2, loaded.getCommentsCount());
        assertEquals(posted.getCreatedAt(), loaded.getCreatedAt());

        CommunityApi.getInstance().getComments(posted.getStatusId(), 1, 0, "status", this.<PagedResponse<Comment>>listener());
        PagedResponse<Comment> page = (PagedResponse<Comment>) next();
        assertEquals("me too", page.list.get(0).getText());
        assertEquals(reply, page.list.get(1));
    }

    @Test
    public void anEmptyPostAndASecondLikeAreRefused() throws Exception {
        CommunityApi.postStatus("", this.<Status>listener());
        assertTrue(next() instanceof ErrorResponse);
        long id = server.area(CommunityArea.class).post(7, "bob", null, "hello", "web");
        CommunityApi.likeStatus(id, this.<JsonObject>listener());
        next();
        CommunityApi.likeStatus(id, this.<JsonObject>listener());
        assertTrue(next() instanceof ErrorResponse);
        assertEquals(1, server.area(CommunityArea.class).counts(id)[0]);
    }

    @Test
    public void searchFindsTheKeywordInTheStocksStatusesMarkedForHighlight() throws Exception {
        CommunityArea area = server.area(CommunityArea.class);
        area.post(7, "bob", null, "Earnings beat for $Tencent(00700)$", "web");
        area.post(7, "bob", null, "earnings miss for $Apple(AAPL)$", "web");
        area.post(7, "bob", null, "quiet day for $Tencent(00700)$", "web");

        CommunityApi.getInstance().searchStatuses("earnings", "00700", "all", 1, 10, "time", true, this.<ArrayList<Status>>listener());
        ArrayList<Status> found = (ArrayList<Status>) next();
        assertEquals(1, found.size());
        assertEquals("<em>Earnings</em> beat for $Tencent(00700)$", found.get(0).getText());
        assertFalse(found.get(0).isLiked());
    }
}
