// Stand-in for the Appjolt SDK (uninstall tracking and re-engagement ads): init is written to the
// log; nothing is tracked or sent.
package com.appjolt.sdk;

import android.app.Activity;
import android.util.Log;

public final class Appjolt {

	public static void init(Activity activity) {
		Log.i("Appjolt", "init " + activity.getPackageName());
	}
}
