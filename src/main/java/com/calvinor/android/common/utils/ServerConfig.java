/*
 * Reads the server base url and the ad server value once at construction; each falls back to its
 * string resource when its preference key is unset. reload rereads both and reports only a changed
 * ad server value to the listener, on the thread that called reload, while the base url is updated
 * without any notice.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvinor.android.common.R;

/**
 * App server and ad server base urls: resource defaults, overridable in the default shared
 * preferences under "server_base_url" and "ad_server_url".
 */
public final class ServerConfig {

    public interface Listener {
        void onValueChanged(String value);
    }

    public Listener listener;

    private final Context context;
    private String baseUrl;
    private String value;

    public ServerConfig(Context context) {
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        baseUrl = prefs.getString("server_base_url", context.getString(R.string.server_base_url));
        value = prefs.getString("ad_server_url", context.getString(R.string.ad_server_url));
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getValue() {
        return value;
    }

    /**
     * Rereads both values and tells the listener when the ad server value changed.
     */
    public void reload() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        baseUrl = prefs.getString("server_base_url", context.getString(R.string.server_base_url));
        String newValue = prefs.getString("ad_server_url", context.getString(R.string.ad_server_url));
        // newValue is never null, because the resource default is used when the key is missing;
        // changing the preference from A to B notifies once, and a second reload with B unchanged
        // does not.
        boolean changed = !newValue.equals(value);
        value = newValue;
        if (changed && listener != null) {
            listener.onValueChanged(newValue);
        }
    }
}
