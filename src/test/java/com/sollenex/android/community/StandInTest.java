package com.sollenex.android.community;

import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.base.SessionManager;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.RequestManager;
import com.sollenex.stub.api.AccountArea;
import com.sollenex.stub.api.ApiServer;
import com.sollenex.stub.api.CommunityArea;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The stand-in server with alice logged in; answers of the app's requests are collected. */
public abstract class StandInTest {
    protected ApiServer server;
    protected CommunityArea community;
    private RequestManager manager;
    protected final List<Object> answers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    protected <T> ResponseListener<T> listener() {
        return new ResponseListener<T>() {
            public void onResponse(T response) {
                answers.add(response);
            }

            public void onErrorResponse(RequestError error) {
                answers.add(error);
            }
        };
    }

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0).start();
        community = server.area(CommunityArea.class);
        RequestManager.ClientConfig config = new RequestManager.ClientConfig(RuntimeEnvironment.getApplication());
        config.environment = server.environment();
        manager = new RequestManager(config);
        FoundationManager.getInstance().requestQueue = manager;
        server.area(AccountArea.class).addUser("alice", "86", "13800000000", "secret");
        AccountApi.getInstance().loginByPassword("alice", "secret", null, this.<LoginResult>listener());
        final String token = ((LoginResult) next()).accessToken;
        manager.setTokenProvider(() -> token);
        SessionManager.AccountManager.getInstance().isAnonymous = false;
    }

    @After
    public void stopServer() {
        manager.stop();
        server.stop();
    }

    protected Object next() throws Exception {
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /** Runs the main looper until the condition holds (or about ten seconds pass). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }
}
