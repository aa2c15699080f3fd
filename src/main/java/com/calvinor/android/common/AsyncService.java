/*
 * Base for IntentService subclasses; the fixed name labels the worker thread for every subclass.
 */
package com.calvinor.android.common;

import android.app.IntentService;

/**
 * Service that runs onHandleIntent on a worker thread.
 */
public abstract class AsyncService extends IntentService {

    public AsyncService() {
        super("AsyncService");
    }
}
