package com.sollenex.android.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.d_2;

public final class ThreadPools {
    /**
     * Uses at least two threads, even on a single-core device.
     */
    private static final int poolSize = Math.max(Runtime.getRuntime().availableProcessors(), 2);
    public static final ExecutorService executor = Executors.newFixedThreadPool(poolSize);
    public static final d_2 scheduler = rx.h.g.a(executor);
    public static final d_2.a_2 ioWorker = scheduler.a();
    public static final d_2.a_2 mainThreadWorker = rx.a.d.a_2.a().a();
}
