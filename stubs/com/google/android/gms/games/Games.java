// Stand-in for Google Play Games: hands out achievement and leaderboard clients for a signed-in
// account. There is no Play Games service here; the clients keep what they are sent.
package com.google.android.gms.games;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(need(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(need(account));
    }

    private static GoogleSignInAccount need(GoogleSignInAccount account) {
        if (account == null) throw new IllegalStateException("No signed-in account");
        return account;
    }

    /** Test hook: clear recorded achievement increments and leaderboard scores. */
    public static void reset() {
        AchievementsClient.TOTALS.clear();
        LeaderboardsClient.SCORES.clear();
    }
}
