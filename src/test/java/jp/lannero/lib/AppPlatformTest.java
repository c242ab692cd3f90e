/*
 * Checks AppPlatform's registry of named units and a few direct platform calls in the
 * Robolectric-run game. RecordingUnit logs each lifecycle and show or hide call as a string. A
 * test can then compare the whole order at once against what the activity's lifecycle and the
 * registry calls hand down. The remaining tests read the intents the activity started and the
 * vibrator's shadow state.
 */
package jp.lannero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.lannero.lib.model.BaseUnit;

import org.junit.Test;

public class AppPlatformTest extends GameTest {
    /** A unit that notes every call it is handed. */
    static class RecordingUnit extends BaseUnit {
        /**
         * Calls are appended in the order they arrive; an activity result is logged with its
         * request code.
         */
        final List<String> calls = new ArrayList<>();

        RecordingUnit(Activity activity, String name) {
            super(activity, name);
        }

        @Override public void start() { calls.add("start"); }
        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void stop() { calls.add("stop"); }
        @Override public void destroy() { calls.add("destroy"); }
        @Override public void show() { calls.add("show"); }
        @Override public void hide() { calls.add("hide"); }

        @Override
        public void activityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode);
        }
    }

    @Test
    public void initRegistersTheUnitsAndHandsThemTheLifecycle() {
        // These five names are registered by init itself when the game starts.
        for (String name : new String[] { "savedgames", "achievement", "playgames", "localpush", "consent" })
            assertTrue(name, AppPlatform.isContainsUnit(name));

        RecordingUnit unit = new RecordingUnit(activity, "recorder");
        AppPlatform.addUnit(unit);
        // Each controller step drives one activity callback, which reaches the unit in the same
        // order; restart comes out as start.
        game.pause().stop().restart().resume();
        Intent request = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(request, 42);
        // receiveResult sends the result through the activity, which passes it to the unit with
        // request code 42.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        game.pause().stop().destroy();

        assertEquals(Arrays.asList("pause", "stop", "start", "resume", "result 42",
                "pause", "stop", "destroy"), unit.calls);
        // After onDestroy no unit is reachable until init runs again.
        assertFalse(AppPlatform.isContainsUnit("recorder"));
        // After destroy even the built-in consent unit can no longer be looked up.
        assertNull(AppPlatform.getUnit("consent"));
        AppPlatform.addUnit(unit);
        // An add after destroy is not kept, so units can only be added while init's registry
        // exists.
        assertFalse(AppPlatform.isContainsUnit("recorder"));
    }

    @Test
    public void unitsAreFoundShownHiddenAndRemovedByName() {
        RecordingUnit unit = new RecordingUnit(activity, "recorder");
        AppPlatform.addUnit(unit);
        assertSame(unit, AppPlatform.getUnit("recorder"));
        assertNull(AppPlatform.getUnit("missing"));

        AppPlatform.showUnit("recorder");
        AppPlatform.hideUnit("recorder");
        AppPlatform.showUnit("missing");
        // removeUnit destroys the unit as well as dropping it. The show on a missing name is
        // ignored and logs nothing.
        AppPlatform.removeUnit("recorder");

        assertEquals(Arrays.asList("show", "hide", "destroy"), unit.calls);
        assertFalse(AppPlatform.isContainsUnit("recorder"));

        // A second unit under a taken name replaces the first, which is not destroyed.
        RecordingUnit first = new RecordingUnit(activity, "twin");
        RecordingUnit second = new RecordingUnit(activity, "twin");
        AppPlatform.addUnit(first);
        AppPlatform.addUnit(second);
        assertSame(second, AppPlatform.getUnit("twin"));
        // The replaced unit receives no call at all, not even destroy.
        assertTrue(first.calls.isEmpty());
    }

    @Test
    public void shareDialogOffersTheTextToShareApps() {
        // The text goes out through a chooser that wraps an ACTION_SEND intent of type text/plain.
        AppPlatform.ShareDialog("My farm has 12 cows");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("My farm has 12 cows", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void vibrateNormalVibratesFor500msUnlessOnPcGames() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // flagGooglePCGames is a static field that the test sets directly; while it is true,
        // VibrateNormal does not vibrate.
        AppPlatform.flagGooglePCGames = true;
        AppPlatform.VibrateNormal();
        assertFalse(shadowOf(vibrator).isVibrating());

        AppPlatform.flagGooglePCGames = false;
        AppPlatform.VibrateNormal();
        assertTrue(shadowOf(vibrator).isVibrating());
        // With the flag cleared, the vibration lasts 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void inAppReviewIsRequestedThenLaunched() {
        AppPlatform.ShowInAppReview();
        // The review request runs asynchronously, so nothing is started before the main looper
        // runs.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        idle();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // Once the looper runs, a market details view for the app's own package is opened.
        assertEquals("market://details?id=" + activity.getPackageName(), review.getDataString());
    }
}
