// Stand-in for Taiwan Mobile's login SDK log helper: writes to the Android log.
package com.twm.login.utils;

import android.util.Log;

public class L {

	private static final String TAG = "TWM";

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
