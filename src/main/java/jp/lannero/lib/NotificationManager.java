package jp.lannero.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.lannero.lib.model.BaseUnit;

/**
 * Local notifications: each is an alarm that wakes LocalPushReceiver, which posts it. An id names
 * one notification, so registering the same id again replaces the earlier one.
 */
public class NotificationManager extends BaseUnit {

	//============================================================================================//
	// [private] - const declarations
	//============================================================================================//
	// MEMO: permission request code.
	private static final int RC_POST_NOTIFICATIONS = 9010;

	//============================================================================================//
	// [private] - variable declarations
	//============================================================================================//
	/**
	 * True once notifications may be posted: at InitLocalPush where no permission is needed or it
	 * is granted already, else when the permission request is granted.
	 */
	private boolean initialized = false;

	//============================================================================================//
	// [public] - Constructors
	//============================================================================================//
	public NotificationManager(Activity activity, String name) {

		//========================================================================================//
		// Call super class constructor.
		//========================================================================================//
		super(activity, name);

	}

	//============================================================================================//
	// [public] - public methods.
	//============================================================================================//
	/**
	 *  通知チャンネルの作成と通知の許可の要求.
	 */
	public void InitLocalPush() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel channel = new NotificationChannel(LocalPushReceiver.CHANNEL_ID,
					"Notifications", android.app.NotificationManager.IMPORTANCE_DEFAULT);
			notificationService().createNotificationChannel(channel);

		}

		// From API 33 on, posting needs the runtime permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
		&&  baseActivity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

			// MEMO: onRequestPermissionsResult が呼ばれる.
			baseActivity.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, RC_POST_NOTIFICATIONS);
			return;

		}

		initialized = true;

	}

	public boolean IsInitLocalPush() { return initialized; }

	//--------------------------------------------------------------------------------------------//
	/**
	 *  通知の許可の結果.
	 */
	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only this unit's own request is handled.
		if (requestCode != RC_POST_NOTIFICATIONS) { return; }		//<< EXIT

		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			initialized = true;

		}

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  time 秒後の通知.
	 */
	public void RegistLocalPushAfter(String title, String message, int time, int id) {

		registLocalPush(title, message, System.currentTimeMillis() + time * 1000L, id);

	}

	/**
	 *  time (Unix 秒) の通知.
	 */
	public void RegistLocalPushAt(String title, String message, int time, int id) {

		registLocalPush(title, message, time * 1000L, id);

	}

	//--------------------------------------------------------------------------------------------//
	/**
	 *  通知の取り消し: 予約と表示中の通知の両方.
	 */
	public void RemoveLocalPush(int id) {

		alarmManager().cancel(alarmIntent(new Intent(baseActivity, LocalPushReceiver.class), id));
		notificationService().cancel(id);

	}

	/**
	 *  from から to まで (両端を含む) の通知の取り消し.
	 */
	public void RemoveLocalPushRange(int from, int to) {

		for (int id = from; id <= to; id++) {

			RemoveLocalPush(id);

		}

	}

	//============================================================================================//
	// [private] - private methods.
	//============================================================================================//
	private void registLocalPush(String title, String message, long triggerAtMillis, int id) {

		Intent intent = new Intent(baseActivity, LocalPushReceiver.class)
			.putExtra(LocalPushReceiver.EXTRA_TITLE, title)
			.putExtra(LocalPushReceiver.EXTRA_MESSAGE, message)
			.putExtra(LocalPushReceiver.EXTRA_ID, id);

		// An alarm with the same PendingIntent replaces the earlier one.
		alarmManager().set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarmIntent(intent, id));

	}

	/**
	 * The id is the request code, so each id has its own PendingIntent; the extras of the latest
	 * registration replace the earlier ones.
	 */
	private PendingIntent alarmIntent(Intent intent, int id) {

		return PendingIntent.getBroadcast(baseActivity, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	}

	private android.app.NotificationManager notificationService() {

		return (android.app.NotificationManager) baseActivity.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	private AlarmManager alarmManager() {

		return (AlarmManager) baseActivity.getSystemService(Context.ALARM_SERVICE);

	}

}
