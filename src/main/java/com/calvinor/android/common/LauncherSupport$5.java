package com.calvinor.android.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The launcher's deferred step: the rate prompt (when the callback enables it), then the update
 * check on a background thread.
 */
public class LauncherSupport$5 implements Runnable {

    final LauncherSupport support;

    public LauncherSupport$5(LauncherSupport support) {
        this.support = support;
    }

    @Override
    public void run() {
        final Activity activity = support.activity;
        if (activity instanceof LauncherCallback && ((LauncherCallback) activity).isEnabled()) {
            new AlertDialog.Builder(activity).setTitle(support.rateTitle).setMessage(support.rateMessage)
                    .setPositiveButton(support.rateSure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                support.application.showUpdateNotification();
            }
        }).start();
    }
}
