/*
 * Drives an in-app payment screen as a chain of steps, each posted to one Handler as an
 * enumTransctionStatus ordinal. It fetches the available payment ways, caches their icons in the
 * app's files directory and lists them. When a row is tapped it creates a server order, runs one
 * of three payment paths (TWM, FET or a posted web page) and verifies the result with the server.
 * Server replies arrive through onConnectCompleteListener, which stores the API and JSON in shared
 * fields and runs a Runnable on the UI thread that picks the next step. A paid order is saved to
 * shared preferences, and a saved order left from an earlier run is verified before a new one is
 * created.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarilio.invite.OnCompleteListener;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.ConnectEngine;
import com.drarilio.tool.CustomProgressDialog;
import com.drarilio.tool.MessageDialogBuilder;
import com.drarilio.tool.Permission;
import com.drarilio.tool.ProcessEngine;
import com.drarilio.tool.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamePayProcess extends Activity{
	private Activity activity;
	
	/* View */
	private RelativeLayout llBillingPage;
	
	/* Data */
	private LinkedList<String> picUrl;
	/**
	 * Decoded icons; first the freshly downloaded ones (aligned with downloadPicUrl), then all
	 * icons after readPicture rebuilds it (aligned with picUrl).
	 */
	private ArrayList<Bitmap> pictureList;
	private LinkedList<String> payWayList;
	private LinkedList<String> payWayNameList;
	/**
	 * Subset of picUrl whose files are not yet cached, kept in picUrl order.
	 */
	private LinkedList<String> downloadPicUrl;
	private LinkedList<String> platformTypeList;
	private LinkedList<String> returnUrlList;
	/**
	 * Form fields returned with the order; when set, the web payment path posts them.
	 */
	private JSONObject postAry;
	
	/**
	 * Values of the tapped row, copied by onClickListener and used later to create the order and
	 * pick the payment path.
	 */
	private String payType;
	private String v1OrderId;
	private String payWayName;
	private String platformType;
	private String returnUrl;
	
	/* GamePay */
	private enumPayWay payWay;
	/**
	 * True while a saved order from an earlier run is being verified; verifyTransaction then reads
	 * PreviousOrder instead of PaymentInfo, and a successful verify goes on to create the order
	 * for the current tap.
	 */
	private boolean isRedoPreviousOrder;
	
	/* TWM */
	private int twmVer;
	
	/* Progress */
	private CustomProgressDialog progressDialog;

	/* Message */
	private MessageDialogBuilder messageDialogBuilder;
	private MessageDialogBuilder.MessageDialog messageDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
        // Registers on the shared ConnectEngine so that every server reply in this flow is handled
        // by this activity.
        ConnectEngine.getInstance(activity).setOnCompleteListener(onConnectCompleteListener);
        // All outcomes (success, fail, cancel, unfinished) are reported through this listener
        // taken from GamePay.
        purchaseCompleteListener = GamePay.getInstance().getListener();

        llBillingPage = (RelativeLayout) RelativeLayout.inflate(this, Utilities.getLayoutID(this, "drarilio_billing_page") ,null);
        setContentView(llBillingPage);
        
        // Starts the chain: fetch payment ways, then icons, then build the list.
        sendHandlerMessage(enumTransctionStatus.MSG_GET_PAYWAY_INFO, null, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10001 is the request code checked here; -1 and 0 are Activity.RESULT_OK and
		// RESULT_CANCELED. A RESULT_OK only counts as success when an "order_result" extra is
		// present.
		if (requestCode == 10001) {
			if (resultCode == -1) {
				if (data != null && data.getParcelableExtra("order_result") != null) {
					gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.SUCCESS);
				} else {
					gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
				}
			} else if (resultCode == 0) {
				gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.CANCEL);
			} else if (resultCode == -10001) {
				gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
			}
		}
	}
	
	/*************
	 * Picture *
	 *************/
	private void checkPicture() {
		// Starts from a copy of every URL and removes those already cached; walking backwards
		// keeps index i pointing at the same entry in both lists while removing. The cache file
		// name is the last path segment, so a URL ending in /icons/a.png maps to a.png.
		downloadPicUrl = new LinkedList<String>(picUrl);
		for (int i = picUrl.size()-1; i > -1; i--) {
			String[] tempArray = picUrl.get(i).split("/");
			String fileName = tempArray[tempArray.length-1];
			File file = new File(getFilesDir(), fileName);
			if (file.exists()) {
				downloadPicUrl.remove(i);
			}
		}
		
		if (downloadPicUrl.isEmpty()) {
			sendHandlerMessage(enumTransctionStatus.MSG_READ_PICTURE, null, null);
		} else {
			sendHandlerMessage(enumTransctionStatus.MSG_DOWNLOAD_PICTURE, null, null);
		}
	}
	
	/**
	 * Hands ProcessEngine the URLs still missing and the list to fill; the completion callback
	 * then walks that list, replaces any null entry with the bundled default drawable and moves on
	 * to writing the files.
	 */
	private void downloadPicture() {
        Toast.makeText(activity, "Downloading", Toast.LENGTH_SHORT).show();
        
        if (pictureList == null) {
        	pictureList = new ArrayList<Bitmap>();
        }
        
		ProcessEngine.getInstance(activity).downloadPicture(downloadPicUrl, pictureList, downloadPicUrl.size(), new OnCompleteListener() {
			
			@Override
			public void onComplete(com.drarilio.login.Error error) {
				for (int i = 0; i < pictureList.size(); i++) {
					if (pictureList.get(i) == null) {
						final Bitmap tempPic = BitmapFactory.decodeResource(getResources(),Utilities.getDrawableID(activity, "drarilio_gamepay_default"));
						pictureList.set(i, tempPic);
					}
				}
				
				sendHandlerMessage(enumTransctionStatus.MSG_WRITE_PICTURE, null, null);
			}
			
			@Override
			public void onClose() {
				
			}
		});
	}
	
	/**
	 * Entry i of pictureList is saved under the file name taken from downloadPicUrl entry i, so
	 * both lists must stay in the same order. The first IOException reports a failure and stops,
	 * leaving later icons unwritten.
	 */
	private void writePicture() {
		for (int i = 0; i < pictureList.size(); i++) {
			try {
				String[] tempArray = downloadPicUrl.get(i).split("/");
				String fileName = tempArray[tempArray.length-1];
				File file = new File(getFilesDir(), fileName);
				
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				pictureList.get(i).compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(toString(), "IOException : " + e.toString());
				sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, Utilities.getString(activity, "gamePay_write_picture_fail"));
				return;
			}
		}
		
		sendHandlerMessage(enumTransctionStatus.MSG_READ_PICTURE, null, null);
	}
	
	/**
	 * Rebuilds pictureList from the cache in picUrl order, so each bitmap lines up with payWayList
	 * for the adapter. Downloaded icons are read back from disk here rather than reused.
	 */
	private void readPicture() {
		if (pictureList == null) {
			pictureList = new ArrayList<Bitmap>();
		} else {
			pictureList.clear();
		}
		
		for (int i = 0; i < picUrl.size(); i++) {
			try {
				String[] tempArray = picUrl.get(i).split("/");
				String fileName = tempArray[tempArray.length-1];
				File file = new File(getFilesDir(), fileName);
				
				FileInputStream fileInputStream = new FileInputStream(file);
				final Bitmap picture = BitmapFactory.decodeStream(fileInputStream, null, new BitmapFactory.Options());
				fileInputStream.close();
				
				pictureList.add(picture);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(toString(), "IOException : " + e.toString());
				sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, Utilities.getString(activity, "gamePay_read_picture_fail"));
				return;
			}
		}
		
		sendHandlerMessage(enumTransctionStatus.MSG_CREATE_LIST_VIEW, null, null);
	}
	
	/**************
	 * ListView *
	 **************/
	private void createListView() {
		final ListView listView = (ListView) llBillingPage.findViewById(Utilities.getItemID(activity, "bp_lv_purchase_list"));
		// The adapter receives onClickListener, which uses each row view's id as the index into
		// the parallel lists.
		GamePayAdapter adapter = new GamePayAdapter(activity, pictureList, payWayList, onClickListener);
		listView.setAdapter(adapter);
	}
	
	/****************
	 * Execute Order *
	 *******************/
	private void checkPreviousOrder() {
		// A stored order id of "0" means no saved order; any other value is verified first, and a
		// new order is only created after that verify succeeds.
		SharedPreferences sharedPreferences = activity.getSharedPreferences("DRARILIO", MODE_PRIVATE);
		PreviousOrder.getInstance().setSharedPreferences(sharedPreferences);
		if (PreviousOrder.getInstance().getPreviousOrderId().equalsIgnoreCase("0")) {
			sendHandlerMessage(enumTransctionStatus.MSG_CREATE_ORDER, null, null);
		} else {
			isRedoPreviousOrder = true;
			sendHandlerMessage(enumTransctionStatus.MSG_VERIFY, null, null);
		}
	}
	
	private void executePayment() {
		// TWM with twmVer 1 goes through TWMGamePay, any other version through a full-screen
		// TWMWebDialog, FET through FETGamePay, and every other pay way through a web view that
		// posts the order's form fields. Each path reports back via gamePayNotifyListener, except
		// FETGamePay, which is given no listener here.
		if (payWay == enumPayWay.TWM) {
			if (twmVer == 1) {
				ArrayList<String> permissionList = new ArrayList<String>();
				permissionList.add("android.permission.READ_PHONE_STATE");
				// When checkPermission returns true the request is made and payment resumes in
				// onRequestPermissionsResult with request code 0; otherwise TWMGamePay runs at
				// once.
				if (Permission.getInstance().checkPermission(activity, permissionList)) {
					Permission.getInstance().requestPermissions(activity, Permission.getInstance().getPermissionList(), 0);
				} else {
					TWMGamePay twmGamePay = new TWMGamePay(activity, gamePayNotifyListener);
					twmGamePay.pay();
				}
			} else {
				String domain = "cash.funapp.com.tw";
				PaymentInfo productInfo = PaymentInfo.getInstance();
				Bundle bundle = new Bundle();
				bundle.putString("contentID", productInfo.getProductId());
				bundle.putString("extraInfo", productInfo.getOrderId());
				TWMWebDialog payDialog = new TWMWebDialog(this, domain, "game-payweb/payment/payRequestWeb", bundle, android.R.style.Theme_NoTitleBar_Fullscreen, gamePayNotifyListener);
				payDialog.show();
			}
		} else if (payWay == enumPayWay.FET) {
			new FETGamePay(activity).pay();
		} else {
			String postData = "";
			if (postAry != null) {
				// optString yields an empty string for a missing key, so every field is present in
				// the body even if the server left it out; if postAry is null the body is empty.
				postData =  "payments=" + Uri.encode(postAry.optString("payments"))
							+ "&appid=" + Uri.encode(postAry.optString("appid"))
							+ "&account=" + Uri.encode(postAry.optString("account"))
							+ "&returnUrl=" + Uri.encode(postAry.optString("returnUrl"))
							+ "&amount=" + Uri.encode(postAry.optString("amount"))
							+ "&orderid=" + Uri.encode(postAry.optString("orderid"));
			}

			new WebViewGamePay(activity, gamePayNotifyListener)
					.createWebView(llBillingPage, "drarilioBilling")
					.postUrl(postData);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 0 is the one used by executePayment; a grant re-runs executePayment, which
		// now finds the permission in place and starts TWMGamePay.
		if (requestCode == 0) {
			if (grantResults == null || grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
				Toast.makeText(this, "Permission is denied", Toast.LENGTH_SHORT).show();
				gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
			} else {
				executePayment();
			}
		}
	}
	
	/**
	 * Saved before verification so that, if verification does not complete, checkPreviousOrder
	 * finds this order on the next purchase and verifies it first.
	 */
	private void saveOrder() {
		PaymentInfo paymentInfo = PaymentInfo.getInstance();
		SharedPreferences sharedPreferences = activity.getSharedPreferences("DRARILIO", MODE_PRIVATE);
		PreviousOrder.getInstance().setSharedPreferences(sharedPreferences);
		PreviousOrder.getInstance().storePreviousOrder(paymentInfo.getV1OrderId(), paymentInfo.getOrderId(), paymentInfo.getServerId() ,paymentInfo.getRoleId(), paymentInfo.getProductId(), paymentInfo.getTransactionId(), payType);

	}
	
	private void verifyTransaction() {
		String orderID = null;
		// The local payType shadows the field, so a restored order is verified with its own saved
		// pay type rather than the current tap's.
		String serverId = null, roleId = null, productId = null, transactionId = null, payType = null;
		if (isRedoPreviousOrder) {
			PreviousOrder previousOrder = PreviousOrder.getInstance();
			v1OrderId = previousOrder.getPreviousV1OrderId();
			orderID = previousOrder.getPreviousOrderId();
			serverId = previousOrder.getPreviousServerId();
			roleId = previousOrder.getPreviousRoleId();
			productId = previousOrder.getPreviousProductId();
			transactionId = previousOrder.getPreviousTransactionId();
			payType = previousOrder.getPreviousPayType();
		} else {
			PaymentInfo paymentInfo = PaymentInfo.getInstance();
			// v1OrderId is kept in the field because notifyServer sends it after verification.
			v1OrderId = paymentInfo.getV1OrderId();
			orderID = paymentInfo.getOrderId();
			serverId = paymentInfo.getServerId();
			roleId = paymentInfo.getRoleId();
			productId = paymentInfo.getProductId();
			transactionId = paymentInfo.getTransactionId();
			payType = this.payType;
		}

		ConnectEngine.getInstance(activity).verifyGamePayTransaction(v1OrderId, orderID, serverId, roleId, productId, transactionId, payType);
	}
	
	private void notifyServer() {
		ConnectEngine.getInstance(activity).notifyServer(v1OrderId);
	}
	
	/**
	 * Success stores the API and JSON in fields read by runnable and hands off to the UI thread;
	 * each reply overwrites the previous one before runnable runs. Errors go straight to
	 * MSG_FAILED with the server's code and text.
	 */
	private OnConnectCompleteListener onConnectCompleteListener = new OnConnectCompleteListener() {
        @Override
        public void onSuccess(ConnectEngine.API api, JSONObject result) {
            currentAPI = api;
            connectResult = result;
            runOnUiThread(runnable);
        }

        @Override
        public void onError(ConnectEngine.ErrorType errorType, com.drarilio.login.Error error) {
            sendHandlerMessage(enumTransctionStatus.MSG_FAILED, error.getErrorCode(), error.getErrorMessage());
        }
    };
    
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each branch checks "code" == 1 (defaulting to -1 when absent) and otherwise reports
			// the server's "desc", or a local string when "desc" is missing.
			if (currentAPI == ConnectEngine.API.GET_GAME_PAY_INFO) {
				int code = connectResult.optInt("code", -1);
				if (code == 1) {
					payWayNameList = new LinkedList<String>();
					payWayList = new LinkedList<String>();
					picUrl = new LinkedList<>();
					platformTypeList = new LinkedList<String>();
					returnUrlList = new LinkedList<>();
					JSONArray item = connectResult.optJSONArray("item");
					// An empty or missing "item" array still leads on to the icon steps with empty
					// lists, so the screen shows no rows.
					if (item != null && item.length() > 0) {
						for (int i = 0; i < item.length(); i++) {
							JSONObject obj = item.optJSONObject(i);
							payWayNameList.add(obj.optString("name"));
							payWayList.add(obj.optString("type"));
							picUrl.add(obj.optString("icon"));
							platformTypeList.add(obj.optString("platformType"));
							returnUrlList.add(obj.optString("returnUrl"));
						}
					}

					sendHandlerMessage(enumTransctionStatus.MSG_CHECK_PICTURE, null, null);
				} else {
					String msg = Utilities.getString(activity, "gamePay_get_payway_info_fail");
					sendHandlerMessage(enumTransctionStatus.MSG_FAILED, String.valueOf(code), connectResult.optString("desc", msg));
				}
			} else if (currentAPI == ConnectEngine.API.GET_PAYMENT_ORDER_ID) {
				PaymentInfo paymentInfo = PaymentInfo.getInstance();
				int code = connectResult.optInt("code", -1);
				if (code == 1) {
					String orderId = connectResult.optString("orderid");
					paymentInfo.setOrderId(orderId);

					String v1OrderId = connectResult.optString("drarilio_v1_oid");
					paymentInfo.setV1OrderId(v1OrderId);

					String webViewUrl = connectResult.optString("redirectUrl");
					paymentInfo.setWebViewUrl(webViewUrl);

					postAry = connectResult.optJSONObject("postAry");
					
					// TWM orders first fetch the TWM product list to map the product id; every
					// other pay type goes straight to purchase.
					if (payType.equalsIgnoreCase("TWM")) {
						sendHandlerMessage(enumTransctionStatus.MSG_GET_TWM_PRODUCT_LIST, null, null);
					} else {
						sendHandlerMessage(enumTransctionStatus.MSG_PURCHASE, null, null);
					}
				} else {
					String msg = Utilities.getString(activity, "gamePay_create_order_error");
					sendHandlerMessage(enumTransctionStatus.MSG_FAILED, String.valueOf(code), connectResult.optString("desc", msg));
				}
			} else if(currentAPI == ConnectEngine.API.GET_TWM_PRODUCT_LIST) {
				if (connectResult.optInt("code", -1) == 1) {
					// A reply without "sdk_ver" selects version 1, the TWMGamePay path.
					twmVer = connectResult.optInt("sdk_ver", 1);
					JSONArray itemList = connectResult.optJSONArray("itemList");
					if (itemList != null && itemList.length() > 0) {
						for (int i = 0; i < itemList.length(); i++) {
							JSONObject obj = itemList.optJSONObject(i);
							String googleProductID = obj.optString("goog_productid");
							// Replaces the product id with the TWM one whose "goog_productid"
							// matches; if none matches the id stays as it was and the purchase
							// still proceeds.
							if (googleProductID.equalsIgnoreCase(PaymentInfo.getInstance().getProductId())) {
								String productId = obj.optString("productid");
								PaymentInfo.getInstance().setProductId(productId);
								break;
							}
						}
						
						sendHandlerMessage(enumTransctionStatus.MSG_PURCHASE, null, null);
					} else {
						sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, Utilities.getString(activity, "gamePay_get_payway_info_empty"));
					}
				} else {
					String msg = Utilities.getString(activity, "gamePay_product_list_empty");
					sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, connectResult.optString("desc", msg));
				}
			} else if (currentAPI == ConnectEngine.API.VERIFY_GAME_PAY_TRANSACTION) {
				if (connectResult.optInt("code", -1) == 1) {
					// The saved order is cleared on every successful verify, whether restored or
					// new.
					PreviousOrder.getInstance().clearPreviousOrder();			
					if (isRedoPreviousOrder) {
						isRedoPreviousOrder = false;
						showMsg(null, Utilities.getString(activity, "gamePay_restore_success"));
						sendHandlerMessage(enumTransctionStatus.MSG_CREATE_ORDER, null, null);
					} else {
						// Both messages are queued in this order, so the Handler delivers
						// MSG_SUCCESS (which calls finish) before MSG_NOTIFY sends the notify
						// request.
						sendHandlerMessage(enumTransctionStatus.MSG_SUCCESS, null, null);
						sendHandlerMessage(enumTransctionStatus.MSG_NOTIFY, null, null);
					}
				} else {
					String msg = Utilities.getString(activity, "gamePay_verify_error");
					sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, connectResult.optString("desc", msg));
					// The server is notified even when verification fails.
					sendHandlerMessage(enumTransctionStatus.MSG_NOTIFY, null, null);
				}
			}
		}
	};
	
	private GamePayNotifyListener gamePayNotifyListener = new GamePayNotifyListener() {
		@Override
		public void Notify(NotifyStatus status) {
			// Success saves the order and then verifies it; errors and unfinished payments end the
			// flow through the Handler.
			if (status == NotifyStatus.SUCCESS) {
				saveOrder();
				sendHandlerMessage(enumTransctionStatus.MSG_VERIFY, null, null);
			} else if (status == NotifyStatus.CANCEL) {
				// Cancelled by the user: nothing to report
			} else if (status == NotifyStatus.ERROR) {
				sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, Utilities.getString(activity, "gamePay_purchase_fail"));
			} else if (status == NotifyStatus.UNFINISH) {
				sendHandlerMessage(enumTransctionStatus.MSG_UNFINISH, null, null);
			}
		}
	};
	
	private Handler billingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what holds an enum ordinal, so values()[what] maps it back; senders must use
			// sendHandlerMessage or ordinal() for this to hold.
			switch (enumTransctionStatus.values()[msg.what]) {
				case MSG_GET_PAYWAY_INFO: {
					showProgressDialog();
					ConnectEngine.getInstance(activity).getGamePayInfo();
				} break;
				case MSG_CHECK_PICTURE: {
					checkPicture();
				} break;
				case MSG_READ_PICTURE: {
					readPicture();
				} break;
				case MSG_DOWNLOAD_PICTURE: {
					downloadPicture();
				} break;
				case MSG_WRITE_PICTURE: {
					writePicture();
				} break;
				case MSG_CREATE_LIST_VIEW: {
					dismissProgressDialog();
					createListView();
				} break;
                case MSG_CREATE_ORDER: {
                    showProgressDialog();
                    // The price goes out with the fixed currency "TWD" and the row values copied
                    // in onClickListener.
                    ConnectEngine.getInstance(activity).getPaymentOrderID(
                            DrariLioInfo.getInstance().getUserID(),
                            PaymentInfo.getInstance().getProductPrice(),
							"TWD",
							platformType,
							payWayName,
                            returnUrl);
                } break;
				case MSG_GET_TWM_PRODUCT_LIST: {
					ConnectEngine.getInstance(activity).getTWMProductList();
				} break;
				case MSG_PURCHASE: {
                    dismissProgressDialog();

					executePayment();
				} break;
                case MSG_VERIFY: {
                    showProgressDialog();
                    verifyTransaction();
                } break;
                case MSG_NOTIFY: {
                    notifyServer();
                } break;
				case MSG_SUCCESS: {
					dismissProgressDialog();
					purchaseCompleteListener.Sucess();
					finish();
				} break;
				case MSG_FAILED: {
					dismissProgressDialog();
					purchaseCompleteListener.Fail();
					
					// When no text was attached, the getString defaults give empty strings, so
					// showMsg shows an empty message. The activity stays open after a failure.
					if (msg.getData() != null) {
						showMsg(msg.getData().getString("errorCode", ""), msg.getData().getString("errorMessage", ""));
					}
				} break;
				case MSG_CANCEL: {
					dismissProgressDialog();
					purchaseCompleteListener.Cancel();
					finish();
				} break;
                case MSG_UNFINISH: {
                    dismissProgressDialog();
                    purchaseCompleteListener.Unfinish();
                    finish();
                } break;
				// Reached only by a status constant added without its own case.
				default: {
					showMsg(null, "Process interrupted");
				} break;
			}
		}
	};
	
	/*******************
	 * Other Function *
	 *******************/
	private void showProgressDialog() {
		// The dialog is built once and reused; isShowing guards keep repeated show or dismiss
		// calls from stacking or failing.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(activity, Utilities.getStyleID(activity, "CommProgressDialog"));
			progressDialog.setMessage(Utilities.getString(activity, "Loading_message"));
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	private void showMsg(final String errorCode, final String errorMessage) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				// With a code the text becomes message plus code, e.g. "Timeout" and "500" give
				// "Timeout(Code:500)"; a null or empty code shows the message alone.
				String msg = errorMessage;
				if (errorCode != null && !errorCode.equals("")) {
					msg = String.format("%1$s(Code:%2$s)", errorMessage, errorCode);
				}
				
				if (messageDialogBuilder == null) {
					messageDialogBuilder = new MessageDialogBuilder(activity);
				}
                messageDialog = messageDialogBuilder
                        .setMessage(msg)
                        .build()
                        .show();
			}
		});
	}
	
	/**
	 * A Bundle is attached only when errorMessage is non-null; errorCode is added only alongside
	 * it, so a code without a message is dropped.
	 */
	private void sendHandlerMessage(enumTransctionStatus status, String errorCode, String errorMessage) {
		if (errorMessage != null) {
			Bundle data = new Bundle();
			if (errorCode != null) {
				data.putString("errorCode", errorCode);
			}
			data.putString("errorMessage", errorMessage);
			Message message = new Message();
	    	message.what = status.ordinal();
	    	message.setData(data);
			billingHandler.sendMessage(message);
		} else {
			billingHandler.sendEmptyMessage(status.ordinal());
		}
	}
	
	public void onBackPressed() {
		// In WEBVIEW mode the first back press removes the last child if it is a WebView and
		// clears payWay, so the next press falls to the else branch and cancels the purchase.
		if (payWay == enumPayWay.WEBVIEW) {
			if (llBillingPage.getChildAt(llBillingPage.getChildCount()-1) instanceof WebView) {
				llBillingPage.removeViewAt(llBillingPage.getChildCount()-1);
			}
			payWay = null;
		} else {
			billingHandler.sendEmptyMessage(enumTransctionStatus.MSG_CANCEL.ordinal());
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String tag = (String)v.getTag();
			// Tags are matched case-insensitively, and toUpperCase(Locale.ROOT) turns "twm" into
			// the constant name TWM for valueOf; any other tag uses the web view path.
			if (tag.equalsIgnoreCase("TWM") || tag.equalsIgnoreCase("FET")) {
				payWay = enumPayWay.valueOf(tag.toUpperCase(Locale.ROOT));
			} else {
				payWay = enumPayWay.WEBVIEW;
			}

			// The view id is used as the index into the parallel lists, so each row must carry its
			// position as its id.
			int index = v.getId();
			payType = payWayList.get(index);
			payWayName = payWayNameList.get(index);
			platformType = platformTypeList.get(index);
			returnUrl = returnUrlList.get(index);

			checkPreviousOrder();
		}
	};
	
    private ConnectEngine.API currentAPI;
	private JSONObject connectResult;
    private PurchaseCompleteListener purchaseCompleteListener;

	/**
	 * Constant order only matters through ordinal(): senders and the Handler both use it, so
	 * constants can be added or moved as long as each has a case.
	 */
	private enum enumTransctionStatus {
	    MSG_GET_PAYWAY_INFO,
		MSG_CHECK_PICTURE,
		MSG_READ_PICTURE,
		MSG_DOWNLOAD_PICTURE,
		MSG_WRITE_PICTURE,
		MSG_CREATE_LIST_VIEW,
		MSG_CREATE_ORDER,
		MSG_GET_TWM_PRODUCT_LIST,
		MSG_PURCHASE,
		MSG_VERIFY,
        MSG_NOTIFY,
        MSG_SUCCESS,
		MSG_FAILED,
		MSG_CANCEL,
        MSG_UNFINISH
    }
	
	private enum enumPayWay {
		FET,
		TWM,
		WEBVIEW
	}
}
