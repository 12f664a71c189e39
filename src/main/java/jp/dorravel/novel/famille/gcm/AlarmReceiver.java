package jp.dorravel.novel.famille.gcm;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.unicon_ltd.konect.sdk.KonectNotificationsService;

import java.util.Calendar;

import jp.dorravel.novel.famille.app.activity.Game;

/**
 * Posts a notification when the alarm from setAlarm fires, but only while another app's activity
 * is in front.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
	/// ----------------------------------------------------------------------
	/// @name 定数
	/// ----------------------------------------------------------------------
	/** PendingIntentのリクエストコード */
	private static int REQUEST_CODE_PENDING_INTENT = 100;
	/* ブロードキャストリクエストコード */
	private static int REQUEST_CODE_BROAD_CAST = 0;
	/** 
	 * インテントから送信された情報のキー 
	 */
	private static String KEY_MESSAGE = "message";


	/// ----------------------------------------------------------------------
	/// @name 受信した場合のハンドラ
	/// ----------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU awake while the notification is built, and it is
		// released at the end of this method.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wakeLock.acquire();

		String msg = intent.getStringExtra(KEY_MESSAGE);

		// 通知を作成する
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, Game.class);
		Notification notification = new Notification.Builder(context).setSmallIcon(KonectNotificationsService.getIconResourceId()).setTicker(msg)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager())).setContentText(msg)
				.setContentIntent(PendingIntent.getActivity(context, REQUEST_CODE_PENDING_INTENT, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build();

		// 以下の処理である必要があるか不明
		String pkgName = getRootActivityPackageName(context);
		// When this app's own activity is on top, nothing is posted. The fixed id 0 makes each new
		// notification replace the last one.
		if (pkgName.equals(context.getPackageName()) == false) {
			// 通知のオプション設定
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Notificationの通知
			notificationManager.notify(0, notification);
		}

		// Release wakelock manually.
		wakeLock.release();
	}

	// Get package name of root Activity: this app's while its process is in front, else none. The
	// running tasks would show only this app's own tasks, in front or not.
	private String getRootActivityPackageName(Context context) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(process);
		return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? context.getPackageName() : "";
	}


	/// ----------------------------------------------------------------------
	/// @name 登録、解除処理
	/// ----------------------------------------------------------------------
	/**
	 * アラームを登録する
	 *	@param context コンテキスト
	 *	@param sec 何秒後に通知を発行するか
	 *	@param message 通知の中身
	 */
	public void setAlarm(Context context, int sec, String message) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(KEY_MESSAGE, message);
		// AlarmReceiverを呼び出す -> onReceiveが使われる
		// Extras do not count when PendingIntents are matched, so request code 0 keeps a single
		// alarm. FLAG_UPDATE_CURRENT swaps in the new message.
		PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE_BROAD_CAST, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis()); 
		// For example, sec = 90 fires ninety seconds from now; a time already past fires at once.
		calendar.add(Calendar.SECOND, sec);
		long time = calendar.getTimeInMillis();
		// RTC_WAKEUP uses wall-clock time and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, time, sender);
	}

	/**
	 * アラームを解除する
	 *	@param context コンテキスト
	 */
	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// This must match setAlarm's PendingIntent (same component and request code 0), or cancel
		// finds no alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE_BROAD_CAST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
