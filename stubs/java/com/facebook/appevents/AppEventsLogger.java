// Stand-in for the Facebook SDK's app events: writes each activation, event and purchase to the
// log (tag "AppEventsLogger") instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";
	private final String packageName;

	private AppEventsLogger(Context context) {
		packageName = context.getPackageName();
	}

	public static void activateApp(Context context, String applicationId) {
		Log.i(TAG, "activateApp " + context.getPackageName() + " appId=" + applicationId);
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger(context);
	}

	public void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.i(TAG, packageName + " " + eventName + " " + parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		Log.i(TAG, packageName + " purchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + parameters);
	}
}
