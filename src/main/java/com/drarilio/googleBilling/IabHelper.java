/*
 * Wraps the Play billing binder interface. Queries, purchases and consumption all use the service
 * stored when the connection arrives, so startSetup must report success first. Worker threads hand
 * results to a main-looper Handler. The synchronized asyncOperation flag is taken at the start of
 * each async call. launchPurchaseFlow leaves that flag set until handleActivityResult receives the
 * purchase screen's result.
 */
package com.drarilio.googleBilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play 應用程式內結帳(In-app Billing API 3): 連線到 Play 的結帳服務, 查詢已擁有的項目與商品資訊,
 * 購買(結果由宿主 Activity 的 onActivityResult 交給 handleActivityResult)與消耗。
 * 購買資料須以建構時給的公鑰(Base64 的 X.509 RSA 公鑰)驗證簽章, 驗證不過的不算數。
 * 非同步操作同時只能有一個, 結果都在主執行緒回報。
 */
public class IabHelper {

	/**
	 * 0 and 3 are codes from the Play service; the negative codes are produced locally by this
	 * helper.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Item type strings sent to the service; subs calls are made only when setup found
	 * subscriptions supported.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Thrown by flagStartAsync when another async operation still holds the flag.
	 */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private Context context;
	private String signatureBase64;
	/**
	 * Null until the service connects, and set back to null on disconnect.
	 */
	private IInAppBillingService service;
	/**
	 * True only when inapp billing is supported and the subs probe also returned OK; when false,
	 * queryInventory skips subscriptions.
	 */
	private boolean subscriptionsSupported;
	/**
	 * Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/** 進行中的非同步操作名稱, 沒有時為 null */
	private String asyncOperation;
	/**
	 * requestCode and purchaseListener describe the single purchase awaiting handleActivityResult.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Kept as the application context, so the helper holds no reference to the caller's
		// Activity through the binding.
		this.context = context.getApplicationContext();
		signatureBase64 = base64PublicKey;
	}

	/**
	 * 連線到 Play 的結帳服務並確認支援 API 3; 結果交給 listener
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// bindService needs an explicit intent, so the Play Store package is set.
		serviceIntent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				String packageName = context.getPackageName();
				IabResult result;
				try {
					// Subscriptions are probed only after inapp succeeds; a non-zero inapp reply
					// goes to the listener unchanged.
					int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
						result = new IabResult(response, "Setup successful.");
					} else {
						result = new IabResult(response, "Error checking for billing v3 support.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				// Runs on the main thread, where ServiceConnection callbacks are delivered.
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// A false return means no connection callback will ever come, so the failure is reported
		// here, synchronously.
		if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * 查詢已擁有的項目; querySkuDetails 時再查 moreItemSkus(一般商品)與 moreSubsSkus(訂閱)的商品資訊
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
		Inventory inventory = new Inventory();
		try {
			// Order is owned inapp items, inapp details, then the same for subscriptions; the
			// first failure aborts the rest.
			queryPurchases(inventory, ITEM_TYPE_INAPP);
			if (querySkuDetails) {
				querySkuDetails(inventory, ITEM_TYPE_INAPP, moreItemSkus);
			}
			if (subscriptionsSupported) {
				queryPurchases(inventory, ITEM_TYPE_SUBS);
				if (querySkuDetails) {
					querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSubsSkus);
				}
			}
		} catch (RemoteException e) {
			// Binder and JSON failures map to -1001 and -1002; an IabException from the helpers
			// passes through with its own code.
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return inventory;
	}

	/**
	 * 在背景查詢已擁有的項目, 結果在主執行緒交給 listener
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// The flag is taken before the thread starts, so a concurrent second call throws at once.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				// Stays null when the query fails; the listener then gets the failing result and
				// null.
				Inventory inventory = null;
				try {
					// Owned items only; no SKU details are fetched here.
					inventory = queryInventory(false, null, null);
				} catch (IabException e) {
					result = e.getResult();
				}
				// Released before posting, so the listener may start another async operation from
				// inside its callback.
				flagEndAsync();
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * 開啟 Play 的購買畫面; 宿主 Activity 須把 onActivityResult 交給 handleActivityResult, listener 才會收到結果
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			// Requests an inapp buy intent with an empty developer payload.
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				this.requestCode = requestCode;
				purchaseListener = listener;
				// From here the flag stays set until handleActivityResult clears it.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Any path that does not reach the purchase screen releases the flag and reports
		// synchronously with a null Purchase.
		flagEndAsync();
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * 收回購買畫面的結果; 不是本次購買的 requestCode 時回傳 false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or with no purchase pending, are left to the caller.
		if (purchaseListener == null || requestCode != this.requestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before reporting, so a repeated result for the same code returns
		// false.
		purchaseListener = null;
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		// A missing RESPONSE_CODE extra counts as OK.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// Null data gives -1002 whatever resultCode is. RESULT_OK with an OK response goes to the
		// signature check. RESULT_OK with another response passes that code on, so 7 gives
		// IabResult(7, "Problem purchasing item."). Cancel gives -1005, and any other resultCode
		// gives -1006.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				// A Purchase is built only after the signature verifies; otherwise -1003 is
				// reported with a null Purchase.
				if (verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
					purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} else {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
				}
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * 在背景消耗一筆購買(之後可再買), 結果在主執行緒交給 listener
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// The purchase token identifies what to consume; the message names the SKU in
					// both cases.
					int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				// Released before posting, as in queryInventoryAsync.
				flagEndAsync();
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	private void queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException, IabException {
		Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
		int response = ownedItems.getInt("RESPONSE_CODE");
		// The data and signature lists are parallel: signature i belongs to data entry i.
		ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// A non-OK response code is reported as is; an OK reply missing either list becomes -1002.
		if (response != BILLING_RESPONSE_RESULT_OK || dataList == null || signatureList == null) {
			throw new IabException(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying owned items).");
		}
		boolean verificationFailed = false;
		for (int i = 0; i < dataList.size(); i++) {
			if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
				inventory.addPurchase(new Purchase(itemType, dataList.get(i)));
			} else {
				verificationFailed = true;
			}
		}
		// Verified items are already added, but one bad signature still throws, so
		// queryInventory's caller gets no inventory at all.
		if (verificationFailed) {
			throw new IabException(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).");
		}
	}

	private void querySkuDetails(Inventory inventory, String itemType, List<String> skus) throws RemoteException, JSONException, IabException {
		// Nothing to look up: returns without a service call.
		if (skus == null || skus.isEmpty()) {
			return;
		}
		Bundle query = new Bundle();
		// Copied because the Bundle takes an ArrayList; the caller's list is not kept.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle skuDetails = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
		int response = skuDetails.getInt("RESPONSE_CODE");
		ArrayList<String> detailsList = skuDetails.getStringArrayList("DETAILS_LIST");
		if (response != BILLING_RESPONSE_RESULT_OK || detailsList == null) {
			throw new IabException(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying prices of items).");
		}
		for (String details : detailsList) {
			// Details for an already present SKU replace the earlier entry.
			inventory.addSkuDetails(new SkuDetails(details));
		}
	}

	/**
	 * 以公鑰驗證購買資料的 SHA1withRSA 簽章; 缺公鑰、資料或簽章時不通過
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		// Null or empty input fails before any key is built.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The stored key is Base64-decoded into an X.509 RSA public key on every call.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT))));
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// Malformed Base64 raises IllegalArgumentException, which counts as a failed check,
			// like key or signature errors.
			return false;
		}
	}

	/**
	 * For example, consumeAsync during a running refresh throws, naming both "consume" and
	 * "refresh inventory".
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (asyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
	}

	/**
	 * Releases the flag whichever operation holds it.
	 */
	private synchronized void flagEndAsync() {
		asyncOperation = null;
	}
}
