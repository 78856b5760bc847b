/*
 * Handles Firebase data messages. onMessageReceived reads pushPriority and coinsCount, stores any
 * positive coin count as a gift through Constant, and notifies only when no foreground process of
 * this app exists. Priority 2 always notifies; other priorities are limited to one per 24 hours,
 * using the push time stored in Constant. sendNotification builds the notification on the calling
 * thread and posts it on the main looper. sendIntent forwards updateInfo as local broadcasts
 * through the manager obtained in onCreate.
 */
package com.garbevan.guesswordfr;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG             = "MyFirebaseMsgService";
    /**
     * Set in onCreate and used by sendIntent to send broadcasts within this app's process.
     */
    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A missing or malformed value counts as 0: a normal push, no gift.
        int pushPriority = 0;
        int coinsCount = 0;
        try {
            pushPriority = Integer.valueOf(remoteMessage.getData().get("pushPriority"));
        } catch (NumberFormatException e) {
        }
        try {
            coinsCount = Integer.valueOf(remoteMessage.getData().get("coinsCount"));
        } catch (NumberFormatException e) {
        }

        // The gift is stored even when the app is in the foreground and no notification follows.
        if(coinsCount > 0)
            Constant.SetGiftSize(getApplicationContext(), coinsCount);

        if(!isAppOnForeground(getApplicationContext())){

            if(pushPriority == 2) {
                sendNotification(remoteMessage.getData().get("pushInfo"));
            } else {
                // Only pushes other than priority 2 read and update this time, so a priority-2
                // push neither waits for nor resets the 24-hour gap.
                long lastPushTime = Constant.GetPushTime(getApplicationContext());

                //if more than 24 hours since the last push
                if(System.currentTimeMillis() - lastPushTime > 1000*60*60*24) {
                    sendNotification(remoteMessage.getData().get("pushInfo"));
                    Constant.SetPushTime(getApplicationContext(), System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * app foreground or not
     * @param context context
     * @return foreground
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as background, so the notification is still shown.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named exactly after the package counts; other processes of the app
            // do not.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&  appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void sendIntent(RemoteMessage remoteMessage){
        // Receivers must register for the action ArtDuelData; the updateInfo extra carries the raw
        // payload value.
        Intent intent = new Intent("ArtDuelData");

        String updateInfo = remoteMessage.getData().get("updateInfo");
        intent.putExtra("updateInfo", updateInfo);

        broadcaster.sendBroadcast(intent);

        // A second broadcast on ArtDuelData2, with the same extra, goes out only when updateInfo
        // contains this substring.
        if(updateInfo.contains("удалил")){
            Intent intent2 = new Intent("ArtDuelData2");
            intent2.putExtra("updateInfo", updateInfo);
            broadcaster.sendBroadcast(intent2);
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(final String messageBody) {

        Intent intent = new Intent(this, InitActivity.class);

        // CLEAR_TOP brings an existing InitActivity to the top by finishing the activities above
        // it. FLAG_ONE_SHOT lets the PendingIntent fire once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        final String channelId = getString(R.string.default_notification_channel_id);
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,channelId)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle("Devinez le mot").setContentText(messageBody)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.push_icon);
            notificationBuilder.setColor(getResources().getColor(R.color.white));
        }
        else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        // The builder is filled on the calling thread, while channel creation and notify run on
        // the main looper.
        android.os.Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable(){
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    // Creating a channel again with the same id changes nothing, so doing it
                    // before each notify is harmless.
                    NotificationChannel channel= new NotificationChannel(channelId,"Push information", NotificationManager.IMPORTANCE_DEFAULT);
                    if(notificationManager != null) notificationManager.createNotificationChannel(channel);
                }

                // Id 0 makes each new push replace the previous push notification.
                if(notificationManager != null) notificationManager.notify(0, notificationBuilder.build());
            }
        });
    }

    private void scheduleJob() {

    }

}
