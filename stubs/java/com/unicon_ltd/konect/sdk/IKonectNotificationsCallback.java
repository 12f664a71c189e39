// Stand-in for the Konect Notifications SDK (vendor push SDK, not served): only the members the app calls.
package com.unicon_ltd.konect.sdk;

import org.json.JSONObject;

public interface IKonectNotificationsCallback {
	void onLaunchFromNotification(String id, String message, JSONObject extra);
}
