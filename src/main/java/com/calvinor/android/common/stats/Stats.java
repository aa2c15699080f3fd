/*
 * createListener returns a new anonymous listener on each call. Resume and pause lines carry the
 * context's full class name, while event lines carry only the message, so the context passed to
 * onMessage is not used.
 */
package com.calvinor.android.common.stats;

import android.content.Context;
import android.util.Log;

import com.calvinor.android.common.utils.LifecycleListener;

/**
 * Stands in for the UMeng analytics service: the listener only logs what it is told (tag "Stats").
 */
public final class Stats {

    public static LifecycleListener createListener() {
        return new LifecycleListener() {
            @Override
            public void onResume(Context context) {
                Log.i("Stats", "resume " + context.getClass().getName());
            }

            @Override
            public void onPause(Context context) {
                Log.i("Stats", "pause " + context.getClass().getName());
            }

            @Override
            public void onMessage(Context context, String message) {
                Log.i("Stats", "event " + message);
            }
        };
    }
}
