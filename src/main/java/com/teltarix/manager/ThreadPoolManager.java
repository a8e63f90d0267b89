/*
 * Hands runnables to one shared cached pool, which reuses idle threads and adds new ones whenever
 * all are busy.
 */
package com.teltarix.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The game SDK's worker threads. */
public final class ThreadPoolManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static void run(Runnable runnable) {
        POOL.execute(runnable);
    }
}
