/*
 * A lazily created singleton around a fixed pool of three threads. At most three tasks run at once
 * and the rest wait in its queue.
 */
package com.lormetor.unicorn.paintbynumber.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for thumbnail rendering and downloads.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
