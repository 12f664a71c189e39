/*
 * Posts and removes one ongoing notification with two action buttons, each firing a broadcast
 * restricted to this app's package. Subclasses supply the icon and texts. DebugActionReceiver, in
 * the same package, calls show with its two action strings and calls cancel when it is released.
 */
package jp.dorravel.common.debug;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * デバッグメニューの通知. アプリのデバッグページとWebのデバッグページの二つの操作を持つ.
 */
public abstract class DebugActionNotifier {

	/** 通知ID */
	private static final int NOTIFICATION_ID = 9999;

	private final Context mContext;

	public DebugActionNotifier(Activity activity) {
		mContext = activity;
	}

	protected Context getContext() {
		return mContext;
	}

	protected abstract int getIconId();

	protected abstract String getStringContentTitle();

	protected abstract String getStringTicker();

	protected abstract String getStringMenuTop();

	protected abstract String getStringMenuDebugPage();

	/**
	 * 通知を出す. 操作を選ぶと, それぞれのアクションがブロードキャストされる.
	 */
	void show(String actionTop, String actionDebugPage) {
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(getIconId())
				.setContentTitle(getStringContentTitle())
				.setTicker(getStringTicker())
				.setOngoing(true)
				.addAction(getIconId(), getStringMenuTop(), broadcast(actionTop))
				.addAction(getIconId(), getStringMenuDebugPage(), broadcast(actionDebugPage))
				.build();
		// The fixed id makes a second show replace the notification and lets cancel remove it.
		notificationManager().notify(NOTIFICATION_ID, notification);
	}

	void cancel() {
		notificationManager().cancel(NOTIFICATION_ID);
	}

	private PendingIntent broadcast(String action) {
		Intent intent = new Intent(action).setPackage(mContext.getPackageName());
		// Both buttons use request code 0, but their different actions keep the PendingIntents
		// distinct. FLAG_UPDATE_CURRENT reuses a matching existing one, updated with this intent.
		return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
