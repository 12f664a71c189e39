// Stand-in for Google Play services' advertising id client: there are no Play services here, so
// it answers "not available".
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
	}

	public static final class Info {
		private String id;

		public String getId() {
			return id;
		}
	}
}
