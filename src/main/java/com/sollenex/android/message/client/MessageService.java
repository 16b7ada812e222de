/*
 * Keeps one TCP connection to a push server and multiplexes it. Connecting, writing and
 * reconnecting all run as tasks on the writer Dispatcher, while each socket gets a Reader thread
 * that decodes incoming bytes and routes every packet. A Request registers an AsyncSubject under
 * its messageId in waiting, and receive() completes that subject when a Response with the same id
 * arrives. Any write or read failure clears the socket through close(), which buffers later writes
 * and retries connect every RECONNECT_MILLIS until onDestroy sets destroyed.
 */
package com.sollenex.android.message.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.sollenex.android.base.push.StockQuotePushHandler;
import com.xiaomi.dispatch.Dispatcher;
import com.xiaomi.recordbuffer.RecordBuffer;
import com.zalrino.message.io.PacketCodec;
import com.zalrino.message.io.logger.Logger;
import com.zalrino.message.io.logger.LoggerFactory;
import com.zalrino.message.io.ring.RingBuffer;
import com.zalrino.messageplatform.protocol.MessagePacket;
import com.zalrino.messageplatform.protocol.Request;
import com.zalrino.messageplatform.protocol.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.AsyncSubject;

/**
 * Bound service holding the quote push socket. send() writes a packet and, for a Request, gives
 * the Response with the same messageId; every other packet the server sends goes to
 * StockQuotePushHandler.
 * Packets sent while the socket is down wait in a RecordBuffer (the newest 100) until it is up.
 */
public class MessageService extends Service {

    /** Where the push server listens (a setting; the stand-in listens on 127.0.0.1). */
    public static String host = "127.0.0.1";
    /**
     * host and port are read on each connect attempt, so a change applies from the next attempt.
     */
    public static int port = 8090;
    static final long RECONNECT_MILLIS = 5000;

    private static final Logger LOG = LoggerFactory.getLogger(MessageService.class);
    /**
     * Holds pending requests by messageId. It is guarded by its own monitor because the Reader
     * thread removes entries while send and unsubscribe add and remove them.
     */
    private final Map<Integer, AsyncSubject<Response>> waiting = new HashMap<Integer, AsyncSubject<Response>>();
    private final RecordBuffer unsent = new RecordBuffer();
    private final Dispatcher writer = new Dispatcher(true);
    /**
     * The socket is null while disconnected. Only close() clears it, and close() compares first so
     * that a Reader of an old socket cannot drop a newer one.
     */
    private volatile Socket socket;
    private volatile boolean destroyed;

