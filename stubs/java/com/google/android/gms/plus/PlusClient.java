// Stand-in for Google Play services' Google+ sign-in client. The signed-in account is kept in
// preferences. Without one, connect() fails with SIGN_IN_REQUIRED, whose resolution asks the user
// to confirm the device's first Google account (AccountManager) in the system account chooser;
// the next connect() of the same client then signs that account in. No device account: the
// failure has no resolution.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Arrays;

public class PlusClient {
	private static final String ACCOUNT = "account";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private Account confirming;

	public PlusClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences("google_plus_client", Context.MODE_PRIVATE);
	}

	public void connect() {
		if (getAccountName() == null && confirming != null) {
			preferences().edit().putString(ACCOUNT, confirming.name).apply();
		}
		if (getAccountName() != null) {
			connectionCallbacks.onConnected(null);
			return;
		}
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if (accounts.length == 0) {
			connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null, null));
			return;
		}
		final Account account = accounts[0];
		connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
				AccountManager.newChooseAccountIntent(account, new ArrayList<>(Arrays.asList(account)),
						new String[] {"com.google"}, true, null, null, null, null),
				new Runnable() {
					@Override
					public void run() {
						confirming = account;
					}
				}));
	}

	/** The signed-in account, or null. */
	public String getAccountName() {
		return preferences().getString(ACCOUNT, null);
	}

	public void clearDefaultAccount() {
		preferences().edit().remove(ACCOUNT).apply();
	}
}
