// Stand-in for the Konect Notifications SDK (vendor push SDK, not served): the notification icon is the app's own.
package com.unicon_ltd.konect.sdk;

public final class KonectNotificationsService {
	private KonectNotificationsService() {
	}

	public static int getIconResourceId() {
		int icon = KonectNotificationsAPI.sContext == null ? 0 : KonectNotificationsAPI.sContext.getApplicationInfo().icon;
		return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
	}
}
