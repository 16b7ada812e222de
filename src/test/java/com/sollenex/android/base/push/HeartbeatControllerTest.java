/*
 * Runs HeartbeatController with a test PushQueryEngine and a MessageService on a chosen port. With
 * a PushServer listening, the subscription sets the StockQuoteHeartbeat timeout to 1600 ms and
 * nothing is fetched. With nothing listening, the engine fetches and polls, and a posted
 * QuotecHolder brings another poll. start sets MessageService.port before building the service,
 * which is what makes the service connect to that port.
 */
package com.sollenex.android.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.base.push.event.QuotecHolder;
import com.sollenex.android.base.push.pankou.PushQueryEngine;
import com.sollenex.android.message.client.MessageBinder;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.stub.push.PushServer;
import com.zalrino.messageplatform.protocol.Request;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatControllerTest {

    /**
     * Counts onFirstPoll calls and opens a latch on the first fetch; shouldPoll is always true.
     */
    static final class Engine extends PushQueryEngine {
        final AtomicInteger firstPolls = new AtomicInteger();
        final CountDownLatch fetched = new CountDownLatch(1);

        @Override protected void fetch() { fetched.countDown(); }
        /**
         * The message sent is a quote subscription for one symbol; the cancel message is null.
         */
        @Override protected Request createSendMessage() { return Request.quoteSubscribe("SH600519", 1); }
        @Override protected Request createCancelMessage() { return null; }
        @Override protected void onFirstPoll() { firstPolls.incrementAndGet(); }
        @Override protected boolean shouldPoll() { return true; }
    }

    private static HeartbeatController start(Engine engine, int port) {
        MessageService.port = port;
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        HeartbeatController controller = new HeartbeatController(engine);
        controller.setService(((MessageBinder) service.onBind(null)).service);
        // The interval is set to zero before start(0).
        engine.interval = 0;
        controller.start(0);
        return controller;
    }

    @Test
    public void pushSubscriptionArmsTheHeartbeatFromPingInterval() throws Exception {
        try (PushServer standIn = new PushServer(0, 1000, 300)) {
            Engine engine = new Engine();
            HeartbeatController controller = start(engine, standIn.port());
            // Waits up to 40 × 100 ms, about four seconds, for the timeout to be set.
            for (int i = 0; i < 40 && StockQuoteHeartbeat.INSTANCE.timeoutMillis != 1600; i++) {
                Thread.sleep(100);
            }
            assertEquals(1600, StockQuoteHeartbeat.INSTANCE.timeoutMillis);
            // A count still at 1 means fetch never ran while push was up.
            assertEquals(1, engine.fetched.getCount());
            controller.stop();
        }
    }

    @Test
    public void withoutPushServerItFetchesAndATimeoutPollsAgain() throws Exception {
        int port;
        // Opening and then closing a socket on port 0 yields a port with nothing listening, so the
        // service cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Engine engine = new Engine();
        HeartbeatController controller = start(engine, port);
        // Waits up to five seconds for the fallback fetch.
        assertTrue(engine.fetched.await(5, TimeUnit.SECONDS));
        assertEquals(1, engine.firstPolls.get());

        EventBus.getDefault().post(new QuotecHolder());
        // Idling the main looper delivers the event to main-thread subscribers; the loop then
        // gives a second poll up to two seconds.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 20 && engine.firstPolls.get() < 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(engine.firstPolls.get() >= 2);
        controller.stop();
    }
}
