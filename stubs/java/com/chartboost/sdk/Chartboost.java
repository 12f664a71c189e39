// Stand-in for the Chartboost ad SDK (static API): it has no ads to fetch, so an interstitial
// that is asked for is reported to the delegate as not found, the lifecycle calls do nothing and
// the back key is never taken.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

public final class Chartboost {
	private static ChartboostDelegate delegate;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i("Chartboost", "start " + appId);
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static boolean onBackPressed() {
		return false;
	}

	public static void cacheInterstitial(String location) {
	}

	public static void showInterstitial(String location) {
		if (delegate != null) {
			delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		}
	}

	public static void cacheMoreApps(String location) {
	}

	public static void showMoreApps(String location) {
		Log.i("Chartboost", "no more apps page at " + location);
	}
}
