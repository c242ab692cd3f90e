/*
 * Drives banner, interstitial and rewarded ads from the Google Mobile Ads SDK for one activity,
 * and reports each ad's state to BridgeApp under this unit's name. Views and ad objects are
 * changed inside runOnUiThread, so the show calls, the expiry checks in the load methods and the
 * destroy cleanup all run on the UI thread. Full-screen ads follow one cycle: a load sets LOADING;
 * success stores the ad, records loadTime and sets READY; show clears loadTime and sets NONE;
 * dismissal drops the ad and starts the next load. The created, requested and loadTime fields are
 * each a single field, shared by the banner, interstitial and rewarded paths.
 */
package jp.lannero.lib.model.unit;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import jp.lannero.lib.AppPlatform;
import jp.lannero.lib.BridgeApp;
import jp.lannero.lib.model.AdsState;
import jp.lannero.lib.model.BaseUnit;
import jp.lannero.lib.model.interfaces.BannerAdInterface;
import jp.lannero.lib.model.interfaces.InterstitialAdInterface;
import jp.lannero.lib.model.interfaces.RewardAdInterface;

public class AdMobUnit extends BaseUnit implements BannerAdInterface, InterstitialAdInterface, RewardAdInterface {

	//============================================================================================//
	// [private] - const declarations
	//============================================================================================//
	final long AdsDeadlineTime = 60 * 60 * 1000 ;

	//============================================================================================//
	// [private] - variable declarations
	//============================================================================================//
	private boolean created = false ;
	/**
	 * Blocks a second load while one is pending. The banner sets it once, when it first loads. The
	 * full-screen paths set it when a load starts and clear it in both load callbacks.
	 */
	private boolean requested = false ;
	/**
	 * Read by createAdsRequest each time a request is built, so setNonPersonalized affects only
	 * requests made after it.
	 */
	private boolean nonPersonalized = false ;
	/**
	 * Milliseconds since the epoch at which the last full-screen ad finished loading, or 0 when no
	 * loaded ad is waiting. The load methods compare it with AdsDeadlineTime (60 * 60 * 1000 =
	 * 3,600,000 ms, one hour).
	 */
	private long loadTime = 0 ;

	// MEMO: Debug.
	private static boolean flagTest = false ;

	// MEMO: for Banner ads.
	private AdView bannerView = null ;
	/**
	 * Holds the LayoutParams the banner was added with. getBannerLayout and setBannerLayout read
	 * and replace this field only, so setting it does not move the banner view.
	 */
	private FrameLayout.LayoutParams layout = null ;

	// MEMO: for Interstitial ads.
	private InterstitialAd interstitialAd = null ;
	/**
	 * Empty until createInterstitialAd stores an id; each load sends whatever is here unless test
	 * mode is on.
	 */
	private String interstitialAdUnitId = "" ;

	// MEMO: for Reward ads.
	private RewardedAd rewardedAd = null ;
	/**
	 * Filled by createRewardAd and read on every rewarded load, in the same way as
	 * interstitialAdUnitId.
	 */
	private String rewardedAdUnitId = "" ;

	//============================================================================================//
	// [public] - Constructors
	//============================================================================================//
	public AdMobUnit(Activity activity, String node) {

		//========================================================================================//
		// Call super class constructor.
		//========================================================================================//
		super(activity, node);

	}

