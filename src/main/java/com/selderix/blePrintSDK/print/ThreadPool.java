package com.selderix.blePrintSDK.print;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for port work. After stopThreadPool, getInstantiation hands out a new pool, so a
 * later connect still runs.
 */
public class ThreadPool {
    private static ThreadPool instantiation;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPool getInstantiation() {
        if (instantiation == null) {
            instantiation = new ThreadPool();
        }
        return instantiation;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }

    public void stopThreadPool() {
        executor.shutdown();
        synchronized (ThreadPool.class) {
            if (instantiation == this) {
                instantiation = null;
            }
        }
    }
}
