package com.sollenex.android.message.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.standin.PushStandIn;
import com.zalrino.messageplatform.protocol.MessagePacket;
import com.zalrino.messageplatform.protocol.Request;
import com.zalrino.messageplatform.protocol.Response;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
    private PushStandIn standIn;
    private ServiceController<MessageService> controller;

    @After
    public void stop() throws Exception {
        controller.destroy();
        if (standIn != null) {
            standIn.close();
        }
    }

    private MessageService bind() {
        controller = Robolectric.buildService(MessageService.class).create();
        return ((MessageBinder) controller.get().onBind(null)).service;
    }

    private static Response reply(Observable<Response> sent) {
        return sent.timeout(3, TimeUnit.SECONDS).toBlocking().single();
    }

    @Test
    public void subscribedQuoteIsPushedWithPings() throws Exception {
        standIn = new PushStandIn(0, Map.of("SH600000", 10.0), 50, 300);
        MessageService.port = standIn.port();
        MessageService service = bind();

        Response subscribed = reply(service.send(Request.quoteSubscribe("SH600000", 1)));
        assertEquals(Integer.valueOf(200), subscribed.status);

        Response quote = (Response) service.pushes.filter(p -> p instanceof Response)
                .timeout(3, TimeUnit.SECONDS).toBlocking().first();
        assertEquals("QUOTE", quote.endpoint);
        String[] fields = new JSONObject(new String(quote.body, StandardCharsets.UTF_8)).getString("data").split("\\|", -1);
        assertEquals("SH600000", fields[0]);
        assertEquals(18, fields.length);
        assertTrue(service.pushes.filter(p -> p instanceof MessagePacket.QuotePing)
                .timeout(3, TimeUnit.SECONDS).toBlocking().first() != null);
    }

    @Test
    public void requestSentWhileServerIsDownIsAnsweredOnceItIsUp() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MessageService.port = port;
        MessageService service = bind();
        Observable<Response> sent = service.send(Request.quoteDelay(java.util.List.of("SH600000"), false));
        Thread.sleep(500);

        standIn = new PushStandIn(port, Map.of("SH600000", 10.0), 1000, 1000);
        ShadowLooper.idleMainLooper(MessageService.RECONNECT_MILLIS, TimeUnit.MILLISECONDS);
        Response prices = reply(sent);
        assertEquals(Integer.valueOf(200), prices.status);
        assertTrue(new JSONObject(new String(prices.body, StandardCharsets.UTF_8)).getJSONArray("SH600000").getDouble(0) > 0);
    }
}
