/*
 * Drives AppPlatform's ad calls against both ad SDKs in the Robolectric-run game activity. It
 * checks the results through the views the calls add, the SDK objects and the callback strings
 * gathered in received. Each scenario is written once as a private helper that takes the SDK mode,
 * ADMOB or UNITY_ADS, and one test per SDK runs it. initAdsSDK waits for the init callback and
 * then clears received, so later checks on received.get(0) or received.get(1) see only the calls
 * that follow. Callbacks can arrive from platform threads, so the tests wait with await, or run
 * settle before asserting that nothing came.
 */
package jp.lannero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerView;

import java.time.Duration;

import jp.lannero.lib.model.AdsState;
import jp.lannero.lib.model.unit.AdMobUnit;
import jp.lannero.lib.model.unit.UnityAdsUnit;

import org.junit.Test;

public class AdsTest extends GameTest {
    /**
     * Mode values passed to AppPlatform.InitAdsSDK: 0 selects AdMob and 1 selects Unity Ads in
     * these tests.
     */
    private static final int ADMOB = 0;
    private static final int UNITY_ADS = 1;

    private void initAdsSDK(int mode) throws InterruptedException {
        AppPlatform.InitAdsSDK(mode);
        // Clearing only after the success callback keeps that callback out of the later checks
        // that read received by index.
        assertTrue(await("successInitAdsSDK()"));
        received.clear();
    }

    /** The first view of that class in the activity's content, or null. */
    private <T extends View> T findView(View view, Class<T> type) {
        // The search is depth-first with children in index order. A match on the view itself stops
        // it before the children, so with two matches the one reached first in that order is
        // returned.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Builds the callback string the game receives on a state change; state("inter",
     * AdsState.READY) gives setAdsState(inter, N), where N is the value of that constant.
     */
    private static String state(String name, int state) {
        return "setAdsState(" + name + ", " + state + ")";
    }

    @Test
    public void initAdsSDKReportsSuccessForBothSdks() throws InterruptedException {
        // Both SDKs are started in the same game, and each must report its own success.
        initAdsSDK(ADMOB);
        initAdsSDK(UNITY_ADS);
    }

