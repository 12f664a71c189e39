// Stand-in for Hiiir's friDay platform SDK (Far EasTone payments): buy opens its payment screen
// for result with request code 10001, as the SDK does. That screen charges nothing: it answers
// "cancelled" (RESULT_CANCELED) at once.
package com.hiiir.friday.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HfPlatform {

	private static HfPlatform instance;

	public static HfPlatform getInstance() {
		if (instance == null) {
			instance = new HfPlatform();
		}
		return instance;
	}

	public void buy(HfPayInfo payInfo, Activity activity) {
		activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("custId", payInfo.custId), 10001);
	}

	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
