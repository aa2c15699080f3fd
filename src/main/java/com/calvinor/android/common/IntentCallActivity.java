/*
 * Abstract activity that splits its launch link, passes the pieces and the extras to the subclass,
 * and then finishes, so it never stays on screen.
 */
package com.calvinor.android.common;

import android.net.Uri;
import android.os.Bundle;

/**
 * Handles "scheme://type/action" links: the host is the call type and everything after
 * "scheme://type/" is the action, kept as written. Finishes at once.
 */
public abstract class IntentCallActivity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            String raw = data.toString();
            String prefix = data.getScheme() + "://" + data.getEncodedAuthority() + "/";
            String action = raw.startsWith(prefix) ? raw.substring(prefix.length()) : "";
            handleCall(data.getHost(), action, getIntent().getExtras());
        }
        finish();
    }

    protected abstract void handleCall(String type, String action, Bundle extras);
}
