/*
 * Static bridge between a Cocos2d-x activity and the app's platform services: it keeps a
 * name-keyed registry of BaseUnit modules, fans each activity lifecycle call out to all of them,
 * and exposes static entry points for ads, billing, saved games, achievements, local
 * notifications, consent, sharing, vibration and in-app review. init must run first, because it
 * stores the activity, creates the registry and registers the built-in units. The store manager is
 * held only in its own field and never registered, so it gets no lifecycle calls and is driven
 * through the Purchase methods instead. onDestroy destroys every registered unit and nulls the
 * registry, after which all registry-based calls become no-ops.
 */
package jp.lannero.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.lannero.lib.model.BaseUnit;
import jp.lannero.lib.model.interfaces.BannerAdInterface;
import jp.lannero.lib.model.interfaces.InterstitialAdInterface;
import jp.lannero.lib.model.interfaces.RewardAdInterface;
import jp.lannero.lib.model.unit.AchievementUnit;
import jp.lannero.lib.model.unit.ConsentUnit;
import jp.lannero.lib.model.unit.PlayGamesUnit;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppPlatform {
    // trueの場合、バイブレーションを行わない
    static boolean flagGooglePCGames;

    /**
     * Assigned only by init; VibrateNormal uses it without a null check, so init must have run
     * before vibration is requested.
     */
    static Cocos2dxActivity mActivity;
    static Handler mHandler;

    /**
     * Builds the registry before any addUnit call, because addUnit silently drops units while
     * unitList is null; each unit is registered under the name passed to its constructor.
     */
    public static void init(Cocos2dxActivity activity) {
        mActivity = activity;
        // new Handler() binds to the calling thread's Looper, so init must be called on a thread
        // that has one, such as the main thread.
        mHandler = new Handler();

        unitList = new HashMap<>();
        savedGames = new SavedGames(mActivity, "savedgames", "minifarm0");
        addUnit(savedGames);

        achievement = new AchievementUnit(mActivity, "achievement");
        addUnit(achievement);

        // The single sign-in callback relays the connection result to both the saved-games and
        // achievement units, so both follow the play-games unit's connection state.
        playGames = new PlayGamesUnit(mActivity,
                                      "playgames",
                                      new PlayGamesUnit.PlayGamesCallback() {
                    @Override
                    public void onPlayGamesReady(boolean isConnected) {
                        if (savedGames != null)
                            savedGames.onSignInResult(isConnected);
                        if (achievement != null)
                            achievement.onSignInResult(isConnected);
                    }
                }
            );
        addUnit(playGames);

        // Not passed to addUnit, so it is absent from unitList and never receives start, pause,
        // resume, stop or destroy; billing is opened and closed through PurchaseRegister and
        // PurchaseUnregister.
        storeManager = new StoreManager(mActivity);

        notificationManager = new NotificationManager(mActivity, "localpush");
        addUnit(notificationManager);

        consent = new ConsentUnit(mActivity, "consent");
        addUnit(consent);
    }
    /**
     * unitList is a HashMap, so units receive start (and every other lifecycle call below) in no
     * fixed order; no unit may depend on another being started first.
     */
    public static void onStart() {
        if (unitList == null)
            return;

        for (BaseUnit unit : unitList.values()) {
            if (unit == null)
                continue;
            unit.start();
        }
    }
    public static void onPause() {
        if (unitList == null)
            return;

        for (BaseUnit unit : unitList.values()) {
            if (unit == null)
                continue;
            unit.pause();
        }
    }
    public static void onResume() {
        if (unitList == null)
            return;

        for (BaseUnit unit : unitList.values()) {
            if (unit == null)
                continue;
            unit.resume();
        }
    }
    public static void onStop() {
        if (unitList == null)
            return;

        for (BaseUnit unit : unitList.values()) {
            if (unit == null)
                continue;
            unit.stop();
        }
    }
    /**
     * Destroys every unit and then drops the registry, so a later onStart or getUnit finds nothing
     * until init runs again; the typed fields such as savedGames keep their references.
     */
    public static void onDestroy() {
        if (unitList == null)
            return;

        for (BaseUnit unit : unitList.values()) {
            if (unit == null)
                continue;
            unit.destroy();
        }
        unitList = null;
    }

    /**
     * Every registered unit receives every result, so each unit has to pick out its own
     * requestCode itself.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (unitList == null)
            return;

        for (BaseUnit unit : unitList.values()) {
            if (unit == null)
                continue;
            unit.activityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keyed by BaseUnit.getName(); built-in units use fixed names such as "playgames", ad units
     * use the name passed to the Create methods.
     */
    static Map<String, BaseUnit> unitList;
    static SavedGames savedGames;
    static AchievementUnit achievement;
    static PlayGamesUnit playGames;
    static StoreManager storeManager;
    static NotificationManager notificationManager;
    static ConsentUnit consent;

    /**
     * A unit whose name is already registered replaces the earlier entry without destroying it;
     * with no registry the unit is dropped.
     */
    public static void addUnit(BaseUnit unit) {
        if (unitList == null)
            return;

        unitList.put(unit.getName(), unit);
    }

    /**
     * Calls destroy before removing the entry so the unit can release its resources; an unknown
     * name or missing registry is a no-op.
     */
    public static void removeUnit(String name) {
        BaseUnit unit = getUnit(name);
        if (unit == null)
            return;
        unit.destroy();
        unitList.remove(name);
    }

    public static boolean isContainsUnit(String name) {
        if (unitList == null)
            return false;
        return unitList.containsKey(name);
    }

    /**
     * Returns null both when the registry is gone and when the name is not registered, so callers
     * treat the two cases the same.
     */
    public static BaseUnit getUnit(String name) {
        if (unitList == null)
            return null;
        if (!isContainsUnit(name))
            return null;
        return unitList.get(name);
    }

    public static void showUnit(String name) {
        if (mActivity == null)
            return;
        BaseUnit unit = getUnit(name);
        if (unit == null)
            return;
        unit.show();
    }

    public static void hideUnit(String name) {
        if (mActivity == null)
            return;
        BaseUnit unit = getUnit(name);
        if (unit == null)
            return;
        unit.hide();
    }

    // 広告SDKの種類のモード
    static int adsSDKMode;
    /**
     * Records the last Show or Hide request, not the ad's real visibility; it changes even when
     * the named unit does not exist.
     */
    static boolean flagShowingBannerAds;
    /**
     * Set by ShowInterstitialAds and ShowRewardedAds, cleared only by ConsumeShowingDisplayAds.
     */
    static boolean flagShowingDisplayAds;

    /**
     * Must precede the Create methods, since they pass adsSDKMode to ConfigProduct.newAdsUnit;
     * before this call the mode is 0.
     */
    public static void InitAdsSDK(int mode) {
        adsSDKMode = mode;
        ConfigProduct.InitAdsSDK(adsSDKMode, mActivity);
    }

    public static boolean IsShowingBannerAds() {
        return flagShowingBannerAds;
    }

    /**
     * Read-and-clear: after ShowRewardedAds, the first call returns true and a second call returns
     * false until another Show.
     */
    public static boolean ConsumeShowingDisplayAds() {
        boolean flagRet = flagShowingDisplayAds;
        flagShowingDisplayAds = false;
        return flagRet;
    }

    /**
     * Registers the unit before creating the ad so it already receives lifecycle and
     * activity-result calls.
     */
    public static void CreateBannerAds(String name, String adsType, String adId) {
        BaseUnit unit = ConfigProduct.newAdsUnit(name, mActivity, adsSDKMode);
        if (unit == null)
            return;
        addUnit(unit);
        // Assumes ConfigProduct returned a unit implementing BannerAdInterface; any other type
        // throws ClassCastException here.
        BannerAdInterface adsUnit = (BannerAdInterface)unit;
        // Created hidden and not loaded; ShowBannerAds, called before or after, loads and shows it.
        adsUnit.createBannerAd(adId, false, false);
    }

    public static void ShowBannerAds(String name) {
        flagShowingBannerAds = true;
        // A missing name casts null and returns quietly, but a registered unit of another ad type
        // would throw ClassCastException.
        BannerAdInterface adsUnit = (BannerAdInterface)getUnit(name);
        if (adsUnit == null)
            return;
        adsUnit.showBannerAd();
    }

    public static void HideBannerAds(String name) {
        flagShowingBannerAds = false;
        BannerAdInterface adsUnit = (BannerAdInterface)getUnit(name);
        if (adsUnit == null)
            return;
        adsUnit.hideBannerAd();
    }

    public static void CreateInterstitialAds(String name, String adId) {
        BaseUnit unit = ConfigProduct.newAdsUnit(name, mActivity, adsSDKMode);
        if (unit == null)
            return;
        addUnit(unit);
        InterstitialAdInterface adsUnit = (InterstitialAdInterface)unit;
        adsUnit.createInterstitialAd(adId);
    }

    /**
     * Returns false both when the unit is missing and when the ad has not finished loading.
     */
    public static boolean IsAvailableInterstitialAds(String name) {
        InterstitialAdInterface adsUnit = (InterstitialAdInterface)getUnit(name);
        if (adsUnit == null)
            return false;
        return adsUnit.isLoadedInterstitialAd();
    }

    public static void LoadInterstitialAds(String name) {
        InterstitialAdInterface adsUnit = (InterstitialAdInterface)getUnit(name);
        if (adsUnit == null)
            return;
        adsUnit.loadInterstitialAd();
    }

    public static void ShowInterstitialAds(String name) {
        // The flag is set before the lookup, so it becomes true even when no unit has this name.
        flagShowingDisplayAds = true;
        InterstitialAdInterface adsUnit = (InterstitialAdInterface)getUnit(name);
        if (adsUnit == null)
            return;
        adsUnit.showInterstitialAd();
    }

    public static void CreateRewardedAds(String name, String adId) {
        BaseUnit unit = ConfigProduct.newAdsUnit(name, mActivity, adsSDKMode);
        if (unit == null)
            return;
        addUnit(unit);
        RewardAdInterface adsUnit = (RewardAdInterface)unit;
        adsUnit.createRewardAd(adId);
    }

    public static boolean IsAvailableRewardedAds(String name) {
        RewardAdInterface adsUnit = (RewardAdInterface)getUnit(name);
        if (adsUnit == null)
            return false;
        return adsUnit.isLoadedRewardAd();
    }

    public static void LoadRewardedAds(String name) {
        RewardAdInterface adsUnit = (RewardAdInterface)getUnit(name);
        if (adsUnit == null)
            return;
        adsUnit.loadRewardAd();
    }

    public static void ShowRewardedAds(String name) {
        flagShowingDisplayAds = true;
        RewardAdInterface adsUnit = (RewardAdInterface)getUnit(name);
        if (adsUnit == null)
            return;
        adsUnit.showRewardAd();
    }

    /**
     * Parallel lists: index i of productIds pairs with index i of purchaseTypes, for example
     * Add("a",0) then Add("b",1) gives [a,b] and [0,1].
     */
    static ArrayList<String> productIds;
    static ArrayList<Integer> purchaseTypes;

    public static void PurchaseRegister() {
        if (storeManager == null)
            return;
        storeManager.startBillingConnection();
    }
    public static void PurchaseUnregister() {
        if (storeManager == null)
            return;
        storeManager.terminateBillingConnection();
    }
    /**
     * Starts a new batch; required before PurchaseFetchAdd and PurchaseFetchFinish, which do
     * nothing while the lists are null.
     */
    public static void PurchaseFetchStart() {
        productIds = new ArrayList<String>();
        purchaseTypes = new ArrayList<Integer>();
    }
    public static boolean IsPurchaseAvailable() {
        // Returns true whatever the billing connection state is.
        return true;
    }
    public static void PurchaseFetchAdd(String productId, int type) {
        if ((productIds == null) || (purchaseTypes == null))
            return;
        productIds.add(productId);
        purchaseTypes.add(type);
    }
    /**
     * The lists are not cleared afterwards, so further Add calls extend the same batch until
     * PurchaseFetchStart runs again.
     */
    public static void PurchaseFetchFinish() {
        if ((productIds == null) || (purchaseTypes == null))
            return;
        if (storeManager == null)
            return;
        storeManager.queryProductDetails(productIds, purchaseTypes);
    }

    public static void PurchaseRefresh() {
        if (storeManager == null) {
            return;
        }
        storeManager.queryPurchases();
    }
    public static void PurchaseBuy(String productId) {
        if (storeManager == null)
            return;
        storeManager.launchBillingFlow(productId);
    }
    public static void PurchaseRestore() {
        if (storeManager == null)
            return;
        storeManager.queryPurchasesForRestore();
    }

    public static boolean IsGameServiceLogined() {
        if (playGames == null)
            return false;
        return playGames.IsLogined();
    }
    public static void GameServiceSignIn() {
        if (playGames == null)
            return;
        playGames.StartSignIn();
    }

    public static void PushSaveData(int score) {
        if (savedGames == null)
            return;
        savedGames.setSaveData(score);
    }
    public static void SendSaveData(int score) {
        if (savedGames == null)
            return;
        savedGames.sendSaveData(score);
    }
    /**
     * Falls back to 0 or "" when savedGames is missing, so callers cannot tell a missing unit from
     * an empty save.
     */
    public static int GetLoadPlayTime() {
        if (savedGames == null)
            return 0;
        return savedGames.getLoadPlayTime();
    }
    public static String GetLoadDataStr() {
        if (savedGames == null)
            return "";
        return savedGames.getLoadDataStr();
    }
    public static int GetSavedGamesState() {
        if (savedGames == null)
            return 0;
        return savedGames.getSavedGamesState();
    }
    public static void ClearSavedGamesState() {
        if (savedGames == null)
            return;
        savedGames.clearSavedGamesState();
    }
    public static void WriteLoadData() {
        if (savedGames == null)
            return;
        savedGames.writeLoadData();
    }
    public static void ShowSavedGamesUI() {
        if (savedGames == null)
            return;
        savedGames.showSavedGamesUI();
    }
    public static void WriteKeyValueList(String data) {
        if (savedGames == null)
            return;
        savedGames.writeKeyValueList(data);
    }

    public static void ShowAchievement() {
        if (achievement == null)
            return;
        achievement.ShowAchievement();
    }
    /**
     * Returns false when the achievement unit is missing; otherwise passes on the unit's own
     * result.
     */
    public static boolean ProgressAchievement(String id, int unlockedAt) {
        if (achievement == null)
            return false;
        return achievement.ProgressAchievement(id, unlockedAt);
    }
    public static boolean UnlockAchievement(String id) {
        if (achievement == null)
            return false;
        return achievement.UnlockAchievement(id);
    }

    public static int CheckBuildMode() {
        // Always reports mode 0.
        return 0;
    }

    /**
     * Opens the system chooser for plain-text sharing; any exception, including one from a missing
     * activity, is printed and swallowed.
     */
    public static void ShareDialog(String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            Intent chooser = Intent.createChooser(intent, "Share");
            mActivity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void InitLocalPush() {
        if (notificationManager == null)
            return;
        notificationManager.InitLocalPush();
    }

    public static boolean IsInitLocalPush() {
        if (notificationManager == null)
            return false;
        return notificationManager.IsInitLocalPush();
    }

    /**
     * The After and At variants hand title, message, time and id unchanged to the notification
     * manager, which interprets time.
     */
    public static void RegistLocalPushAfter(String title, String message, int time, int id) {
        if (notificationManager == null)
            return;
        notificationManager.RegistLocalPushAfter(title, message, time, id);
    }

    public static void RegistLocalPushAt(String title, String message, int time, int id) {
        if (notificationManager == null)
            return;
        notificationManager.RegistLocalPushAt(title, message, time, id);
    }

    public static void RemoveLocalPush(int id) {
        if (notificationManager == null)
            return;
        notificationManager.RemoveLocalPush(id);
    }

    public static void RemoveLocalPushRange(int from, int to) {
        if (notificationManager == null)
            return;
        notificationManager.RemoveLocalPushRange(from, to);
    }

    /**
     * Permission results go only to the notification manager, not to the registered units.
     */
    public static void OnRequestPermissionsResult(int requestCode, String permissions[],
                                                  int[] grantResults) {
        if (notificationManager == null)
            return;
        notificationManager.OnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Vibrates for 500 ms; API 26 and later use a one-shot VibrationEffect at default amplitude,
     * older versions the plain duration overload.
     */
    public static void VibrateNormal() {
        if (flagGooglePCGames)
            return;
        Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)
                            );
        }
        else {
            vibrator.vibrate(500);
        }
    }

    /**
     * Passes the current adsSDKMode so ConfigProduct applies the setting to the SDK chosen in
     * InitAdsSDK.
     */
    public static void SetMuteAds(boolean isMute) {
        ConfigProduct.SetMuteAds(isMute, mActivity, adsSDKMode);
    }

    public static void SetTestAds(boolean isTest) {
        ConfigProduct.SetTestAds(isTest, adsSDKMode);
    }

    /**
     * Requests review info asynchronously and launches the review flow only if that request
     * succeeds; manager is final so the listener can reuse it, and failures at any step are
     * ignored.
     */
    public static void ShowInAppReview() {
        try {
            final ReviewManager manager = ReviewManagerFactory.create(mActivity);
            if (manager == null)
                return;
            Task<ReviewInfo> requestTask = manager.requestReviewFlow();
            requestTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flowTask =
                                manager.launchReviewFlow(mActivity, reviewInfo);
                        flowTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // NOTE: アプリ内レビューが完了しても何も処理しない。
                            }
                        });
                    }
                    // NOTE: アプリ内レビューの初期化・呼び出しに失敗しても何も処理しない。
                }
            });
        } catch (Exception e) {
            // NOTE: アプリ内レビュー処理中に発生したエラーに対し、何も処理しない。
        }
        return;
    }

    /**
     * Consent calls are null-guarded pass-throughs; IsCustomUMP returns false when the consent
     * unit is missing.
     */
    public static void CheckUMP() {
        if (consent == null)
            return;
        consent.CheckUMP();
    }

    public static boolean IsCustomUMP() {
        if (consent == null)
            return false;
        return consent.IsCustomUMP();
    }

    public static void CustomUMP() {
        if (consent == null)
            return;
        consent.CustomUMP();
    }
}
