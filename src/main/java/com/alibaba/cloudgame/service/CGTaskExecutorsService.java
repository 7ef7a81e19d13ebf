/*
 * Runs background tasks on one lazily created, process-wide thread pool. getInstance returns a
 * holder-initialized singleton, and submit gets the static pool through a synchronized getter, so
 * every caller shares the same threads, queue and thread factory. Any failure during submission,
 * including rejection by a full pool, is caught and printed instead of reaching the caller.
 */
package com.alibaba.cloudgame.service;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CGTaskExecutorsService {

    private static final String TAG = "CGTaskExecutorsService";
    /**
     * Default number of threads.
     */
    static final int                            DEFAULT_CORE_POOL_SIZE = 2;
    static final int                            MAXIMUM_POOL_SIZE      = 5;
    static final int                            KEEP_ALIVE_SECONDS     = 30;
    /**
     * Priority 1 equals Thread.MIN_PRIORITY, so pool threads run at the lowest Java priority.
     */
    static final int                            DEFAULT_PRIORITY       = 1;
    /**
     * With this bounded LinkedBlockingQueue the pool grows past its 2 core threads only when the
     * queue is full: while all threads stay busy, tasks 1–2 start threads, tasks 3–130 wait here,
     * tasks 131–133 start threads 3–5, and task 134 is rejected.
     */
    static final BlockingQueue<Runnable>        sPoolWorkQueue         = new LinkedBlockingQueue<>(128);
    /**
     * Assigned once inside the synchronized getter; volatile makes the new pool visible to other
     * threads.
     */
    static volatile ThreadPoolExecutor          sThreadPoolExecutor;

    private CGTaskExecutorsService() {

    }

    public static CGTaskExecutorsService getInstance() {
        return SingleHolder.sInstance;
    }

    public final void submit(Runnable task) {
        try {
            ExecutorService executorService = getDefaultThreadPoolExecutor();
            executorService.submit(task);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Returns default ThreadPoolExecutor.
     *
     * @return a new or current ThreadPoolExecutor instance.
     */
    private static synchronized ExecutorService getDefaultThreadPoolExecutor() {
        if (sThreadPoolExecutor == null) {
            sThreadPoolExecutor = new ThreadPoolExecutor(
                    DEFAULT_CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE_SECONDS,
                    TimeUnit.SECONDS,
                    sPoolWorkQueue, new SendThreadFactory(DEFAULT_PRIORITY)
            );
            // Lets even the core threads exit after 30 idle seconds, so an idle pool keeps no
            // threads alive.
            sThreadPoolExecutor.allowCoreThreadTimeOut(true);
        }
        return sThreadPoolExecutor;
    }

    private static class SingleHolder {
        static CGTaskExecutorsService sInstance = new CGTaskExecutorsService();
    }

    static class SendThreadFactory implements ThreadFactory {

        private final AtomicInteger INTEGER = new AtomicInteger(1);

        int priority;

        public SendThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(final Runnable r) {
            // Numbers threads from 1 per factory instance; since the pool uses one factory, names
            // run "#1", "#2" and so on.
            int inc = INTEGER.getAndIncrement();
            Thread sendThread = new Thread(r, "CGTaskExecutors #" + inc);
            sendThread.setPriority(priority);
            return sendThread;
        }
    }
}
