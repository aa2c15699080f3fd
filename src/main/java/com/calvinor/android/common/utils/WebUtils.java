/*
 * Decides, for a web view's link handler, whether a url is loaded in place or handed to another
 * app.
 */
package com.calvinor.android.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Url handling for web views.
 */
public final class WebUtils {

    /**
     * Web urls stay in the web view; any other scheme is handed to the app that handles it.
     */
    public static boolean overrideUrlLoading(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The scheme check ignores case, so HTTPS matches too; a url without a scheme gets null
        // here and is handed on.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
        }
        // Answers true even when no app took the intent, so the web view does not load the non-web
        // url itself.
        return true;
    }
}
