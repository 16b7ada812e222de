/*
 * Checks that handlePush on an empty MessagePacket sends no error to RxJava's global error hook.
 */
package com.sollenex.android.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.base.util.ThreadPools;
import com.zalrino.messageplatform.protocol.MessagePacket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.plugins.RxJavaHooks;

@RunWith(RobolectricTestRunner.class)
public class StockQuotePushHandlerTest {

    @Test
    public void packetOfUnknownTypeIsDroppedWithoutError() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Errors are collected through the hook before the packet is handled.
        RxJavaHooks.setOnError(errors::add);
        StockQuotePushHandler.handlePush(new MessagePacket());
        CountDownLatch handled = new CountDownLatch(1);
        // Waits up to two seconds for the ioWorker to run a task scheduled after the packet,
        // before reading errors.
        ThreadPools.ioWorker.schedule(handled::countDown);
        assertTrue(handled.await(2, TimeUnit.SECONDS));
        // The hook is reset before the assert, so a failing assert does not leave it set.
        RxJavaHooks.reset();
        assertEquals(List.of(), errors);
    }
}
