/*
 * Handles the Konect SDK's callback when the app is opened from a notification, and only logs the
 * id and message; the extra JSON is not read.
 */
package jp.dorravel.novel.famille.gcm;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;

import jp.dorravel.framework.maidengine.util.log.AppLog;

import org.json.JSONObject;

public class NotificationsCallback implements
		IKonectNotificationsCallback {
	@Override
	public void onLaunchFromNotification(String id, String message,
			JSONObject extra) {
		AppLog.logd(2, "[TEST]Launched Notification. id =" + id + "message = " + message);
	}
}
