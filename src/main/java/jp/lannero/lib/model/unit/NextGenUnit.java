/*
 * Adapts one ad unit of a mobile ad SDK to BridgeApp, serving as a banner, an interstitial or a
 * rewarded ad, whichever create call reaches it first. The static InitSDK starts the SDK on a
 * background thread, and every public entry point does nothing until its completion callback sets
 * sdkInitialized. Full-screen loads and shows are posted to the activity's UI thread; a loaded ad
 * stamps loadTime, is dropped after an hour, and a dismissal starts the next load. Banner loads
 * run on a single-thread executor, where a serial counter lets only the newest request proceed. A
 * layout listener on the banner's container reloads at the new size, debounced by 200 ms.
 */
package jp.lannero.lib.model.unit;

import ads_mobile_sdk.a83;
import ads_mobile_sdk.ak1;
import ads_mobile_sdk.ap;
import ads_mobile_sdk.ap0;
import ads_mobile_sdk.b;
import ads_mobile_sdk.b23;
import ads_mobile_sdk.b63;
import ads_mobile_sdk.bp0;
import ads_mobile_sdk.bq1;
import ads_mobile_sdk.cg;
import ads_mobile_sdk.cn0;
import ads_mobile_sdk.f33;
import ads_mobile_sdk.fj0;
import ads_mobile_sdk.g93;
import ads_mobile_sdk.gf;
import ads_mobile_sdk.je0;
import ads_mobile_sdk.jo1;
import ads_mobile_sdk.km;
import ads_mobile_sdk.l93;
import ads_mobile_sdk.li2;
import ads_mobile_sdk.lq;
import ads_mobile_sdk.n13;
import ads_mobile_sdk.sg0;
import ads_mobile_sdk.sy3;
import ads_mobile_sdk.tq1;
import ads_mobile_sdk.um;
import ads_mobile_sdk.v03;
import ads_mobile_sdk.z01;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Objects;

import jp.lannero.lib.AppPlatform;
import jp.lannero.lib.BridgeApp;
import jp.lannero.lib.model.AdsState;
import jp.lannero.lib.model.BaseUnit;
import jp.lannero.lib.model.interfaces.BannerAdInterface;
import jp.lannero.lib.model.interfaces.InterstitialAdInterface;
import jp.lannero.lib.model.interfaces.RewardAdInterface;

import unnamed.av1;
import unnamed.d3;
import unnamed.e3;
import unnamed.fk;
import unnamed.fk0;
import unnamed.ft;
import unnamed.h83;
import unnamed.k3;
import unnamed.kk3;
import unnamed.ly2;
import unnamed.mo;
import unnamed.nb1;
import unnamed.nl1;
import unnamed.oi;
import unnamed.oy0;
import unnamed.p3;
import unnamed.pi;
import unnamed.py0;
import unnamed.qi;
import unnamed.rg;
import unnamed.ro0;
import unnamed.sv1;
import unnamed.tv1;
import unnamed.uv1;
import unnamed.v2;
import unnamed.w2;
import unnamed.wu1;
import unnamed.xk1;
import unnamed.xu1;
import unnamed.y8;
import unnamed.y81;

public class NextGenUnit extends BaseUnit implements BannerAdInterface, InterstitialAdInterface, RewardAdInterface {
    /**
     * Written by the SDK's completion callback on another thread and read from UI and caller
     * threads, hence volatile; it only becomes true inside that callback.
     */
    private static volatile boolean sdkInitialized = false;
    /**
     * Static, so it applies to every unit; it is read when a request is built, so changing it
     * affects only later loads.
     */
    private static boolean flagTest = false;

    /**
     * The first create call that passes its checks claims the instance, and any later create call
     * of any format is ignored.
     */
    private boolean created = false;
    /**
     * For full-screen ads this is true while a load is in flight; for the banner it records that a
     * load has been started, and updateBannerSize does nothing until it is set.
     */
    private boolean requested = false;
    private   boolean nonPersonalized = false;
    /**
     * Zero means no ready full-screen ad; it is set when one loads and cleared on show or expiry.
     */
    private long loadTime = 0;

