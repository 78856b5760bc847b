/*
 * Launches the app the way the launcher does and checks what InitActivity leaves behind: a copied
 * words database, a reminder alarm about two days ahead, and a start of StartActivity. launch is
 * shared with NotificationsTest, which fires the alarm it schedules.
 */
package com.garbevan.guesswordfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The launch: the manifest's launcher intent starts InitActivity, which opens the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts InitActivity as the launcher does and waits for its background task. */
    static InitActivity launch() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launch intent for the package must resolve to InitActivity for this test
        // to exercise the real entry point.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class, intent).setup();
        InitActivity activity = controller.get();
        // Polls for up to 10 seconds of wall-clock time. Sleeping lets InitActivity's background
        // work progress, and idle runs what it posts back to the main looper. The loop stops once
        // the activity is finishing or the deadline passes.
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void launcherCopiesDatabaseSetsReminderAndOpensStartScreen() throws Exception {
        // Taken before launch so the alarm's trigger time can be compared with the moment of
        // launch.
        long before = System.currentTimeMillis();
        InitActivity activity = launch();

        // The database file is looked up under this name as it stands, and opened read-only to
        // check it is a valid database at version 1.
        File db = activity.getDatabasePath("com.facebook.katana.jar");
        assertTrue(db.exists());
        SQLiteDatabase opened = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, opened.getVersion());
        opened.close();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Two days are 172,800,000 ms. The alarm must fire within one minute of before plus that.
        long twoDays = 2L * 24 * 60 * 60 * 1000;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (before + twoDays)) < 60000);
    }
}
