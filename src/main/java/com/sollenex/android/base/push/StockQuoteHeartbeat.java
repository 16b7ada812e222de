/*
 * Process-wide watchdog for quote pings: each restart() drops the pending timer and arms a
 * one-shot task that posts a QuotecHolder if no restart comes within timeoutMillis.
 * StockQuotePushHandler restarts it on every ping, and HeartbeatController sets serviceRef and
 * listens for the timeout event.
 */
package com.sollenex.android.base.push;

import com.sollenex.android.base.push.event.QuotecHolder;
import com.sollenex.android.message.client.MessageService;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public enum StockQuoteHeartbeat {

    INSTANCE;

    /**
     * Package-private; set by HeartbeatController.setService and read by the ping handler.
     */
    WeakReference<MessageService> serviceRef;

    public int timeoutMillis;

    private Timer timer;

    private HeartbeatTask task;

    public final void restart() {
        // Before the first restart the timer is null; the NullPointerException is swallowed here.
        try {
            timer.cancel();
        } catch (Exception e) {
            //skip error
        }
        try {
            // A cancelled Timer cannot be scheduled again, so each restart creates a new Timer.
            timer = new Timer();
            task = new HeartbeatTask();
            timer.schedule(task, timeoutMillis);
        } catch (Exception e) {
            //skip error
        }
    }

    private final class HeartbeatTask extends TimerTask {
        @Override
        public final void run() {
            PushLogger2.warn("StockQuoteHeartbeat", "HeartBeatTimeout");
            EventBus.getDefault().post(new QuotecHolder());
        }
    }

}
