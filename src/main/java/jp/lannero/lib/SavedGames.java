package jp.lannero.lib;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.nio.charset.StandardCharsets;

import jp.lannero.lib.model.BaseUnit;

/**
 * Saves the game's key-value list to one Play Games snapshot and reads it back. Every call is a
 * no-op until onSignInResult(true) has run. The results arrive later on the main thread, so the
 * game polls getSavedGamesState.
 */
public class SavedGames extends BaseUnit {

	//============================================================================================//
	// [public] - const declarations
	//============================================================================================//
	public static final int STATE_NONE = 0 ;
	public static final int STATE_SAVING = 1 ;
	public static final int STATE_SAVED = 2 ;
	public static final int STATE_LOADING = 3 ;
	public static final int STATE_LOADED = 4 ;
	public static final int STATE_FAILED = 5 ;

	//============================================================================================//
	// [private] - const declarations
	//============================================================================================//
	// MEMO: intent code.
	private static final int RC_SAVED_GAMES = 9009;

	//============================================================================================//
	// [private] - variable declarations
	//============================================================================================//
	private final String snapshotName ;
	private boolean isPlayServiceAuthenticated = false;
	/**
	 * Non-null only while isPlayServiceAuthenticated is true. Both fields are written together in
	 * onSignInResult and nowhere else.
	 */
	private SnapshotsClient snapshotsClient;

	// MEMO: the body and the played time of the next save.
	private String saveData = "" ;
	private int savePlayTime = 0 ;

	// MEMO: the body and the played time last read.
	private String loadDataStr = "" ;
	private int loadPlayTime = 0 ;

	private int savedGamesState = STATE_NONE ;

	//============================================================================================//
	// [public] - Constructors
	//============================================================================================//
	public SavedGames(Activity activity, String node, String snapshotName) {

		//========================================================================================//
		// Call super class constructor.
		//========================================================================================//
		super(activity, node);

		this.snapshotName = snapshotName ;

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

		this.isPlayServiceAuthenticated = isPlayServiceAuthenticated ;

		if (this.isPlayServiceAuthenticated) {

			snapshotsClient = PlayGames.getSnapshotsClient(super.baseActivity);
		}
		else {

			snapshotsClient = null;
		}

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  次のセーブの本文 (キーと値のリスト).
	 *
	 * @param data
	 */
	public void writeKeyValueList(String data) {

		if (!isPlayServiceAuthenticated) { return; }		//<< EXIT

		saveData = data ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  次のセーブのプレイ時間.
	 *
	 * @param score
	 */
	public void setSaveData(int score) {

		if (!isPlayServiceAuthenticated) { return; }		//<< EXIT

		savePlayTime = score ;

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  セーブ: 保持した本文をスナップショットに書き込み、プレイ時間と共にコミットする.
	 *
	 * @param score
	 */
	public void sendSaveData(int score) {

		if (!isPlayServiceAuthenticated) { return; }		//<< EXIT

		setSaveData(score);

		final SnapshotsClient client = snapshotsClient ;
		final byte[] body = saveData.getBytes(StandardCharsets.UTF_8) ;
		final SnapshotMetadataChange change = new SnapshotMetadataChange.Builder()
			.setPlayedTimeMillis(savePlayTime)
			.build() ;

		savedGamesState = STATE_SAVING ;

		// Opened (created when missing), written and committed in one chain; any failed step
		// fails the whole chain.
		client.open(snapshotName, true)
			.continueWithTask(task -> {
				Snapshot snapshot = task.getResult().getData();
				snapshot.getSnapshotContents().writeBytes(body);
				return client.commitAndClose(snapshot, change);
			})
			.addOnCompleteListener(task -> savedGamesState = (task.isSuccessful() ? STATE_SAVED : STATE_FAILED));

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  ロード: スナップショットを読み込む.
	 */
	public void writeLoadData() {

		readSnapshot(snapshotName);

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  セーブデータ一覧の表示.
	 */
	public void showSavedGamesUI() {

		if (!isPlayServiceAuthenticated) { return; }		//<< EXIT

		snapshotsClient
			.getSelectSnapshotIntent("Saved games", false, false, 5)
			// MEMO: onActivityResult が呼ばれる.
			.addOnSuccessListener(intent -> baseActivity.startActivityForResult(intent, RC_SAVED_GAMES));

	}

	/* (非 Javadoc)
	 * activityResult()をオーバーライドします.
	 *
	 * @see jp.lannero.lib.model.BaseUnit#activityResult(int, int, Intent)
	 */
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {

		// Every unit receives every result; only the saved-games list's own code is handled.
		if (requestCode != RC_SAVED_GAMES || data == null) { return; }		//<< EXIT

		SnapshotMetadata metadata = data.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
		if (metadata != null) {

			readSnapshot(metadata.getUniqueName());

		}

	}

	//--------------------------------------------------------------------------------------------//
	public String getLoadDataStr() { return loadDataStr ; }

	public int getLoadPlayTime() { return loadPlayTime ; }

	public int getSavedGamesState() { return savedGamesState ; }

	public void clearSavedGamesState() { savedGamesState = STATE_NONE ; }

	//============================================================================================//
	// [private] - private methods.
	//============================================================================================//
	/**
	 *  スナップショットを読み込み、本文とプレイ時間を保持する.
	 *
	 * @param uniqueName
	 */
	private void readSnapshot(String uniqueName) {

		if (!isPlayServiceAuthenticated) { return; }		//<< EXIT

		final SnapshotsClient client = snapshotsClient ;

		savedGamesState = STATE_LOADING ;

		// A snapshot that does not exist is not created, so the read fails.
		client.open(uniqueName, false)
			.continueWith(task -> {
				Snapshot snapshot = task.getResult().getData();
				byte[] body = snapshot.getSnapshotContents().readFully();
				client.discardAndClose(snapshot);
				loadDataStr = new String(body, StandardCharsets.UTF_8);
				loadPlayTime = (int) snapshot.getMetadata().getPlayedTime();
				return null;
			})
			.addOnCompleteListener(task -> savedGamesState = (task.isSuccessful() ? STATE_LOADED : STATE_FAILED));

	}

}
