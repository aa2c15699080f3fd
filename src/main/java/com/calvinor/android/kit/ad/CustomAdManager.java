/*
 * Loads one custom ad description for a banner key: getAdConfig builds the request url from the
 * key, the ad id and the current activity's name, fetches it on the calling thread with
 * AdWhirlLayout.fetch, and parses the JSON answer into an AdConfig.
 */
package com.calvinor.android.kit.ad;

import android.app.Activity;

import com.calvinor.android.kit.ad.model.AdConfig;
import com.calvinor.android.kit.ad.util.AdUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Fetches the custom (house) ads of an AdWhirlLayout from the ad server.
 */
public final class CustomAdManager {

    /**
     * Weak so the manager, which the layout holds in a field, does not keep a finished activity
     * alive.
     */
    private final WeakReference<Activity> activityReference;
    private final String key;

    public CustomAdManager(Activity activity, String key) {
        this.activityReference = new WeakReference<Activity>(activity);
        this.key = key;
    }

    /**
     * Fetches the custom ad with the given id. Blocks; returns null when it cannot be had.
     */
    public AdConfig getAdConfig(String id) {
        Activity activity = activityReference.get();
        if (activity == null) {
            return null;
        }
        String content = AdWhirlLayout.fetch(activity,
                AdUtils.buildCustomUrl(activity, key, id, AdUtils.getActivityName(activity)));
        if (content == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            AdConfig config = new AdConfig();
            // type is required: getInt throws when it is missing, and the catch returns null; the
            // string fields fall back to an empty string through optString.
            config.type = json.getInt("type");
            config.imageUrl = json.optString("imageUrl");
            config.clickUrl = json.optString("clickUrl");
            config.text = json.optString("text");
            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
