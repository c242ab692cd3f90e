// Stand-in for Play Games Services v2 (com.google.android.gms.games), which no registry here
// serves. What the Play Games servers would keep for the player (sign-in, achievements, saved
// games) is kept in the app's SharedPreferences. Tasks are the real play-services-tasks ones.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(store(activity));
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(store(activity));
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient(store(activity));
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("play_games", Context.MODE_PRIVATE);
    }
}
