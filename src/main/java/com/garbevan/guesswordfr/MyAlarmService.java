/*
 * Shows the reminder notification that InitActivity's alarm starts. onStartCommand stops the
 * service for its start id and, when the intent has extras, passes the "text" extra to
 * displayNotification. That method builds the notification with createBasicNotification, makes
 * sure the channel exists on Android O and later, and posts it under a fixed id. Tapping the
 * notification opens InitActivity in a fresh task.
 */
package com.garbevan.guesswordfr;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class MyAlarmService extends Service {

    /**
     * The id is fixed, so a new reminder replaces an earlier one still shown. Pushes from
     * MyFirebaseMessagingService use id 0 and appear beside it.
     */
    private static final int myNotificationId = 1;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Each start shows at most one notification, so the service stops once this call returns.
        stopSelf(startId);

        // A null intent, or one without extras, ends the call without a notification.
        if(intent == null)return START_STICKY;

        Bundle extras = intent.getExtras();
        if(extras == null)
            return START_STICKY;

        displayNotification(extras.getString("text"));

        return START_STICKY_COMPATIBILITY;
    }

    private void displayNotification(String text){

        //create notification
        Notification notification = createBasicNotification(text);

        //show notification
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs its channel; a reminder may come before any push made it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id), "Push information", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(myNotificationId, notification);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Notification createBasicNotification(String text) {

        Intent intent = new Intent(getApplicationContext(), InitActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A service needs NEW_TASK to start an activity. CLEAR_TASK, available from Honeycomb,
            // clears the old task so InitActivity starts it fresh.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle("Devinez le mot").setContentText(text).setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Lollipop and later use push_icon tinted white; older versions fall back to the launcher
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.push_icon);
            builder.setColor(getResources().getColor(R.color.white));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        return builder.build();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
