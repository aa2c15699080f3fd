/*
 * Lets callers start an AsyncTask without choosing its executor.
 */
package com.calvinor.android.common;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks.
 */
public interface TaskExecutor {

    void execute(AsyncTask task, Object... args);
}
