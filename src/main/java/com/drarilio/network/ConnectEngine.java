/*
 * Builds and sends the SDK's HTTP requests and turns the JSON replies into stored session, login,
 * invitation and billing state. Each public request method records its API in currentAPI, refills
 * the shared keyList/valueList pairs and calls executeConnect. executeConnect appends common
 * fields, encodes everything into one prm query value and hands the URL to the DateConnect helper
 * when a network is active. Replies arrive through httpResult or httpError. httpResult dispatches
 * on the endpoint string, stores fields in DrariLioInfo, InviteBundle, Storage and CONST, then
 * reports to the single registered OnConnectCompleteListener. The token request must finish first,
 * because every other request is encrypted with a key cut from that token.
 */
package com.drarilio.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.drarilio.invite.InviteBundle;
import com.drarilio.login.CONST;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.login.Storage;
import com.drarilio.tool.EncodeProcessor;
import com.drarilio.tool.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It passes itself to DateConnect in setAll, and results come back through the IConnectRequest
 * callbacks httpResult and httpError.
 */
public class ConnectEngine implements IConnectRequest {
	
	private String TRACE_TAG = ConnectEngine.class.getSimpleName();
	/**
	 * Used for the package version, the network check, localized strings and Storage; only
	 * getInstance assigns it, the constructor does not.
	 */
	private Activity activity;
	/**
	 * Helper that carries out each request; created once with the constructing activity and reused
	 * for every call.
	 */
	private DateConnect data;
	
	/**
	 * Shared instance created lazily by getInstance; all request methods use its single set of
	 * fields.
	 */
	public static ConnectEngine instance;
	ArrayList<String> fileURL = new ArrayList<String>();
	ArrayList<String> fileName = new ArrayList<String>();
	
	/**
	 * Identifies the request being made; one value is stored in currentAPI per call and handed to
	 * the listener with each success.
	 */
	public enum API {
		GET_DRARILIO_TOKEN, 
		GET_DRARILIO_INFO, 
		FACEBOOK_LOGIN, 
		GOOGLE_PLUS_LOGIN, 
		FREE_LOGIN, 
		NORMAL_LOGIN, 
		SIGN_UP,
		SEND_BROADCAST_TOKEN, 
		GET_PAYMENT_INFO, 
		GET_PAYMENT_ORDER_ID, 
		VERIFY_TRANSACTION, 
		GET_INVITATION_SETTING, 
		SEND_INVITATION_RECORD,
		SEND_REWARD_RECORD,
		SEND_PRESS_LIKE,
		GET_GAME_PAY_INFO,
		GET_TWM_PRODUCT_LIST,
		VERIFY_GAME_PAY_TRANSACTION,
		NOTIFY_SERVER,
		GET_FLOAT_VIEW_SETTING
	}
	
	/**
	 * Tells the listener which path failed: DISCONNECT when no network is active, JSONECEPTION
	 * when reply parsing throws, OTHER for encoding failures and for server codes other than 1.
	 */
	public enum ErrorType {
		DISCONNECT,
		JSONECEPTION,
		OTHER
	}
	
	/**
	 * Holds only the most recent request; the listener receives whatever value is stored here when
	 * a reply is handled.
	 */
	private API currentAPI;
	/**
	 * One Error object is reused for every failure, so a listener that keeps it will see its code
	 * and message overwritten by the next failure.
	 */
	private com.drarilio.login.Error error;
	/**
	 * Parallel lists where the key at index i pairs with the value at index i; each request method
	 * clears and refills both.
	 */
	private ArrayList<String> keyList;
	private ArrayList<String> valueList;
	private OnConnectCompleteListener onConnectCompleteListener;
	
	public ConnectEngine(Activity currentActivity) {
		data = new DateConnect(currentActivity);
		error = new com.drarilio.login.Error();
		keyList = new ArrayList<String>();
		valueList = new ArrayList<String>();
	}
	
