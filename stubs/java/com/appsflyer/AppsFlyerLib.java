// Stand-in for the AppsFlyer attribution SDK (legacy static API): keeps the developer key and
// currency and writes each tracked event to the log (tag "AppsFlyer") instead of sending it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static String appsFlyerKey;
	private static String currencyCode;

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "install/launch " + context.getPackageName() + " key=" + appsFlyerKey);
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, eventName + " " + eventValues + " currency=" + currencyCode + " key=" + appsFlyerKey);
	}
}
