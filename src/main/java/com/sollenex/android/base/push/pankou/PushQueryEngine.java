/*
 * Polls for quotes on a java.util.Timer, preferring a message-service subscription and falling
 * back to a subclass's fetch. Each PollTask run calls onFirstPoll on its first tick. Then, when
 * shouldPoll allows, it sends createSendMessage through messageService with a two-second timeout.
 * A reply goes to handleResponse, which retunes the shared StockQuoteHeartbeat. An error, a
 * timeout or a missing service leads to fetch instead. Subclasses supply the requests and the
 * fetch path, and destroy cancels the timer and sends the request from createCancelMessage.
 */
package com.sollenex.android.base.push.pankou;

import com.zalrino.messageplatform.protocol.Request;
import com.zalrino.messageplatform.protocol.Response;
import com.sollenex.android.base.push.PushLogger2;
import com.sollenex.android.base.push.StockQuoteHeartbeat;
import com.sollenex.android.base.push.quote.QueryItem;
import com.sollenex.android.base.util.Logger;
import com.sollenex.android.message.client.MessageService;

import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.functions.Action1;

public abstract class PushQueryEngine {

    public Timer timer;
    public long interval = 0;
    /**
     * Counts PollTask runs that finished without an exception; it stays 0 until the first run
     * completes, which is what triggers onFirstPoll, and resetTimer does not reset it.
     */
    public int tick = 0;
    /**
     * When null, every allowed poll goes straight to fetch instead of sending a request.
     */
    public MessageService messageService;

    public PushQueryEngine() {
        this.interval = 2000;
    }

    private final class PollTask extends TimerTask {

        @Override
        public final void run() {
            // Exceptions are caught and logged because an exception escaping a TimerTask would end
            // the Timer's thread and stop all later runs.
            try {
                if (tick == 0) {
                    onFirstPoll();
                }

                if (shouldPoll()) {
                    if (messageService != null) {
                        Request request = createSendMessage();
                        // A null request, for example when no queryItem is set, sends nothing and
                        // does not call fetch either.
                        if (request != null) {
                            messageService.send(request).timeout(2, TimeUnit.SECONDS)
                                    .subscribe(new Action1<Response>() {
                                        @Override
                                        public final void call(Response response) {
                                            handleResponse(response);
                                            // After a successful reply the Timer and PollTask are
                                            // replaced; nothing here schedules the new ones.
                                            resetTimer();
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public final void call(Throwable throwable) {
                                            PushLogger2.warn("StockPushQueryEngine", throwable.toString());
                                            // A reply that does not come within two seconds also
                                            // arrives here, so a silent push channel falls back to
                                            // fetch.
                                            fetch();
                                        }
                                    });
                        }
                    } else {
                        fetch();
                    }
                }
                tick++;
            } catch (Exception e) {
                Logger.error(e);
            }
        }

    }

    public PollTask pollTask;
    QueryItem queryItem;

    public void destroy() {
        resetTimer();
        // resetTimer has just installed a new Timer, so this cancels that replacement.
        timer.cancel();
        if (messageService != null) {
            Request request = createCancelMessage();
            if (request != null) {
                PushLogger2.warn("StockPushQueryEngine", request.endpoint + " cancel send");
                messageService.send(request);
            }
        }
    }

    public final void resetTimer() {
        try {
            // The exception is swallowed so a call made while timer is still null goes on to
            // create one.
            timer.cancel();
        } catch (Exception e1) {
            // do nothing
        }
        timer = new Timer();
        // A TimerTask instance can be scheduled only once, so a new one is made with each new
        // Timer.
        pollTask = new PollTask();
    }

    public void setQueryItem(QueryItem queryItem) {
        this.queryItem = queryItem;
    }

    final void handleResponse(Response response) {

        try {
            // Any failure here, such as a body that is not JSON or a missing ping_interval, lands
            // in the catch and calls fetch.
            String data = new String(response.body, Charset.forName("UTF-8"));
            PushLogger2.warn("StockPushQueryEngine", "response:" + data);
            JSONObject json = new JSONObject(data);
            int ping_interval = json.getInt("ping_interval");
            StockQuoteHeartbeat heartbeat = StockQuoteHeartbeat.INSTANCE;
            // For example, a ping_interval of 5000 gives 5000 * 2 + 1000 = 11000.
            heartbeat.timeoutMillis = ping_interval * 2 + 1000;
            heartbeat.restart();
        } catch (Exception e) {
            e.printStackTrace();
            fetch();
        }
    }


    protected abstract void fetch();

    protected abstract Request createSendMessage();

    protected abstract Request createCancelMessage();

    protected abstract void onFirstPoll();

    protected abstract boolean shouldPoll();

}
