/*
 * Wraps the Play Games achievements client for one activity. onSignInResult must be called first:
 * it is the only place that creates the client, and it stores the signed-in flag that every other
 * method checks. Until a true result arrives, ShowAchievement does nothing and ProgressAchievement
 * and UnlockAchievement return false. A later false result drops the client again. Calls to the
 * client are fired without waiting for their outcome, so a true return only means the request was
 * handed to the client.
 */
package jp.lannero.lib.model.unit;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import jp.lannero.lib.model.BaseUnit;

public class AchievementUnit extends BaseUnit {

	//============================================================================================//
	// [private] - const declarations
	//============================================================================================//
	// MEMO: intent code.
	private static final int RC_ACHIEVEMENTS = 9003;

	//============================================================================================//
	// [private] - variable declarations
	//============================================================================================//
	private boolean isPlayServiceAuthenticated = false;
	/**
	 * Non-null only after onSignInResult(true), and set back to null by onSignInResult(false), so
	 * each method checks it as well as the flag.
	 */
	private AchievementsClient achievementsClient;

	//============================================================================================//
	// [public] - Constructors
	//============================================================================================//
	public AchievementUnit(Activity activity, String node) {

		//========================================================================================//
		// Call super class constructor.
		//========================================================================================//
		super(activity, node);

	}

	//============================================================================================//
	// [public] - public methods.
	//============================================================================================//
	/**
	 *  ログイン結果を受け取り.
	 *
	 * @param isPlayServiceAuthenticated
	 */
	public void onSignInResult(boolean isPlayServiceAuthenticated) {

		// The flag and the client are updated together in this one call, so a false result both
		// blocks the methods below and releases the client.
		this.isPlayServiceAuthenticated = isPlayServiceAuthenticated ;

		if (this.isPlayServiceAuthenticated) {

			// The client is bound to the activity passed to the constructor; a new client is
			// fetched on every true result.
			achievementsClient = PlayGames.getAchievementsClient(super.baseActivity);
		}
		else {

			achievementsClient = null;
		}

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  achievement 表示処理.
	 */
	public void ShowAchievement() {

		//----------------------------------------------------------------------------------------//
		// Play 未ログイン時は何もしない
		//----------------------------------------------------------------------------------------//
		if (!isPlayServiceAuthenticated) { return; }		//<< EXIT

		//----------------------------------------------------------------------------------------//
		// スレッドセーフの判断
		//----------------------------------------------------------------------------------------//
		if (achievementsClient != null) {

			// getAchievementsIntent is asynchronous, so ShowAchievement returns before anything is
			// on screen and the activity is started later, from the success listener.
			achievementsClient
				.getAchievementsIntent()
				.addOnSuccessListener( new OnSuccessListener<Intent>() {

					// RC_ACHIEVEMENTS (9003) is the request code the activity receives back when
					// the achievements screen closes.
					@Override
					public void onSuccess(Intent intent) {
						// MEMO: onActivityResult が呼ばれる.
						baseActivity.startActivityForResult(intent, RC_ACHIEVEMENTS);
					}
				})
				.addOnFailureListener(
					new OnFailureListener() {
	
						// A failure to get the intent is dropped: no screen opens and the caller
						// is not told.
						@Override
						public void onFailure(@NonNull Exception unused) {
						}
				});
		}

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  ステップ累積式 achievement 進捗セット.
	 *
	 * @param achievementId
	 * @param steps
	 * @return
	 */
	public boolean ProgressAchievement(String achievementId, int steps) {

		//----------------------------------------------------------------------------------------//
		// Play 未ログイン時は何もしない
		//----------------------------------------------------------------------------------------//
		if (!isPlayServiceAuthenticated) { return false; }		//<< EXIT

		//----------------------------------------------------------------------------------------//
		// スレッドセーフの判断
		//----------------------------------------------------------------------------------------//
		if (achievementsClient != null) {

			// setSteps takes a total, not an increment, so the caller must pass the cumulative
			// step count, not the steps gained since the last call.
			achievementsClient.setSteps(achievementId, steps);
			// true means only that the request was issued; its Task is not observed, so a wrong id
			// or a network failure still returns true.
			return true;

		}
		else {

			// Reached only if the flag is true but no client is held.
			return false;

		}

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  achievement アンロック.
	 *
	 * @param achievementId
	 * @return
	 */
	public boolean UnlockAchievement(String achievementId) {

		//----------------------------------------------------------------------------------------//
		// Play 未ログイン時は何もしない
		//----------------------------------------------------------------------------------------//
		if (!isPlayServiceAuthenticated) { return false; }		//<< EXIT

		//----------------------------------------------------------------------------------------//
		// スレッドセーフの判断
		//----------------------------------------------------------------------------------------//
		if (achievementsClient != null) {

			// Like setSteps, unlock is fired without a listener, so true does not confirm that the
			// unlock succeeded.
			achievementsClient.unlock(achievementId);
			return true;

		}
		else {

			return false;

		}

	}

}
