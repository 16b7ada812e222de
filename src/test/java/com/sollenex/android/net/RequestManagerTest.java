/*
 * Tests the request stack through AccountApi and RequestQueue against the API server: parsed
 * answers, server errors, the request log, token handling, a failing setup, answers dropped for a
 * dead host, and the listener for the network stopping and starting. callback() makes a
 * HostedCallback bound to a host that always reports alive and pushes each answer or error onto
 * the shared answers list, which next() reads in order.
 */
package com.sollenex.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.google.gson.JsonObject;
import com.sollenex.android.StandInApiTest;
import com.sollenex.android.account.AccountApi;
import com.sollenex.android.account.model.LoginResult;
import com.sollenex.android.account.model.RequestResult2;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.error.ErrorResponse;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.RequestHandle;
import com.sollenex.android.foundation.request.RequestQueue;
import com.sollenex.stub.api.AccountArea;
import com.sollenex.stub.api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest extends StandInApiTest {
    /**
     * A host that always reports alive, so callbacks bound to it are always called.
     */
    private final LifecycleHost host = () -> true;

    private <T> HostedCallback<T> callback() {
        return new HostedCallback<T>(host) {
            @Override
            public void onResponse(T response) {
                answers.add(response);
            }

            @Override
            public void onErrorResponse(RequestError error) {
                answers.add(error);
            }
        };
    }

    @Test
    public void passwordLoginReachesTheStandInAndItsParsedAnswerComesBack() throws Exception {
        server.area(AccountArea.class).addUser("alice", "86", "13800000000", "secret");

        AccountApi.getInstance().loginByPassword("alice", "secret", null, this.<LoginResult>callback());

        LoginResult result = (LoginResult) next();
        assertEquals("alice", result.user.screenName);
        assertEquals(0, result.userState);
        assertTrue(result.accessToken.length() > 0);
    }

    @Test
    public void aServerErrorComesBackAsTheErrorResponse() throws Exception {
        // A wrong password is answered with an ErrorResponse carrying the server's code and
        // message.
        AccountApi.getInstance().loginByPassword("alice", "wrong", null, this.<LoginResult>callback());

        ErrorResponse error = (ErrorResponse) next();
        assertEquals("20082", error.getErrorCode());
        assertEquals("用户名或密码错误", error.getMessage());

        // every tenth answer writes the log: path, method, status and how long the answer took
        for (int i = 1; i < 10; i++) {
            // With the failed login above, these nine make ten answers; the last log line must be
            // the token request's path, POST, status 400 and a time in milliseconds.
            AccountApi.getInstance().loginByPassword("alice", "wrong", null, this.<LoginResult>callback());
            next();
        }
        java.io.File log = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "request_log.txt");
        List<String> lines = java.nio.file.Files.readAllLines(log.toPath());
        String line = lines.get(lines.size() - 1);
        assertTrue(line, line.matches("/provider/oauth/token POST 400 \\d+ms"));
    }

    @Test
    public void smsLoginThenTheTokenProviderCarriesTheSessionToBindShow() throws Exception {
        // Null name and password get a guest token, which is then used to ask for the SMS code.
        AccountApi.getInstance().loginByPassword(null, null, null, this.<LoginResult>callback());
        String guest = ((LoginResult) next()).accessToken;
        AccountApi.sendSmsCode("86", "13900000000", guest, this.<RequestResult2>callback());
        assertTrue(((RequestResult2) next()).success);

        // The server reports the code it sent, so the test can log in with it.
        String code = server.area(AccountArea.class).codeSentTo("86", "13900000000");
        AccountApi.loginByTelephoneCode("86", "13900000000", code, this.<LoginResult>callback());
        final LoginResult login = (LoginResult) next();
        // A newly created phone account has an empty screen name.
        assertEquals("", login.user.screenName);
        AccountApi.getBindInfo(this.<JsonObject>callback());
        // Before the provider is set, bind info is refused with 400016; once it returns the SMS
        // login's token, the same call returns the bound number.
        assertEquals("400016", ((ErrorResponse) next()).getErrorCode());

        manager.setTokenProvider(() -> login.accessToken);
        AccountApi.getBindInfo(this.<JsonObject>callback());
        assertEquals("13900000000", ((JsonObject) next()).get("telephone").getAsString());
    }

    @Test
    public void aFailedFirstSetupIsThrownWithItsCause() {
        final IOException missing = new IOException("no keystore");
        // Returning itself as the application context keeps RequestManager on this wrapper, whose
        // getAssets throws.
        Context broken = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException(missing);
            }
        };
        try {
            new RequestManager(new RequestManager.ClientConfig(broken));
            fail();
        } catch (RuntimeException e) {
            // The IOException sits three causes deep: the caught exception wraps one that wraps
            // the IllegalStateException, and assertSame checks it is the very object thrown.
            assertSame(missing, e.getCause().getCause().getCause());
        }
    }

    @Test
    public void anAnswerIsDroppedWhenTheCallbacksHostIsNoLongerAlive() throws Exception {
        // This host reports not alive, so the answer must be dropped instead of delivered.
        HostedCallback<LoginResult> gone = new HostedCallback<LoginResult>(() -> false) {
            @Override
            public void onResponse(LoginResult response) {
                answers.add(response);
            }

            @Override
            public void onErrorResponse(RequestError error) {
                answers.add(error);
            }
        };
        RequestHandle<LoginResult> handle = AccountApi.getInstance().loginByPassword(null, null, null, gone);
        // The handle is polled instead of next(), since no answer ever reaches the list; the limit
        // is again 1000 rounds of 10 ms.
        for (int i = 0; i < 1000 && !handle.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(handle.isDone());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void twoFailuresInARowStopTheNetworkAndAnAnswerStartsItAgain() throws Exception {
        final List<String> states = new ArrayList<>();
        manager.setListener(new RequestQueue.RequestListener() {
            public void onStart() {
                states.add("start");
            }

            public void onStop() {
                states.add("stop");
            }
        });
        int port = server.port();
        // The port is kept so a new server can start on the same address.
        server.stop();
        RequestQueue queue = FoundationManager.getInstance().getRequestQueue();
        queue.request("/privacy/show", null, callback(), null);
        next();
        // One failure alone reports nothing; the second failure in a row reports stop.
        assertTrue(states.isEmpty());
        queue.request("/privacy/show", null, callback(), null);
        next();
        // The new server answers with an error, and that answer is enough to report start after
        // the earlier stop.
        server = new ApiServer(port).start();
        queue.request("/privacy/show", null, callback(), null);
        assertEquals("400016", ((ErrorResponse) next()).getErrorCode());
        assertEquals("[stop, start]", states.toString());
    }
}
