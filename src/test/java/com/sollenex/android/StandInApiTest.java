package com.sollenex.android;

import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.request.RequestError;
import com.sollenex.android.foundation.request.ResponseListener;
import com.sollenex.android.net.RequestManager;
import com.sollenex.stub.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The app's requests through a request queue of the test's own, against a fresh stand-in API server; answers are kept in order. */
public abstract class StandInApiTest {
    protected ApiServer server;
    protected RequestManager manager;
    protected final List<Object> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0).start();
        RequestManager.ClientConfig config = new RequestManager.ClientConfig(RuntimeEnvironment.getApplication());
        config.environment = server.environment();
        manager = new RequestManager(config);
        FoundationManager.getInstance().requestQueue = manager;
    }

    @After
    public void stopServer() {
        manager.stop();
        server.stop();
    }

    /** Keeps what it is answered, an error as well. */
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

    /** The next answer, once the main looper has delivered it (about ten seconds at most). */
    protected Object next() throws Exception {
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return answers.remove(0);
    }
}
