// Stand-in for Play Games Services v2 (com.google.android.gms.games): steps and unlocks are kept
// per achievement id; the achievements screen is an Intent of the stand-in's own action.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final SharedPreferences store;

    AchievementsClient(SharedPreferences store) {
        this.store = store;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public void setSteps(String id, int numSteps) {
        store.edit().putInt("steps:" + id, numSteps).apply();
    }

    public void unlock(String id) {
        store.edit().putBoolean("unlocked:" + id, true).apply();
    }

    /** The steps last set for the achievement, 0 before any. */
    public int getSteps(String id) {
        return store.getInt("steps:" + id, 0);
    }

    public boolean isUnlocked(String id) {
        return store.getBoolean("unlocked:" + id, false);
    }
}