	/**
	 * Creates the instance on the first call. A later non-null activity replaces the stored one,
	 * and null keeps the previous one, while DateConnect keeps the activity from the first call.
	 */
	public static ConnectEngine getInstance(Activity currentActivity) {
		if (instance == null) {
			instance = new ConnectEngine(currentActivity);
		}
		if (currentActivity != null) {
			instance.activity = currentActivity;
		}
		return instance;
	}
	
	/**
	 * Must be called before any request, because every result and error path calls this listener
	 * directly.
	 */
	public void setOnCompleteListener(OnConnectCompleteListener onComplete) {
		this.onConnectCompleteListener = onComplete;
	}
	
	/**
	 * Sends only the common fields; its reply supplies the token that executeConnect uses as the
	 * encryption key for every other request.
	 */
	public void getDrarilioToken() {
		currentAPI = API.GET_DRARILIO_TOKEN;
		keyList.clear();
		valueList.clear();
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/init/getOAuth", keyList, valueList);
	}
	
	/**
	 * Takes no parameters of its own; resolveDrarilioInfo stores the reply's switches, URLs and
	 * messages.
	 */
	public void getDrarilioInfo() {
		currentAPI = API.GET_DRARILIO_INFO;
		keyList.clear();
		valueList.clear();
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/application-getInit", keyList, valueList);
	}
	
	/**
	 * Sends the access token already held in DrariLioInfo; the reply goes through resolveLogin
	 * like the other login calls.
	 */
	public void facebookLogin() {
		currentAPI = API.FACEBOOK_LOGIN;
		keyList.clear();
		valueList.clear();
		
		keyList.add("accessToken");
		valueList.add(DrariLioInfo.getInstance().getAccessToken());
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/user-fb_login", keyList, valueList);
	}
	
	public void googlePlusLogin() {
		currentAPI = API.GOOGLE_PLUS_LOGIN;
		keyList.clear();
		valueList.clear();
		
		keyList.add("accessToken");
		valueList.add(DrariLioInfo.getInstance().getAccessToken());
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/user-google_login", keyList, valueList);
	}
	
	/**
	 * Identifies the user only by the Android ID, sent under the key device.
	 */
	public void freeLogin() {
		currentAPI = API.FREE_LOGIN;
		keyList.clear();
		valueList.clear();
		
		keyList.add("device");
		valueList.add(DrariLioInfo.getInstance().getAndroidID());
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/user-quick_login", keyList, valueList);
	}
	
	/**
	 * Reads account and password from DrariLioInfo, so both must be stored there first; signUp
	 * sends the same two fields to the register endpoint.
	 */
	public void normalLogin() {
		currentAPI = API.NORMAL_LOGIN;
		keyList.clear();
		valueList.clear();
		
		keyList.add("account");
		valueList.add(DrariLioInfo.getInstance().getAccount());
		keyList.add("paswd");
		valueList.add(DrariLioInfo.getInstance().getPassword());
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/user-login", keyList, valueList);
	}
	
	public void signUp() {
		currentAPI = API.SIGN_UP;
		keyList.clear();
		valueList.clear();
		
		keyList.add("account");
		valueList.add(DrariLioInfo.getInstance().getAccount());
		keyList.add("paswd");
		valueList.add(DrariLioInfo.getInstance().getPassword());
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/user-register", keyList, valueList);
	}
	
	/**
	 * Goes to the push host; httpResult ignores a non-success code from this endpoint, so only
	 * transport and parse failures reach the listener.
	 */
	public void sendBroadcastToken(String userID, String type, String version, String token) {		
		currentAPI = API.SEND_BROADCAST_TOKEN;
		keyList.clear();
		valueList.clear();
		
		keyList.add("account");
		valueList.add(userID);
		keyList.add("os");
		valueList.add(type);
		keyList.add("ver");
		valueList.add(version);
		keyList.add("token");  
		valueList.add(token);  
		
		executeConnect("https://push.sdkhost.example/pushmessage/send", keyList, valueList);
	}
	
	/**
	 * The caller's state is sent under the key status.
	 */
	public void getPaymentInfo(String state) {
		currentAPI = API.GET_PAYMENT_INFO;
		keyList.clear();
		valueList.clear();
		
		keyList.add("status");
		valueList.add(state);
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/billing-getGoogleBillingItem", keyList, valueList);
	} 
	
