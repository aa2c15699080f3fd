/*
 * Builds a SEND intent typed message/rfc822 so that mail apps are offered, adds version to the
 * subject, and shows a chooser titled with the bare subject; if no app can take it, the exception
 * is caught and nothing happens.
 */
package com.calvinor.android.common.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the user's mail app with a prepared message.
 */
public final class EmailSender {

    public static void send(Activity activity, String subject, String version, String address, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject + " " + version);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (Exception e) {
        }
    }
}
