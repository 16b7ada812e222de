/*
 * Tests MessageService against a local push server over a real socket. bind() creates the service
 * with Robolectric and takes it from its binder, and send() returns an Observable of the reply,
 * which the tests block on for up to three seconds. The first test subscribes to a quote and an
 * order book and waits for three kinds of events on the default EventBus. The second sends a
 * request before any server listens and checks it is answered once a server starts on that port.
 * After each test the service is destroyed and the server closed.
 */
package com.sollenex.android.message.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.base.push.event.QuotecWrapper;
import com.sollenex.android.stockchart.holder.BrokerQueue;
import com.sollenex.android.stockchart.holder.PankouHolder;
import com.sollenex.stub.push.PushServer;
import com.zalrino.messageplatform.protocol.Request;
import com.zalrino.messageplatform.protocol.Response;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    private PushServer server;
    private ServiceController<MessageService> controller;

    /**
     * Keeps only the first event of each of three types; the latch counts down once per type, so
     * it reaches zero only when all three have arrived. The sticky subscriptions also receive a
     * matching event posted before registering, and the fields are volatile because the events may
     * be posted from another thread.
     */
    public static final class Seen {
        final CountDownLatch all = new CountDownLatch(3);
        volatile QuotecWrapper quote;
        volatile PankouHolder book;
        volatile BrokerQueue brokers;

        @Subscribe public void on(QuotecWrapper w) { if (quote == null) { quote = w; all.countDown(); } }
        @Subscribe(sticky = true) public void on(PankouHolder h) { if (book == null) { book = h; all.countDown(); } }
        @Subscribe(sticky = true) public void on(BrokerQueue q) { if (brokers == null) { brokers = q; all.countDown(); } }
    }

    @After
    public void stop() throws Exception {
        // Every test calls bind(), so the controller is always set here.
        controller.destroy();
        if (server != null) {
            server.close();
        }
    }

    private MessageService bind() {
        controller = Robolectric.buildService(MessageService.class).create();
        // onBind hands back a MessageBinder whose service field is the created service.
        return ((MessageBinder) controller.get().onBind(null)).service;
    }

    private static Response reply(Observable<Response> sent) {
        // The timeout turns a missing reply into an error, and single() fails unless exactly one
        // Response arrives.
        return sent.timeout(3, TimeUnit.SECONDS).toBlocking().single();
    }

    @Test
    public void subscribedQuoteAndOrderBookArePushedOnEventBus() throws Exception {
        // Port 0 lets the server take any free port, read back with port().
        server = new PushServer(0, 50, 300);
        server.grant("guest", "HK_L2");
        // The port is static and is set before bind so the service connects to this server.
        MessageService.port = server.port();
        MessageService service = bind();
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);

        assertEquals(Integer.valueOf(200), reply(service.send(Request.quoteSubscribe("00700", 1))).status);
        assertEquals(Integer.valueOf(200), reply(service.send(Request.pankouSubscribe("00700", 1))).status);
        // All three kinds of event must arrive within three seconds; unregistering before the
        // checks stops further delivery.
        assertTrue(seen.all.await(3, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(seen);
        assertEquals("00700", seen.quote.quotec.symbol);
        assertTrue(seen.quote.quotec.current > 0);
        assertEquals("00700", seen.book.caption);
        assertEquals(10, seen.book.pankou.pankouItems.size());
        assertEquals("00700", seen.brokers.title);
    }

    @Test
    public void requestSentWhileServerIsDownIsAnsweredOnceItIsUp() throws Exception {
        int port;
        // Opening and closing a ServerSocket on port 0 yields a port with nothing listening, so
        // the first connection attempt fails.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MessageService.port = port;
        MessageService service = bind();
        Observable<Response> sent = service.send(Request.quoteDelay(List.of("00700"), false));
        // Half a second lets the service fail to connect before the server appears.
        Thread.sleep(500);

        server = new PushServer(port, 1000, 1000);
        // Advancing the looper by RECONNECT_MILLIS runs the scheduled reconnect, which reaches the
        // new server so the pending request is answered.
        ShadowLooper.idleMainLooper(MessageService.RECONNECT_MILLIS, TimeUnit.MILLISECONDS);
        Response prices = reply(sent);
        assertEquals(Integer.valueOf(200), prices.status);
        // The body is JSON keyed by symbol; the first number listed for 00700 must be positive.
        assertTrue(new JSONObject(new String(prices.body, StandardCharsets.UTF_8)).getJSONArray("00700").getDouble(0) > 0);
    }
}