	/**
	 * The parameter names differ from the keys sent: clientType goes as platformType, paymentType
	 * as channel and extra as returnUrl.
	 */
	public void getPaymentOrderID(String uid, String amount, String currency, String clientType, String paymentType, String extra) {
		currentAPI = API.GET_PAYMENT_ORDER_ID;
		keyList.clear();
		valueList.clear();
		
		keyList.add("uid");
		valueList.add(uid);
		keyList.add("amount");
		valueList.add(amount);
		keyList.add("currency");
		valueList.add(currency);
		keyList.add("platformType");
		valueList.add(clientType);
		keyList.add("channel");
		valueList.add(paymentType);
		keyList.add("returnUrl");
		valueList.add(extra);
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/billing-order", keyList, valueList);
	}
	
	/**
	 * Extra is sent as token, goodsID as productid and v3OrderID as txid.
	 */
	public void verifyTransaction (String v2OrderID, String serverID, String playerID, String goodsID, String v3OrderID, String Extra) {
		currentAPI = API.VERIFY_TRANSACTION;
		keyList.clear();
		valueList.clear();
		
		keyList.add("orderid");
		valueList.add(v2OrderID);
		keyList.add("serverid");
		valueList.add(serverID);
		keyList.add("playerid");
		valueList.add(playerID);
		keyList.add("productid"); 
		valueList.add(goodsID);
		keyList.add("txid");  
		valueList.add(v3OrderID);
		keyList.add("token");  
		valueList.add(Extra);
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/billing-googleBillingDone", keyList, valueList);
	}
	
	/**
	 * Records GET_INVITATION_SETTING; the reply is loaded into InviteBundle by
	 * resolveInvitationSetting.
	 */
	public void inviteFriend(String account, String serverID, String playerID) {
		currentAPI = API.GET_INVITATION_SETTING;
		keyList.clear();
		valueList.clear();
		
		keyList.add("account");  
		valueList.add(account);
		keyList.add("server_id");  
		valueList.add(serverID);
		keyList.add("role_id");  
		valueList.add(playerID);
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/fbinvite-getSetting", keyList, valueList);
	}
	
	/**
	 * namelist is converted to a string, so the inner parameter object carries it as a JSON text
	 * value rather than a nested object.
	 */
	public void sendInvitation(String account, String serverID, String playerID, String act_id, JSONObject namelist) {
		currentAPI = API.SEND_INVITATION_RECORD;
		keyList.clear();
		valueList.clear();
		
		keyList.add("account");
		valueList.add(account);
		keyList.add("server_id");
		valueList.add(serverID);
		keyList.add("role_id");
		valueList.add(playerID);
		keyList.add("act_id");
		valueList.add(act_id);
		keyList.add("namelist");
		valueList.add(namelist.toString());
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/fbinvite-setInvite", keyList, valueList);
	}
	
	/**
	 * The reply is passed to the listener unchanged through resolveRewardRecord.
	 */
	public void sendRewardRecord(String account, String serverID, String playerID, String act_id, String reward) {
		currentAPI = API.SEND_REWARD_RECORD;
		keyList.clear();
		valueList.clear();
		
		keyList.add("account");
		valueList.add(account);
		keyList.add("server_id");
		valueList.add(serverID);
		keyList.add("role_id");
		valueList.add(playerID);
		keyList.add("act_id");
		valueList.add(act_id);
		keyList.add("reward");
		valueList.add(reward);
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/fbinvite-setReceiveResult", keyList, valueList);
	}
	
	/**
	 * The like value is sent under the key isLike, and the reply is forwarded unchanged through
	 * resolvePressLike.
	 */
	public void sendPressLike(String account, String serverID, String playerID, String act_id, String fb_like) {
		currentAPI = API.SEND_PRESS_LIKE;
		keyList.clear();
		valueList.clear();
		
		keyList.add("account");
		valueList.add(account);
		keyList.add("server_id");
		valueList.add(serverID);
		keyList.add("role_id");
		valueList.add(playerID);
		keyList.add("act_id");
		valueList.add(act_id);
		keyList.add("isLike");
		valueList.add(fb_like);
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/fbinvite-setLike", keyList, valueList);
	}
	
