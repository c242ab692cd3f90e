/*
 * Connects the Unity Ads SDK to the app's banner, interstitial and rewarded ad interfaces, and
 * reports load and show results to BridgeApp under this unit's name. InitSDK has to run first. It
 * reads the game id from the manifest metadata, and the creation and load paths return early until
 * UnityAds.isInitialized() is true. The created flag lets only the first create call of any kind
 * go through, so one instance serves one ad kind. The requested and loaded flags and loadTime are
 * shared by the banner, interstitial and reward paths. Public calls post their work to the UI
 * thread, so flag checks and updates there happen one after another.
 */
package jp.lannero.lib.model.unit;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import jp.lannero.lib.AppPlatform;
import jp.lannero.lib.BridgeApp;
import jp.lannero.lib.model.AdsState;
import jp.lannero.lib.model.BaseUnit;
import jp.lannero.lib.model.interfaces.BannerAdInterface;
import jp.lannero.lib.model.interfaces.InterstitialAdInterface;
import jp.lannero.lib.model.interfaces.RewardAdInterface;

public class UnityAdsUnit extends BaseUnit implements
        BannerAdInterface,
        InterstitialAdInterface,
        RewardAdInterface {

    /**
     * Passed to UnityAds.initialize as the test-mode argument. It is read when InitSDK's worker
     * thread runs, so SetTestMode has to be called before that to take effect.
     */
    private static boolean flagTest = false;
    private static String unityGameID = "";

    /**
     * Looks up the manifest metadata and starts the SDK on a new thread.
     * BridgeApp.successInitAdsSDK is reached only through the SDK's completion callback. If the
     * package lookup throws, nothing is reported.
     */
    public static void InitSDK(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApplicationInfo info = null;
                try {
                    info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                } catch (Exception e) {
                }
                // Returning here leaves the SDK uninitialized. Every later create or load call
                // that checks UnityAds.isInitialized() then does nothing.
                if (info == null) {
                    return;
                }

                unityGameID = info.metaData.getString("UNITYADS_GAME_ID");

                UnityAds.initialize(activity, unityGameID, flagTest, new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        BridgeApp.successInitAdsSDK();
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

                    }
                });
            }
        }).start();

    }

    /**
     * Set by whichever create method is called first, and nothing in this class clears it. A later
     * createBannerAd, createInterstitialAd or createRewardAd call on the same instance returns at
     * once.
     */
    private boolean created = false;

    public UnityAdsUnit(Activity activity, String name) {
        super(activity, name);
    }

    /** Banner **/

    private boolean requested = false;
    /**
     * requested means a load is in flight and loaded means an ad is ready. The banner listener and
     * both full-screen load listeners write the same two fields.
     */
    private boolean loaded = false;

    private BannerView bannerView = null;
    /**
     * Holds the params the banner was added to the overlay with. setBannerLayout only replaces
     * this reference and does not reapply it to the view.
     */
    private FrameLayout.LayoutParams layout = null;

    @Override
    public void createBannerAd(final String unit_id, boolean preload, boolean show) {
        if (created) {
            return;
        }

        created = true;

        createBannerAd_(unit_id, preload, show);
    }

    /**
     * created is already true when this runs. If the SDK is not yet initialized, the early return
     * means no banner is ever built, because further createBannerAd calls stop at the created
     * check.
     */
    private void createBannerAd_(final String unit_id, final boolean preload, final boolean show) {
        if (!UnityAds.isInitialized()) {
            return;
        }

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner size is fixed at 320 by 50, whatever the screen size.
                bannerView = new BannerView(baseActivity, unit_id, new UnityBannerSize(320, 50));
                if (null != bannerView) {
                    bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    // Set up a listener to receive callbacks for various events in BannerView:
                    bannerView.setListener(new BannerView.IListener() {
                        @Override
                        public void onBannerLoaded(BannerView bannerAdView) {
                            requested = false;
                            loaded = true;
                        }

                        @Override
                        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                            requested = false;
                            loaded = false;
                        }

                        @Override
                        public void onBannerShown(BannerView bannerAdView) {
                        }

                        @Override
                        public void onBannerClick(BannerView bannerAdView) {
                        }

                        @Override
                        public void onBannerLeftApplication(BannerView bannerAdView) {
                        }
                    });

                    // A hidden banner is still attached and can preload, so showBannerAd later
                    // only has to flip its visibility.
                    if (!show) {
                        bannerView.setVisibility(View.GONE);
                    }

                    // A transparent full-size FrameLayout is placed over the activity content. The
                    // bottom-center gravity below then holds whatever layout the content root
                    // uses.
                    FrameLayout overlay = new FrameLayout(baseActivity);
                    baseActivity.addContentView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layout.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    overlay.addView(bannerView, layout);
                    // The local variable shadows the field, so the field is set through the
                    // qualified this.
                    UnityAdsUnit.this.layout = layout;

                    // バナー読み込み
                    requested = preload;
                    // requested was set to preload just before. While a preload is in flight,
                    // showBannerAd sees requested true and does not start a second load.
                    if (preload) {
                        bannerView.load();
                    }

                    // When the app reports banners as showing, the banner is shown right away.
                    // This overrides the GONE state set above when show was false.
                    if (AppPlatform.IsShowingBannerAds()) {
                        showBannerAd();
                    }
                }
            }
        });
    }

    @Override
    public void showBannerAd() {
        // bannerView is assigned only inside the runnable posted by createBannerAd_. A show call
        // made before that runnable runs is dropped.
        if (bannerView == null) {
            return;
        }

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView.getVisibility() != View.VISIBLE) {
                    bannerView.setVisibility(View.VISIBLE);
                }
                // A load starts only when none is in flight and none has succeeded. For example,
                // after onBannerFailedToLoad both flags are false, so the next showBannerAd
                // retries the load.
                if (!requested) {
                    if (!loaded) {
                        requested = true;
                        bannerView.load();
                    }
                }
            }
        });
    }

    @Override
    public void hideBannerAd() {
        if (bannerView == null) {
            return;
        }

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView.getVisibility() != View.GONE) {
                    bannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public FrameLayout.LayoutParams getBannerLayout() {
        return layout;
    }

    @Override
    public void setBannerLayout(FrameLayout.LayoutParams layout) {
        this.layout = layout;
    }

    /**  Interstitial **/

    private String interstitialUnitId = "";

    @Override
    public void createInterstitialAd(final String interstitialUnitId) {
        if (created) {
            return;
        }

        created = true;

        this.interstitialUnitId = interstitialUnitId;
    }

    /**
     * Moves the state to LOADING, then to READY or ERROR. A failure leaves loaded false and clears
     * requested, so a later call can retry. A call made while a load is in flight or an ad is
     * ready does nothing.
     */
    private void createAndLoadInterstitial() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!requested && !loaded) {
                    if (UnityAds.isInitialized()) {
                        requested = true;
                        BridgeApp.setAdsState(getName(), AdsState.LOADING);

                        UnityAds.load(interstitialUnitId, new IUnityAdsLoadListener() {
                            @Override
                            public void onUnityAdsAdLoaded(String placementId) {
                                requested = false;
                                loaded = true;
                                BridgeApp.setAdsState(getName(), AdsState.READY);
                                // The ready time stamped here drives both the expiry check in
                                // loadInterstitialAd and isLoadedInterstitialAd.
                                resetLoadTime();
                            }

                            @Override
                            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                                requested = false;
                                BridgeApp.setAdsState(getName(), AdsState.ERROR);
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public void loadInterstitialAd() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A loadTime of zero means no ready ad, so the code goes straight to loading.
                // Otherwise, take an ad that became ready at time T. A call at T+30 minutes
                // returns and keeps it. A call at T+61 minutes passes the one-hour deadline, so
                // the state is cleared to NONE and a fresh ad is requested.
                if (loadTime != 0) {
                    if ((System.currentTimeMillis() - loadTime) >= AdsDeadlineTime || !loaded) {
                        loaded = false;
                        BridgeApp.setAdsState(getName(), AdsState.NONE);
                        deleteLoadTime();
                    } else {
                        return;
                    }
                }

                createAndLoadInterstitial();
            }
        });
    }

    @Override
    public void showInterstitialAd() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    return;
                }

                // State is cleared before show, on the UI thread, so a second show call finds no ad
                // and returns.
                loaded = false;
                deleteLoadTime();
                BridgeApp.setAdsState(getName(), AdsState.NONE);

                // By this point loaded is false and the state is NONE, so the listener only has to
                // report the close.
                UnityAds.show(baseActivity, interstitialUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        // No reload follows a failed show. The caller must call loadInterstitialAd
                        // again to get another ad.
                        BridgeApp.closeInterstitialAds(getName());
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        BridgeApp.closeInterstitialAds(getName());
                        // The next interstitial is requested as soon as the current one finishes.
                        createAndLoadInterstitial();
                    }
                });
            }
        });
    }

    @Override
    public boolean isLoadedInterstitialAd() {
        // Reads the flags directly on the calling thread instead of posting to the UI thread. The
        // age of the ad is not checked, so an ad older than AdsDeadlineTime still reports true
        // until loadInterstitialAd expires it.
        if (loaded) {
            if (loadTime != 0) {
                return true;
            }
        }

        return false;
    }

    /**  Reward Ad  **/

    private String rewardedUnitId = "";

    @Override
    public void createRewardAd(final String rewardedUnitId) {
        if (created) {
            return;
        }

        created = true;

        this.rewardedUnitId = rewardedUnitId;
    }

    /**
     * Mirrors createAndLoadInterstitial with the rewarded placement. It uses the same requested
     * and loaded flags.
     */
    private void createAndLoadRewardedAd() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!requested && !loaded) {
                    if (UnityAds.isInitialized()) {
                        requested = true;
                        BridgeApp.setAdsState(getName(), AdsState.LOADING);

                        UnityAds.load(rewardedUnitId, new IUnityAdsLoadListener() {
                            @Override
                            public void onUnityAdsAdLoaded(String placementId) {
                                requested = false;
                                loaded = true;
                                BridgeApp.setAdsState(getName(), AdsState.READY);
                                resetLoadTime();
                            }

                            @Override
                            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                                requested = false;
                                BridgeApp.setAdsState(getName(), AdsState.ERROR);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void loadRewardAd() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadTime != 0) {
                    // Uses the same one-hour expiry rule as loadInterstitialAd. A ready ad younger
                    // than an hour is kept, and anything else is cleared and reloaded.
                    if ((System.currentTimeMillis() - loadTime) >= AdsDeadlineTime || !loaded) {
                        loaded = false;
                        BridgeApp.setAdsState(getName(), AdsState.NONE);
                        deleteLoadTime();
                    } else {
                        return;
                    }
                }

                createAndLoadRewardedAd();
            }
        });
    }

    @Override
    public void showRewardAd() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    return;
                }

                // Cleared before the show call, so a second showRewardAd call finds no ad and
                // returns.
                loaded = false;
                deleteLoadTime();
                BridgeApp.setAdsState(getName(), AdsState.NONE);

                UnityAds.show(baseActivity, rewardedUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                        BridgeApp.closeRewardedAds(getName());
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                        // The reward is granted only when the SDK reports COMPLETED. A skipped ad
                        // still gets the close callback but no success.
                        if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                            BridgeApp.successRewardedAds(getName());
                        }

                        BridgeApp.closeRewardedAds(getName());
                        // The next rewarded ad is requested right after the close has been
                        // reported.
                        createAndLoadRewardedAd();
                    }
                });
            }
        });
    }

    @Override
    public boolean isLoadedRewardAd() {
        // Needs both a ready flag and a nonzero ready time. Like the interstitial check, it
        // ignores the age of the ad.
        if (loaded) {
            if (loadTime != 0) {
                return true;
            }
        }

        return false;
    }

    /**  override Unit Interface **/

    private boolean nonPersonalized = false;

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * The banner teardown is posted to the UI thread, but super.destroy() runs at once on the
     * calling thread. The base cleanup can therefore finish before the banner is removed.
     */
    @Override
    public void destroy() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setListener(null);
                    // The overlay that holds the banner leaves the activity content with it.
                    ViewGroup overlay = (ViewGroup) bannerView.getParent();
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                    bannerView.destroy();
                    bannerView = null;
                }
            }
        });

        super.destroy();
    }

    /**
     * Affects only SDK initializations that start after this call.
     */
    public static void SetTestMode(boolean flag) {
        flagTest = flag;
    }

    public static void SetMuteAds(boolean mute) {
    }

    /**
     * Hands the choice to the SDK at once, as the user's GDPR consent: non-personalized means none.
     */
    public void setNonPersonalized(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;

        // The consent value is the opposite of nonPersonalized. Committing writes it to the SDK at
        // once, not at the next ad request.
        MetaData gdprMetaData = new MetaData(baseActivity);
        gdprMetaData.set("gdpr.consent", !nonPersonalized);
        gdprMetaData.commit();
    }

    /**
     * Stamps the time an ad became ready, in the same clock that the expiry check compares
     * against.
     */
    private void resetLoadTime() {
        loadTime = System.currentTimeMillis();
    }

    /**
     * Zero also marks "no ready ad" for the load and isLoaded checks.
     */
    private void deleteLoadTime() {
        loadTime = 0;
    }

    private long loadTime = 0;
    /**
     * 3,600,000 milliseconds is one hour, the longest a loaded full-screen ad is kept before a
     * load call replaces it.
     */
    final long AdsDeadlineTime = 3600000;
}
