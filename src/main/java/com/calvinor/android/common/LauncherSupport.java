/*
 * Helper owned by a launcher activity: it keeps that activity and its application, holds the texts
 * the launcher fills in for the rate and changelog dialogs, and supplies a receiver that forwards
 * StatusMessage broadcasts to the activity. RateAndUpdateCheck is a Runnable that first shows the
 * rate dialog on the thread that runs it and then starts a separate thread for the update
 * notification, so it has to run on the UI thread for the dialog to show.
 */
package com.calvinor.android.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

/**
 * Launcher helpers: the texts for the rate and changelog dialogs and the receiver for status
 * messages.
 */
public class LauncherSupport {

    public Activity activity;
    public Application application;
    /**
     * The no-argument constructor binds it to the looper of the thread that builds this object, so
     * construct this object on the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Starts null; because it is an inner class bound to this support, an instance is made with
     * support.new SystemMessageReceiver().
     */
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

    /**
     * The casts require the activity and its application to be this package's Activity and
     * Application subclasses; any other type throws ClassCastException here.
     */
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
            // A missing extra, or an activity that is not a LauncherCallback, drops the broadcast
            // with no effect.
            StatusMessage msg = (StatusMessage) intent.getSerializableExtra("status");
            if (msg != null && activity instanceof LauncherCallback) {
                ((LauncherCallback) activity).onStatusMessage(msg);
            }
        }
    }

    /**
     * The launcher's deferred step: the rate prompt (when the callback enables it), then the update
     * check on a background thread.
     */
    public static class RateAndUpdateCheck implements Runnable {

        final LauncherSupport support;

        public RateAndUpdateCheck(LauncherSupport support) {
            this.support = support;
        }

        @Override
        public void run() {
            final Activity activity = support.activity;
            // The prompt appears only when the callback enables it; the update check below runs
            // either way.
            if (activity instanceof LauncherCallback && ((LauncherCallback) activity).isEnabled()) {
                new AlertDialog.Builder(activity).setTitle(support.rateTitle).setMessage(support.rateMessage)
                        .setPositiveButton(support.rateSure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Opens the store page for this package; when no app handles
                                    // market links, the exception is caught and the tap does
                                    // nothing.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + activity.getPackageName())));
                                } catch (Exception e) {
                                }
                            }
                        })
                        .setNeutralButton(support.rateLater, null)
                        .setNegativeButton(support.rateNo, null)
                        .show();
            }
            // showUpdateNotification is called on a new thread, so this run returns right after
            // the dialog is shown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    support.application.showUpdateNotification();
                }
            }).start();
        }
    }
}
