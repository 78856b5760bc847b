/*
 * Checks the start screen's start-up jobs through StartActivity: first-start coins, the shortcut
 * and the messaging topic, the age and consent dialogs, the daily reward and gift coins. It also
 * covers the rate prompt, the quit prompt and the all-levels-done message. State lives in default
 * shared preferences and in Constant. returning() writes the keys of a returning adult who already
 * had today's reward, and each test then changes only the keys its case needs before building
 * another activity. today() gives local midnight of the current date, the value the reward keys
 * are compared against.
 */
package com.garbevan.guesswordfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start screen's jobs, each through StartActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void reset() {
        FirebaseMessaging.reset();
        Appodeal.reset();
        // Marks the server link as loaded before each start.
        Constant.ServerLoaded = true;
    }

    private StartActivity start(boolean showMessage) {
        Intent intent = new Intent(app, StartActivity.class);
        // With showMessage set, the screen shows the all-levels-done message.
        if (showMessage)
            intent.putExtra("showMessage", true);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    private static long today() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // Formatting and then parsing with a day-only pattern drops the time of day, so 14:30
        // today becomes 00:00 today, local time.
        return format.parse(format.format(new Date())).getTime();
    }

    /** A returning player aged 20 who answered consent and had today's reward. */
    private void returning() throws Exception {
        // commit writes at once, so the activity built next reads these values.
        prefs.edit().putBoolean("isFirstStart", false).putInt("selected_age", 20)
                .putBoolean("consent_asked", true).putLong("rewardedLastDate", today()).commit();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int shortcuts() {
        int n = 0;
        // Counts the launcher install-shortcut broadcasts sent so far.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                n++;
        return n;
    }

    @Test
    public void firstStartGivesCoinsOnceShortcutOnSecondStartTopicOnce() {
        start(false);
        // The first start gives 25 coins and subscribes to a topic named after the package, but
        // sends no shortcut.
        assertEquals(25, Constant.GetCoinsCount(app));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(app.getPackageName()));
        assertEquals(0, shortcuts());
        // With topics cleared, later starts add no topic and no coins. The shortcut is sent once,
        // on the second start, and not on the third.
        FirebaseMessaging.reset();
        start(false);
        start(false);
        assertEquals(25, Constant.GetCoinsCount(app));
        assertEquals(1, shortcuts());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
    }

    @Test
    public void ageDialogStoresAgeThenConsentAndLaterStartsInitAdverts() {
        start(false);
        Dialog age = ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) age.findViewById(R.id.dialogAgeSeekBar);
        View confirm = age.findViewById(R.id.dialogAgeConfirm);
        // Progress 60 reads 60+. Progress 0 disables confirm, so clicking it stores nothing.
        bar.setProgress(60);
        assertEquals("60+", text(age, R.id.dialogAgeCount));
        bar.setProgress(0);
        assertFalse(confirm.isEnabled());
        confirm.performClick();
        assertEquals(0, Constant.GetSelectedAge(app));
        bar.setProgress(20);
        confirm.performClick();
        assertEquals(20, Constant.GetSelectedAge(app));
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent != age && consent.isShowing());
        consent.findViewById(R.id.dialog_tracking_accept).performClick();
        // Accepting stores consent as asked and accepted. The advert key is only set, with
        // consent, on the next start.
        assertTrue(Constant.GetConsentAsked(app));
        assertTrue(prefs.getBoolean("consent_accept", false));
        assertNull(Appodeal.getAppKey());
        start(false);
        assertNotNull(Appodeal.getAppKey());
        assertTrue(Appodeal.hasConsent());
    }

    @Test
    public void underThirteenDeclinesWithoutAskingAndHidesGameServices() {
        StartActivity activity = start(false);
        Dialog age = ShadowDialog.getLatestDialog();
        ((SeekBar) age.findViewById(R.id.dialogAgeSeekBar)).setProgress(8);
        // Under 13 no consent dialog appears. The age dialog closes, consent is stored as asked
        // and declined, and both game service squares are hidden.
        age.findViewById(R.id.dialogAgeConfirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == age && !age.isShowing());
        assertTrue(Constant.GetConsentAsked(app));
        assertFalse(prefs.getBoolean("consent_accept", true));
        assertEquals(View.GONE, activity.findViewById(R.id.start_leader_square).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.start_achiv_square).getVisibility());
    }

    @Test
    public void dailyRewardShowsTodayAndCloses() throws Exception {
        returning();
        // With no last reward date this start is a reward day: 3 coins, the panel reads
        // aujourd'hui and Jour 2.
        prefs.edit().remove("rewardedLastDate").commit();
        StartActivity activity = start(false);
        assertEquals(3, Constant.GetCoinsCount(app));
        View panel = activity.findViewById(R.id.dailyDialog);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("aujourd'hui", ((TextView) activity.findViewById(R.id.dialog_daily_text1)).getText().toString());
        assertEquals("Jour 2", ((TextView) activity.findViewById(R.id.dialog_daily_text2)).getText().toString());
        activity.findViewById(R.id.dialog_daily_close).performClick();
        // The panel hides only after 500 ms of clock have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Start with the last reward `daysAgo` days back on day `count`; returns the coins given. */
    private int reward(int daysAgo, long count) throws Exception {
        // daysAgo × DAY multiplies an int by a long, so the product is a long.
        prefs.edit().putLong("rewardedLastDate", today() - daysAgo * DAY).putLong("rewardedDayCount", count).commit();
        int before = Constant.GetCoinsCount(app);
        start(false);
        return Constant.GetCoinsCount(app) - before;
    }

    @Test
    public void dailyRewardDayCountRules() throws Exception {
        returning();
        // Same day gives 0 and keeps count 2. One day back on day 2 gives 7, makes the count 3 and
        // sets the date to today. One day back on day 5 gives 20. One day back on day 6 gives 3
        // and restarts the count at 1. Three days back on day 4 breaks the streak: 3 coins, count
        // 1.
        assertEquals(0, reward(0, 2));
        assertEquals(2, prefs.getLong("rewardedDayCount", 0));
        assertEquals(7, reward(1, 2));
        assertEquals(3, prefs.getLong("rewardedDayCount", 0));
        assertEquals(today(), prefs.getLong("rewardedLastDate", 0));
        assertEquals(20, reward(1, 5));
        assertEquals(3, reward(1, 6));
        assertEquals(1, prefs.getLong("rewardedDayCount", 0));
        assertEquals(3, reward(3, 4));
        assertEquals(1, prefs.getLong("rewardedDayCount", 0));
    }

    @Test
    public void giftCoinsAddedOnceWithBonusDialog() throws Exception {
        returning();
        // A stored gift is added once, shown in the bonus dialog with a leading space, then
        // cleared to 0.
        Constant.SetGiftSize(app, 10);
        start(false);
        assertEquals(10, Constant.GetCoinsCount(app));
        assertEquals(" 10", text(ShadowDialog.getLatestDialog(), R.id.WinnerCount));
        assertEquals(0, Constant.GetGiftSize(app));
        start(false);
        assertEquals(10, Constant.GetCoinsCount(app));
    }

    private View ratePanel(StartActivity activity) {
        View panel = activity.findViewById(R.id.rateDialog);
        return panel != null && panel.getVisibility() == View.VISIBLE ? panel : null;
    }

    @Test
    public void ratePromptAfterTwentySolvedLevels() throws Exception {
        returning();
        // 19 solved levels show no prompt; the 20th brings it.
        for (int i = 0; i < 19; i++)
            Constant.AddLevel(app);
        assertNull(ratePanel(start(false)));
        Constant.AddLevel(app);
        StartActivity activity = start(false);
        ratePanel(activity).findViewById(R.id.rateLater).performClick();
        // Later sets rate_count to 0, so the prompt stays hidden until the count climbs again.
        assertEquals(0, prefs.getInt("rate_count", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(ratePanel(activity));

        // With rate_count at 20 the prompt is back, but not offline. Don't ask stops it, and it
        // returns once codeVersion is set to 0.
        prefs.edit().putInt("rate_count", 20).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(ratePanel(start(false)));
        shadowOf(cm).setActiveNetworkInfo(online);
        ratePanel(start(false)).findViewById(R.id.rateDontAsk).performClick();
        assertNull(ratePanel(start(false)));
        prefs.edit().putInt("codeVersion", 0).commit();
        activity = start(false);
        ratePanel(activity).findViewById(R.id.rateRate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Rate opens the store page of this package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        returning();
        StartActivity activity = start(false);
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Line breaks in the message become spaces before comparing.
        assertEquals("Voulez-vous vraiment quitter le jeu ?", text(ask, R.id.CustomTextView).replace('\n', ' '));
        ask.findViewById(R.id.dialogButtonCancelCustom).performClick();
        assertFalse(ask.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCustom).performClick();
        assertTrue(activity.isFinishing());
        activity = start(false);
        activity.onBackPressed();
        // Cancelling the quit dialog also finishes the activity once the main looper runs.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastWordShowsAllLevelsDone() throws Exception {
        returning();
        start(true);
        // showMessage shows the all-levels-done message.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.CustomTextView)
                .startsWith("Vous avez terminé tous les niveaux disponibles"));
    }
}