	public void getGamePayInfo() {
		currentAPI = API.GET_GAME_PAY_INFO;
		keyList.clear();
		valueList.clear();
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/billing-thirdPartyItem", keyList, valueList);
	}
	
	/**
	 * Always sends status 1, unlike getPaymentInfo, which takes the status from the caller.
	 */
	public void getTWMProductList() {
		currentAPI = API.GET_TWM_PRODUCT_LIST;
		keyList.clear();
		valueList.clear();
		
		keyList.add("status");
		valueList.add("1");
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/billing-getTwmBillingItem", keyList, valueList);
	}
	
	/**
	 * Unlike verifyTransaction it sends no token field; the endpoint is chosen from type below.
	 */
	public void verifyGamePayTransaction(String v1OrderID, String v2OrderID, String serverID, String playerID, String goodsID, String v3OrderID, String type) {
		currentAPI = API.VERIFY_GAME_PAY_TRANSACTION;
		keyList.clear();
		valueList.clear();
		
		keyList.add("v1_orderid");
		valueList.add(v1OrderID);
		keyList.add("orderid");
		valueList.add(v2OrderID);
		keyList.add("serverid");
		valueList.add(serverID);
		keyList.add("playerid");
		valueList.add(playerID);
		keyList.add("productid");
		valueList.add(goodsID);
		keyList.add("txid");
		valueList.add(v3OrderID);
		
		String url = "";
		// type is compared ignoring case, and the three MYCARD_ values share one endpoint. For
		// example, type "twm" picks the twmBillingDone URL, while a type matching none leaves url
		// as the empty string.
		if (type.equalsIgnoreCase("MYCARD_INGAME") || type.equalsIgnoreCase("MYCARD_BILLING") || type.equalsIgnoreCase("MYCARD_POINT")) {
			url = "https://api.sdkhost.example/sdkapi/api/function/get/billing-mycardBillingDone";
		}
		else if (type.equalsIgnoreCase("TWM")) {
			url = "https://api.sdkhost.example/sdkapi/api/function/get/billing-twmBillingDone";
		}
		else if (type.equalsIgnoreCase("FET")) {
			url = "https://api.sdkhost.example/sdkapi/api/function/get/billing-fetBillingDone";
		} 
		else if (type.equalsIgnoreCase("CHT")) {
			url = "https://api.sdkhost.example/sdkapi/api/function/get/billing-chtBillingDone";
		}
		else if (type.equalsIgnoreCase("EZPAY")) {
			url = "https://api.sdkhost.example/sdkapi/api/function/get/billing-ezpayBillingDone";
		}
		
		executeConnect(url, keyList, valueList);
	}
	
	public void notifyServer(String v1OrderID) {
		currentAPI = API.NOTIFY_SERVER;
		keyList.clear();
		valueList.clear();
		
		keyList.add("v1_orderid");
		valueList.add(v1OrderID);
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/billing-billingFeedBackActivity", keyList, valueList);
	}
	
	/**
	 * userID is sent under uid and activityId under type.
	 */
	public void getFloatViewSetting(String userID, String activityId) {
		currentAPI = API.GET_FLOAT_VIEW_SETTING;
		keyList.clear();
		valueList.clear();
		
		keyList.add("uid");
		valueList.add(userID);
		keyList.add("type");
		valueList.add(activityId);
		
		executeConnect("https://api.sdkhost.example/sdkapi/api/function/get/billing-shoppingGuildItem", keyList, valueList);
	}
	
