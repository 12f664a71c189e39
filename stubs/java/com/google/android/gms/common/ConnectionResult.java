// Stand-in for Google Play services' connection result: a failed connection, with the screen
// that resolves it when there is one (see PlusClient).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final Intent resolution;
	private final Runnable onResolutionStarted;

	public ConnectionResult(int errorCode, Intent resolution, Runnable onResolutionStarted) {
		this.errorCode = errorCode;
		this.resolution = resolution;
		this.onResolutionStarted = onResolutionStarted;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	/** The activity gets requestCode back in onActivityResult; on RESULT_OK it connects again. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		onResolutionStarted.run();
		activity.startActivityForResult(resolution, requestCode);
	}
}
