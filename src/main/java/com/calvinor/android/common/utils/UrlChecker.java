/*
 * isUpToDate fetches the metadata JSON synchronously, so it must run off the main thread, and
 * compares its versionCode with installedVersionCode. A missing field reads as 0, so with
 * installed version 12 a body of {"versionCode":13} returns false, while {} or a failed request
 * returns true. isEmpty treats whitespace-only text as empty.
 */
package com.calvinor.android.common.utils;

import com.calvinor.android.common.http.HttpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the app metadata for a newer version.
 */
public final class UrlChecker {

    /**
     * Set by the application in onCreate.
     */
    public static int installedVersionCode;

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * False only when the metadata at url names a versionCode above the installed one.
     */
    public static boolean isUpToDate(String url) {
        String body = HttpRequester.from(null).request(url, "utf-8", null);
        if (body == null) {
            return true;
        }
        try {
            return new JSONObject(body).optInt("versionCode") <= installedVersionCode;
        } catch (JSONException e) {
            return true;
        }
    }
}