	//============================================================================================//
	// [public] - public methods.
	//============================================================================================//
	public static void InitSDK(Activity activity) {

		//========================================================================================//
		// 広告の初期化
		//========================================================================================//
		new Thread(new Runnable() {
			// MobileAds.initialize runs on a new background thread, so InitSDK returns before
			// initialization ends; completion is reported only through
			// BridgeApp.successInitAdsSDK, from the SDK's listener.
			@Override
			public void run() {
				MobileAds.initialize(activity, new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus status) {
						// 初期化完了。
						BridgeApp.successInitAdsSDK() ;
					}
				});
			}
		}).start() ;

	}

	//--------------------------------------------------------------------------------------------//
	/* (非 Javadoc)
	 * pause()をオーバーライドします.
	 *
	 * @see jp.lannero.lib.model.BaseUnit#pause()
	 */
	@Override
	public void pause() {

		//========================================================================================//
		// 広告の pause
		//========================================================================================//
		if (bannerView != null) bannerView.pause();

		//========================================================================================//
		// スーパークラスのメソッドを呼ぶ
		//========================================================================================//
		super.pause() ;

	}

	//--------------------------------------------------------------------------------------------//
	/* (非 Javadoc)
	 * resume()をオーバーライドします.
	 *
	 * @see jp.lannero.lib.model.BaseUnit#resume()
	 */
	@Override
	public void resume() {

		//========================================================================================//
		// スーパークラスのメソッドを呼ぶ
		//========================================================================================//
		super.resume() ;

		//========================================================================================//
		// 広告の resume
		//========================================================================================//
		if (bannerView != null) bannerView.resume();

	}

	//--------------------------------------------------------------------------------------------//
	/* (非 Javadoc)
	 * destroy()をオーバーライドします.
	 *
	 * @see jp.lannero.lib.model.BaseUnit#destroy()
	 */
	@Override
	public void destroy() {

		//----------------------------------------------------------------------------------------//
		// 広告の destroy.
		// スレッドに投げる
		//----------------------------------------------------------------------------------------//
		baseActivity.runOnUiThread(new Runnable() {
			// runOnUiThread runs the task at once when destroy is called on the UI thread; from
			// any other thread it runs later, after super.destroy() below has returned.
			@Override
			public void run() {
				if (bannerView != null) {
					// After this, bannerView is null, so showBannerAd and hideBannerAd return
					// early. The layer that holds the banner leaves the activity content with it.
					android.view.ViewGroup layer = (android.view.ViewGroup) bannerView.getParent();
					((android.view.ViewGroup) layer.getParent()).removeView(layer);
					bannerView.destroy();
					// Once bannerView is null, pause and resume also skip the banner.
					bannerView = null ;
				}
				// Dropping both full-screen ads makes isLoadedInterstitialAd and isLoadedRewardAd
				// return false from here on.
				interstitialAd = null ;
				rewardedAd = null ;
			}
		}) ;

		//========================================================================================//
		// スーパークラスのメソッドを呼ぶ
		//========================================================================================//
		super.destroy() ;

	}

	//----------------------------------------------------------------------------------------//
	/**
	 *  バナー広告オブジェクト生成処理.
	 *  Thread Safe
	 *
	 *  @param unitId		広告のユニット ID
	 *  @param request		ロード後、即座に広告の取得をするかどうか
	 */
	@Override
	public void createBannerAd(String unitId, boolean request, boolean show) {

		//========================================================================================//
		// 既に生成されている場合は何もしない
		//========================================================================================//
		if (this.created) return ;

		//========================================================================================//
		// 生成フラグを設定
		//========================================================================================//
		this.created = true ;

		//========================================================================================//
		// バナー広告オブジェクト生成処理
		//========================================================================================//
		createBannerAd_(unitId, request, show) ;

	}

	//----------------------------------------------------------------------------------------//
	/**
	 *  バナー広告オブジェクト生成処理(Private).
	 *
	 *  @param unit_id		広告のユニット ID
	 *  @param request		ロード後、即座に広告の取得をするかどうか
	 */
	private void createBannerAd_(String unit_id, boolean request, boolean show) {

		//----------------------------------------------------------------------------------------//
		// 広告オブジェクトを生成してレイアウトに適用する
		// スレッドに投げる
		//----------------------------------------------------------------------------------------//
		this.baseActivity.runOnUiThread(
			new Runnable() {

				// Runs on the UI thread because it creates the AdView and attaches views to the
				// activity.
				@Override
				public void run() {

					//----------------------------------------------------------------------------//
					// コンテキストの取得と null チェック
					//----------------------------------------------------------------------------//
					bannerView = new AdView(baseActivity);
					if (bannerView == null) { return ; }					//<< EXIT 異常系なので何もせず終了

					//----------------------------------------------------------------------------//
					// 広告オブジェクトの設定
					// Debug 時はテスト広告とする
					//----------------------------------------------------------------------------//
					String id = (AdMobUnit.flagTest ? "ca-app-pub-3940256099942544/6300978111" : unit_id) ;
					// When flagTest is set, a fixed test unit id replaces unit_id. The flag is
					// read here at creation, so SetTestMode only affects the banner if it is
					// called before createBannerAd.
					bannerView.setAdUnitId(id);
					// getAdSize reads the display at this moment, so the banner keeps the adaptive
					// size of the orientation it was created in.
					bannerView.setAdSize(getAdSize());

					// Blocking descendant focus stops the ad's inner views from taking focus away
					// from the app's own content.
					bannerView.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);

					// With show false the banner starts hidden (GONE); it still loads below if
					// request is true.
					if (!show) bannerView.setVisibility(View.GONE);
					
					//----------------------------------------------------------------------------//
					// レイアウトを生成、広告オブジェクトを配置
					//----------------------------------------------------------------------------//
					FrameLayout layout = new FrameLayout(baseActivity);
					// A full-screen FrameLayout layer is added over the activity's content.
					// destroy later removes this layer through the banner's parent.
					baseActivity.addContentView(layout, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

					FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					// The banner is anchored at the bottom centre of that layer.
					adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

					layout.addView(bannerView, adParams);

					//LayoutParamsの保存
					AdMobUnit.this.layout = adParams;

					//----------------------------------------------------------------------------//
					// フラグを更新し、即座に広告取得 OK の場合は実行
					//----------------------------------------------------------------------------//
					if ((requested = request)) {
						// The assignment in the condition records whether a load was made here. If
						// request was false, the first showBannerAd issues the load instead.
						bannerView.loadAd(createAdsRequest());
					}

					// AppPlatform.IsShowingBannerAds() can make the banner visible even when show
					// was false. showBannerAd posts another UI task, which also loads the ad if
					// nothing was requested yet.
					if (AppPlatform.IsShowingBannerAds()) {

						showBannerAd();

					}

				}

			}
		) ;

	}

	/**
	 * Builds an anchored adaptive banner size that matches the full display width in the current
	 * orientation.
	 */
	private AdSize getAdSize() {

		//----------------------------------------------------------------------------------------//
		// Get the display's width in dp.
		//----------------------------------------------------------------------------------------//
		Display display = baseActivity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Width in raw pixels and the scale factor from dp to pixels for this display.
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts the width to dp, with the fraction truncated. Example: 1080 px at density 2.625
		// gives 411.43, which becomes 411 dp.
		int adWidth = (int) (widthPixels / density);

		//----------------------------------------------------------------------------------------//
		// Get adaptive ad size and return for setting on the ad view.
		//----------------------------------------------------------------------------------------//
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(baseActivity, adWidth);

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  バナー広告表示処理.
	 *  Thread Safe.
	 */
	@Override
	public void showBannerAd() {

		//----------------------------------------------------------------------------------------//
		// 広告が生成されていない場合は何もしない
		//----------------------------------------------------------------------------------------//
		if (bannerView == null) { return ; }					//<< EXIT 異常系なので何もせず終了

		//----------------------------------------------------------------------------------------//
		// 描画を変更する.
		// UIスレッドに投げる.
		//----------------------------------------------------------------------------------------//
		this.baseActivity.runOnUiThread(
			new Runnable() {

				// Visibility changes only when it differs. If createBannerAd was called with
				// request false, the first show also issues the banner's one load.
				@Override
				public void run() {

					//----------------------------------------------------------------------------//
					// バナーを表示していない場合は、表示ステートに変更
					//----------------------------------------------------------------------------//
					if (bannerView.getVisibility() != View.VISIBLE) bannerView.setVisibility(View.VISIBLE);

					//----------------------------------------------------------------------------//
					// まだ広告取得をしていない場合は、取得
					//----------------------------------------------------------------------------//
					if (!requested) {

						//------------------------------------------------------------------------//
						// フラグを更新し広告取得実装
						//------------------------------------------------------------------------//
						requested = true;
						// requested stays true after this, so later shows only toggle visibility
						// and never issue another loadAd.
						bannerView.loadAd(createAdsRequest());

					}

				}

			}
		) ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  バナー広告非表示処理.
	 *  Thread Safe.
	 */
	@Override
	public void hideBannerAd() {

		//----------------------------------------------------------------------------------------//
		// 広告が生成されていない場合は何もしない
		//----------------------------------------------------------------------------------------//
		if (bannerView == null) { return ; }					//<< EXIT 異常系なので何もせず終了

		//----------------------------------------------------------------------------------------//
		// 描画を変更する.
		// UIスレッドに投げる.
		//----------------------------------------------------------------------------------------//
		this.baseActivity.runOnUiThread(
			new Runnable() {

				// GONE takes the banner out of layout, so it occupies no space in its layer; the
				// loaded ad is kept and appears again on showBannerAd.
				@Override
				public void run() {

					//----------------------------------------------------------------------------//
					// バナーを表示している場合は、非表示ステートに変更
					//----------------------------------------------------------------------------//
					if (bannerView.getVisibility() != View.GONE) bannerView.setVisibility(View.GONE);

				}

			}
		) ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  現在のバナー広告Layout Accesser.
	 *
	 * @return	createBannerAd()で生成された際のLayout
	 */
	@Override
	public FrameLayout.LayoutParams getBannerLayout() {

		// Returns null until the banner's UI task has run, even when createBannerAd has already
		// returned.
		return this.layout ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  バナー広告Layout Accesser.
	 *
	 * @param setLayout 任意のLayout
	 */
	@Override
	public void setBannerLayout(FrameLayout.LayoutParams setLayout) {

		this.layout = setLayout ;

	}

	//----------------------------------------------------------------------------------------//
	/**
	 *  Interstitial広告オブジェクト生成処理.
	 *  Thread Safe
	 *
	 *  @param unitId		広告のユニット ID
	 */
	@Override
	public void createInterstitialAd(String unitId) {

		//========================================================================================//
		// 既に生成されている場合は何もしない
		//========================================================================================//
		if (this.created) return ;

		//========================================================================================//
		// 生成フラグを設定
		//========================================================================================//
		this.created = true ;

		//========================================================================================//
		// 広告IDを保持
		//========================================================================================//
		this.interstitialAdUnitId = unitId ;
		
	}

	//----------------------------------------------------------------------------------------//
	/**
	 *  Interstitial広告オブジェクト生成処理.
	 *
	 */
	private void createAndLoadInterstitial() {

		//----------------------------------------------------------------------------------------//
		// 広告オブジェクトを生成してレイアウトに適用する
		// スレッドに投げる
		//----------------------------------------------------------------------------------------//
		this.baseActivity.runOnUiThread(
			new Runnable() {

				// Reached from loadInterstitialAd and from the dismiss callback. The guard
				// prevents a second load while an ad is held or a request is pending.
				@Override
				public void run() {

					//----------------------------------------------------------------------------//
					// 既に取得している場合は終了
					//----------------------------------------------------------------------------//
					if (interstitialAd != null || requested) return ;

					//----------------------------------------------------------------------------//
					// ロード中設定
					//----------------------------------------------------------------------------//
					requested = true ;
					// LOADING is reported before the request is sent; the load callback follows it
					// with READY or ERROR, all under this unit's getName().
					BridgeApp.setAdsState(getName(), AdsState.LOADING);

					//----------------------------------------------------------------------------//
					// 広告オブジェクトの設定
					// Debug 時はテスト広告とする
					//----------------------------------------------------------------------------//
					AdRequest adsRequest = createAdsRequest() ;
					// Test mode replaces interstitialAdUnitId with a fixed test id. flagTest is
					// read on every load, so switching it affects the next load.
					String id = (AdMobUnit.flagTest ? "ca-app-pub-3940256099942544/1033173712" : interstitialAdUnitId) ;

					//----------------------------------------------------------------------------//
					// AdsのLoad
					//----------------------------------------------------------------------------//
					InterstitialAd.load(
						baseActivity,
						id,
						adsRequest,
						new InterstitialAdLoadCallback() {

							// On success, the ad is stored and its full-screen callback attached
							// before READY is reported. A show that follows READY therefore finds
							// both in place. Both close paths report closeInterstitialAds, but
							// only a dismissal loads the next ad.
							@Override
							public void onAdLoaded(InterstitialAd ad) {

								//------------------------------------------------------------------------//
								// リクエスト解除
								//------------------------------------------------------------------------//
								requested = false ;

								//------------------------------------------------------------------------//
								// 広告オブジェクトを保持
								//------------------------------------------------------------------------//
								interstitialAd = ad ;

								//------------------------------------------------------------------------//
								// フルスクリーン終了対応
								//------------------------------------------------------------------------//
								interstitialAd.setFullScreenContentCallback(
									new FullScreenContentCallback() {

										/**
										 *  表示に失敗した時に呼ばれる.
										 * @param adError
										 */
										@Override
										public void onAdFailedToShowFullScreenContent(AdError adError) {

											//------------------------------------------------------------------------//
											// 内部呼び出しメソッドの完了(失敗)
											//------------------------------------------------------------------------//
											BridgeApp.closeInterstitialAds(getName());

											//------------------------------------------------------------------------//
											// 広告オブジェクトを破棄
											//------------------------------------------------------------------------//
											interstitialAd = null ;

										}

										/**
										 *  ネイティブ画面が閉じた時に呼ばれる.
										 */
										@Override
										public void onAdDismissedFullScreenContent() {

											//------------------------------------------------------------------------//
											// 内部呼び出しメソッドの完了
											//------------------------------------------------------------------------//
											BridgeApp.closeInterstitialAds(getName());

											//------------------------------------------------------------------------//
											// 広告オブジェクトを破棄
											//------------------------------------------------------------------------//
											interstitialAd = null ;

											//----------------------------------------------------------------------------//
											// 再ロード
											//----------------------------------------------------------------------------//
											createAndLoadInterstitial();

										}

									}
								);


								//------------------------------------------------------------------------//
								// 表示可能になった時のプリケーターコール
								//------------------------------------------------------------------------//
								BridgeApp.setAdsState(getName(), AdsState.READY) ;

								//------------------------------------------------------------------------//
								// ロードタイムの保持
								//------------------------------------------------------------------------//
								resetLoadTime();

							}

							// A failed load only clears requested and reports ERROR. No retry is
							// scheduled, so the next loadInterstitialAd call starts a new request.
							@Override
							public void onAdFailedToLoad(LoadAdError adError) {

								//------------------------------------------------------------------------//
								// リクエスト解除
								//------------------------------------------------------------------------//
								requested = false ;

								//------------------------------------------------------------------------//
								// エラー時のプリケーターコール
								//------------------------------------------------------------------------//
								BridgeApp.setAdsState(getName(), AdsState.ERROR) ;

							}

						}
					) ;

				}

			}
		) ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  Interstitial広告取得処理.
	 */
	@Override
	public void loadInterstitialAd() {

		// The expiry check runs on the UI thread, like the show and the SDK's callbacks, so none of
		// them sees the ad or loadTime half changed.
		this.baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// loadTime 0 means no loaded ad is waiting: either none has loaded yet or the last
				// one has been shown. The expiry step is then skipped and a load is tried
				// directly.
				if (loadTime != 0){

					// Example: an ad loaded 50 minutes ago (3,000,000 ms < 3,600,000) is kept and
					// nothing is loaded. At 61 minutes (3,660,000 ms) it is dropped, NONE is
					// reported and a fresh load follows.
					if ((System.currentTimeMillis() - loadTime < AdsDeadlineTime) && interstitialAd != null) {

						// Keeping a fresh ad also skips createAndLoadInterstitial, so READY is not
						// reported again.
						return;

					}

					// Reached when the ad is an hour old or more, or is already null. Clearing it
					// lets the guard in createAndLoadInterstitial pass.
					interstitialAd = null;

					//--------------------------------------------------------------------------------------------//
					// 表示不可にした時のプリケーターコール
					//--------------------------------------------------------------------------------------------//
					BridgeApp.setAdsState(getName(), AdsState.NONE) ;

					//--------------------------------------------------------------------------------------------//
					// ロードタイムの破棄
					//--------------------------------------------------------------------------------------------//
					deleteLoadTime();
				}

				//----------------------------------------------------------------------------------------//
				// 広告オブジェクトを生成
				//----------------------------------------------------------------------------------------//
				createAndLoadInterstitial();

			}
		}) ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  Interstitial広告表示処理.
	 *  Thread Safe.
	 */
	@Override
	public void showInterstitialAd() {

		//----------------------------------------------------------------------------------------//
		// 広告の表示時に処理
		//----------------------------------------------------------------------------------------//
		this.baseActivity.runOnUiThread(
			new Runnable() {

				// deleteLoadTime and NONE come before show, so isLoadedInterstitialAd turns false
				// at once. interstitialAd itself stays set until a full-screen callback clears it.
				@Override
				public void run() {

					//----------------------------------------------------------------------------//
					// 広告が生成されていない場合は何もしない
					//----------------------------------------------------------------------------//
					if (interstitialAd == null) { return ; }	//<< EXIT 異常系なので何もせず終了

					//--------------------------------------------------------------------------------------------//
					// ロードタイムの破棄
					//--------------------------------------------------------------------------------------------//
					deleteLoadTime();

					//--------------------------------------------------------------------------------------------//
					// 表示不可にした時のプリケーターコール
					//--------------------------------------------------------------------------------------------//
					BridgeApp.setAdsState(getName(), AdsState.NONE) ;

					//----------------------------------------------------------------------------//
					// 広告の描画
					//----------------------------------------------------------------------------//
					interstitialAd.show(baseActivity);

				}

			}
		) ;

	}

	/**
	 *  成功している場合のみ広告画像が取得出来ているためtrueを返す.
	 *
	 * @return
	 */
	@Override
	public boolean isLoadedInterstitialAd() {

		// Both parts are needed: after showInterstitialAd the ad object remains until it is
		// dismissed, but loadTime is already 0.
		return interstitialAd != null && loadTime != 0 ;
	}

	/**
	 * The same created flag guards all three create methods, so only the first create call on this
	 * unit stores anything; later ones return at once.
	 */
	@Override
	public void createRewardAd(String rewardedAdUnitId) {

		//========================================================================================//
		// 既に生成されている場合は何もしない
		//========================================================================================//
		if (this.created) return ;

		//========================================================================================//
		// 生成フラグを設定
		//========================================================================================//
		this.created = true ;

		//========================================================================================//
		// 広告IDを保持
		//========================================================================================//
		this.rewardedAdUnitId = rewardedAdUnitId ;

	}

	//----------------------------------------------------------------------------------------//
	/**
	 *  RewardedAd広告オブジェクト生成処理.
	 *
	 */
	private void createAndLoadRewardedAd() {

		//----------------------------------------------------------------------------------------//
		// 広告オブジェクトを生成してレイアウトに適用する
		// スレッドに投げる
		//----------------------------------------------------------------------------------------//
		this.baseActivity.runOnUiThread(
			new Runnable() {

				// Same guard as the interstitial path: nothing is loaded while a rewarded ad is
				// held or requested is set.
				@Override
				public void run() {

					//----------------------------------------------------------------------------//
					// 既に取得している場合は終了
					//----------------------------------------------------------------------------//
					if (rewardedAd != null || requested) return ;

					//----------------------------------------------------------------------------//
					// ロード中設定
					//----------------------------------------------------------------------------//
					requested = true ;
					// LOADING is reported before the request is built; READY or ERROR follow from
					// the load callback.
					BridgeApp.setAdsState(getName(), AdsState.LOADING);

					//----------------------------------------------------------------------------//
					// 広告オブジェクトの設定
					// Debug 時はテスト広告とする
					//----------------------------------------------------------------------------//
					AdRequest adsRequest = createAdsRequest() ;
					// Test mode swaps in a fixed rewarded test id; flagTest is read on every load.
					String id = (AdMobUnit.flagTest ? "ca-app-pub-3940256099942544/5224354917" : rewardedAdUnitId) ;

					//----------------------------------------------------------------------------//
					// AdsのLoad
					//----------------------------------------------------------------------------//
					RewardedAd.load(
						baseActivity,
						id,
						adsRequest,
						new RewardedAdLoadCallback() {


							/**
							 *  ロード成功時に呼ばれる.
							 *
							 * @param ad
							 */
							@Override
							public void onAdLoaded(RewardedAd ad) {

								//------------------------------------------------------------------------//
								// リクエスト解除
								//------------------------------------------------------------------------//
								requested = false ;

								//------------------------------------------------------------------------//
								// 広告オブジェクトを保持
								//------------------------------------------------------------------------//
								rewardedAd = ad ;

								//------------------------------------------------------------------------//
								// フルスクリーン終了対応
								//------------------------------------------------------------------------//
								rewardedAd.setFullScreenContentCallback(
									new FullScreenContentCallback() {

										/**
										 *  表示に失敗した時に呼ばれる.
										 * @param adError
										 */
										@Override
										public void onAdFailedToShowFullScreenContent(AdError adError) {

											//------------------------------------------------------------------------//
											// 内部呼び出しメソッドの完了(失敗)
											//------------------------------------------------------------------------//
											BridgeApp.closeRewardedAds(getName());

											//------------------------------------------------------------------------//
											// 広告オブジェクトを破棄
											//------------------------------------------------------------------------//
											rewardedAd = null ;

										}

										/**
										 *  ネイティブ画面が閉じた時に呼ばれる.
										 */
										@Override
										public void onAdDismissedFullScreenContent() {

											//------------------------------------------------------------------------//
											// 内部呼び出しメソッドの完了
											//------------------------------------------------------------------------//
											BridgeApp.closeRewardedAds(getName());

											//------------------------------------------------------------------------//
											// 広告オブジェクトを破棄
											//------------------------------------------------------------------------//
											rewardedAd = null ;

											//----------------------------------------------------------------------------//
											// 再ロード
											//----------------------------------------------------------------------------//
											createAndLoadRewardedAd();

										}

									}
								);


								//------------------------------------------------------------------------//
								// 表示可能になった時のプリケーターコール
								//------------------------------------------------------------------------//
								BridgeApp.setAdsState(getName(), AdsState.READY) ;

								//------------------------------------------------------------------------//
								// ロードタイムの保持
								//------------------------------------------------------------------------//
								resetLoadTime();

							}

							// As with interstitials, a failure clears requested and reports ERROR
							// without retrying.
							@Override
							public void onAdFailedToLoad(LoadAdError adError) {

								//------------------------------------------------------------------------//
								// リクエスト解除
								//------------------------------------------------------------------------//
								requested = false ;

								//------------------------------------------------------------------------//
								// エラー時のプリケーターコール
								//------------------------------------------------------------------------//
								BridgeApp.setAdsState(getName(), AdsState.ERROR) ;

							}

						}
					) ;

				}

			}
		) ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  Reward広告取得処理.
	 */
	@Override
	public void loadRewardAd() {

		// Same expiry rule as loadInterstitialAd, run on the UI thread: a rewarded ad less than an
		// hour old is kept; otherwise it is dropped and a new load starts.
		this.baseActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (loadTime != 0){

					// Example: with loadTime 30 minutes old (1,800,000 ms) and an ad held, the
					// method returns without loading.
					if ((System.currentTimeMillis() - loadTime < AdsDeadlineTime) && rewardedAd != null) {

						return;

					}

					// Clearing the old ad lets the guard in createAndLoadRewardedAd pass.
					rewardedAd = null;

					//--------------------------------------------------------------------------------------------//
					// 表示不可にした時のプリケーターコール
					//--------------------------------------------------------------------------------------------//
					BridgeApp.setAdsState(getName(), AdsState.NONE) ;

					//--------------------------------------------------------------------------------------------//
					// ロードタイムの破棄
					//--------------------------------------------------------------------------------------------//
					deleteLoadTime();
				}

				//----------------------------------------------------------------------------------------//
				// 広告オブジェクトを生成
				//----------------------------------------------------------------------------------------//
				createAndLoadRewardedAd();

			}
		}) ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  Reward広告表示処理.
	 *  Thread Safe.
	 */
	@Override
	public void showRewardAd() {

		//----------------------------------------------------------------------------------------//
		// 広告の表示時に処理
		//----------------------------------------------------------------------------------------//
		this.baseActivity.runOnUiThread(
			new Runnable() {

				// A rewarded ad is shown once. loadTime is cleared and NONE reported before show,
				// and the dismiss callback drops the ad and starts the next load.
				@Override
				public void run() {

					//----------------------------------------------------------------------------//
					// 広告が生成されていない場合は何もしない
					//----------------------------------------------------------------------------//
					if (rewardedAd == null) { return ; }	//<< EXIT 異常系なので何もせず終了

					//--------------------------------------------------------------------------------------------//
					// ロードタイムの破棄
					//--------------------------------------------------------------------------------------------//
					deleteLoadTime();

					//--------------------------------------------------------------------------------------------//
					// 表示不可にした時のプリケーターコール
					//--------------------------------------------------------------------------------------------//
					BridgeApp.setAdsState(getName(), AdsState.NONE) ;

					//----------------------------------------------------------------------------//
					// 広告の描画
					//----------------------------------------------------------------------------//
					rewardedAd.show(
						baseActivity,
						new OnUserEarnedRewardListener() {

							/**
							 *  報酬獲得時のコールバック.
							 *
							 * @param rewardItem
							 */
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {

								// The reward is reported from the SDK's earned callback,
								// separately from closeRewardedAds on close. Closing without
								// earning therefore yields only closeRewardedAds.
								BridgeApp.successRewardedAds(getName());

							}

						}
					);


				}

			}
		) ;

	}

	/**
	 * As with interstitials, this turns false as soon as showRewardAd clears loadTime, even though
	 * rewardedAd stays set until the ad closes.
	 */
	@Override
	public boolean isLoadedRewardAd() {

		return rewardedAd != null && loadTime != 0 ;
	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  広告の音量をミュートするかどうか.
	 *
	 * @param isMute
	 */
	public static void SetMuteAds(boolean isMute) {

		// setAppVolume takes a value from 0.0 to 1.0. Mute maps to 0.0 and unmute to full volume
		// 1.0, not to any earlier level; being static, it applies to all ads in the app.
		MobileAds.setAppVolume(isMute ? 0.0f : 1.0f) ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  テストモードの変更.
	 *
	 * @param flag
	 */
	public static void SetTestMode(boolean flag) {

		// Static, so it applies to every unit. Each load reads it when choosing its id, while the
		// banner reads it only at creation.
		flagTest = flag ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  Nonpersonalizedのリクエストするかどうか.
	 *
	 * @param flag
	 */
	public void setNonPersonalized(boolean flag) {

		nonPersonalized = flag ;

	}

	//============================================================================================//
	// [private] - private methods.
	//============================================================================================//
	//--------------------------------------------------------------------------------------------//
	/**
	 *  AdsRequestの設定を行う.
	 *
	 * @return リクエスト情報
	 */
	private AdRequest createAdsRequest() {

		// A new request is built for every load, so changes to nonPersonalized apply to the next
		// request.
		AdRequest adsRequest ;

		//--------------------------------------------------------------------------------------------//
		// Nonpersonalized の場合は npa を付与
		//--------------------------------------------------------------------------------------------//
		if (nonPersonalized) {

			Bundle extras = new Bundle();
			// The "npa" extra set to "1" asks for non-personalized ads; it is passed as network
			// extras for the AdMob adapter.
			extras.putString("npa", "1");

			adsRequest =
				new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();

		}
		else {

			// Without the flag the request carries no extras.
			adsRequest = new AdRequest.Builder().build();

		}

		return adsRequest ;

	}

	private void resetLoadTime(){

		// Set only by the two load-success callbacks; the load methods compare this value with
		// AdsDeadlineTime.
		loadTime = System.currentTimeMillis();

	}

	private void deleteLoadTime(){

		// 0 marks "no loaded ad waiting" for both the load methods and the isLoaded methods.
		loadTime = 0;

	}
}
