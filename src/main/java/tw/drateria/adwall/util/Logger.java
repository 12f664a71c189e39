/*
 * Sends every message to the Android log under one fixed tag. debug and the one-argument log use
 * debug level, info and important messages use info, and error uses error; a null message prints
 * as "null".
 */
package tw.drateria.adwall.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "OLOfferWall";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String msg, boolean important) {
		if (important) {
			Log.i(TAG, String.valueOf(msg));
		} else {
			log(msg);
		}
	}

	public static void debug(String msg) {
		log(msg);
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
