/*
 * A process-wide singleton wrapping one cached thread pool; execute hands each task to that pool.
 */
package com.valranex.app.k;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池；模拟器主循环也跑在这里，所以线程数不设上限
 */
public class BackgroundExecutor {

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    /**
     * A cached pool makes a new thread whenever none is idle and reuses idle ones, ending threads
     * that stay idle for 60 seconds.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