	 /**
	 * Execute Connect
	 * @param api
	 * @param keyList
	 * @param valueList
	 */
	public void executeConnect(String api, ArrayList<String> keyList, ArrayList<String> valueList) {
		// Receives the encoded parameters; if encoding fails, the catch returns before any request
		// is made.
		String outsidePrmBase64 = "";
		try {
			JSONObject insidePrm = new JSONObject();
			if (keyList != null && valueList != null) {
				// Appends the five common fields to the caller's lists themselves, so they grow by
				// five entries until the next request method clears them.
				keyList.add("appName");
				valueList.add(DrariLioInfo.getInstance().getAppName());
				keyList.add("appChannel");
				valueList.add(DrariLioInfo.getInstance().getAppChannel());
				keyList.add("advertisingId");
				valueList.add(DrariLioInfo.getInstance().getAdvertisingId());
				keyList.add("build_version");
				// getPackageInfo can throw for an unknown package, which the catch below reports
				// as an OTHER error.
				int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				valueList.add(String.valueOf(versionCode));
				keyList.add("lang");
				valueList.add(CONST.APP_LANGUAGE);
				
				// Pairs keys and values by index, and a repeated key keeps its last value, so a
				// caller's own lang entry would be replaced by the appended CONST.APP_LANGUAGE. A
				// value list shorter than the key list throws and ends in the catch.
				for (int index = 0; index < keyList.size(); index++) {
					insidePrm.put(keyList.get(index), valueList.get(index));
				}
			}
			
			// resolveDrarilioInfo can set CONST.DEBUG from the server, which turns this plaintext
			// log on or off.
			if (CONST.DEBUG) {
				Log.d(TRACE_TAG, insidePrm.toString());
			}
			// The token request cannot be encrypted yet because the key comes from its own reply,
			// so it is only Base64-encoded.
			if (currentAPI == API.GET_DRARILIO_TOKEN) {
				outsidePrmBase64 = EncodeProcessor.Base64(insidePrm.toString());
			} else {
				// The DES key is the first 8 characters of the stored token; a null token or one
				// shorter than 8 characters throws and is reported as OTHER.
				String key = DrariLioInfo.getInstance().getDrarilioToken().substring(0, 8);
				String insidePrmDES = EncodeProcessor.encryptDES(insidePrm.toString(), key);
				
				// The outer object holds both the encrypted parameters and the token itself, and
				// the whole object is Base64-encoded into the prm value.
				JSONObject outsidePrm = new JSONObject();
				outsidePrm.put("prm", insidePrmDES);
				outsidePrm.put("token", DrariLioInfo.getInstance().getDrarilioToken());
				outsidePrmBase64 = EncodeProcessor.Base64(outsidePrm.toString());
			}
		} catch (Exception e) {
			// Any failure while building the parameters is reported as OTHER with an empty code,
			// and nothing is sent.
			Log.e(TRACE_TAG, "Exception : " + e.toString());
			error.setErrorCode("").setErrorMessage(e.toString());
			onConnectCompleteListener.onError(ErrorType.OTHER, error);
			return;
		}
		
		// The bare endpoint goes to setAll next to the full URL; httpResult switches on such
		// endpoint strings, so they must match its case labels exactly.
		if (isConnected()) {
			data.setAll(this, api, api + "?prm=" + outsidePrmBase64);
			data.startRun();
		} else {
			// With no active network nothing is sent, and the listener gets DISCONNECT with a
			// localized message.
			error.setErrorCode("").setErrorMessage(Utilities.getString(activity, "Disconnect"));
			onConnectCompleteListener.onError(ErrorType.DISCONNECT, error);
		}
	}
	
	/**
	 * Stores the token before notifying, so a listener that starts the next request right away
	 * already has the key.
	 */
	private void resolveDrarilioToken(JSONObject jBHttpResult) throws JSONException {
		String token = jBHttpResult.getString("token");
		DrariLioInfo.getInstance().setDrarilioToken(token);
		
		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}

