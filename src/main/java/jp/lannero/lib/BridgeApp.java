package jp.lannero.lib;

/**
 * Calls back into the game. Every body is the game's C++ side, bound through JNI.
 */
public class BridgeApp {
    public static native void successInitAdsSDK();
    public static native void successCheckUMP();
    public static native void setAdsState(String name, int state);
    public static native void closeInterstitialAds(String name);
    public static native void closeRewardedAds(String name);
    public static native void successRewardedAds(String name);

    public static native void successPurchaseFetch(String productId, String price);
    public static native void successPurchase(String productId);
    public static native void failPurchase(String productId);
    public static native void successPurchaseRestore(String productId);
}
