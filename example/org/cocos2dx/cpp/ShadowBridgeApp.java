/*
 * Robolectric shadow of BridgeApp: each @Implementation method stands in for the native callback
 * with the same signature, formats it as "name(arguments)", prints it and appends it to received.
 * Tests call await with the same string, so the format here and the strings the tests wait for
 * must match character for character; for example, setAdsState("interstitial", 2) becomes
 * "setAdsState(interstitial, 2)".
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.lannero.lib.BridgeApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the game's C++ side of BridgeApp, under Robolectric. It prints every callback
 * and keeps it, as "name(arguments)", in the order received.
 */
@Implements(BridgeApp.class)
public class ShadowBridgeApp {
    /**
     * A copy-on-write list, since callbacks can be added from other threads while await reads it.
     * It is static and never cleared, so an entry from an earlier call still satisfies a later
     * await.
     */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static void receive(String callback) {
        System.out.println("game <- " + callback);
        received.add(callback);
    }

    /**
     * Runs the main looper until the callback has arrived, for up to five seconds: the platform
     * answers from its own threads too.
     */
    public static boolean await(String callback) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each gives roughly five seconds; a callback that has
        // already arrived returns true without running any round.
        for (int i = 0; i < 500 && !received.contains(callback); i++) {
            // Idling the main looper runs the tasks posted to it, which delivers the callbacks the
            // platform posts there.
            shadowOf(Looper.getMainLooper()).idle();
            if (!received.contains(callback))
                Thread.sleep(10);
        }
        return received.contains(callback);
    }

    @Implementation
    public static void successInitAdsSDK() {
        receive("successInitAdsSDK()");
    }

    @Implementation
    public static void successCheckUMP() {
        receive("successCheckUMP()");
    }

    @Implementation
    public static void setAdsState(String name, int state) {
        receive("setAdsState(" + name + ", " + state + ")");
    }

    @Implementation
    public static void closeInterstitialAds(String name) {
        receive("closeInterstitialAds(" + name + ")");
    }

    @Implementation
    public static void closeRewardedAds(String name) {
        receive("closeRewardedAds(" + name + ")");
    }

    @Implementation
    public static void successRewardedAds(String name) {
        receive("successRewardedAds(" + name + ")");
    }

    @Implementation
    public static void successPurchaseFetch(String productId, String price) {
        receive("successPurchaseFetch(" + productId + ", " + price + ")");
    }

    @Implementation
    public static void successPurchase(String productId) {
        receive("successPurchase(" + productId + ")");
    }

    @Implementation
    public static void failPurchase(String productId) {
        receive("failPurchase(" + productId + ")");
    }

    @Implementation
    public static void successPurchaseRestore(String productId) {
        receive("successPurchaseRestore(" + productId + ")");
    }
}
