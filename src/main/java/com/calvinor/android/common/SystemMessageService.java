/*
 * IntentService that turns each incoming intent into one notification: the app label is the title
 * and channel name, MESSAGE_EXTRA the text, ACTION_TEXT_EXTRA the subtext and ticker, ICON_EXTRA
 * the small icon, and a tap opens URL_EXTRA with ACTION_VIEW. The work runs on the service's
 * worker thread through AsyncService. getBroadcastAction builds an action name that is specific to
 * the package.
 */
package com.calvinor.android.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a notification that opens URL_EXTRA, with MESSAGE_EXTRA as its text.
 */
public class SystemMessageService extends AsyncService {

    public static final String URL_EXTRA = "url";
    public static final String MESSAGE_EXTRA = "message";
    public static final String ACTION_TEXT_EXTRA = "action_text";
    public static final String ICON_EXTRA = "icon";

    private static final String CHANNEL_ID = "system_message";

    public static String getBroadcastAction(Context context) {
        return context.getPackageName() + ".action.SYSTEM_MESSAGE";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating an existing id again with the same values
        // does nothing, so repeating it for each intent has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString(URL_EXTRA)));
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and its url is replaced by the newest one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, view,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String actionText = extras.getString(ACTION_TEXT_EXTRA);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(extras.getInt(ICON_EXTRA))
                .setContentTitle(label)
                .setContentText(extras.getString(MESSAGE_EXTRA))
                .setSubText(actionText)
                .setTicker(actionText)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id 1 makes each new message replace the previous notification instead of
        // adding another.
        manager.notify(1, builder.build());
    }
}
