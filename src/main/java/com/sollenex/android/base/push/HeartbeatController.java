/*
 * Runs a PushQueryEngine's poll timer and restarts it whenever a heartbeat-timeout event arrives
 * on EventBus. setService gives the message service to the engine and a weak reference of it to
 * the StockQuoteHeartbeat singleton. setRequest passes the query item to the engine, start
 * registers for events and schedules polling, and stop unregisters and destroys the engine. Call
 * setService and setRequest before start, because scheduling uses the engine's timer and poll
 * task.
 */
package com.sollenex.android.base.push;

import com.sollenex.android.base.push.event.QuotecHolder;
import com.sollenex.android.base.push.pankou.PushQueryEngine;
import com.sollenex.android.base.push.quote.QueryItem;
import com.sollenex.android.message.client.MessageService;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HeartbeatController {

    private PushQueryEngine engine;

    /**
     * Gates onHeartBeatTimeout, so a timeout event that arrives after stop() does not start
     * polling again.
     */
    private boolean running = false;
    /**
     * Delay before the first poll only; the repeat period comes from engine.interval.
     */
    private long intervalMillis = 0L;

    public HeartbeatController(PushQueryEngine engine) {
        this.engine = engine;
    }

    public final void setService(MessageService service) {
        engine.messageService = service;
        // The weak reference does not keep the service alive; StockQuotePushHandler reads it to
        // answer pings with a pong.
        StockQuoteHeartbeat.INSTANCE.serviceRef = new WeakReference<MessageService>(service);
    }

    public final void setRequest(QueryItem request) {
        engine.setQueryItem(request);
    }

    public final void start(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        running = true;
        // EventBus throws if a subscriber registers twice, so calling start again only
        // reschedules.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        reschedule();
    }

    public final void stop() {
        running = false;
        EventBus.getDefault().unregister(this);
        engine.destroy();
    }

    /**
     * Delivered on the main thread when StockQuoteHeartbeat posts a QuotecHolder because no ping
     * came within its timeout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onHeartBeatTimeout(QuotecHolder event) {
        if(running){
            engine.tick = 0;
            reschedule();
        }
    }

    private void reschedule() {
        engine.tick = 0;
        engine.resetTimer();

        long delay = intervalMillis;
        engine.resetTimer();
        // Example: start(1000) with engine.interval 5000 polls after 1 s and then every 5 s; with
        // interval 0 it polls once, after 1 s.
        if (engine.interval > 0 ){
            engine.timer.schedule(engine.pollTask, delay, engine.interval);
        } else {
            engine.timer.schedule(engine.pollTask, delay);
        }
    }

}
