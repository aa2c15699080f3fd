/*
 * start registers a receiver for CONNECTIVITY_ACTION on the given context, and stop unregisters
 * it. On each change, every handler in the public map is sent an empty message whose what is its
 * mapped code, so one handler can tell this event apart from its other messages.
 */
package com.calvinor.android.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each registered handler its message code whenever connectivity changes.
 */
public final class NetworkConnectivityListener {

    public Map<Handler, Integer> handlers = new HashMap<Handler, Integer>();

    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky connectivity broadcast delivered at registration is skipped, so handlers
            // hear only changes that happen after start.
            if (isInitialStickyBroadcast()) {
                return;
            }
            for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
                entry.getKey().sendEmptyMessage(entry.getValue());
            }
        }
    };

    public void start(Context context) {
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        // A stop without a prior start, or a second stop, does nothing because context is then
        // null.
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }
}