	/**
	 * Optional fields use opt calls and default to empty. info and the four URLs read with
	 * getString at the end are required, and if one is missing httpResult reports JSONECEPTION
	 * after the earlier setters have already run.
	 */
	private void resolveDrarilioInfo(JSONObject jBHttpResult) throws JSONException {
		String fbAppID = jBHttpResult.optString("fb_appid");
		DrariLioInfo.getInstance().setFacebookAppID(fbAppID);
		
		String backgroundImageUrl;
		// Picks the background for the app language: zh_TW reads background, zh_CN reads
		// background_cn, and any other language reads background_en.
		if (CONST.APP_LANGUAGE.equalsIgnoreCase("zh_TW")) {
			backgroundImageUrl = jBHttpResult.optString("background");
		} else if (CONST.APP_LANGUAGE.equalsIgnoreCase("zh_CN")) {
			backgroundImageUrl = jBHttpResult.optString("background_cn");
		} else {
			backgroundImageUrl = jBHttpResult.optString("background_en");
		}
		DrariLioInfo.getInstance().setBackgroundImageUrl(backgroundImageUrl);
		
		String sdkAdState = jBHttpResult.optString("isShowAd");
		DrariLioInfo.getInstance().setShowAd(sdkAdState);
		
		String gameUpdateUrl = jBHttpResult.optString("gameUpdateUrl");
		DrariLioInfo.getInstance().setGameUpdateUrl(gameUpdateUrl);
		
		JSONObject info = jBHttpResult.getJSONObject("info");
		
		int version = info.optInt("version");
		DrariLioInfo.getInstance().setVersion(version);
		
		String updateState = info.optString("isUpdate");
		DrariLioInfo.getInstance().setUpdateState(updateState);
		
		String updateUrl = info.optString("updateURL");
		DrariLioInfo.getInstance().setUpdateUrl(updateUrl);
		
		String adSwitch = info.optString("ad_switch");
		String postSwitch = info.optString("postSwitch");
		
		// Each login switch object supplies a switch value and a desc message for when that login
		// is turned off.
		JSONObject fbObject = info.optJSONObject("fb_login_switch");
		String facebookSwitch = fbObject.optString("switch");
		String facebookMessage = fbObject.optString("desc");
		
		JSONObject gpObject = info.optJSONObject("gp_login_switch");
		String googlePlusSwitch = gpObject.optString("switch");
		String googlePlusMessage = gpObject.optString("desc");
		
		JSONObject quickObject = info.optJSONObject("free_login_switch");
		String quickSwitch = quickObject.optString("switch");
		String quickMessage = quickObject.optString("desc");
		
		JSONObject originalObject = info.optJSONObject("normal_login_switch");
		String originalSwitch = originalObject.optString("switch");
		String originalMessage = originalObject.optString("desc");
		
		JSONObject registerObject = info.optJSONObject("signup_switch");
		String registerSwitch = registerObject.optString("switch");
		String registerMessage = registerObject.optString("desc");
		
		DrariLioInfo.getInstance().setSwitch(adSwitch, postSwitch, facebookSwitch, googlePlusSwitch, quickSwitch, originalSwitch, registerSwitch);
		DrariLioInfo.getInstance().setLoginDisableMessage(facebookMessage, googlePlusMessage, quickMessage, originalMessage, registerMessage);
		
		// Ad credentials are saved through Storage only when ad_switch is 1, ignoring case;
		// otherwise values saved earlier stay.
		if (adSwitch.equalsIgnoreCase("1")) {
			String appid = info.optString("ad_appid");
			String signature = info.optString("ad_signature");
			Storage.getInstance().saveData(activity, CONST.KEY_OF_AD_APP_ID, appid);
			Storage.getInstance().saveData(activity, CONST.KEY_OF_AD_SIGNATURE, signature);
		}
		
		// The post object is read only when postSwitch is 1, and it must then be present at the
		// top level of the reply.
		if (postSwitch.equalsIgnoreCase("1")) {
			JSONObject postObject = jBHttpResult.getJSONObject("post");
			String title = postObject.optString("postTitle");
			String message = postObject.optString("postValue");
			DrariLioInfo.getInstance().setAnnouncement(title, message);
		}
		
		// A server debug flag of 1 enables DEBUG; any other or missing value disables it.
		CONST.DEBUG = (info.optInt("debug") == 1) ? true : false;
		CONST.CHANGE_DATA = jBHttpResult.getString("changeInfo");
		CONST.FOGET_PASSWORD = jBHttpResult.getString("forgetPassword");
		CONST.ACCOUNT_MANAGER = jBHttpResult.getString("accountSetting");
		CONST.DATA_VERIFY = jBHttpResult.getString("checkInfo");
		
		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}
	
