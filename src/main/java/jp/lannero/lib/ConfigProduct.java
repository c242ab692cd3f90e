/*
 * Sends ads SDK setup, unit creation, the mute setting and the test setting to AdMobUnit or
 * UnityAdsUnit, chosen by the same mode number.
 */
package jp.lannero.lib;

import android.app.Activity;

import jp.lannero.lib.model.BaseUnit;
import jp.lannero.lib.model.unit.AdMobUnit;
import jp.lannero.lib.model.unit.UnityAdsUnit;

/**
 * Picks the ads SDK by mode: 0 is AdMob, 1 is Unity Ads. Any other mode does nothing.
 */
public class ConfigProduct {
    public static void InitAdsSDK(int mode, Activity activity) {
        if (mode == 0)
            AdMobUnit.InitSDK(activity);
        else if (mode == 1)
            UnityAdsUnit.InitSDK(activity);
    }

    public static BaseUnit newAdsUnit(String name, Activity activity, int mode) {
        if (mode == 0)
            return new AdMobUnit(activity, name);
        if (mode == 1)
            return new UnityAdsUnit(activity, name);
        // Any other mode yields null, so the caller receives no unit.
        return null;
    }

    public static void SetMuteAds(boolean isMute, Activity activity, int mode) {
        if (mode == 0)
            AdMobUnit.SetMuteAds(isMute);
        else if (mode == 1)
            UnityAdsUnit.SetMuteAds(isMute);
    }

    /**
     * Unlike SetMuteAds, this takes no activity; the flag goes to the static setter of the chosen
     * unit class.
     */
    public static void SetTestAds(boolean isTest, int mode) {
        if (mode == 0)
            AdMobUnit.SetTestMode(isTest);
        else if (mode == 1)
            UnityAdsUnit.SetTestMode(isTest);
    }
}
