/*
 * Exercises the three paid lifelines, coin rewards from videos, banner and interstitial ads, and
 * the help button's Facebook share, all on a GameActivity built directly at level 6, whose answer
 * is MER. reset clears the counters kept by Appodeal, MobileAds and ShareDialog and stores level 6
 * and age 10 before each test. game builds the activity with the same extras the start screen
 * passes. takeReward and noCoinsDialog read the latest dialog. Prices used throughout are 3 for
 * open-one, 7 for delete-unused and 10 for open-answer. A video pays 5, or 25 when a package was
 * installed since the last video.
 */
package com.garbevan.guesswordfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Lifelines, rewarded videos, banners, interstitials and Facebook share. */
@RunWith(RobolectricTestRunner.class)
public class LifelinesTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Zeroes the shown, load and share counts so each test's assertions start from nothing.
        Appodeal.reset();
        MobileAds.reset();
        ShareDialog.reset();
        Constant.StartPackagesCount = 0;
        Constant.SetLevel(ctx, 6);
        ads(10);
    }

    /** The start screen's part: the stored age decides the ad network. */
    void ads(int age) {
        Constant.SetSelectedAge(ctx, age);
        // InitAdvert needs an activity, so a bare one built without lifecycle is passed.
        Constant.InitAdvert(Robolectric.buildActivity(Activity.class).get());
    }

    /** GameActivity as the start screen starts it, on the copied words database. */
    static GameActivity game() {
        Context ctx = RuntimeEnvironment.getApplication();
        SQLhelper.Initialize();
        // last_id and level come from storage, so a level set through Constant before game()
        // decides the question.
        Intent intent = new Intent(ctx, GameActivity.class)
                .putExtra("last_id", Constant.GetLastId(ctx)).putExtra("level", Constant.GetLevel(ctx));
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String coins(GameActivity g) {
        return ((TextView) g.findViewById(R.id.game_coinscount)).getText().toString();
    }

    /** Clicks the reward dialog's button and returns the coins it showed. */
    static String takeReward() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The shown amount is read before the button is tapped, which credits it.
        String shown = ((TextView) d.findViewById(R.id.WinnerCount)).getText().toString().trim();
        d.findViewById(R.id.WinnerButtonInfo).performClick();
        return shown;
    }

    static boolean noCoinsDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A no-coins dialog is recognized by its video button; a missing or dismissed dialog gives
        // false.
        return d != null && d.isShowing() && d.findViewById(R.id.lifeline_video) != null;
    }

    @Test
    public void openOneLetterPutsRightLetterInTappedCell() {
        Constant.SetCoinsCount(ctx, 10);
        GameActivity g = game();
        Button wrong = null;
        // Keeps the last button whose letter is not in MER.
        for (Button b : g.buttonsChars)
            if (!"MER".contains(b.getText())) wrong = b;
        wrong.performClick();
        idle(600);
        assertEquals(wrong.getText(), g.wordChars.get(0).getText());

        click(g, R.id.openone_lifeline);
        // Open-one charges 3 at once, 10 to 7, and animates cell 1.
        assertEquals("7", coins(g));
        assertNotNull(g.wordChars.get(1).getAnimation());
        // The tapped cell gets the right letter M in green, and the wrong letter's button shows
        // again.
        g.wordChars.get(0).performClick();
        idle(600);
        TextView cell = g.wordChars.get(0);
        assertEquals("M", cell.getText().toString());
        assertEquals(g.getColor(R.color.green_opened), cell.getCurrentTextColor());
        assertEquals(View.VISIBLE, wrong.getVisibility());
        // Tapping an opened cell does not send its letter back.
        cell.performClick();
        idle(600);
        assertEquals("M", cell.getText().toString());
    }

    @Test
    public void deleteUnusedHidesButtonsOncePerWord() {
        Constant.SetCoinsCount(ctx, 14);
        GameActivity g = game();
        // After delete-unused, only the answer's three buttons stay visible.
        click(g, R.id.deleteUnused_lifeline);
        idle(1000);
        StringBuilder left = new StringBuilder();
        for (Button b : g.buttonsChars)
            if (b.getVisibility() == View.VISIBLE) left.append(b.getText());
        assertEquals(3, left.length());
        for (char c : "MER".toCharArray())
            assertTrue(left.indexOf(String.valueOf(c)) >= 0);
        click(g, R.id.deleteUnused_lifeline);
        // A second delete-unused on the same word charges nothing: 14 minus 7 leaves 7.
        assertEquals("7", coins(g));
    }

    @Test
    public void openAnswerFillsAndSolvesTheWord() {
        Constant.SetCoinsCount(ctx, 10);
        GameActivity g = game();
        click(g, R.id.openanswer_lifeline);
        idle(1000);
        StringBuilder word = new StringBuilder();
        for (TextView t : g.wordChars) word.append(t.getText());
        assertEquals("MER", word.toString());
        // Filling the answer solves the level at once, moving the stored level from 6 to 7; one
        // second later the coin label reads 1.
        assertEquals(7, Constant.GetLevel(ctx));
        assertEquals("1", coins(g));
    }

    @Test
    public void lifelinesRunOnlyWithEnoughCoins() {
        int[] ids = {R.id.openone_lifeline, R.id.deleteUnused_lifeline, R.id.openanswer_lifeline};
        int[] prices = {3, 7, 10};
        for (int i = 0; i < 3; i++) {
            // One coin short shows the no-coins dialog and charges nothing. The exact price runs
            // the lifeline and leaves 0, for example 2 then 3 coins for open-one.
            Constant.SetCoinsCount(ctx, prices[i] - 1);
            GameActivity g = game();
            click(g, ids[i]);
            assertTrue(noCoinsDialog());
            assertEquals(prices[i] - 1, Constant.GetCoinsCount(ctx));
            ShadowDialog.getLatestDialog().dismiss();
            Constant.SetCoinsCount(ctx, prices[i]);
            click(g, ids[i]);
            assertFalse(noCoinsDialog());
            assertEquals(0, Constant.GetCoinsCount(ctx));
            // Open-one waits for a cell tap; this tap completes it, and the idle lets the step
            // finish before the next game is built.
            g.wordChars.get(0).performClick();
            idle(1500);
        }
    }

    @Test
    public void noCoinsAndVideoDialogsOfferTheVideo() {
        Constant.SetCoinsCount(ctx, 0);
        GameActivity g = game();
        click(g, R.id.openone_lifeline);
        // Closing the dialog dismisses it without a reward.
        ShadowDialog.getLatestDialog().findViewById(R.id.lifeline_close).performClick();
        assertFalse(noCoinsDialog());
        click(g, R.id.openone_lifeline);
        // The dialog's video button pays 5, then the game screen's own video button pays another
        // 5, for 10 in all.
        ShadowDialog.getLatestDialog().findViewById(R.id.lifeline_video).performClick();
        assertEquals("5", takeReward());
        assertEquals("5", coins(g));
        click(g, R.id.game_video_dialog_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_video_watch).performClick();
        assertEquals("5", takeReward());
        assertEquals("10", coins(g));
        Constant.SetCoinsCount(ctx, 0);
        click(g, R.id.deleteUnused_lifeline);
        // From the no-coins dialog, the shop opens BuyActivity with from_activity 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.lifeline_shop).performClick();
        Intent shop = shadowOf(g).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("from_activity", 0));
    }

    @Test
    public void videoButtonGivesCoinsOnlyOnline() {
        ads(20);
        Constant.SetCoinsCount(ctx, 0);
        GameActivity g = game();
        View video = g.findViewById(R.id.video_button);
        assertEquals(View.VISIBLE, video.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline, so the tap shows no rewarded video.
        // Restoring the saved info makes the next tap pay 5.
        shadowOf(cm).setActiveNetworkInfo(null);
        video.performClick();
        assertEquals(0, Appodeal.getShownCount(Appodeal.REWARDED_VIDEO));
        shadowOf(cm).setActiveNetworkInfo(online);
        video.performClick();
        assertEquals("5", takeReward());
        assertEquals("5", coins(g));
    }

    @Test
    public void rewardIsTwentyFiveWhenAnAppWasInstalledSinceTheVideo() {
        Constant.SetCoinsCount(ctx, 0);
        GameActivity g = game();
        click(g, R.id.video_button);
        assertEquals("5", takeReward());
        // Watching a video stores the current package count as the baseline.
        assertEquals(Constant.GetPackageCount(ctx), Constant.StartPackagesCount);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        // One more installed package makes the next reward 25. That reward moves the baseline, so
        // the one after is 5 again: 5 + 25 + 5 = 35.
        shadowOf(ctx.getPackageManager()).installPackage(info);
        g.ShowInfoCoins();
        assertEquals("25", takeReward());
        g.ShowInfoCoins();
        assertEquals("5", takeReward());
        assertEquals("35", coins(g));
    }

    @Test
    public void bannerFollowsTheNetworkUnlessAdsAreDisabled() {
        ads(20);
        game();
        assertTrue(Appodeal.isShowing(Appodeal.BANNER_BOTTOM));
        // Clears Appodeal's showing state so the age-10 check is not fooled by the first game's
        // banner.
        Appodeal.reset();
        ads(10);
        GameActivity g = game();
        AdView banner = (AdView) ((ViewGroup) g.findViewById(R.id.bottomFrameForAdvert)).getChildAt(0);
        assertTrue(banner.getLastRequest().isChildDirected());
        assertFalse(Appodeal.isShowing(Appodeal.BANNER_BOTTOM));
        Constant.DisableAdvert(ctx);
        // Zeroes AdView's load count so only games built after DisableAdvert are counted, at both
        // ages.
        MobileAds.reset();
        game();
        ads(20);
        game();
        assertEquals(0, AdView.loadCount);
        assertFalse(Appodeal.isShowing(Appodeal.BANNER_BOTTOM));
    }

    /** Solves the level with the answer lifeline and taps "continuer"; returns the next game's intent. */
    static Intent solveAndContinue(Intent intent) {
        // Ten coins pay for open-answer, and five seconds cover the reveal and reward before
        // "continuer" is shown.
        Constant.SetCoinsCount(RuntimeEnvironment.getApplication(), 10);
        GameActivity g = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        click(g, R.id.openanswer_lifeline);
        idle(5000);
        View resume = g.findViewById(R.id.game_resume_button);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        return shadowOf(g).getNextStartedActivity();
    }

    @Test
    public void interstitialEverySecondContinueAfterLevelFiveUnlessAdsDisabled() {
        // Starting at level 6, the first continue shows no interstitial and the second shows one.
        // The count stays 1 through the third and through a fourth made after ads are disabled.
        Intent next = solveAndContinue(game().getIntent());
        assertEquals(0, InterstitialAd.shownCount);
        next = solveAndContinue(next);
        assertEquals(1, InterstitialAd.shownCount);
        next = solveAndContinue(next);
        Constant.DisableAdvert(ctx);
        solveAndContinue(next);
        assertEquals(1, InterstitialAd.shownCount);
    }

    @Test
    public void helpButtonSharesAScreenshotOncePerThreeSecondsOrSaysWhyNot() {
        GameActivity g = game();
        // Three seconds pass first so that the first help tap is allowed to share.
        idle(3000);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the tap shows the no-connection toast and still shares one screenshot. A second
        // tap within three seconds adds no share.
        click(g, R.id.game_gp_help);
        assertEquals("Pas de connexion Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShareDialog.getShareCount());
        assertTrue(ShareDialog.getLastShownContent() instanceof SharePhotoContent);
        click(g, R.id.game_gp_help);
        assertEquals(1, ShareDialog.getShareCount());
        GameActivity failing = game();
        // A decor view laid out to zero size makes the share fail on a fresh game, and the toast
        // then shows the no-Facebook-app message.
        failing.getWindow().getDecorView().layout(0, 0, 0, 0);
        click(failing, R.id.game_gp_help);
        assertEquals("Vous n'avez pas l'application Facebook", ShadowToast.getTextOfLatestToast());
    }
}