    /**
     * 3,600,000 ms: an ad loaded at time t is kept by a load call at t+59 min and replaced at t+61
     * min.
     */
    final long AdsDeadlineTime = 1000 * 60 * 60;

    // Banner
    private p3 bannerView = null;
    /**
     * Holds the params last passed to setBannerLayout or the banner's own params from
     * createBannerAd_.
     */
    private FrameLayout.LayoutParams layout = null;
    private FrameLayout bannerContainer = null;
    private String bannerAdUnitId = "";
    /**
     * The three lastBanner values record the size of the most recently queued load, compared in
     * updateBannerSize.
     */
    private volatile int lastBannerWidth = -1;
    private volatile int lastBannerHeight = -1;
    private volatile boolean lastBannerLarge = false;
    /**
     * Incremented by each banner load and by destroy; a queued task runs only while its number is
     * still the current one.
     */
    private volatile int bannerLoadSerial = 0;
    /**
     * Keeps banner loads in order and off the UI thread; after destroy's shutdownNow, execute
     * throws RejectedExecutionException, which loadBannerAd_ catches.
     */
    private final java.util.concurrent.ExecutorService bannerLoader = java.util.concurrent.Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so updateBannerSize runs on the UI thread; reusing one runnable
     * lets removeCallbacks cancel a pending resize.
     */
    private final android.os.Handler bannerResizeHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private final Runnable bannerResizeRunnable = new Runnable() {
        @Override
        public void run() {
            updateBannerSize();
        }
    };
    /**
     * Kept so that watchBannerLayout and destroy can remove it.
     */
    private android.view.View.OnLayoutChangeListener bannerLayoutListener = null;

    // Interstitial
    private oy0 interstitialAd = null;
    private String interstitialAdUnitId = "";

    // Rewarded
    private tv1 rewardedAd = null;
    private String rewardedAdUnitId = "";

