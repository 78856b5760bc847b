// Stand-in for the Play Games leaderboards client: records the last score sent per leaderboard id.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    /** Leaderboard id -> last submitted score (test readable; cleared by Games.reset()). */
    public static final Map<String, Long> SCORES = new LinkedHashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW).putExtra("account", account.getEmail()));
    }

    public void submitScore(String leaderboardId, long score) {
        SCORES.put(leaderboardId, score);
    }
}
