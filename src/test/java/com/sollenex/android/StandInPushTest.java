package com.sollenex.android;

import com.sollenex.android.message.client.MessageService;
import com.sollenex.stub.api.MarketArea;
import com.sollenex.stub.push.PushServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;

/** As {@link StandInAppTest}, with the quote push stand-in the message service connects to, priced by the same market. */
public abstract class StandInPushTest extends StandInAppTest {
    protected static PushServer push;

    @BeforeClass
    public static void startPush() throws Exception {
        push = new PushServer(server.area(MarketArea.class), 0, 50, 300);
        MessageService.port = push.port();
    }

    @AfterClass
    public static void stopPush() throws Exception {
        push.close();
    }

    @Before
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);   // its main-thread poster belongs to the looper of the test that made it
    }
}
