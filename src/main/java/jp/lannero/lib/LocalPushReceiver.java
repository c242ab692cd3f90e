/*
 * Builds and posts the local notification described by the title, message and id extras that
 * NotificationManager puts on the alarm intent.
 */
package jp.lannero.lib;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Woken by the alarm that NotificationManager sets: posts the notification, with the app's own
 * icon; a tap opens the app's launch activity.
 */
public class LocalPushReceiver extends BroadcastReceiver {
    /**
     * Must equal the channel that InitLocalPush creates, because on API 26 and later a
     * notification on a missing channel is not shown.
     */
    static final String CHANNEL_ID = "localpush";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_ID = "id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id becomes 0. The id is both the notification id, so posting the same id again
        // replaces the shown notification, and the request code of the tap intent.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_MESSAGE))
                .setAutoCancel(true);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch intent the notification is still posted, only without a tap action.
        if (launch != null)
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE));

        ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
