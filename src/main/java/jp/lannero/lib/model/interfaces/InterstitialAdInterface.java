/*
 * Declares interstitial ad operations: create by id, load, show, and check whether loaded.
 */
package jp.lannero.lib.model.interfaces;

public interface InterstitialAdInterface {
    void createInterstitialAd(String interstitialId);
    void loadInterstitialAd();
    void showInterstitialAd();
    boolean isLoadedInterstitialAd();
}
