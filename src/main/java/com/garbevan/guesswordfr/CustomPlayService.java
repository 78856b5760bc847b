/*
 * Connects the game to Google Play Games leaderboards and achievements. Both show methods check
 * for a signed-in account and, if there is none, start sign-in with request code 9001. The hosting
 * activity must pass its results to activityResult, which reopens whichever screen isAchiv and
 * isRating mark. Once signed in, the show methods first send locally stored progress from Constant
 * (achievement increments, level and rating scores) and then open the games UI.
 */
package com.garbevan.guesswordfr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class CustomPlayService {
    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;
    // request codes we use when invoking an external activity
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Read after sign-in to decide which screens to reopen; both are cleared when sign-in fails.
     */
    public Boolean isAchiv = false;
    public Boolean isRating = false;

    // Activity callback
    public void activityResult(int requestCode, int resultCode, Intent intent, final Context context) {
        // Results with other request codes, including 9003 and 9004, are ignored here.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult throws ApiException when sign-in failed or was cancelled; the account
                // itself is not used further.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (isAchiv) {
                    showAchievements(context);
                }
                if (isRating) {
                    showLeaderboard(context);
                }
            } catch (ApiException apiException) {
                isAchiv = false;
                isRating = false;
            }
        }
    }

    // Show achievements
    public void showAchievements(final Context context) {
        // Without an account it only starts sign-in; the achievements open later through
        // activityResult if isAchiv is true.
        if (!isSignedIn(context)) {
            startSignInIntent(context);
        } else {
            Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Progress counts kept locally by Constant, each sent as an increment
                            // to its own achievement id.
                            int cntWithoutLife = Constant.GetAchivWithoutLife(context);
                            int cntFirstAss = Constant.GetAchivFirstAss(context);
                            int cntUse50 = Constant.GetAchivUse50(context);
                            int cnt1000Words = Constant.GetAchiv1000Words(context);

                            // The first count is sent only when positive, the other three whenever
                            // they are non-zero.
                            if (cntWithoutLife > 0) {
                                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .increment("CgkIwaCDts4GEAIQAQ", cntWithoutLife);
                            }

                            if (cntFirstAss != 0) {
                                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .increment("CgkIwaCDts4GEAIQAg", cntFirstAss);
                            }

                            if (cntUse50 != 0) {
                                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .increment("CgkIwaCDts4GEAIQAw", cntUse50);
                            }

                            if (cnt1000Words != 0) {
                                Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .increment("CgkIwaCDts4GEAIQBA", cnt1000Words);
                            }

                            // With a context that is not an Activity, the increments are still
                            // sent, but no screen opens.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        }
                    });
        }
    }

    // Are we signed in?
    private boolean isSignedIn(Context context) {
        // Signed in means Google Sign-In has a last account for this app.
        return (GoogleSignIn.getLastSignedInAccount(context) != null);
    }

    // start the sign in flow
    private void startSignInIntent(Context context) {
        // Games sign-in that also asks for the Drive app-folder scope.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());

        Intent intent = mGoogleSignInClient.getSignInIntent();

        // The result arrives in the activity's onActivityResult under 9001, which must forward it
        // to activityResult.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, RC_SIGN_IN);
        }
    }

    // Show leaderboard
    public void showLeaderboard(final Context context) {
        // Without an account it only starts sign-in; the leaderboard opens later through
        // activityResult if isRating is true.
        if (!isSignedIn(context)) {
            startSignInIntent(context);
        } else {
            Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            if (isSignedIn(context)) {
                                // Sends the stored level minus one; for example, a stored level of
                                // 5 sends 4.
                                int level = Constant.GetLevel(context) - 1;
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(
                                                context.getString(R.string.level), level);

                                // intValue drops any fraction of the rating before it is sent.
                                int points = Constant.GetRatingMoney(context).intValue();
                                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                                        .submitScore(
                                                context.getString(R.string.win_sum), points);

                                if (context instanceof Activity) {
                                    ((Activity) context).startActivityForResult(intent, RC_LEADERBOARD_UI);
                                }
                            }
                        }
                    });
        }
    }
}
