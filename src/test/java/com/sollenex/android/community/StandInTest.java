/*
 * Base for the community tests. Before each test it adds alice to the server's account area, logs
 * her in through AccountApi and has the request manager hand out her token, so every later call
 * acts as alice. It also turns next() into a wait that drives the main looper until an answer is
 * queued.
 */
package com.sollenex.android.community;

import com.sollenex.android.StandInApiTest;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.base.SessionManager;
import com.sollenex.stub.api.AccountArea;
import com.sollenex.stub.api.CommunityArea;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** The stand-in server with alice logged in. */
public abstract class StandInTest extends StandInApiTest {
    protected CommunityArea community;

    @Before
    public void logIn() throws Exception {
        // Kept so tests can seed posts and read counts directly on the server.
        community = server.area(CommunityArea.class);
        server.area(AccountArea.class).addUser("alice", "86", "13800000000", "secret");
        AccountApi.getInstance().loginByPassword("alice", "secret", null, this.<LoginResult>listener());
        final String token = ((LoginResult) next()).accessToken;
        // From here on requests carry alice's token, and the session is marked as not anonymous.
        manager.setTokenProvider(() -> token);
        SessionManager.AccountManager.getInstance().isAnonymous = false;
    }

    @Override
    protected Object next() throws Exception {
        // Answers are delivered through the main looper, so the wait must keep idling it; removing
        // index 0 hands answers back oldest first.
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /** Runs the main looper until the condition holds (or about ten seconds pass). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of 10 ms give the ten-second limit; on timeout the loop just ends, leaving
        // the caller's assertion to fail. The closing idle runs any task posted right after the
        // condition became true.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
