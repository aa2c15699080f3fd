/*
 * Routes an event name to the Application's lifecycle listener; the context's application must be
 * this package's Application or the cast throws.
 */
package com.calvinor.android.common;

import android.content.Context;

/**
 * Passes tracked events to the application's lifecycle listener.
 */
public final class SessionTracker {

    public void trackEvent(Context context, String event) {
        ((Application) context.getApplicationContext()).getLifecycleListener().onMessage(context, event);
    }
}
