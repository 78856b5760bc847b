/*
 * Drives the start screen's leaderboard and achievement squares and checks which activity each tap
 * starts for a result, and what scores or step totals reach the games clients. Before each test,
 * setUp clears sign-in and games state, stores an adult age with consent and removes the active
 * network; each test then builds a fresh StartActivity. tap clicks a square and drains the main
 * looper so the posted task listener runs, then takes the next activity started for result. The
 * request codes tell the paths apart: 9001 is sign-in, 9003 is achievements and 9004 is the
 * leaderboard.
 */
package com.garbevan.guesswordfr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The start screen's leaderboard and achievement squares through CustomPlayService. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Carries an account extra. Passing it to getSignedInAccountFromIntent signs in before the
     * screen is built. Delivering it as RESULT_OK data completes the sign-in flow in the last
     * test.
     */
    private final Intent account = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "joueur@example.com");

    @Before
    public void setUp() {
        // Sign-in and the games clients hold static state, so both are cleared to keep one test's
        // account or recorded scores out of the next.
        GoogleSignIn.signOut();
        Games.reset();
        // Age 20 keeps both squares visible; the last test shows that age 12 hides them.
        Constant.SetSelectedAge(context, 20);
        Constant.SetConsentAccept(context, true);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static StartActivity start() {
        // setup() runs the full create-to-resume lifecycle, so the squares exist and have their
        // click listeners before a tap.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Taps a square; the Task listener posts to the main looper. */
    private static IntentForResult tap(StartActivity start, int squareId) {
        start.findViewById(squareId).performClick();
        // Without idling, the listener posted by the task has not run, and no activity has been
        // started yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started for result, which the cancelled sign-in check
        // relies on.
        return shadowOf(start).getNextStartedActivityForResult();
    }

    @Test
    public void leaderboard() {
        // Signing in before the activity exists makes the tap open the leaderboard directly
        // instead of sign-in.
        GoogleSignIn.getSignedInAccountFromIntent(account);
        Constant.SetLevel(context, 5);
        IntentForResult opened = tap(start(), R.id.start_leader_square);
        assertEquals(9004, opened.requestCode);
        assertEquals(LeaderboardsClient.ACTION_SHOW, opened.intent.getAction());
        // Stored level 5 is submitted as 4 to the level board. The money board receives the rating
        // money unchanged.
        assertEquals(4L, (long) LeaderboardsClient.SCORES.get(context.getString(R.string.level)));
        assertEquals((long) Constant.GetRatingMoney(context), (long) LeaderboardsClient.SCORES.get(context.getString(R.string.win_sum)));
    }

    @Test
    public void achievements() {
        GoogleSignIn.getSignedInAccountFromIntent(account);
        Constant.SetAchivWithoutLife(context, 2);
        Constant.SetAchivFirstAss(context, 1);
        Constant.SetAchivUse50(context, 4);
        Constant.SetAchiv1000Words(context, 3);
        IntentForResult opened = tap(start(), R.id.start_achiv_square);
        assertEquals(9003, opened.requestCode);
        assertEquals(AchievementsClient.ACTION_SHOW, opened.intent.getAction());
        // The four totals 2, 1, 4 and 3 reach the client unchanged, one per achievement id, and
        // the whole map is compared as its string form.
        assertEquals("{CgkIwaCDts4GEAIQAQ=2, CgkIwaCDts4GEAIQAg=1, CgkIwaCDts4GEAIQAw=4, CgkIwaCDts4GEAIQBA=3}",
                AchievementsClient.TOTALS.toString());
    }

    @Test
    public void signInPathsAndUnder13() {
        StartActivity start = start();
        // Not signed in, so the tap starts the sign-in intent (9001) instead of the leaderboard.
        IntentForResult signIn = tap(start, R.id.start_leader_square);
        assertEquals(9001, signIn.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // A cancelled sign-in result must start nothing further.
        shadowOf(start).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(start).getNextStartedActivityForResult());

        signIn = tap(start, R.id.start_achiv_square);
        // An OK result carrying the account opens achievements (9003), so the square that was
        // tapped decides where sign-in leads.
        shadowOf(start).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9003, shadowOf(start).getNextStartedActivityForResult().requestCode);

        // Visibility is checked on a newly built activity after storing age 12.
        Constant.SetSelectedAge(context, 12);
        start = start();
        assertEquals(View.GONE, start.findViewById(R.id.start_leader_square).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.start_achiv_square).getVisibility());
    }
}
