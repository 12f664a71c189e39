// Stand-in for the AdWords conversion tracking SDK: writes each conversion report to the log
// (tag "AdWordsConversion") instead of sending it.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	private static final String TAG = "AdWordsConversion";

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		reportWithConversionId(context, conversionId, label, value, null, isRepeatable);
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			String currencyCode, boolean isRepeatable) {
		Log.i(TAG, context.getPackageName() + " id=" + conversionId + " label=" + label + " value=" + value
				+ (currencyCode == null ? "" : " " + currencyCode) + " repeatable=" + isRepeatable);
	}
}
