// Stand-in for the Konect Notifications SDK (vendor push SDK, not served): it keeps the callback and
// hands it the notification that an intent carries; it registers with no push server.
package com.unicon_ltd.konect.sdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class KonectNotificationsAPI {
	public static final String EXTRA_ID = "konect_notification_id";
	public static final String EXTRA_MESSAGE = "konect_notification_message";
	public static final String EXTRA_EXTRA = "konect_notification_extra";

	static Context sContext;
	private static IKonectNotificationsCallback sCallback;

	private KonectNotificationsAPI() {
	}

	public static void initialize(Context context, IKonectNotificationsCallback callback) {
		sContext = context.getApplicationContext();
		sCallback = callback;
	}

	public static void setupNotifications() {
	}

	public static void processIntent(Intent intent) {
		if (intent == null || sCallback == null || !intent.hasExtra(EXTRA_ID)) {
			return;
		}
		JSONObject extra = null;
		try {
			String json = intent.getStringExtra(EXTRA_EXTRA);
			extra = json == null ? new JSONObject() : new JSONObject(json);
		} catch (JSONException e) {
			extra = new JSONObject();
		}
		sCallback.onLaunchFromNotification(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_MESSAGE), extra);
	}
}