	/**
	 * Shared by all five login and sign-up endpoints.
	 */
	private void resolveLogin(JSONObject jBHttpResult) throws JSONException {
		String uid = jBHttpResult.optString("uid");
		DrariLioInfo.getInstance().setUserID(uid);
		
		String session = jBHttpResult.optString("session");
		DrariLioInfo.getInstance().setSession(session);
		
		String account = jBHttpResult.optString("account");
		DrariLioInfo.getInstance().setAccount(account);
		
		String loginState = jBHttpResult.optString("firstLogin");
		DrariLioInfo.getInstance().setLoginState(loginState);
		
		String verifyState = jBHttpResult.optString("showVerify");
		DrariLioInfo.getInstance().setVerifyState(verifyState);
		
		String adState = jBHttpResult.optString("showAd");
		// The login reply can only change the ad flag while it is still 1: init 1 then login 0
		// gives 0, but init 0 then login 1 stays 0.
		if (DrariLioInfo.getInstance().getShowAd().equalsIgnoreCase("1")) {
			DrariLioInfo.getInstance().setShowAd(adState);
		}
		
		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}
	
	/**
	 * setting, invite_list and receive_list are required objects; a missing one throws before the
	 * listener is called and leaves InviteBundle partly updated.
	 */
	private void resolveInvitationSetting(JSONObject jBHttpResult) throws JSONException {
		InviteBundle inviteBundle = InviteBundle.getInstance();
		
		//get setting
		JSONObject settings = jBHttpResult.getJSONObject("setting");
		inviteBundle.act_id = settings.optString("act_id");
		inviteBundle.like_info = settings.optString("like_info");
		inviteBundle.first_condition = settings.optInt("first_condition");
		inviteBundle.first_info = settings.optString("first_info");
		inviteBundle.second_condition = settings.optInt("second_condition");
		inviteBundle.second_info = settings.optString("second_info");
		inviteBundle.third_condition = settings.optInt("third_condition");
		inviteBundle.third_info = settings.optString("third_info");
		inviteBundle.fansID = settings.optString("fb_fansID");
		
		//get invite count
		JSONObject inviteList = jBHttpResult.getJSONObject("invite_list");
		inviteBundle.invite_count = inviteList.optInt("invite_count");
		//get invite names
		if (inviteBundle.invite_count != 0) {
			inviteBundle.invite_names = inviteList.optJSONArray("invite_names");
		} else {
			inviteBundle.invite_names = new JSONArray();
		}
		
		//get have reward or not
		JSONObject rewardList = jBHttpResult.getJSONObject("receive_list");
		
		// Each reward flag is true only for the value 1; a missing key reads as 0 and gives false.
		if (rewardList.optInt("like") == 1) {
			inviteBundle.isGetLikeReward = true;
		} else {
			inviteBundle.isGetLikeReward = false;
		}
		
		if (rewardList.optInt("first") == 1) {
			inviteBundle.isGetFirstReward = true;
		} else {
			inviteBundle.isGetFirstReward = false;
		}
		
		if (rewardList.optInt("second") == 1) {
			inviteBundle.isGetSecondReward = true;
		} else {
			inviteBundle.isGetSecondReward = false;
		}
		
		if (rewardList.optInt("third") == 1) {
			inviteBundle.isGetThirdReward = true;
		} else {
			inviteBundle.isGetThirdReward = false;
		}
		
		// isLike comes from the top level of the reply, not from receive_list.
		if (jBHttpResult.optInt("isLike") == 1) {
			inviteBundle.isLike = true;
		} else {
			inviteBundle.isLike = false;
		}
		
		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}
	
	/**
	 * Only the updated invite count is stored in InviteBundle.
	 */
	private void resolveInvitationRecord(JSONObject jBHttpResult) throws JSONException {
		int inviteCount = jBHttpResult.optInt("invite_count");
		InviteBundle.getInstance().invite_count = inviteCount;
		
		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}
	
	/**
	 * Nothing is stored; the reply goes straight to the listener.
	 */
	private void resolveRewardRecord(JSONObject jBHttpResult) throws JSONException {
		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}
	