    private final Dispatcher.Task connect = new Dispatcher.Task() {
        @Override
        public void execute() {
            // Extra connect tasks are no-ops once a socket is up or the service is gone.
            if (destroyed || socket != null) {
                return;
            }
            Socket s = null;
            try {
                s = new Socket();
                // The connect attempt times out after two seconds. The hello carrying ANDROID_ID
                // is written before the socket is published, so no queued packet can precede it.
                s.connect(new InetSocketAddress(host, port), 2000);
                MessagePacket.Connect hello = new MessagePacket.Connect();
                hello.messageId = MessagePacket.nextSequence();
                hello.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                s.getOutputStream().write(PacketCodec.encode(hello));
                socket = s;
                // The reader starts before the backlog is resent, so replies to buffered requests
                // are caught.
                new Thread(new Reader(s), "MessageService-reader").start();
                // If a resend fails, write() buffers the packet again and closes this new socket,
                // and the rest of the backlog is buffered again because the socket is now null.
                for (RecordBuffer.Record record : unsent.drain()) {
                    write((MessagePacket) record.payload);
                }
            } catch (IOException e) {
                LOG.warn("connect " + host + ":" + port, e);
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
                // Any failure, including the hello write, retries this same task after the pause;
                // destroyed is checked only when the task runs.
                writer.enqueueDelayed(this, RECONNECT_MILLIS);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        writer.enqueue(connect);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MessageBinder(this);
    }

    @Override
    public void onDestroy() {
        // destroyed is set first so that close() does not schedule another connect.
        destroyed = true;
        close(socket);
        super.onDestroy();
    }

    public Observable<Response> send(final MessagePacket packet) {
        // An id is assigned here if missing, so the waiting key and the encoded packet carry the
        // same id.
        if (packet.messageId == null) {
            packet.messageId = MessagePacket.nextSequence();
        }
        // Packets that are not requests get an Observable that completes at once with no value.
        Observable<Response> reply = Observable.empty();
        if (packet instanceof Request) {
            AsyncSubject<Response> subject = AsyncSubject.create();
            // The subject is registered before the write is queued, so a fast Response always
            // finds it.
            synchronized (waiting) {
                waiting.put(packet.messageId, subject);
            }
            // Unsubscribing drops the waiting entry; if the Response arrives after that, it goes
            // to the push handler instead.
            reply = subject.doOnUnsubscribe(new Action0() {
                @Override
                public void call() {
                    synchronized (waiting) {
                        waiting.remove(packet.messageId);
                    }
                }
            });
        }
        writer.enqueue(new Dispatcher.Task() {
            @Override
            public void execute() {
                write(packet);
            }
        });
        return reply;
    }

    /** Runs on the writer's thread only. */
    private void write(MessagePacket packet) {
        Socket s = socket;
        if (s == null) {
            // While disconnected, the packet waits in unsent until connect resends it.
            unsent.append(packet);
            return;
        }
        try {
            s.getOutputStream().write(PacketCodec.encode(packet));
        } catch (IOException e) {
            LOG.warn("send " + packet, e);
            // A failed write keeps the packet for the next connection and drops the socket, which
            // schedules a reconnect.
            unsent.append(packet);
            close(s);
        }
    }

    private void receive(MessagePacket packet) {
        LOG.debug("receive " + packet.describe());
        AsyncSubject<Response> subject = null;
        // Only a Response can complete a request. Its subject is removed here, so a second packet
        // with the same id goes to the push handler.
        if (packet instanceof Response) {
            synchronized (waiting) {
                subject = waiting.remove(packet.messageId);
            }
        }
        if (subject != null) {
            // onNext and onCompleted run on the Reader thread, so subscribers see the Response
            // there unless they switch schedulers.
            subject.onNext((Response) packet);
            subject.onCompleted();
        } else {
            StockQuotePushHandler.handlePush(packet);
        }
    }

    /** Drops the socket once and, unless the service is gone, connects again after a pause. */
    private void close(Socket s) {
        if (s == null) {
            return;
        }
        // Checking and clearing under the lock lets only the first caller for a given socket close
        // it and schedule a reconnect, even if the reader and the writer fail at the same moment.
        synchronized (this) {
            if (socket != s) {
                return;
            }
            socket = null;
        }
        try {
            s.close();
        } catch (IOException e) {
            LOG.warn("close", e);
        }
        if (!destroyed) {
            writer.enqueueDelayed(connect, RECONNECT_MILLIS);
        }
    }

    private final class Reader implements Runnable {
        private final Socket s;

        Reader(Socket s) {
            this.s = s;
        }

        @Override
        public void run() {
            // Bytes collect in a ring buffer so a packet split across reads is decoded only once
            // it is whole. The buffer returned by append replaces the old one.
            RingBuffer ring = new RingBuffer(ByteBuffer.allocate(4096));
            byte[] chunk = new byte[4096];
            try {
                InputStream in = s.getInputStream();
                // read returns -1 at end of stream, which ends the loop, and one chunk may yield
                // zero or several packets.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    ring = PacketCodec.append(ring, chunk, n);
                    for (MessagePacket packet; (packet = PacketCodec.next(ring)) != null; ) {
                        receive(packet);
                    }
                }
            } catch (Exception e) {
                LOG.warn("read", e);
            }
            // This is reached on end of stream or on any error; close() ignores it if this socket
            // was already replaced.
            close(s);
        }
    }
}
