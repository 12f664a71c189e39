// Stand-in for the Google Play Store's in-app billing service (API 3) that
// com.drarilio.googleBilling.IabHelper binds to with com.android.vending.billing.InAppBillingService.BIND.
// The Android host hands this object out for that bind (a test: ShadowApplication's
// setComponentNameAndServiceForBindService with COMPONENT). It keeps the owned, not yet consumed
// purchases in memory. It answers unpaid: its purchase sheet (Sheet, the BUY_INTENT) returns
// "user canceled" unless a test's own call, answerPaid, has put the product on sale, with the
// private key that signs its purchase data (the app checks it with the server's public key).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {

	public static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

	private static final int OK = 0;
	private static final int USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	/** the service the purchase sheet answers for */
	private static PlayBillingService current;

	private final Context context;
	/** products on sale (set by a test): sku → price text */
	private final Map<String, String> prices = new HashMap<>();
	private PrivateKey signingKey;
	/** owned: sku → {type, purchase data, signature, token} */
	private final Map<String, String[]> owned = new LinkedHashMap<>();
	private int orders;

	public PlayBillingService(Context context) {
		this.context = context;
		current = this;
	}

	/** For tests only: the sheet sells sku at price and signs the purchase data with key. */
	public synchronized void answerPaid(String sku, String price, PrivateKey key) {
		prices.put(sku, price);
		signingKey = key;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if ("inapp".equals(type) && prices.containsKey(sku)) {
				details.add(json("productId", sku, "type", type, "price", prices.get(sku), "price_currency_code", "TWD"));
			}
		}
		Bundle answer = new Bundle();
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (owned.containsKey(sku)) {
			answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return answer;
		}
		Intent sheet = new Intent(context, Sheet.class).putExtra("sku", sku).putExtra("type", type);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, sheet, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (Map.Entry<String, String[]> item : owned.entrySet()) {
			if (item.getValue()[0].equals(type)) {
				skus.add(item.getKey());
				data.add(item.getValue()[1]);
				signatures.add(item.getValue()[2]);
			}
		}
		Bundle answer = new Bundle();
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> item : owned.entrySet()) {
			if (item.getValue()[3].equals(purchaseToken)) {
				owned.remove(item.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	/** The sheet's answer: the signed purchase when sku is on sale, else null (not paid). */
	private synchronized Intent pay(String sku, String type) throws Exception {
		if (!prices.containsKey(sku)) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		String data = json("orderId", "GPA.0000-" + (++orders), "packageName", context.getPackageName(), "productId", sku, "purchaseToken", token);
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(signingKey);
		signer.update(data.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(sku, new String[] {type, data, signature, token});
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	private static String json(String... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	/** The purchase sheet: answers at once, with the purchase or "user canceled". */
	public static class Sheet extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			try {
				Intent paid = current.pay(getIntent().getStringExtra("sku"), getIntent().getStringExtra("type"));
				if (paid == null) {
					setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
				} else {
					setResult(RESULT_OK, paid);
				}
			} catch (Exception e) {
				setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 6));
			}
			finish();
		}
	}
}