	/**
	 * Like resolveRewardRecord, this forwards the reply unchanged.
	 */
	private void resolvePressLike(JSONObject jBHttpResult) throws JSONException {
		onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
	}
	
	/**
	 * Connect Callback
	 */
	@SuppressLint("UseValueOf")
	@Override
	public void httpResult(JSONObject jBHttpResult, String api) {
		try {
			// A missing or non-integer code throws and is reported as JSONECEPTION.
			int code = jBHttpResult.getInt("code");
			// Code 1 means success, and the reply is routed by its endpoint string.
			if (code == 1) {
				// An endpoint with no case here, including the push endpoint on success, falls to
				// default and the listener is not called.
				switch (api) {
				case "https://api.sdkhost.example/sdkapi/api/init/getOAuth":
					resolveDrarilioToken(jBHttpResult);
					break;
				case "https://api.sdkhost.example/sdkapi/api/function/get/application-getInit":
					resolveDrarilioInfo(jBHttpResult);
					break;
				case "https://api.sdkhost.example/sdkapi/api/function/get/user-fb_login":					
				case "https://api.sdkhost.example/sdkapi/api/function/get/user-google_login": 
				case "https://api.sdkhost.example/sdkapi/api/function/get/user-quick_login":
				case "https://api.sdkhost.example/sdkapi/api/function/get/user-login":
				case "https://api.sdkhost.example/sdkapi/api/function/get/user-register":
					resolveLogin(jBHttpResult);
					break;
				case "https://api.sdkhost.example/sdkapi/api/function/get/fbinvite-getSetting":
					resolveInvitationSetting(jBHttpResult);
					break;
				case "https://api.sdkhost.example/sdkapi/api/function/get/fbinvite-setInvite":
					resolveInvitationRecord(jBHttpResult);
					break;
				case "https://api.sdkhost.example/sdkapi/api/function/get/fbinvite-setReceiveResult":
					resolveRewardRecord(jBHttpResult);
					break;
				case "https://api.sdkhost.example/sdkapi/api/function/get/fbinvite-setLike":
					resolvePressLike(jBHttpResult);
					break;
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-getGoogleBillingItem":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-order":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-googleBillingDone":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-thirdPartyItem":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-getTwmBillingItem":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-twmBillingDone":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-fetBillingDone":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-ezpayBillingDone":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-mycardBillingDone":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-billingFeedBackActivity":
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-chtBillingDone":
					// Billing replies are handed on without storing anything in this class.
					onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
					break;
				case "https://api.sdkhost.example/sdkapi/api/function/get/billing-shoppingGuildItem" :
					onConnectCompleteListener.onSuccess(currentAPI, jBHttpResult);
					break;
				default:
					break;
				}
			} else {
				// For every endpoint except push, the server's code and desc become an OTHER
				// error; a reply without desc ends as JSONECEPTION instead.
				if (!"https://push.sdkhost.example/pushmessage/send".equals(api)) {
					String desc = jBHttpResult.getString("desc");
					error.setErrorCode(String.valueOf(code)).setErrorMessage(desc);
					onConnectCompleteListener.onError(ErrorType.OTHER, error);
				}
			}
		} catch (JSONException e) {
			Log.e(TRACE_TAG, "JSONException : " + e.toString());
			error.setErrorCode("").setErrorMessage(e.toString());
			onConnectCompleteListener.onError(ErrorType.JSONECEPTION, error);
		}
	}
	
	@Override
	public void httpError(int code, String data, ErrorType errorType) {
		// Recreates the shared Error if it is null, then fills it with the transport code and
		// message.
		if (error == null) {
			error = new com.drarilio.login.Error();
		}
		error.setErrorCode(String.valueOf(code));
		error.setErrorMessage(data);
		
		onConnectCompleteListener.onError(errorType, error);
	}
	
	/**
	 * Check Connect State
	 */
	private boolean isConnected() {
		// Returns true only when an active network exists and reports itself connected;
		// getActiveNetworkInfo returns null when there is none.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	  if (networkInfo != null && networkInfo.isConnected()) {
	  	return true;
	  }
	  else {
	  	return false;
	  }
	}
}