    @Test
    public void admobBannerSitsAtTheBottomAndIsShownAndHidden() {
        // Hiding first clears any banner-shown state left by an earlier test. As
        // bannerCreatedWhileBannersShowAppearsAtOnce shows, a leftover show would make the new
        // banner visible at once and the GONE check below would fail.
        AppPlatform.HideBannerAds("banner");
        AppPlatform.InitAdsSDK(ADMOB);
        AppPlatform.CreateBannerAds("banner", "BANNER", "ca-app-pub-1/banner");
        // The banner is not returned by the call, so it is found by walking the window's decor
        // view.
        AdView banner = findView(activity.getWindow().getDecorView(), AdView.class);
        assertEquals(View.GONE, banner.getVisibility());
        // The FrameLayout gravity pins the banner to the bottom edge, centred across it.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // Creating the banner makes no request; the first show loads the ad, as the checks after
        // ShowBannerAds confirm.
        assertNull(banner.getAdRequest());

        AppPlatform.ShowBannerAds("banner");
        assertTrue(AppPlatform.IsShowingBannerAds());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The unit id given at create time ends up on the AdView only once the banner is shown.
        assertEquals("ca-app-pub-1/banner", banner.getAdUnitId());
        assertTrue(banner.getAdRequest() != null);

        AppPlatform.HideBannerAds("banner");
        assertFalse(AppPlatform.IsShowingBannerAds());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void unityBannerIsShownAndHidden() throws InterruptedException {
        AppPlatform.HideBannerAds("banner");
        initAdsSDK(UNITY_ADS);
        AppPlatform.CreateBannerAds("banner", "BANNER", "Banner_Android");
        // The Unity banner is found the same way; only its visibility is checked, not its
        // placement.
        BannerView banner = findView(activity.getWindow().getDecorView(), BannerView.class);
        assertEquals(View.GONE, banner.getVisibility());

        AppPlatform.ShowBannerAds("banner");
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppPlatform.HideBannerAds("banner");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerCreatedWhileBannersShowAppearsAtOnce() {
        AppPlatform.InitAdsSDK(ADMOB);
        // The show comes before the banner exists, so this test relies on the shown state being
        // kept apart from any one banner.
        AppPlatform.ShowBannerAds("banner");
        AppPlatform.CreateBannerAds("banner", "BANNER", "ca-app-pub-1/banner");
        AdView banner = findView(activity.getWindow().getDecorView(), AdView.class);
        // Created while banners are showing, the banner is visible at once and has already sent
        // its request.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getAdRequest() != null);
        // Hidden again so the shown state does not carry into later tests.
        AppPlatform.HideBannerAds("banner");
    }

    /** Load, show and reload of an interstitial, as both SDKs report it. */
    private void playInterstitial(int mode, String adId) throws InterruptedException {
        initAdsSDK(mode);
        AppPlatform.CreateInterstitialAds("inter", adId);
        // A unit that is created but not loaded is not available.
        assertFalse(AppPlatform.IsAvailableInterstitialAds("inter"));

        AppPlatform.LoadInterstitialAds("inter");
        assertTrue(await(state("inter", AdsState.READY)));
        // READY is awaited first, then LOADING must be the first callback received, so the unit
        // reports LOADING before READY.
        assertEquals(state("inter", AdsState.LOADING), received.get(0));
        assertTrue(AppPlatform.IsAvailableInterstitialAds("inter"));

        received.clear();
        AppPlatform.ShowInterstitialAds("inter");
        assertTrue(await("closeInterstitialAds(inter)"));
        // After the show, the state drops to NONE before anything else is received.
        assertEquals(state("inter", AdsState.NONE), received.get(0));
        // The next ad is loaded at once.
        assertTrue(await(state("inter", AdsState.READY)));

        // The show also raised a one-shot flag: the first consume returns true and clears it, and
        // the second returns false.
        assertTrue(AppPlatform.ConsumeShowingDisplayAds());
        assertFalse(AppPlatform.ConsumeShowingDisplayAds());
    }

    @Test
    public void admobInterstitialLoadsShowsAndReloads() throws InterruptedException {
        playInterstitial(ADMOB, "ca-app-pub-1/inter");
    }

    @Test
    public void unityInterstitialLoadsShowsAndReloads() throws InterruptedException {
        playInterstitial(UNITY_ADS, "Interstitial_Android");
    }

    /** Load and show of a rewarded ad: the reward, then the close. */
    private void playRewarded(int mode, String adId) throws InterruptedException {
        initAdsSDK(mode);
        AppPlatform.CreateRewardedAds("reward", adId);
        AppPlatform.LoadRewardedAds("reward");
        assertTrue(await(state("reward", AdsState.READY)));
        assertTrue(AppPlatform.IsAvailableRewardedAds("reward"));

        AppPlatform.ShowRewardedAds("reward");
        assertTrue(await("closeRewardedAds(reward)"));
        // indexOf gives -1 for a missing string, which would also pass this comparison. The next
        // check rules that out, so together they require the reward callback to come before the
        // close.
        assertTrue(received.indexOf("successRewardedAds(reward)") < received.indexOf("closeRewardedAds(reward)"));
        assertTrue(received.indexOf("successRewardedAds(reward)") >= 0);
        // A rewarded show raises the same one-shot flag as an interstitial.
        assertTrue(AppPlatform.ConsumeShowingDisplayAds());
    }

    @Test
    public void admobRewardedAdPaysOutThenCloses() throws InterruptedException {
        playRewarded(ADMOB, "ca-app-pub-1/reward");
    }

    @Test
    public void unityRewardedAdPaysOutThenCloses() throws InterruptedException {
        playRewarded(UNITY_ADS, "Rewarded_Android");
    }

    @Test
    public void emptyAdUnitIdEndsInError() throws InterruptedException {
        initAdsSDK(ADMOB);
        // An empty unit id ends in ERROR rather than READY, and the unit stays unavailable.
        AppPlatform.CreateInterstitialAds("admob", "");
        AppPlatform.LoadInterstitialAds("admob");
        assertTrue(await(state("admob", AdsState.ERROR)));
        assertFalse(AppPlatform.IsAvailableInterstitialAds("admob"));

        // Switching SDKs in the same test checks the rewarded path under Unity Ads with the same
        // empty id.
        initAdsSDK(UNITY_ADS);
        AppPlatform.CreateRewardedAds("unity", "");
        AppPlatform.LoadRewardedAds("unity");
        assertTrue(await(state("unity", AdsState.ERROR)));
        assertFalse(AppPlatform.IsAvailableRewardedAds("unity"));
    }

    /** A loaded ad is kept for an hour; a load after that drops it and loads a new one. */
    private void expireAfterAnHour(int mode) throws InterruptedException {
        initAdsSDK(mode);
        // The same plain id is used for both SDKs; only the timing of the reload is under test.
        AppPlatform.CreateInterstitialAds("inter", "inter-id");
        AppPlatform.LoadInterstitialAds("inter");
        assertTrue(await(state("inter", AdsState.READY)));

        received.clear();
        // After 59 minutes the ad is still within the hour, so a load sends no callback. settle
        // gives the platform threads time first, so that the empty check means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        AppPlatform.LoadInterstitialAds("inter");
        settle();
        assertTrue(received.isEmpty());

        // Two more minutes makes 61 in all, past the hour. The next load reports NONE as the old
        // ad is dropped, then LOADING, then READY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        AppPlatform.LoadInterstitialAds("inter");
        assertTrue(await(state("inter", AdsState.READY)));
        assertEquals(state("inter", AdsState.NONE), received.get(0));
        assertEquals(state("inter", AdsState.LOADING), received.get(1));
    }

    @Test
    public void admobAdExpiresAfterAnHour() throws InterruptedException {
        expireAfterAnHour(ADMOB);
    }

    @Test
    public void unityAdExpiresAfterAnHour() throws InterruptedException {
        expireAfterAnHour(UNITY_ADS);
    }

    @Test
    public void consumeShowingDisplayAdsIsSetEvenWithoutSuchAUnit() {
        // No unit is named missing, yet the show still raises the flag once, so the flag does not
        // depend on an ad being found.
        AppPlatform.ShowRewardedAds("missing");
        assertTrue(AppPlatform.ConsumeShowingDisplayAds());
        assertFalse(AppPlatform.ConsumeShowingDisplayAds());
    }

    @Test
    public void adOptionsMuteTestIdsAndNonPersonalizedRequests() throws InterruptedException {
        AppPlatform.InitAdsSDK(ADMOB);
        AppPlatform.SetMuteAds(true);
        // Muting maps to an app volume of 0 and unmuting to 1, as read back from MobileAds.
        assertEquals(0.0f, MobileAds.getAppVolume(), 0.0f);
        AppPlatform.SetMuteAds(false);
        assertEquals(1.0f, MobileAds.getAppVolume(), 0.0f);

        // In test mode the SDK's test unit id stands in for the given one, here an empty one.
        AppPlatform.SetTestAds(true);
        // The finally turns test mode off even if the await fails, so later tests keep the ids
        // they pass.
        try {
            AppPlatform.CreateInterstitialAds("inter", "");
            AppPlatform.LoadInterstitialAds("inter");
            assertTrue(await(state("inter", AdsState.READY)));
        } finally {
            AppPlatform.SetTestAds(false);
        }

        AppPlatform.HideBannerAds("banner");
        AppPlatform.CreateBannerAds("banner", "BANNER", "ca-app-pub-1/banner");
        ((AdMobUnit) AppPlatform.getUnit("banner")).setNonPersonalized(true);
        AppPlatform.ShowBannerAds("banner");
        AdView banner = findView(activity.getWindow().getDecorView(), AdView.class);
        // setNonPersonalized(true), called on the unit before the show, puts npa set to "1" in the
        // AdMob adapter's extras of the request the banner sends.
        assertEquals("1", banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        AppPlatform.HideBannerAds("banner");

        // Unity Ads hears of it as the user's withheld consent.
        initAdsSDK(UNITY_ADS);
        AppPlatform.CreateRewardedAds("unity", "Rewarded_Android");
        ((UnityAdsUnit) AppPlatform.getUnit("unity")).setNonPersonalized(true);
        // The value is read back from the SDK's MetaData store as the string false.
        assertEquals("false", new MetaData(activity).get("gdpr.consent"));
    }

    @Test
    public void consentIsCheckedOnceAndThenOffersPrivacyOptions() throws InterruptedException {
        // IsCustomUMP stays false until a consent check has succeeded.
        assertFalse(AppPlatform.IsCustomUMP());
        AppPlatform.CheckUMP();
        assertTrue(await("successCheckUMP()"));
        assertTrue(AppPlatform.IsCustomUMP());

        // A second check sends no callback; settle gives any thread time to answer before the
        // count is taken.
        AppPlatform.CheckUMP();
        settle();
        assertEquals(1, count("successCheckUMP()"));

        // Once the check has passed, CustomUMP reports success again after the main looper runs.
        AppPlatform.CustomUMP();
        idle();
        assertEquals(2, count("successCheckUMP()"));
    }
}
