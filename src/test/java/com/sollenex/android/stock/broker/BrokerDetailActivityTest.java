/*
 * Drives the broker queue screen under Robolectric against a local push server. The test clears
 * the EventBus default instance, points MessageService at the server's port, binds the service and
 * opens the screen for one Hong Kong quote. It first polls for about two seconds and checks that
 * the queue stays empty while the level-2 privilege is unpaid. It then sets the status to 1,
 * grants the privilege on the server, cycles pause/resume and polls until a four-digit broker code
 * arrives. The @After method closes the server.
 */
package com.sollenex.android.stock.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.MainActivityTest;
import com.sollenex.android.R;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.manager.UserPrivilegeManager;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.stub.push.PushServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The Hong Kong broker queue screen fed by the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrokerDetailActivityTest {
    /**
     * Set inside the test before anything connects to it, and closed by stop() afterwards.
     */
    private PushServer push;

    @After
    public void stop() throws Exception {
        push.close();
    }

    @Test
    public void theQueueIsGatedByTheHkLevel2PrivilegeAndThenFilledByPushes() throws Exception {
        // Clearing EventBus's private defaultInstance by reflection makes the next
        // EventBus.getDefault() build a fresh bus. Without this, subscribers registered by earlier
        // tests in the same JVM would still receive this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        push = new PushServer(0, 50, 300);
        // The port is set before the service is bound, so the service connects to this server.
        MessageService.port = push.port();
        MainActivityTest.bindMessageService();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrokerDetailActivity.class)
                .putExtra(BrokerDetailActivity.EXTRA_STOCK, new StockQuote("00700", "腾讯控股", 30));
        ActivityController<BrokerDetailActivity> c = Robolectric.buildActivity(BrokerDetailActivity.class, intent).create().start();
        ShadowLooper.idleMainLooper();   // the message service connects
        BrokerDetailActivity a = c.resume().visible().get();
        assertEquals("腾讯控股-经纪商队列", ((TextView) a.findViewById(R.id.action_bar_broker_name)).getText().toString());
        ViewGroup buy = a.findViewById(R.id.buy_broker_container);
        // The buy side is expected to lay out all 40 rows up front, before any queue data has
        // arrived.
        assertEquals(40, buy.getChildCount());
        TextView code = buy.getChildAt(0).findViewById(R.id.broker_code);
        // Forty rounds of a 50 ms sleep plus a main-looper drain give pushes about two seconds to
        // arrive. The code must still be empty because the privilege is unpaid.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("", code.getText().toString());   // unpaid: no HK level 2, no queue

        // UserPrivilegeManager is a singleton that outlives the test, so the old status is saved
        // here and restored on the last line.
        int unpaid = UserPrivilegeManager.instance().getUserPrivilege().hkLv2.status;
        UserPrivilegeManager.instance().getUserPrivilege().hkLv2.status = 1;
        // Both the client-side status and the server-side grant are changed. The test relies on
        // the pause/resume that follows for the screen to pick them up.
        push.grant("guest", "HK_L2");
        c.pause().resume();
        // Polls up to 200 times, about ten seconds, and stops as soon as the code is four digits.
        for (int i = 0; i < 200 && !code.getText().toString().matches("\\d{4}"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(code.getText().toString(), code.getText().toString().matches("\\d{4}"));
        assertEquals("1", ((TextView) buy.getChildAt(0).findViewById(R.id.broker_level)).getText().toString());
        UserPrivilegeManager.instance().getUserPrivilege().hkLv2.status = unpaid;
    }
}
