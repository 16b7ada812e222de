/*
 * Provides one shared fixed thread pool of at least two threads, sized to the processor count. It
 * is exposed as an ExecutorService and an RxJava Scheduler, with one worker on that pool and one
 * on the Android main thread.
 */
package com.sollenex.android.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;

public final class ThreadPools {
    private static final int poolSize = Math.max(Runtime.getRuntime().availableProcessors(), 2);
    public static final ExecutorService executor = Executors.newFixedThreadPool(poolSize);
    public static final Scheduler scheduler = rx.schedulers.Schedulers.from(executor);
    public static final Scheduler.Worker ioWorker = scheduler.createWorker();
    public static final Scheduler.Worker mainThreadWorker = rx.android.schedulers.AndroidSchedulers.mainThread().createWorker();
}
