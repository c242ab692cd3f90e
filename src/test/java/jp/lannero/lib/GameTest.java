package jp.lannero.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowBridgeApp;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/**
 * Starts the example's game activity, as the host does, before each test. The callbacks that the
 * game receives are in received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<AppActivity> game;
    protected AppActivity activity;
    protected final List<String> received = ShadowBridgeApp.received;

    @Before
    public void startGame() {
        // A show left over from an earlier test would make this start skip the silent sign-in.
        AppPlatform.ConsumeShowingDisplayAds();
        received.clear();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        activity = game.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the callback, which may come from a platform thread. */
    protected static boolean await(String callback) throws InterruptedException {
        return ShadowBridgeApp.await(callback);
    }

    /** Lets the platform's threads finish what they were started for. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    protected int count(String callback) {
        return Collections.frequency(received, callback);
    }
}
