package jp.lannero.lib.model.interfaces;

public interface RewardAdInterface {
    void createRewardAd(String rewardedAdUnitId);
    void loadRewardAd();
    void showRewardAd();
    /**
     * Lets callers check for a loaded ad before calling showRewardAd.
     */
    boolean isLoadedRewardAd();
}
