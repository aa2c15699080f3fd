/*
 * Implemented by the Stats listener; SessionTracker sends events to onMessage through the
 * application.
 */
package com.calvinor.android.common.utils;

import android.content.Context;

/**
 * Told about activity resumes, pauses and tracked events.
 */
public interface LifecycleListener {

    void onResume(Context context);

    void onPause(Context context);

    void onMessage(Context context, String message);
}
