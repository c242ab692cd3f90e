// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves:
// initialize completes, and full-screen loads end, on the main thread; the app volume is kept.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static float appVolume = 1.0f;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        runOnMainThread(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static float getAppVolume() {
        return appVolume;
    }

    /** Where the SDK delivers its callbacks: the main thread, after the call has returned. */
    static void runOnMainThread(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** A load succeeds for any unit id but the empty one. */
    public static <AdT> void finishLoad(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        runOnMainThread(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
                callback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
            else
                callback.onAdLoaded(ad);
        });
    }
}
