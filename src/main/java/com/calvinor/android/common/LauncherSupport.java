package com.calvinor.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Launcher helpers: the texts for the rate and changelog dialogs and the receiver for status
 * messages.
 */
public class LauncherSupport {

    public Activity activity;
    public Application application;
    public Handler handler = new Handler();
    public SystemMessageReceiver systemMessageReceiver;

    public String rateMessage;
    public String rateTitle;
    public String rateSure;
    public String rateNo;
    public String rateLater;
    public String changelogTitle;
    public String changelogClose;
    public String changelogSeeMore;
    public String changelog;

    public LauncherSupport(android.app.Activity a) {
        activity = (Activity) a;
        application = (Application) a.getApplication();
    }

    /**
     * Hands the StatusMessage in extra "status" to the activity when it is a LauncherCallback.
     */
    public class SystemMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            StatusMessage msg = (StatusMessage) intent.getSerializableExtra("status");
            if (msg != null && activity instanceof LauncherCallback) {
                ((LauncherCallback) activity).onStatusMessage(msg);
            }
        }
    }
}
