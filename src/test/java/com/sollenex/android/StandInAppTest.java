package com.sollenex.android;

import static org.junit.Assert.assertTrue;

import com.sollenex.stub.api.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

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

    /** Runs the main looper until the condition holds; fails after about five seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
