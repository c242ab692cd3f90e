/*
 * Robolectric test that drives AppActivity through setup, the ads start-up calls and teardown,
 * waiting after each step for the callbacks that ShadowBridgeApp records. Each await gives up
 * after about five seconds, and a false result fails its assertion.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertTrue;

import jp.lannero.lib.AppPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game's activity under Robolectric, takes it through its lifecycle and, while it runs,
 * makes the calls a game makes at start; ShadowBridgeApp prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() throws InterruptedException {
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class);
        System.out.println("host: onCreate, onStart, onResume");
        // setup() runs create, start and resume, so AppPlatform.init has the activity before the
        // calls below.
        game.setup();

        System.out.println("game -> InitAdsSDK(0), CheckUMP()");
        AppPlatform.InitAdsSDK(0);
        AppPlatform.CheckUMP();
        assertTrue(ShadowBridgeApp.await("successInitAdsSDK()"));
        assertTrue(ShadowBridgeApp.await("successCheckUMP()"));

        System.out.println("game -> CreateInterstitialAds, LoadInterstitialAds, ShowInterstitialAds");
        AppPlatform.CreateInterstitialAds("interstitial", "ca-app-pub-0000000000000000/0000000000");
        AppPlatform.LoadInterstitialAds("interstitial");
        // The 2 is AdsState.READY, so ShowInterstitialAds is called only after the load has
        // reported ready.
        assertTrue(ShadowBridgeApp.await("setAdsState(interstitial, 2)"));
        AppPlatform.ShowInterstitialAds("interstitial");
        assertTrue(ShadowBridgeApp.await("closeInterstitialAds(interstitial)"));

        System.out.println("host: onPause, onStop, onDestroy");
        // Pause, stop and destroy run in that order, so AppPlatform.onDestroy is reached last.
        game.pause().stop().destroy();
    }
}
