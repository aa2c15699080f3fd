/*
 * Handler base for callbacks that must not keep an activity or other object alive. Messages are
 * handled on the main looper, and onContextAvailable runs only while the referenced object has not
 * been collected.
 */
package com.calvinor.android.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its context weakly and hands it on only while it is alive.
 */
public abstract class WeakContextHandler extends Handler {

    public final WeakReference<Object> references;

    public WeakContextHandler(Object context) {
        super(Looper.getMainLooper());
        references = new WeakReference<Object>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // After the object is collected, messages are dropped without any callback.
        Object context = references.get();
        if (context != null) {
            onContextAvailable(context);
        }
    }

    public abstract void onContextAvailable(Object context);
}
