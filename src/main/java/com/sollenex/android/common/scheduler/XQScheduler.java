package com.sollenex.android.common.scheduler;

import com.sollenex.android.common.json.ThreadPools;

import rx.Scheduler;

/**
 * The shared workers of common/json/ThreadPools under the name the network code uses.
 */
public final class XQScheduler {
    public static final Scheduler.Worker MAIN_THREAD_WORKER = ThreadPools.MAIN_THREAD_WORKER;

    private XQScheduler() {
    }
}
