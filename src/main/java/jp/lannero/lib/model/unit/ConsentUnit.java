/*
 * Runs the User Messaging Platform consent flow for one activity and reports completion to
 * BridgeApp.successCheckUMP. CheckUMP requests a consent info update on the UI thread and shows
 * the consent form when the platform requires one. Completion through checkUmpImplDone is
 * signalled at most once per unit, whether it comes from stored consent or from the form's
 * callback. IsCustomUMP, canRequestAds and CustomUMP return false or do nothing until CheckUMP's
 * UI task has set consentInformation. CustomUMP shows the privacy options form and reports success
 * directly.
 */
package jp.lannero.lib.model.unit;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.lannero.lib.BridgeApp;
import jp.lannero.lib.model.BaseUnit;

public class ConsentUnit extends BaseUnit {

	//============================================================================================//
	// [private] - variable declarations
	//============================================================================================//
	// MEMO ユーザーメッセージングプラットフォーム
	// GDPR 関連の処理用
	// EU 圏だけであるがデバイス判定と EU 判定があるので注意
	private ConsentInformation consentInformation = null ;
	/**
	 * getAndSet makes completion one-shot even though checkUmpImplDone can be reached twice in one
	 * run: once from the immediate check and once from the form callback.
	 */
	private final AtomicBoolean isDoneUmpCalled = new AtomicBoolean(false) ;

	//============================================================================================//
	// [public] - Constructors
	//============================================================================================//
	public ConsentUnit(Activity activity, String node) {

		//========================================================================================//
		// Call super class constructor.
		//========================================================================================//
		super(activity, node);

	}