    /**
     * Returns at once and starts the SDK on a new thread; invalid arguments or an exception leave
     * sdkInitialized false, and BridgeApp hears only of success. Each call starts another
     * initialization.
     */
    public static void InitSDK(Activity activity, String appid) {
        if (activity != null && appid != null && !appid.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                  try {
                        Bundle extras = new Bundle();
                        av1 configuration = new av1(wu1.MAX_AD_CONTENT_RATING_UNSPECIFIED,
                                ft.S(new String[]{"B3EEABB8EE11C2BE770B684D95219ECB"}), xu1.DEFAULT);
                        fk.p(activity, new y8(appid, configuration, extras, (byte) 21), initializationStatus -> {
                            sdkInitialized = true;
                            BridgeApp.successInitAdsSDK();
                        });
                    } catch (Exception ignored) {
                        sdkInitialized = false;
                    }
                }
            }).start();
        } else {
            sdkInitialized = false;
        }
    }

    /**
     * Does nothing before initialization; mute maps to volume 0 with the mute flag set, otherwise
     * to volume 1 with it cleared, and both values pass the [0, 1] check.
     */
    public static void SetMuteAds(boolean mute) {
        if (!isSdkReady()) {
            return;
        }

        final float volume;
        if (mute) {
            volume = 0F;
        } else {
            volume = 1F;
        }
        double checkedVolume = volume;
        if (!(0.0 <= checkedVolume) || !(checkedVolume <= 1.0)) {
            throw new IllegalArgumentException("App volume: " + volume + " is not in the range [0, 1]");
        }
        ((um) ((sg0) z01.a()).e1.get()).c = volume;
        ((um) ((sg0) z01.a()).e1.get()).d = mute;
    }

    public static void SetTestMode(boolean value) {
        flagTest = value;
    }

    /**
     * Skipped before initialization or when the activity is finishing or destroyed; the
     * inspector's close callback is empty, so its result is dropped.
     */
    public static void ShowAdInspector(Activity activity) {
        if (!isSdkReady() || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                xk1 listener = new xk1() {
                    @Override
                    public void onAdInspectorClosed(v2 error) {
                    }
                };
                jo1 adLoader = (jo1) ((sg0) z01.a()).E3.get();
                sy3.a(adLoader.b, null, new gf(adLoader, listener, null, (byte) 9), 3);
            }
        });
    }

    public NextGenUnit(Activity activity, String id) {
        super(activity, id);
    }

    private static boolean isSdkReady() {
        return sdkInitialized;
    }

    @Override
    public void createBannerAd(String unit_id, boolean preload, boolean show) {
        // preload and show pass through to createBannerAd_, which does the UI work on the UI
        // thread.
        if (isSdkReady() && isActivityAlive() && !created && unit_id != null && !unit_id.isEmpty()) {
            created = true;
            createBannerAd_(unit_id, preload, show);
        }
    }

    @Override
    public void createInterstitialAd(String unit_id) {
        if (isSdkReady() && isActivityAlive() && !created && unit_id != null && !unit_id.isEmpty()) {
            created = true;
            // Only stores the unit id; nothing loads until loadInterstitialAd is called.
            interstitialAdUnitId = unit_id;
        }
    }

    @Override
    public void createRewardAd(String unit_id) {
        if (isSdkReady() && isActivityAlive() && !created && unit_id != null && !unit_id.isEmpty()) {
            created = true;
            rewardedAdUnitId = unit_id;
        }
    }

    @Override
    public void destroy() {
        // The serial is bumped first so that any banner task already queued sees a mismatch and
        // returns; shutdownNow rejects later tasks.
        bannerLoadSerial++;
        bannerLoader.shutdownNow();
        bannerResizeHandler.removeCallbacks(bannerResizeRunnable);
        if (bannerContainer != null && bannerLayoutListener != null) {
            bannerContainer.removeOnLayoutChangeListener(bannerLayoutListener);
            bannerLayoutListener = null;
        }

        // With no activity there is no UI thread to post to, so the references are dropped here
        // directly.
        if (baseActivity == null) {
            bannerView = null;
            bannerContainer = null;
            interstitialAd = null;
            rewardedAd = null;
            super.destroy();
            return;
        }

        // From the UI thread this teardown runs at once, before super.destroy; from another thread
        // it is queued and super.destroy may run first.
        baseActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    // The view is detached from its parent before its contents are released.
                    if (bannerView.getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) bannerView.getParent();
                        parent.removeView(bannerView);
                    }

                    // Release the banner view and the ad it holds
                    p3 adView = bannerView;
                    // The ad object is read and cleared from the view first; its session is handed
                    // to sy3.a only after the view itself has been processed.
                    oi loadedAd = adView.a;
                    adView.a = null;
                    adView.removeAllViews();
                    if (loadedAd == null) {
                        adView.a();
                    } else {
                        adView.c = null;
                    }
                    adView.b();
                    if (loadedAd != null) {
                        n13 adSession = ((b63) loadedAd).e;
                        sy3.a(adSession.b, null, new v03(adSession, null, (byte) 0), 3);
                    }

                    bannerView = null;
                }
                // Cleared even when no banner exists, so that every format drops its ad reference.
                bannerContainer = null;
                interstitialAd = null;
                rewardedAd = null;
            }
        });

        super.destroy();
    }

    @Override
    public FrameLayout.LayoutParams getBannerLayout() {
        return layout;
    }

    @Override
    public void hideBannerAd() {
        if (!isActivityAlive()) {
            return;
        }

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null && bannerView.getVisibility() != View.GONE) {
                    bannerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean isLoadedInterstitialAd() {
        if (!isSdkReady()) {
            return false;
        }

        // The age of the ad is checked only in loadInterstitialAd, so this reports true until a
        // show or a reload clears loadTime.
        return interstitialAd != null && loadTime != 0;
    }

    @Override
    public boolean isLoadedRewardAd() {
        if (!isSdkReady()) {
            return false;
        }

        return rewardedAd != null && loadTime != 0;
    }

    @Override
    public void loadInterstitialAd() {
        if (!isSdkReady()) {
            return;
        }

        // The check and load run on the UI thread, like the show, so a show never finds the ad
        // half dropped.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the runnable runs later than the outer check.
                if (!isSdkReady()) {
                    return;
                }
                // A nonzero stamp younger than an hour with an ad held means keep it; otherwise
                // the ad is dropped, the state is reset to NONE and the stamp cleared before
                // reloading.
                if (loadTime != 0) {
                    if (((System.currentTimeMillis() - loadTime) < AdsDeadlineTime) && interstitialAd != null) {
                        return;
                    }

                    interstitialAd = null;
                    BridgeApp.setAdsState(getName(), AdsState.NONE);
                    deleteLoadTime();
                }

                // Also reached with loadTime zero; createAndLoadInterstitial itself returns if an
                // ad is held or a load is in flight.
                createAndLoadInterstitial();
            }
        });
    }

    @Override
    public void loadRewardAd() {
        if (!isSdkReady()) {
            return;
        }

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady()) {
                    return;
                }
                if (loadTime != 0) {
                    // Same expiry rule as the interstitial: keep a rewarded ad younger than
                    // AdsDeadlineTime, otherwise reset and reload.
                    if (((System.currentTimeMillis() - loadTime) < AdsDeadlineTime) && rewardedAd != null) {
                        return;
                    }

                    rewardedAd = null;
                    BridgeApp.setAdsState(getName(), AdsState.NONE);
                    deleteLoadTime();
                }

                createAndLoadRewardedAd();
            }
        });
    }

    @Override
    public void setBannerLayout(FrameLayout.LayoutParams params) {
        // Only stores the params; nothing re-lays out the banner.
        this.layout = params;
    }

    public void setNonPersonalized(boolean value) {
        // Affects only requests built after the call.
        this.nonPersonalized = value;
    }

    @Override
    public void showBannerAd() {
        if (!isActivityAlive()) {
            return;
        }

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs only once createBannerAd_ has built the view; the visibility change and the
                // first load both happen on the UI thread.
                if (!isSdkReady() || !isActivityAlive() || bannerView == null) {
                    return;
                }
                if (bannerView.getVisibility() != View.VISIBLE) {
                    bannerView.setVisibility(View.VISIBLE);
                }
                // Starts the first load for a banner created without preload; later calls only
                // change visibility.
                if (!requested) {
                    requested = true;
                    loadBannerAd_();
                }
            }
        });
    }

    @Override
    public void showInterstitialAd() {
        if (!isSdkReady() || !isActivityAlive()) {
            return;
        }

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady() || !isActivityAlive() || interstitialAd == null) {
                    return;
                }
                // The stamp and state are cleared before showing, so isLoadedInterstitialAd
                // reports false during display; the ad reference stays until a dismiss or
                // show-failure callback drops it.
                deleteLoadTime();
                BridgeApp.setAdsState(getName(), AdsState.NONE);
                ((tq1) interstitialAd).b.a(baseActivity);
            }
        });
    }

    @Override
    public void showRewardAd() {
        if (!isSdkReady() || !isActivityAlive()) {
            return;
        }

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isSdkReady() || !isActivityAlive() || rewardedAd == null) {
                    return;
                }
                deleteLoadTime();
                BridgeApp.setAdsState(getName(), AdsState.NONE);
                // Each earned reward is reported to BridgeApp under this unit's name.
                nl1 rewardListener = new nl1() {
                    @Override
                    public void onUserEarnedReward(sv1 rewardItem) {
                        BridgeApp.successRewardedAds(getName());
                    }
                };
                bq1 presenter = ((l93) rewardedAd).b;
                cn0 presenterState = presenter.j();
                // The reward listener is stored under the presenter state's lock before
                // presenter.a(baseActivity) is called.
                synchronized (presenterState) {
                    presenterState.o = rewardListener;
                }
                presenter.a(baseActivity);
            }
        });
    }

    /**
     * Synchronized because it is entered both from the load runnable and from the dismissal
     * callback; it returns while an ad is held or a load is in flight.
     */
    private synchronized void createAndLoadInterstitial() {
        if (!isSdkReady() || interstitialAd != null || requested) {
            return;
        }

        requested = true;
        BridgeApp.setAdsState(getName(), AdsState.LOADING);

        e3 adRequest = createAdsRequest(flagTest ? "ca-app-pub-3940256099942544/1033173712" : interstitialAdUnitId);
        // A null request means the unit id was empty; requested is reset so that a later load can
        // try again.
        if (adRequest == null) {
            requested = false;
            BridgeApp.setAdsState(getName(), AdsState.ERROR);
            return;
        }
        w2<oy0> listener = new w2<oy0>() {
            @Override
            public void onAdLoaded(oy0 ad) {
                // Reset on both outcomes, including a null ad, so the next load is not blocked.
                requested = false;
                if (ad == null) {
                    BridgeApp.setAdsState(getName(), AdsState.ERROR);
                    return;
                }

                interstitialAd = ad;
                tq1 loadedAd = (tq1) interstitialAd;
                // A dismissal reports the close, drops the ad and immediately starts the next
                // load; a failure to show reports the close and drops the ad without reloading.
                loadedAd.c.setValue(loadedAd, tq1.e[0], new py0() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        BridgeApp.closeInterstitialAds(getName());
                        interstitialAd = null;

                        createAndLoadInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(ro0 adError) {
                        BridgeApp.closeInterstitialAds(getName());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });

                // READY and the load stamp are set only after the callbacks are in place.
                BridgeApp.setAdsState(getName(), AdsState.READY);
                resetLoadTime();
            }

            @Override
            public void onAdFailedToLoad(y81 loadAdError) {
                requested = false;
                BridgeApp.setAdsState(getName(), AdsState.ERROR);
            }
        };

        jo1 adLoader = (jo1) ((sg0) z01.a()).E3.get();
        sg0 component = ((sg0) z01.a()).c;
        // The request enters the graph twice, as requestFactory and inside requestHolder;
        // formatFactory carries the INTERSTITIAL format.
        ak1 requestFactory = ak1.a(adRequest);
        ak1 absentFactory = ly2.a;
        ap0 optionsProvider = new ap0(new bp0(absentFactory, absentFactory, absentFactory, (byte) 1));
        ap0 sourceProvider = new ap0(new b(component.I0, (byte) 12));
        ak1 formatFactory = ak1.a(a83.INTERSTITIAL);
        ak1 flagFactory = ak1.a(Boolean.FALSE);
        je0 requestHolder = new je0(ak1.a(adRequest));
        ap0 loaderProvider = new ap0(new li2(component.a1, formatFactory, requestHolder, sourceProvider,
                ak1.a(Boolean.FALSE), component.h, component.t, absentFactory));
        ap0 scopeProvider = new ap0(new cg(component.u, new ap0(kk3.e), (byte) 2));
        // The argument order and the trailing byte differ from the rewarded graph, so keep each in
        // its own order when editing.
        lq loaderGraph = new lq(component.r4, component.u, requestFactory, optionsProvider, component.t, component.I,
                sourceProvider, formatFactory, component.d, flagFactory, loaderProvider, component.s4, scopeProvider,
                component.k0, (byte) 1);
        b23 interstitialLoader = (b23) new ap0(loaderGraph).get();
        g93 loadTask = new g93(interstitialLoader, listener, null, (byte) 1);
        // The load task carrying the listener is queued through sy3.a; its results arrive in the
        // listener above.
        sy3.a(adLoader.b, null, new fk0(adLoader, loadTask, null, (byte) 4), 3);
    }

    private synchronized void createAndLoadRewardedAd() {
        if (!isSdkReady() || rewardedAd != null || requested) {
            return;
        }

        requested = true;
        BridgeApp.setAdsState(getName(), AdsState.LOADING);

        e3 adRequest = createAdsRequest(flagTest ? "ca-app-pub-3940256099942544/5224354917" : rewardedAdUnitId);
        if (adRequest == null) {
            requested = false;
            BridgeApp.setAdsState(getName(), AdsState.ERROR);
            return;
        }

        w2<tv1> listener = new w2<tv1>() {
            @Override
            public void onAdLoaded(tv1 ad) {
                // As with the interstitial, the flag is reset first so a failed or null load does
                // not block later ones.
                requested = false;
                if (ad == null) {
                    BridgeApp.setAdsState(getName(), AdsState.ERROR);
                    return;
                }
                rewardedAd = ad;
                l93 loadedAd = (l93) rewardedAd;
                // The dismissal callback reloads, while a failure to show only drops the ad.
                loadedAd.c.setValue(loadedAd, l93.e[0], new uv1() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            BridgeApp.closeRewardedAds(getName());
                            rewardedAd = null;

                            createAndLoadRewardedAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(ro0 adError) {
                            BridgeApp.closeRewardedAds(getName());
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                });

                BridgeApp.setAdsState(getName(), AdsState.READY);
                resetLoadTime();
            }

            @Override
            public void onAdFailedToLoad(y81 loadAdError) {
                requested = false;
                BridgeApp.setAdsState(getName(), AdsState.ERROR);
            }
        };

        jo1 adLoader = (jo1) ((sg0) z01.a()).E3.get();
        sg0 component = ((sg0) z01.a()).c;
        ak1 absentFactory = ly2.a;
        ap0 optionsProvider = new ap0(new bp0(absentFactory, absentFactory, absentFactory, (byte) 1));
        ap0 sourceProvider = new ap0(new b(component.I0, (byte) 12));
        ak1 formatFactory = ak1.a(a83.REWARDED);
        ak1 flagFactory = ak1.a(Boolean.FALSE);
        je0 requestHolder = new je0(ak1.a(adRequest));
        ap0 loaderProvider = new ap0(new li2(component.a1, formatFactory, requestHolder, sourceProvider,
                ak1.a(Boolean.FALSE), component.h, component.t, absentFactory));
        ak1 requestFactory = ak1.a(adRequest);
        ap0 scopeProvider = new ap0(new cg(component.u, new ap0(kk3.e), (byte) 2));
        // Here requestFactory comes after loaderProvider, component.t4 is used, and the trailing
        // byte is 3; keep this order when editing.
        lq loaderGraph = new lq(component.r4, component.u, optionsProvider, component.t, component.I, sourceProvider,
                formatFactory, component.d, flagFactory, loaderProvider, requestFactory, component.t4, scopeProvider,
                component.k0, (byte) 3);
        f33 rewardedLoader = (f33) new ap0(loaderGraph).get();
        // Differs from the interstitial task only in its loader and the trailing byte, 0 instead
        // of 1.
        g93 loadTask = new g93(rewardedLoader, listener, null, (byte) 0);
        sy3.a(adLoader.b, null, new fk0(adLoader, loadTask, null, (byte) 4), 3);
    }

    private void deleteLoadTime() {
        loadTime = 0;
    }

    /**
     * Returns null for a null or empty unit id; when nonPersonalized is set, an extras bundle with
     * "npa" = 1 is attached.
     */
    private e3 createAdsRequest(String unit_id) {
        if (unit_id == null || unit_id.isEmpty()) {
            return null;
        }
        d3 request = new d3(unit_id);
        if (nonPersonalized) {
            Bundle extras = new Bundle();
            extras.putInt("npa", 1);
            request.b(extras);
        }
        return request.d();
    }

    /**
     * On the UI thread this builds the banner view, hidden unless show is set, and places it
     * bottom-center in a full-screen FrameLayout added over the activity content.
     */
    private void createBannerAd_(String unit_id, boolean preload, boolean show) {
        if (!isActivityAlive()) {
            return;
        }

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityAlive()) {
                    return;
                }
                bannerAdUnitId = unit_id;

                bannerView = new p3(Objects.requireNonNull(baseActivity));
                if (bannerView != null) {
                    // Blocks focus on the ad's child views.
                    bannerView.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    if (!show) {
                        bannerView.setVisibility(View.GONE);
                    }

                    bannerContainer = new FrameLayout(baseActivity);
                    baseActivity.addContentView(bannerContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    bannerContainer.addView(bannerView, params);

                    // From here getBannerLayout returns the banner's own params.
                    layout = params;
                    // With preload false, requested stays false until showBannerAd starts the
                    // first load.
                    requested = preload;
                    if (preload) {
                        loadBannerAd_();
                    }

                    if (AppPlatform.IsShowingBannerAds()) {
                        // Already on the UI thread, so the posted runnable runs at once, and it
                        // loads the banner if no load was started.
                        showBannerAd();
                    }
                    // Registered last, once the container exists.
                    watchBannerLayout();
                }
            }
        });
    }

    /**
     * The size comes from the current window; null when the activity is gone or the metrics are
     * unusable, in which case nothing loads.
     */
    private void loadBannerAd_() {
        if (bannerView == null) {
            return;
        }

        k3 adSize = getAdSize();
        if (adSize == null) {
            return;
        }

        loadBannerAd_(adSize);
    }

    private void loadBannerAd_(k3 adSize) {
        if (adSize == null) {
            return;
        }
        final String unitId = flagTest ? "ca-app-pub-3940256099942544/9214589741" : bannerAdUnitId;
        if (unitId == null || unitId.isEmpty()) {
            return;
        }
        // With loads 3 and 4 queued, task 3 finds bannerLoadSerial equal to 4 and returns, so only
        // 4 proceeds.
        final int serial = ++bannerLoadSerial;
        // The size is recorded before queuing, so updateBannerSize compares against the latest
        // request even if that load never runs.
        lastBannerWidth = adSize.a;
        lastBannerHeight = adSize.b;
        lastBannerLarge = adSize.e;
        try {
            bannerLoader.execute(new Runnable() {
                @Override
                public void run() {
                    // A newer load request or destroy() supersedes this one
                    if (serial != bannerLoadSerial || !isSdkReady()) {
                        return;
                    }
                    // Read on the loader thread; it is null once destroy's teardown has run.
                    p3 adView = bannerView;
                    if (adView == null) {
                        return;
                    }
                    qi adRequest = createBannerAdsRequest(unitId, adSize);
                    if (adRequest == null) {
                        return;
                    }
                    // Both callbacks are empty, so banner outcomes are neither reported to
                    // BridgeApp nor retried.
                    w2<oi> listener = new w2<oi>() {
                        @Override
                        public void onAdLoaded(oi ad) {
                        }

                        @Override
                        public void onAdFailedToLoad(y81 loadAdError) {
                        }
                    };
                    // Called on the view before each new load, as destroy does when the view holds
                    // no ad.
                    adView.a();
                    km loadCallback = new km(listener, adView, (byte) 6);
                    jo1 adLoader = (jo1) ((sg0) z01.a()).E3.get();
                    sg0 sdk = (sg0) z01.a();
                    fj0 requestBuilder = new fj0(sdk.c, (byte) 1);
                    requestBuilder.d = a83.BANNER;
                    requestBuilder.b = adRequest;
                    requestBuilder.c = adRequest;
                    requestBuilder.g = adRequest;
                    requestBuilder.h = adRequest;
                    requestBuilder.b(false);
                    requestBuilder.a();
                    rg bannerGraph = requestBuilder.a_4();
                    ap loadTask = new ap(bannerGraph, loadCallback, adView, null, (byte) 0);
                    sy3.a(adLoader.b, null, new fk0(adLoader, loadTask, null, (byte) 4), 3);
                    // Assigned after the task is queued; destroy clears this field when the view
                    // holds a loaded ad.
                    adView.c = (mo) ((h83) bannerGraph.i).get();
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException ignored) {
        }
    }

    /**
     * Same as createAdsRequest but also carries the ad size; null for an empty id or a missing
     * size.
     */
    private qi createBannerAdsRequest(String unit_id, k3 adSize) {
        if (unit_id == null || unit_id.isEmpty()) {
            return null;
        }
        if (adSize == null) {
            return null;
        }
        pi request = new pi(unit_id, adSize);
        if (nonPersonalized) {
            Bundle extras = new Bundle();
            extras.putInt("npa", 1);
            request.b(extras);
        }
        return request.d();
    }
    
    private k3 getAdSize() {
        if (baseActivity == null || !isActivityAlive()) {
            return null;
        }
        Resources resources = baseActivity.getResources();
        if (resources == null) {
            return null;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null || displayMetrics.density <= 0f) {
            return null;
        }
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        // On API 30 and later the current window bounds replace the display size, so split-screen
        // windows give their own width.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowManager wm = baseActivity.getWindowManager();
            if (wm != null) {
                android.view.WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
                if (windowMetrics != null && windowMetrics.getBounds() != null) {
                    widthPixels = windowMetrics.getBounds().width();
                    heightPixels = windowMetrics.getBounds().height();
                }
            }
        }
        if (widthPixels <= 0 || heightPixels <= 0) {
            return null;
        }
        // Pixels are converted to density-independent width, for example 1080 px at density 2.625
        // gives 411.
        int adWidth = (int) (widthPixels / displayMetrics.density);
        if (adWidth <= 0) {
            return null;
        }
        final Activity activity = baseActivity;
        // Long arithmetic keeps the cross-multiplication from overflowing: 1080x1920 gives 17280
        // versus 17280, so not wider than 9:16 and the else branch runs, while 2340x1080 gives
        // 37440 versus 9720 and picks mode 2.
        if (widthPixels * 16L > heightPixels * 9L) {
            // Mode 2 only when the window is landscape; a 1200x1600 window is wider than 9:16 but
            // still uses mode 1.
            int mode = heightPixels < widthPixels ? 2 : 1;
            return nb1.c(activity, adWidth, mode);
        } else {
            // Screen at least as tall as 9:16
            int mode = 1;
            return nb1.h(activity, adWidth, mode);
        }
    }

    private boolean isActivityAlive() {
        return baseActivity != null && !baseActivity.isFinishing() && !baseActivity.isDestroyed();
    }

    /**
     * Replaces any earlier listener, so repeated calls never stack listeners.
     */
    private void watchBannerLayout() {
        if (bannerContainer == null) {
            return;
        }

        if (bannerLayoutListener != null) {
            bannerContainer.removeOnLayoutChangeListener(bannerLayoutListener);
        }

        bannerLayoutListener = new android.view.View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(android.view.View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only size changes count; a container that moves without resizing schedules
                // nothing.
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    bannerResizeHandler.removeCallbacks(bannerResizeRunnable);
                    // Each change cancels the pending run and reposts it, so a burst of changes
                    // yields one updateBannerSize 200 ms after the last.
                    bannerResizeHandler.postDelayed(bannerResizeRunnable, 200);
                }
            }
        };
        bannerContainer.addOnLayoutChangeListener(bannerLayoutListener);
    }

    private void updateBannerSize() {
        // Nothing is reloaded until a first load has been requested.
        if (bannerView == null || !requested || !isActivityAlive()) {
            return;
        }

        k3 adSize = getAdSize();
        if (adSize == null) {
            return;
        }

        // After a rotation the width differs and the banner reloads at the new size; an unchanged
        // size skips the reload.
        if (adSize.a == lastBannerWidth &&
            adSize.b == lastBannerHeight &&
            adSize.e == lastBannerLarge) {
            return;
        }

        loadBannerAd_(adSize);
    }

    private void resetLoadTime() {
        // Stamps the ready time that the load methods compare with AdsDeadlineTime.
        loadTime = System.currentTimeMillis();
    }
}
