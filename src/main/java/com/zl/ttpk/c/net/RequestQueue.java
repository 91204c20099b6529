package com.zl.ttpk.c.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the added runnables one after another, in order, on one background thread.
 */
public final class RequestQueue {
    private static RequestQueue instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public final void add(Runnable runnable) {
        executor.execute(runnable);
    }
}
