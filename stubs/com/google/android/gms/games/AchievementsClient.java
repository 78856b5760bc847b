// Stand-in for the Play Games achievements client: records increments per achievement id.
package com.google.android.gms.games;

import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** Achievement id -> total of all increments (test readable; cleared by Games.reset()). */
    public static final Map<String, Integer> TOTALS = new LinkedHashMap<>();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW).putExtra("account", account.getEmail()));
    }

    public void increment(String id, int numSteps) {
        Integer old = TOTALS.get(id);
        TOTALS.put(id, (old == null ? 0 : old) + numSteps);
    }
}
