/*
 * Signs the player in to Play Games Services for one activity and passes the result to a
 * PlayGamesCallback. The constructor initializes the Play Games SDK. start() checks the existing
 * sign-in silently unless AppPlatform.ConsumeShowingDisplayAds() returns true, and StartSignIn
 * asks for an interactive sign-in. Both paths store the outcome in flagLogined and pass the same
 * boolean to the callback, which may be null.
 */
package jp.lannero.lib.model.unit;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

import jp.lannero.lib.AppPlatform;
import jp.lannero.lib.model.BaseUnit;

public class PlayGamesUnit extends BaseUnit {

	//============================================================================================//
	// [private] - variable declarations
	//============================================================================================//
	private boolean flagLogined = false ;
	/**
	 * Optional; when null, the sign-in result is only kept in flagLogined.
	 */
	private PlayGamesCallback playGamesCallback = null ;

	//============================================================================================//
	// [public] - Constructors
	//============================================================================================//
	public PlayGamesUnit(Activity activity, String node, PlayGamesCallback playGamesCallback) {

		//========================================================================================//
		// Call super class constructor.
		//========================================================================================//
		super(activity, node);

		//========================================================================================//
		// コールバックの保持
		//========================================================================================//
		this.playGamesCallback = playGamesCallback ;

		//========================================================================================//
		// Play Games SDK v2 初期化
		//========================================================================================//
		PlayGamesSdk.initialize(activity);

	}

	//============================================================================================//
	// [public] - public methods.
	//============================================================================================//
	/* (非 Javadoc)
	 * start()をオーバーライドします.
	 *
	 * @see jp.lannero.lib.model.BaseUnit#start()
	 */
	@Override
	public void start() {

		//========================================================================================//
		// スーパークラスのメソッドを呼ぶ
		//========================================================================================//
		super.start() ;

		//========================================================================================//
		// ConsumeShowingDisplayAds() が true の場合はログインせず終わる
		//========================================================================================//
		if (AppPlatform.ConsumeShowingDisplayAds()) {

			// Skipping sign-in leaves flagLogined unchanged and fires no callback for this
			// start().
			return ; //<< exit

		}

		//========================================================================================//
		// 無言 ログイン の実装
		//========================================================================================//
		signInSilently() ;

	}

	//--------------------------------------------------------------------------------------------//
	public boolean IsLogined() { return this.flagLogined ; }

	//--------------------------------------------------------------------------------------------//
	public void StartSignIn() {

		//========================================================================================//
		// Play Games SDK v2 サインイン
		//========================================================================================//
		PlayGames
			.getGamesSignInClient(baseActivity)
			.signIn()
			.addOnCompleteListener(task -> {

				//---------------------------------------------------------------------------//
				// ログイン成功
				//---------------------------------------------------------------------------//
				boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated()) ;

				//---------------------------------------------------------------------------//
				// ログイン有不の保持
				//---------------------------------------------------------------------------//
				flagLogined = isAuthenticated ;

				// flagLogined is set before the callback runs, so IsLogined already matches inside
				// it.
				if (playGamesCallback != null) {

					playGamesCallback.onPlayGamesReady(isAuthenticated);

				}

			});

	}

	//============================================================================================//
	public interface PlayGamesCallback {

		/**
		 * Called on every completion of either sign-in path. It receives false both for a failed
		 * task and for a completed one that is not authenticated.
		 */
		void onPlayGamesReady(boolean isAuthenticated);

	}

	//============================================================================================//
	// [private] - private methods.
	//============================================================================================//
	//--------------------------------------------------------------------------------------------//
	/**
	 *  無言 ログイン 処理.
	 */
	private void signInSilently() {

		// isAuthenticated() checks the current sign-in state without prompting the player.
		// task.getResult() is read only when the task succeeded, so a failed task yields false
		// instead of throwing.
		PlayGames
			.getGamesSignInClient(baseActivity)
			.isAuthenticated()
			.addOnCompleteListener(task -> {

				//---------------------------------------------------------------------------//
				// ログイン成功
				//---------------------------------------------------------------------------//
				boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated()) ;

				//---------------------------------------------------------------------------//
				// ログイン有不の保持
				//---------------------------------------------------------------------------//
				flagLogined = isAuthenticated ;

				//---------------------------------------------------------------------------//
				// コールバック
				//---------------------------------------------------------------------------//
				if (playGamesCallback != null) {

					// Runs on every start() that reaches signInSilently, so the callback can
					// receive the result again each time the activity starts.
					playGamesCallback.onPlayGamesReady(isAuthenticated);

				}

			});

	}

}
