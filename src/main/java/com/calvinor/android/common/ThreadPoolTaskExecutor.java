/*
 * Runs tasks on a pool that belongs to this instance, so up to four tasks run in parallel and any
 * further ones wait in the pool's queue.
 */
package com.calvinor.android.common;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs AsyncTasks on a fixed pool of four threads.
 */
public final class ThreadPoolTaskExecutor implements TaskExecutor {

    private final Executor executor = Executors.newFixedThreadPool(4);

    @SuppressWarnings("unchecked")
    @Override
    public void execute(AsyncTask task, Object... args) {
        task.executeOnExecutor(executor, args);
    }
}
