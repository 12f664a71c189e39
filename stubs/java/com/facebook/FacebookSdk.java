// Stand-in for the Facebook Android SDK's FacebookSdk: initialising only keeps the application
// context; the web dialog theme is kept for the stand-in's share and game request dialogs.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;
	private static int webDialogTheme;

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static synchronized Context getApplicationContext() {
		return applicationContext;
	}

	public static void setWebDialogTheme(int theme) {
		webDialogTheme = theme;
	}

	public static int getWebDialogTheme() {
		return webDialogTheme;
	}
}
