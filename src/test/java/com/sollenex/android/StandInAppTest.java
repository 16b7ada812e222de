package com.sollenex.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import com.sollenex.stub.api.ApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app as it starts, pointed at one stand-in API server for the whole test class. */
public abstract class StandInAppTest {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(0).start();
        System.setProperty("sollenex.environment", server.environment());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        System.setProperty("sollenex.environment", "local:9");
    }

    private final List<Activity> resumed = new ArrayList<>();

    /** Notes the screens a test has in front, so that none is left in front for the next test. */
    @Before
    public void watchScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                resumed.add(activity);
            }

            public void onActivityPaused(Activity activity) {
                resumed.remove(activity);
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Screens a test left in front go to the background, as on leaving the app: the app's singletons
     * and local broadcasts outlive a test, and a screen still in front would take the next test's.
     */
    @After
    public void leaveScreens() {
        for (Activity activity : new ArrayList<>(resumed)) {
            new Instrumentation().callActivityOnPause(activity);
        }
    }

    /** Runs the main looper until the condition holds; fails after about five seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
