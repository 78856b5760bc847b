/*
 * Checks two kinds of notification. One is the reminder MyAlarmService posts when the alarm
 * scheduled at launch fires. The others are the pushes MyFirebaseMessagingService posts, or only
 * records as a coin gift, depending on priority, the 24-hour limit and whether the app is in
 * front. push sets the process importance, builds the message data, clears earlier notifications
 * and delivers the message. Notifications appear only after the main looper runs.
 */
package com.garbevan.guesswordfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.google.firebase.messaging.RemoteMessage;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The reminder the alarm starts and the pushes the messaging service receives. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void alarmStartsReminder() throws Exception {
        MyAlarmService bare = Robolectric.buildService(MyAlarmService.class).create().get();
        // Starting the service with no intent, or a plain intent, posts nothing.
        bare.onStartCommand(null, 0, 1);
        bare.onStartCommand(new Intent(app, MyAlarmService.class), 0, 2);
        assertEquals(0, shadowOf(manager).size());

        InitActivity init = LaunchTest.launch();
        // Sends the PendingIntent the launch scheduled, which starts MyAlarmService. The started
        // intent is then used to create and run the service, which posts reminder id 1 opening
        // InitActivity on an existing channel.
        shadowOf((AlarmManager) init.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        Robolectric.buildService(MyAlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 3);
        Notification reminder = shadowOf(manager).getNotification(1);
        assertEquals("Devinez le mot", shadowOf(reminder).getContentTitle().toString());
        assertEquals("Besoin de votre aide, devinez de nouvelles associations !", shadowOf(reminder).getContentText().toString());
        assertEquals(InitActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(manager.getNotificationChannel(reminder.getChannelId()));
    }

    /** Hands a push to the service as Google Play services would; returns notification 0 if posted. */
    private Notification push(String priority, String coins, boolean inFront) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        // A single process for the app, foreground or cached, is what the service sees as "in
        // front".
        process.importance = inFront ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Map<String, String> data = new HashMap<>();
        data.put("pushPriority", priority);
        data.put("coinsCount", coins);
        data.put("pushInfo", "Bonus");
        // Clearing first makes id 0 reflect only this push, so a null return means it posted
        // nothing.
        manager.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf(manager).getNotification(0)); // posted on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void backgroundPushWithGift() {
        // A background push with priority 1 posts its pushInfo text on the "Push information"
        // channel.
        Notification n = push("1", "40", false);
        assertEquals("Bonus", shadowOf(n).getContentText().toString());
        assertEquals("Push information", manager.getNotificationChannel(n.getChannelId()).getName().toString());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Building the start screen with no network credits 25 first-start coins plus the 40 gift
        // and clears the gift.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(25 + 40, Constant.GetCoinsCount(app)); // first-start coins and the gift
        assertEquals(0, Constant.GetGiftSize(app));
    }

    @Test
    public void pushRules() {
        // Priority 2 posts every time, and a zero coin count stores no gift.
        assertNotNull(push("2", "0", false));
        assertNotNull(push("2", "0", false));
        assertEquals(0, Constant.GetGiftSize(app));
        assertNotNull(push("1", "0", false));
        // A second priority-1 push within 24 hours posts nothing. Moving the stored push time back
        // 25 hours makes room again.
        assertNull(push("1", "0", false)); // at most once in 24 hours
        Constant.SetPushTime(app, System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        // With the app in front nothing is posted, but the gift of 5 is stored.
        assertNull(push("2", "5", true)); // in front: none
        assertEquals(5, Constant.GetGiftSize(app));
        assertNotNull(push("0", "0", false));
        assertNull(push("haute", "7", false)); // a malformed priority is a normal push
        // The later gift replaces the stored one, giving 7 rather than 5 + 7. A push with no
        // coinsCount leaves it at 7.
        assertEquals(7, Constant.GetGiftSize(app));
        assertNotNull(push("2", null, false)); // no count: no gift
        assertEquals(7, Constant.GetGiftSize(app));
    }
}