	//============================================================================================//
	// [private] - private methods.
	//============================================================================================//
	/**
	 *  UMP 完了処理.
	 */
	private void doneUmp() {

		// 成功のコールバック.
		BridgeApp.successCheckUMP() ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  UMPの判断条件で処理.
	 */
	public void CheckUMP() {

		//----------------------------------------------------------------------------------------//
		// UMP の判断処理 (テストモード無し)
		//----------------------------------------------------------------------------------------//
		checkUmpImpl(false, false, null) ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  プライバシーオプションの表示が必要かどうか.
	 *
	 * @return
	 */
	public boolean IsCustomUMP() {

		//----------------------------------------------------------------------------------------//
		// 未生成の場合
		//----------------------------------------------------------------------------------------//
		if (consentInformation == null) return false ;

		// Only REQUIRED gives true. Any other status, including the status before an update has
		// completed, gives false, so CustomUMP does nothing.
		return (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  カスタム UMP の表示.
	 */
	public void CustomUMP() {

		//----------------------------------------------------------------------------------------//
		// 表示されない場合は何もしない
		//----------------------------------------------------------------------------------------//
		if (!IsCustomUMP()) { return; }					//<< EXIT 異常系なので処理しない

		//----------------------------------------------------------------------------------------//
		// スレッドセーフ
		//----------------------------------------------------------------------------------------//
		baseActivity.runOnUiThread(
			new Runnable() {
				// Each successful close of the privacy form calls doneUmp directly, not through
				// the isDoneUmpCalled flag, so successCheckUMP can fire again after the one from
				// checkUmpImplDone.
				@Override
				public void run() {

					//------------------------------------------------------------------------//
					// カスタム UMP の表示
					//------------------------------------------------------------------------//
					UserMessagingPlatform.showPrivacyOptionsForm(
						baseActivity,
						// 閉じた際のコールバック.
						formError -> {

							//------------------------------------------------------------------------//
							// エラーの場合は何もしない
							//------------------------------------------------------------------------//
							if (formError != null) return ;

							//--------------------------------------------------------------------------------------------//
							// 成功遷移
							//--------------------------------------------------------------------------------------------//
							doneUmp() ;

						}
					);

				}
			}
		) ;

	}


	//--------------------------------------------------------------------------------------------//
	/**
	 *  広告が表示可能かどうかの判断.
	 *
	 * @return
	 */
	public boolean canRequestAds() {

		// Null until CheckUMP's UI task has run, so ads are reported as not requestable before
		// then.
		if (consentInformation == null) {

			return false;

		}

		// The answer comes from the consent information the SDK holds, which can include consent
		// stored in an earlier session.
		return consentInformation.canRequestAds() ;

	}


	//--------------------------------------------------------------------------------------------//
	/**
	 *  UMP のコンセント実装処理.
	 *
	 * @param test_mode
	 * @param reset
	 */
	private void checkUmpImpl(boolean test_mode, boolean reset, String test_device_id) {

		// The whole flow runs on the UI thread, which the consent form display needs.
		baseActivity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {


					// Default parameters; setTagForUnderAgeOfConsent(false) marks the user as not
					// under the age of consent.
					ConsentRequestParameters params  = new ConsentRequestParameters
						.Builder()
						.setTagForUnderAgeOfConsent(false)
						.build()
						;

					// CheckUMP passes test_mode false, so it never takes this branch. When
					// test_mode is true, the parameters are rebuilt with debug settings that place
					// the device with hash test_device_id in the EEA.
					if(test_mode) {

						ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(baseActivity)
							.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
							.addTestDeviceHashedId(test_device_id)
							.build();

						params  = new ConsentRequestParameters
							.Builder()
							.setTagForUnderAgeOfConsent(false)
							.setConsentDebugSettings(debugSettings)
							.build()
							;

					}

					//----------------------------------------------------------------------------------------//
					// UMP インスタンス取得処理
					//----------------------------------------------------------------------------------------//
					consentInformation = UserMessagingPlatform.getConsentInformation(baseActivity) ;

					//-------------------------------------------------------------------------------------------------//
					// リセット処理
					//-------------------------------------------------------------------------------------------------//
					if(test_mode && reset) {
						// reset clears the stored consent, so the form is offered again on this
						// run; it happens only in test mode.
						consentInformation.reset();
					}

					//----------------------------------------------------------------------------------------//
					// 同意情報の更新要求
					//----------------------------------------------------------------------------------------//
					consentInformation.requestConsentInfoUpdate(
						baseActivity,
						params,
						() -> {
							// 成功コールバック. 必要な場合は同意フォームを表示する.
							UserMessagingPlatform.loadAndShowConsentFormIfRequired(
								baseActivity,
								loadAndShowError -> {

									//------------------------------------------------------------------------//
									// UMP 表示完了のコールバック.
									// エラーが無く、広告リクエスト可能なら完了
									//------------------------------------------------------------------------//
									if (loadAndShowError == null
									&&  consentInformation.canRequestAds()) {

										// Consent has been gathered.
										checkUmpImplDone() ;

									}

								}
							);

						},
						requestConsentError -> {

							//----------------------------------------------------------------------------//
							// エラー時のコールバック
							//----------------------------------------------------------------------------//
							// 何もしない
							//----------------------------------------------------------------------------//

						}
					);

					// This check runs right after the update is requested, without waiting for its
					// callbacks. If consent from an earlier session already allows ads, completion
					// is reported here, and a later call from the form callback is absorbed by
					// isDoneUmpCalled. If the update fails and nothing is stored, successCheckUMP
					// is not called at all.
					if (consentInformation.canRequestAds()) {

						// 既に Consent has been gathered.
						checkUmpImplDone() ;

					}

				}
			}
		);

	}

	/**
	 * Both completion paths come through here; only the first caller reaches doneUmp.
	 */
	private void checkUmpImplDone() {
		if (this.isDoneUmpCalled.getAndSet(true)) {

			//-------------------------------------------------------------------------------------------//
			// 既に完了済ならスキップ
			//-------------------------------------------------------------------------------------------//
			return ;

		}


		//-------------------------------------------------------------------------------------------//
		// 成功コールバック
		//-------------------------------------------------------------------------------------------//
		doneUmp() ;

	}


}
