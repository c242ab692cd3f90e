/*
 * Checks AppPlatform's Play Games paths: sign-in, achievements and saved games, read back from the
 * Play Games clients. Each action does nothing until signIn has run GameServiceSignIn and the
 * looper. After that, achievements reach the client, and saved games move through the SavedGames
 * states as the looper runs the tasks: saving to saved, and loading to loaded or failed. A start
 * that follows an ad show skips the silent sign-in and consumes the show flag.
 */
package jp.lannero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

public class PlayGamesTest extends GameTest {
    private void signIn() {
        AppPlatform.GameServiceSignIn();
        // Sign-in completes on the main looper, so idle has to run before the check.
        idle();
        assertTrue(AppPlatform.IsGameServiceLogined());
    }

    @Test
    public void signInIsSilentOnStartAfterTheFirstAndSkippedAfterAnAd() {
        // The silent sign-in at start finds nobody signed in yet.
        assertFalse(AppPlatform.IsGameServiceLogined());
        signIn();

        // The next start signs in silently...
        game.pause().stop().destroy();
        // A fresh activity runs onStart again, which now signs in silently because the player has
        // signed in before.
        game = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        assertTrue(AppPlatform.IsGameServiceLogined());

        // ...unless it follows an ad, which sends the player back through onStart.
        AppPlatform.ShowInterstitialAds("none");
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        assertFalse(AppPlatform.IsGameServiceLogined());
        assertFalse(AppPlatform.ConsumeShowingDisplayAds());
    }

    @Test
    public void achievementsAreShownProgressedAndUnlockedOnceSignedIn() {
        AchievementsClient achievements = PlayGames.getAchievementsClient(activity);
        AppPlatform.ShowAchievement();
        // While signed out, progress and unlock return false and reach nothing: no screen is
        // started and no steps are recorded.
        assertFalse(AppPlatform.ProgressAchievement("harvest", 7));
        assertFalse(AppPlatform.UnlockAchievement("first_cow"));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, achievements.getSteps("harvest"));

        signIn();
        AppPlatform.ShowAchievement();
        idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Signed in, the achievements screen is started for a result under request code 9003.
        assertEquals(9003, screen.requestCode);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());

        // Signed in, both calls return true, and the client then holds 7 steps and the unlock.
        assertTrue(AppPlatform.ProgressAchievement("harvest", 7));
        assertTrue(AppPlatform.UnlockAchievement("first_cow"));
        assertEquals(7, achievements.getSteps("harvest"));
        assertTrue(achievements.isUnlocked("first_cow"));
    }

    @Test
    public void savedGameIsWrittenAndReadBack() {
        // Signed out, nothing is saved.
        AppPlatform.WriteKeyValueList("coins=5");
        AppPlatform.SendSaveData(10);
        idle();
        // SendSaveData while signed out leaves the state at NONE.
        assertEquals(SavedGames.STATE_NONE, AppPlatform.GetSavedGamesState());

        signIn();
        AppPlatform.WriteKeyValueList("coins=120;cows=3");
        // 3600 is the play time saved with the data, read back later by GetLoadPlayTime.
        AppPlatform.SendSaveData(3600);
        // SAVING is set at once, but the write finishes only when the looper runs.
        assertEquals(SavedGames.STATE_SAVING, AppPlatform.GetSavedGamesState());
        idle();
        assertEquals(SavedGames.STATE_SAVED, AppPlatform.GetSavedGamesState());

        // Clearing sets the state back to NONE, so the load's own states can be seen from the
        // start.
        AppPlatform.ClearSavedGamesState();
        assertEquals(SavedGames.STATE_NONE, AppPlatform.GetSavedGamesState());
        AppPlatform.WriteLoadData();
        assertEquals(SavedGames.STATE_LOADING, AppPlatform.GetSavedGamesState());
        idle();
        assertEquals(SavedGames.STATE_LOADED, AppPlatform.GetSavedGamesState());
        // The string written before the save comes back unchanged.
        assertEquals("coins=120;cows=3", AppPlatform.GetLoadDataStr());
        assertEquals(3600, AppPlatform.GetLoadPlayTime());
    }

    @Test
    public void readingASnapshotThatDoesNotExistFails() {
        signIn();
        AppPlatform.WriteLoadData();
        idle();
        // With nothing saved, the read ends at FAILED and the loaded string is empty rather than
        // null.
        assertEquals(SavedGames.STATE_FAILED, AppPlatform.GetSavedGamesState());
        assertEquals("", AppPlatform.GetLoadDataStr());
    }

    @Test
    public void snapshotChosenInTheSavedGamesListIsRead() {
        // Another save of the player's, as if from another device.
        SnapshotsClient snapshots = PlayGames.getSnapshotsClient(activity);
        // Opening with true creates the snapshot under that name so it can be written.
        Snapshot other = snapshots.open("minifarm1", true).getResult().getData();
        other.getSnapshotContents().writeBytes("coins=9".getBytes(StandardCharsets.UTF_8));
        // The played time of 42 set here is what GetLoadPlayTime reports once this snapshot is
        // chosen.
        snapshots.commitAndClose(other, new SnapshotMetadataChange.Builder().setPlayedTimeMillis(42).build());
        // The result intent carries the chosen snapshot's metadata, as the saved-games list would
        // return it.
        Intent chosen = new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA,
                snapshots.open("minifarm1", false).getResult().getData().getMetadata());

        signIn();
        AppPlatform.ShowSavedGamesUI();
        idle();
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SnapshotsClient.ACTION_SELECT_SNAPSHOT, list.intent.getAction());

        // A result under another request code is not the list's.
        AppPlatform.onActivityResult(list.requestCode + 1, Activity.RESULT_OK, chosen);
        idle();
        // That result is dropped, so the state stays at NONE.
        assertEquals(SavedGames.STATE_NONE, AppPlatform.GetSavedGamesState());

        // Delivered under the list's own request code, the choice is opened and read: coins=9 with
        // a play time of 42.
        shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK, chosen);
        idle();
        assertEquals(SavedGames.STATE_LOADED, AppPlatform.GetSavedGamesState());
        assertEquals("coins=9", AppPlatform.GetLoadDataStr());
        assertEquals(42, AppPlatform.GetLoadPlayTime());
    }
}
