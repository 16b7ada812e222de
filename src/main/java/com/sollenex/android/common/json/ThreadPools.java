/*
 * Holds a process-wide fixed thread pool and RxJava schedulers and workers built over that pool
 * and over the Android main thread.
 */
package com.sollenex.android.common.json;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ThreadPools {
	/**
	 * Sized to the processor count but at least two, so a single-core device still gets 2 threads.
	 */
	private static final int POOL_SIZE = Math.max(Runtime.getRuntime()
			.availableProcessors(), 2);
	public static final ExecutorService EXECUTOR = Executors
			.newFixedThreadPool(POOL_SIZE);
	public static final Scheduler EXECUTOR_SCHEDULER = Schedulers
			.from(EXECUTOR);
	/**
	 * The workers are created once at class load and shared by every caller of these fields.
	 */
	public static final Scheduler.Worker EXECUTOR_WORKER = EXECUTOR_SCHEDULER
			.createWorker();
	public static final Scheduler.Worker MAIN_THREAD_WORKER = AndroidSchedulers
			.mainThread().createWorker();
}
