/*
 * Runs an abstract Android login screen that first fetches server settings, then lets the user
 * sign in through Facebook, Google, a device-bound free login, an account and password form or a
 * sign-up form, and finally hands control to the subclass's playGame. Server calls go through the
 * ConnectEngine singleton, whose OnConnectCompleteListener turns each result into a LoginFlow
 * message for flowHandler, so the steps of the flow run as Handler messages in the order they are
 * posted. The chosen LoginType, account, password and session are kept in DrariLioInfo and
 * persisted through Storage, and that stored account decides on the next launch whether the full
 * login form or the returning-account panel appears. All views are built in code and scaled from a
 * 1920 by 1080 design through WRate and HRate, which setScreen fills in.
 */
package com.drarilio.login;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.drarilio.facebook.FacebookLoginProcess;
import com.drarilio.facebook.FacebookOncompleteListener;
import com.drarilio.google.GoogleLoginProcess;
import com.drarilio.google.GoogleOncompleteListener;
import com.drarilio.invite.OnCompleteListener;
import com.drarilio.network.ConnectEngine;
import com.drarilio.network.UpdateAPK;
import com.drarilio.tool.AppLaunch;
import com.drarilio.tool.CustomProgressDialog;
import com.drarilio.tool.FloatViewController;
import com.drarilio.tool.MessageDialogBuilder;
import com.drarilio.tool.Permission;
import com.drarilio.tool.ProcessEngine;
import com.drarilio.tool.ScreenShot;
import com.drarilio.tool.UncaughtException;
import com.drarilio.tool.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Subclasses supply only the app name, the channel and the game entry point; view building, ad
 * lifecycle forwarding, push registration and the login flow all live here. onCreate must run
 * setScreen before any panel is built, because every size below is multiplied by WRate or HRate
 * and currentOrientation picks each panel's alignment.
 */
public abstract class DrarilioLogin extends Activity {

	/**
	 * Label on the returning-account panel; it is filled from Storage when the panel is built and
	 * rewritten by executeLoginFinish after a first login on this device.
	 */
	private CustomTextView currentAccount;
	private EditText loginAccount, loginPassword;
	private EditText signUpAccount, signUpPassword, signUpPasswordConfirm;
	private RelativeLayout mainLoginView, subLoginView, signUpView, loadingLayout, rootView;
	private ImageView checkClauseInLoginView,checkClauseInSignUpView;
	private RelativeLayout clauseView;
	private TextView versionInfo;
	private ImageView backgroundImage;
	private ImageView moreGame;
	/**
	 * Progress dialog shown by registerBroadcast only while GCMRegistrar.register is being called;
	 * it is dismissed in the finally block right after that call.
	 */
	public static ProgressDialog registerDialog;
	private ProgressDialog progressDialog;

	/**
	 * Names the panel that was last made visible. executeConnectFailed and executeDisconnect log
	 * the user out only when it is SUB_VIEW.
	 */
	public enum LoginView {MAIN_VIEW,SUB_VIEW,SIGN_UP_VIEW}
	public enum OrientationType {landscape,portrait}

	/**
	 * Set only when a show method makes a panel visible, never when one is hidden, so it always
	 * names the last panel shown.
	 */
	private LoginView currentLoginView;
	private OrientationType currentOrientation;
	/**
	 * Written by onCompleteListener.onError just before it posts LOGIN_OR_SIGN_UP_FAILED or
	 * DISCONNECT; the handlers for those messages read the code and message from it.
	 */
	private Error error;
	private Dialog clauseDialog;
	/**
	 * Screen pixels per design pixel. Landscape uses a 1920 by 1080 design, portrait a 1080 by
	 * 1920 one; on a 1280 by 720 landscape screen both come out near 0.667. In portrait onCreate
	 * later replaces WRate with HRate.
	 */
	private float HRate, WRate;
	/**
	 * isInitAd is true only when Chartboost was started, and it gates every later Chartboost call.
	 * isGotoGame tells the post-login extras whether closing them should enter the game.
	 * isGCMFailed skips push registration, and isWebViewOpen routes the back key to the web view.
	 */
	private boolean isInitAd, isGotoGame, isGCMFailed, isWebViewOpen, isInitFlow;
	private DisplayMetrics myDisplayMetrics;

	private CustomWebView customWebView;
	private Activity activity;
	private Announcement announcement;
	private MessageDialogBuilder messageDialogBuilder;
	private MessageDialogBuilder.MessageDialog messageDialog;

	private FacebookLoginProcess facebookLoginProcess;
	private GoogleLoginProcess googleLoginProcess;
	private CallbackManager callbackManager;
	/**
	 * GOOGLE_LOGIN_REQUEST_CODE is passed to googleLoginProcess.executeLogin and matched in
	 * onActivityResult; OVERLAY_PERMISSION_REQ_CODE marks the return from the system overlay
	 * settings screen.
	 */
	private final int GOOGLE_LOGIN_REQUEST_CODE = 9000, OVERLAY_PERMISSION_REQ_CODE = 1234;
	/**
	 * The last flow step that started a server request. The disconnect dialog's button posts it
	 * again, so it is the step a retry repeats.
	 */
	private LoginFlow currentFlow;
	/**
	 * Chosen by the click handlers or restored from Storage. executeLogin picks the ConnectEngine
	 * call from it, and its name() is persisted so ENTER_GAME can replay the same kind of login.
	 */
	private LoginType currentLoginType;

	/**
	 * Counts successful logins since launch or since the last logOut; once it exceeds one,
	 * ShowExtraView skips every extra and enters the game directly.
	 */
	private int loginCount;

	/**
	 * Registered in onCreate. onStop unregisters it and sets it to null, and onStart creates and
	 * registers a new one only when it is null, so the first onStart does not register it twice.
	 */
	private BroadcastReceiver mHandleMessageReceiver = new UjetBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name through Utilities, so the resource must be named
		// "ujloginlayout" and contain a RelativeLayout with the item "mainLayout".
		setContentView(Utilities.getLayoutID(this, "ujloginlayout"));

		activity = this;
		// Defaults to true when nothing was ever saved, and it replaces the field initializer's
		// value. CHECK_CLAUSE and CLAUSE_CONFIRM write the value back.
		isAgreeClause = getSharedPreferences(CONST.PREFERENCE_NAME, MODE_PRIVATE).getBoolean(CONST.KEY_OF_AGREEMENT, true);
		// The handler is process-wide, so it applies to exceptions on every thread, not just this
		// activity's.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtException(activity));
		DrariLioInfo.getInstance().setAppName(getAppName());
		DrariLioInfo.getInstance().setAppChannel(getAppChannel());

		// setLanguage sets CONST.APP_LANGUAGE, which every web-view URL below appends. setScreen
		// must come before any view is built because it fills myDisplayMetrics, WRate, HRate and
		// currentOrientation.
		setLanguage();
		getKeyHash();
		setScreen();

		String androidID = Utilities.getAndroidID(this);
		if(CONST.DEBUG){Log.d(toString(), "Android ID = " + androidID);}
		DrariLioInfo.getInstance().setAndroidID(androidID);

		// The advertising ID is read on a worker thread because
		// AdvertisingIdClient.getAdvertisingIdInfo blocks and refuses to run on the main thread.
		// Each failure is logged, and the finally block then stores an empty string, so
		// DrariLioInfo gets some value once the thread ends; code that reads it earlier may see
		// none.
		new Thread(new Runnable() {
			@Override
			public void run() {

				String advertisingID = "";

				try
				{
					advertisingID = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
					DrariLioInfo.getInstance().setAdvertisingId(advertisingID);
				}
				catch (IllegalStateException e) {Log.e(toString(), "IllegalStateException = " + e.toString());e.printStackTrace();}
				catch (GooglePlayServicesRepairableException e) {Log.e(toString(), "GooglePlayServicesRepairableException = " + e.toString());e.printStackTrace();}
				catch (IOException e) {Log.e(toString(), "IOException = " + e.toString());e.printStackTrace();}
				catch (GooglePlayServicesNotAvailableException e) {Log.e(toString(), "GooglePlayServicesNotAvailableException = " + e.toString());e.printStackTrace();}
				finally
				{
					DrariLioInfo.getInstance().setAdvertisingId(advertisingID);
					if(CONST.DEBUG){Log.d(toString(), "Advertising ID = " + advertisingID);}
				}
			}
		}).start();

		// Runs only when the string resource "Check_Google_Service" equals "true" in any case. A
		// missing Play Store package and a Play Store app labelled "Market" both show the same
		// error, and startup continues either way.
		if (Utilities.getString(activity, "Check_Google_Service").equalsIgnoreCase("true"))
		{
			try {
				if(!isGooglePlayInstalled(activity)) {showErrorDialog(null, Utilities.getString(activity, "Check_Google_Service_error"));}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				showErrorDialog(null, Utilities.getString(activity, "Check_Google_Service_error"));
			}
		}

		final String adAppID = Storage.getInstance().loadStringData(activity,CONST.KEY_OF_AD_APP_ID);
		final String adSignature = Storage.getInstance().loadStringData(activity,CONST.KEY_OF_AD_SIGNATURE);

		// Chartboost starts only when both stored values are present and non-empty; otherwise
		// isInitAd stays false and every ad-related call in this class is skipped.
		if(adAppID != null && adSignature != null &&
				!adAppID.isEmpty() && !adSignature.isEmpty())
		{
			// Configure Chartboost
			Chartboost.startWithAppId(activity, adAppID, adSignature);
			Chartboost.setDelegate(chartBoostDelegate);
			Chartboost.onCreate(activity);
			isInitAd = true;
		}

		// The dialog is created here but stays empty until showContract builds its content on
		// first use.
		clauseDialog = new Dialog(this, Utilities.getStyleID(this, "MyDialog"));
		clauseDialog.setContentView(Utilities.getLayoutID(this, "pwd_dialog_layout"));

		// The same CallbackManager is given to facebookLoginProcess and fed every activity result
		// in onActivityResult, so the Facebook login it starts can receive its answer.
		callbackManager = CallbackManager.Factory.create();
		facebookLoginProcess = new FacebookLoginProcess(activity, callbackManager, facebookOncompleteListener);
		googleLoginProcess = new GoogleLoginProcess(activity).setOncompleteListener(googleOncompleteListener);
		registerReceiver(mHandleMessageReceiver, new IntentFilter(CONST.DISPLAY_MESSAGE_ACTION));

		rootView = (RelativeLayout) findViewById(Utilities.getItemID(this, "mainLayout"));
		rootView.setBackgroundResource(Utilities.getDrawableID(this, "repeat_bg"));

		backgroundImage = new ImageView(activity);

		// Sizes the background art at a 768 by 1080 design ratio. Landscape example at 1280 by
		// 720: width = 720 / 1080 * 768 = 512, and margin = (1280 - 720 - 512) / 2 = 24, which
		// centres the image in the 560 pixels left of the 720-pixel panel aligned to the right.
		float _image_width = 0;
		int _image_margin_x = 0, _image_height = 0;
		if(currentOrientation == OrientationType.landscape)
		{
			_image_width = myDisplayMetrics.heightPixels / 1080f * 768f;
			_image_margin_x = (myDisplayMetrics.widthPixels - (int)(1080f * WRate) - (int)_image_width) / 2;
			_image_height = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		else if(currentOrientation == OrientationType.portrait)
		{
			_image_width = 1080f * WRate;
			_image_height = (int) ((1080f * WRate) / 768f * 1080f);
		}

		RelativeLayout.LayoutParams backgroundImageParams =
				new RelativeLayout.LayoutParams(Math.round(_image_width), _image_height);
		backgroundImageParams.setMargins(_image_margin_x, 0, 0, 0);

		// An image taller than the screen is scaled about its centre by 1080 * WRate / 768 and
		// shifted down by the overflow. Example at 1080 by 1440: the height is 1518 against 1440,
		// so the scale is 1.40625 and the top margin is 78.
		if(currentOrientation == OrientationType.portrait)
		{
			if(_image_height > myDisplayMetrics.heightPixels)
			{
				backgroundImage.setScaleType(ImageView.ScaleType.CENTER);
				backgroundImage.setScaleX((1080f * WRate) / 768f);
				backgroundImage.setScaleY((1080f * WRate) / 768f);
			}

			if(_image_height > myDisplayMetrics.heightPixels)
			{backgroundImageParams.setMargins(0, _image_height - myDisplayMetrics.heightPixels, 0, 0);}

			// From here on, every portrait width multiplied by WRate uses the height ratio, so
			// panels keep their design shape on screens whose aspect differs from 1080 by 1920. At
			// 1200 by 1920, WRate drops from 1.111 to 1, and the 1080-pixel panel is centred with
			// 60-pixel side margins.
			WRate = HRate;

		}

		rootView.addView(backgroundImage, backgroundImageParams);

		// Version label in the bottom-left corner; setDegugMode turns it red in debug builds.
		versionInfo = new TextView(activity);
		versionInfo.setText(CONST.VERSION);
		versionInfo.setTextColor(0xff91c7ff);
		versionInfo.setTextSize(12f);

		RelativeLayout.LayoutParams version_strParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		version_strParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
		version_strParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rootView.addView(versionInfo, version_strParams);

		// Both panels are built here, because each show method creates its panel on first call
		// even when hiding it. logOut, which clears loginPassword, and executeLoginFinish, which
		// updates currentAccount, rely on both existing. An empty stored account shows the full
		// form, and any other value shows the returning-account panel.
		String strAccount = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_ACCOUNT);
		boolean isAccountExist = true;
		if (strAccount.equals("")) {isAccountExist = false;}

		showMainLoginView(!isAccountExist);
		showSubLoginView(isAccountExist);

		// The more-games icon stays hidden until setData finds ads initialised and the server ad
		// switch set to "1"; tapping it opens Chartboost's more-apps page.
		moreGame = new ImageView(activity);
		moreGame.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_more_game"));

		RelativeLayout.LayoutParams moreGameParams =
				new RelativeLayout.LayoutParams((int) (115f * WRate), (int) (84f * HRate));

		moreGameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		moreGameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		moreGame.setVisibility(View.GONE);
		rootView.addView(moreGame, moreGameParams);

		moreGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {Chartboost.showMoreApps("Game Screen");}});

		// Looks up the "<package>.permission.C2D_MESSAGE" permission. When it is absent,
		// isGCMFailed stops REGISTER_BROADCAST from ever being posted, and the user is shown an
		// error.
		try {
			getPackageManager().getPermissionInfo(getPackageName() + ".permission.C2D_MESSAGE", PackageManager.GET_PERMISSIONS);
		}
		catch (NameNotFoundException e) {
			isGCMFailed = true;
			showErrorDialog("", Utilities.getString(activity, "login_Broadcast_setting_error"));
		}

		// The listener must be installed before the first request below, since every server
		// result, success or error, returns through it.
		ConnectEngine.getInstance(activity).setOnCompleteListener(onCompleteListener);

		// The progress dialog stays up until GET_DRARILIO_INFO succeeds or any error arrives. The
		// chain runs token, then info, then SET_DATA, SET_BACKGROUND and REGISTER_BROADCAST.
		showProgressDialog();
		flowHandler.sendEmptyMessage(LoginFlow.GET_DRARILIO_TOKEN.ordinal());

		// AppLaunch.isActivateApp is a static flag; when it is false an error dialog appears, but
		// startup still continues.
		if (!AppLaunch.isActivateApp) {showErrorDialog("","Did not call activateApp!");}

		// From Android 6.0, drawing overlays needs a grant from the system settings screen; older
		// versions enable the floating view at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {requestOverlayPermission();}
		else {FloatViewController.setFloatEnable(true);}
	}

	/**
	 * Opens this package's overlay settings page only when the grant is missing. onActivityResult
	 * then enables the floating view only if the grant exists on return; a refusal leaves
	 * FloatViewController as it was.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestOverlayPermission(){

		if(!Settings.canDrawOverlays(this))
		{
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
		}
		else {FloatViewController.setFloatEnable(true);}
	}

	/**
	 * This initializer is overwritten in onCreate by the stored agreement, so it only matters
	 * before onCreate runs.
	 */
	private boolean isAgreeClause = true;
	/**
	 * msg.what is a LoginFlow ordinal, so reordering LoginFlow stays consistent, but a value
	 * outside LoginFlow.values() throws. The Handler binds to the main thread's Looper because the
	 * activity is constructed there, so each step runs on the UI thread whichever thread posted
	 * it. Only GET_DRARILIO_TOKEN, GET_DRARILIO_INFO and LOGIN_OR_SIGN_UP record currentFlow,
	 * since only they start a request that a retry can repeat.
	 */
	private Handler flowHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (LoginFlow.values()[msg.what]) {

			case GET_DRARILIO_TOKEN:
				currentFlow = LoginFlow.GET_DRARILIO_TOKEN;
				ConnectEngine.getInstance(activity).getDrarilioToken();
				break;

			case GET_DRARILIO_INFO:
				currentFlow = LoginFlow.GET_DRARILIO_INFO;
				ConnectEngine.getInstance(activity).getDrarilioInfo();
				break;

			case SET_DATA:
				setData();
				break;

			case SET_BACKGROUND:
				setBackground();
				break;

			case REGISTER_BROADCAST:
				registerBroadcast();
				break;

			case LOGIN_OR_SIGN_UP:
				currentFlow = LoginFlow.LOGIN_OR_SIGN_UP;
				executeLogin();
				break;

			case LOGIN_OR_SIGN_UP_FINISH:
				executeLoginFinish();
				break;

			case LOGIN_OR_SIGN_UP_FAILED:
				executeConnectFailed();
				break;

			case DISCONNECT:
				executeDisconnect();
				break;

			case SEND_BROADCAST_TOKEN:
				sendBroadcastToken();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shared by every tappable view; the Action stored in the view's tag picks the branch. Each
	 * login branch checks in the same order: a server switch of "0" shows the server's message,
	 * then the version gate runs, then the clause agreement is required.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		public void onClick(View v) {

			// Every view given this listener is tagged with an Action, so the cast and the equals
			// calls never see a foreign tag.
			Action action = (Action) v.getTag();
			String strAccount, strPassword;

			if(action.equals(Action.FACEBOOK_LOGIN))
			{
				if(DrariLioInfo.getInstance().getFacebookLoginSwitch().equals("0"))
				{showErrorDialog("", DrariLioInfo.getInstance().getFacebookLoginMessage());}
				else
				{
					// Login goes on unless checkVersion reports a newer server build and
					// DrariLioInfo's update state is also true; in that case UpdateAPK opens the
					// server's update URL instead. Example: with server version 12, local 10 and
					// update state true, UpdateAPK runs; with the update state false, login
					// proceeds.
					if(!checkVersion() || !DrariLioInfo.getInstance().getUpdateState())
					{
						if(isAgreeClause)
						{
							currentLoginType = LoginType.FACEBOOK_LOGIN;
							String localFacebookAppID = Utilities.getString(DrarilioLogin.this.activity, "Facebook_App_ID");

							// The server's Facebook app ID must match the "Facebook_App_ID" string
							// resource, ignoring case. On a mismatch both IDs are shown and no
							// login starts.
							if(!DrariLioInfo.getInstance().getFacebookAppID().equalsIgnoreCase(localFacebookAppID))
							{
								showErrorDialog("", "Facebook's app ID from client : "+localFacebookAppID+"\nFacebook's app ID from server : "+DrariLioInfo.getInstance().getFacebookAppID());
							}
							else
							{
								// The dialog is dismissed by whichever facebookOncompleteListener
								// callback fires.
								showProgressDialog();
								facebookLoginProcess.executeLogin();
							}
						}
						else
						{showErrorDialog("", Utilities.getString(activity, "login_not_agree_contract_yet"));}
					}
					else
					{new UpdateAPK(activity, DrariLioInfo.getInstance().getUpdateUrl());}
				}
			}
			else if(action.equals(Action.GOOGLE_PLUS_LOGIN))
			{
				if(DrariLioInfo.getInstance().getGooglePlusLoginSwitch().equals("0"))
				{showErrorDialog("", DrariLioInfo.getInstance().getGooglePlusLoginMessage());}
				else
				{
					if(!checkVersion() || !DrariLioInfo.getInstance().getUpdateState())
					{
						if(isAgreeClause)
						{
							// The progress dialog is shown before the permission check. If a
							// permission prompt appears instead of the login,
							// onRequestPermissionsResult dismisses the dialog and resumes the
							// Google login only when the permission is granted.
							currentLoginType = LoginType.GOOGLE_PLUS_LOGIN;
							showProgressDialog();
							try
							{
								boolean permissionState = isPermissionGranted("android.permission.GET_ACCOUNTS");
								if(permissionState)
								{googleLoginProcess.executeLogin(GOOGLE_LOGIN_REQUEST_CODE);}
							}
							catch (UnsupportedOperationException ex){dismissProgressDialog();showErrorDialog(null,ex.toString());}

						}
						else
						{showErrorDialog("", Utilities.getString(activity, "login_not_agree_contract_yet"));}
					}
					else
					{new UpdateAPK(activity, DrariLioInfo.getInstance().getUpdateUrl());}
				}
			}
			else if(action.equals(Action.FREE_LOGIN))
			{
				if(DrariLioInfo.getInstance().getFreeLoginSwitch().equals("0"))
				{showErrorDialog("", DrariLioInfo.getInstance().getFreeLoginMessage());}
				else
				{
					if(!checkVersion() || !DrariLioInfo.getInstance().getUpdateState())
					{
						if(isAgreeClause)
						{
							// Free login uses the Android ID as both account and password, which
							// ties the account to this device.
							DrariLioInfo.getInstance().setAccount(DrariLioInfo.getInstance().getAndroidID());
							DrariLioInfo.getInstance().setPassword(DrariLioInfo.getInstance().getAndroidID());
							currentLoginType = LoginType.FREE_LOGIN;
							// When a permission prompt is shown, this branch stops here;
							// onRequestPermissionsResult posts LOGIN_OR_SIGN_UP afterwards
							// whatever the user answered.
							boolean permissionState = isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE");
							if(permissionState){flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP.ordinal());}
						}
						else
						{showErrorDialog("", Utilities.getString(activity, "login_not_agree_contract_yet"));}
					}
					else
					{new UpdateAPK(activity, DrariLioInfo.getInstance().getUpdateUrl());}
				}
			}
			else if(action.equals(Action.NORMAL_LOGIN))
			{
				if(DrariLioInfo.getInstance().getNormalLoginSwitch().equals("0"))
				{showErrorDialog("", DrariLioInfo.getInstance().getNormalLoginMessage());}
				else
				{
					if(!checkVersion() || !DrariLioInfo.getInstance().getUpdateState())
					{
						if(isAgreeClause)
						{
							strAccount = loginAccount.getText().toString();
							strPassword = loginPassword.getText().toString();
							// An empty account or password stops here with an error, and nothing
							// is sent to the server.
							if(strAccount.isEmpty() || strPassword.isEmpty())
							{
								showErrorDialog("", Utilities.getString(activity, "login_account_and_password_empty"));
							}
							else
							{
								DrariLioInfo.getInstance().setAccount(strAccount);
								DrariLioInfo.getInstance().setPassword(strPassword);
								currentLoginType = LoginType.NORMAL_LOGIN;
								flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP.ordinal());
							}
						}
						else
						{showErrorDialog("", Utilities.getString(activity, "login_not_agree_contract_yet"));}
					}
					else
					{new UpdateAPK(activity, DrariLioInfo.getInstance().getUpdateUrl());}
				}

			}
			else if(action.equals(Action.CHECK_CLAUSE))
			{
				// Acts as a toggle. When not agreed, the contract opens, and only CLAUSE_CONFIRM
				// there sets agreement. When agreed, a tap revokes it, unticks both checkboxes and
				// saves at once. Either checkbox is null until its panel has been built, hence the
				// checks.
				if(!isAgreeClause){showContract();}
				else
				{
					isAgreeClause = false;

					if(checkClauseInLoginView != null)
					{checkClauseInLoginView.setBackgroundResource(Utilities.getDrawableID(DrarilioLogin.this, "drarilio_checkbox_no"));}

					if(checkClauseInSignUpView != null)
					{checkClauseInSignUpView.setBackgroundResource(Utilities.getDrawableID(DrarilioLogin.this,"drarilio_checkbox_no"));}

					Storage.getInstance().saveData(activity, CONST.KEY_OF_AGREEMENT, isAgreeClause);
				}
			}
			else if(action.equals(Action.SIGN_UP))
			{
				// This only swaps panels; the server call waits for SIGN_UP_FINISH, which checks
				// the clause again.
				if(DrariLioInfo.getInstance().getSignUpLoginSwitch().equals("0"))
				{showErrorDialog("", DrariLioInfo.getInstance().getSignUpLoginMessage());}
				else
				{
					if(!checkVersion() || !DrariLioInfo.getInstance().getUpdateState())
					{
						showMainLoginView(false);
						showSignUpView(true);
					}
					else
					{new UpdateAPK(activity, DrariLioInfo.getInstance().getUpdateUrl());}
				}
			}
			else if(action.equals(Action.FORGET_PASSWORD))
			{
				// Opens the forgot-password page in a single reused CustomWebView, recreating its
				// WebView each time. The URL is the base address, the URL-encoded stored session,
				// then "&lang=" and the language; a session of "a b" becomes "a+b". If encoding
				// fails, the session part stays empty.
				String postParam = "appName=" + DrariLioInfo.getInstance().getAppName();

				if(customWebView == null){customWebView = new CustomWebView(activity, rootView);}

				customWebView.createWebView()
				.setOnWebViewListener(onWebViewListener);
				customWebView.addView();

				String sessionParam = "";
				String session = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_SESSION);

				try{sessionParam = URLEncoder.encode(session, "utf-8");}
				catch(UnsupportedEncodingException e){}

				String postUrl = String.format("%1$s%2$s&lang=%3$s", CONST.FOGET_PASSWORD, sessionParam, CONST.APP_LANGUAGE);
				customWebView.postUrl(postUrl, postParam);
			}
			else if(action.equals(Action.CHANGE_PROFILE))
			{
				// Same request shape as forgot password, aimed at CONST.CHANGE_DATA.
				String postParam = "appName=" + DrariLioInfo.getInstance().getAppName();

				if(customWebView == null){customWebView = new CustomWebView(activity, rootView);}

				customWebView.createWebView()
				.setOnWebViewListener(onWebViewListener);
				customWebView.addView();

				String sessionParam = "";
				String session = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_SESSION);

				try{sessionParam = URLEncoder.encode(session, "utf-8");}
				catch(UnsupportedEncodingException e){}

				String postUrl = String.format("%1$s%2$s&lang=%3$s", CONST.CHANGE_DATA, sessionParam, CONST.APP_LANGUAGE);
				customWebView.postUrl(postUrl, postParam);
			}
			else if(action.equals(Action.SIGN_UP_FINISH))
			{
				// Sign-up requires agreement, a non-empty account and password, and a confirmation
				// equal to the password, checked in that order; each failure shows its own
				// message.
				if(isAgreeClause)
				{
					if(signUpAccount.getText().toString().isEmpty() || signUpPassword.getText().toString().isEmpty())
					{showErrorDialog("", Utilities.getString(activity, "login_account_and_password_empty"));}
					else
					{
						if(!signUpPassword.getText().toString().equals(signUpPasswordConfirm.getText().toString()))
						{showErrorDialog("", Utilities.getString(activity, "login_different_password"));}
						else
						{
							DrariLioInfo.getInstance().setAccount(signUpAccount.getText().toString());
							DrariLioInfo.getInstance().setPassword(signUpPassword.getText().toString());
							currentLoginType = LoginType.SIGN_UP;
							flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP.ordinal());
						}
					}
				}
				else
				{
					showErrorDialog("", Utilities.getString(activity, "login_not_agree_contract_yet"));
				}

			}
			else if(action.equals(Action.SIGN_UP_CANCEL))
			{
				// Cancelling returns to the full login form; whatever was typed stays in the
				// sign-up fields for the next visit.
				showSignUpView(false);
				showMainLoginView(true);
			}
			else if(action.equals(Action.CLAUSE_CONFIRM))
			{
				// Agreement is recorded only here. Both checkboxes are updated when they exist,
				// the dialog closes and the choice is saved.
				isAgreeClause = true;

				if(checkClauseInLoginView != null)
				{checkClauseInLoginView.setBackgroundResource(Utilities.getDrawableID(DrarilioLogin.this, "drarilio_checkbox_yes"));}

				if(checkClauseInSignUpView != null)
				{checkClauseInSignUpView.setBackgroundResource(Utilities.getDrawableID(DrarilioLogin.this, "drarilio_checkbox_yes"));}

				clauseDialog.dismiss();
				Storage.getInstance().saveData(activity, CONST.KEY_OF_AGREEMENT, isAgreeClause);
			}
			else if(action.equals(Action.CLAUSE_CANCEL))
				{clauseDialog.dismiss();}
			else if(action.equals(Action.ENTER_GAME))
			{
				// Replays the stored login with the saved account, password and type.
				// LoginType.valueOf throws IllegalArgumentException for any string that is not a
				// LoginType name; this panel is shown only when an account was stored. Social
				// logins repeat the SDK step first, while free and normal logins go straight to
				// the server.
				if(!checkVersion() || !DrariLioInfo.getInstance().getUpdateState())
				{
					String savedLoginType = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_LOGIN_TYPE);
					String account = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_ACCOUNT);
					String password = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_PASSWORD);

					DrariLioInfo.getInstance().setAccount(account);
					DrariLioInfo.getInstance().setPassword(password);
					currentLoginType = LoginType.valueOf(savedLoginType);

					if(currentLoginType == LoginType.FACEBOOK_LOGIN)
					{
						if(DrariLioInfo.getInstance().getFacebookLoginSwitch().equals("0"))
						{showErrorDialog("", DrariLioInfo.getInstance().getFacebookLoginMessage());}
						else
						{
							String localFacebookAppID = Utilities.getString(activity, "Facebook_App_ID");

							if(!DrariLioInfo.getInstance().getFacebookAppID().equalsIgnoreCase(localFacebookAppID))
							{
								// Unlike the first-time Facebook path, a mismatch here shows a
								// fixed message instead of both IDs.
								showErrorDialog("", "Illegal facebook's app identifier");
							}
							else
							{
								facebookLoginProcess.executeLogin();
							}
						}
					}
					else if(currentLoginType == LoginType.GOOGLE_PLUS_LOGIN)
					{
						if(DrariLioInfo.getInstance().getGooglePlusLoginSwitch().equals("0"))
						{showErrorDialog("", DrariLioInfo.getInstance().getGooglePlusLoginMessage());}
						else
							{googleLoginProcess.executeLogin(GOOGLE_LOGIN_REQUEST_CODE);}
					}
					else if(currentLoginType == LoginType.FREE_LOGIN)
					{
						if(DrariLioInfo.getInstance().getFreeLoginSwitch().equals("0"))
						{showErrorDialog("", DrariLioInfo.getInstance().getFreeLoginMessage());}
						else
							{flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP.ordinal());}
					}
					else if(currentLoginType == LoginType.NORMAL_LOGIN)
					{
						if(DrariLioInfo.getInstance().getNormalLoginSwitch().equals("0"))
						{showErrorDialog("", DrariLioInfo.getInstance().getNormalLoginMessage());}
						else
							{flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP.ordinal());}
					}
					else if(currentLoginType == LoginType.SIGN_UP)
					{
						// A type saved as SIGN_UP is replayed as NORMAL_LOGIN because the account
						// now exists, yet the sign-up switch still decides whether it is allowed.
						currentLoginType = LoginType.NORMAL_LOGIN;
						if(DrariLioInfo.getInstance().getSignUpLoginSwitch().equals("0"))
						{showErrorDialog("", DrariLioInfo.getInstance().getSignUpLoginMessage());}
						else
							{flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP.ordinal());}
					}
				}
				else
				{new UpdateAPK(activity, DrariLioInfo.getInstance().getUpdateUrl());}
			}

			else if(action.equals(Action.CHANGE_ACCOUNT))
				{logOut();}
			else if(action.equals(Action.ACCOUNT_MANAGER))
			{
				// The account-manager page gets the account in the POST body as well as the app
				// name; the URL is built the same way as for forgot password.
				String postParam =
						"appName=" + DrariLioInfo.getInstance().getAppName() +
						"&account=" + DrariLioInfo.getInstance().getAccount();

				if(customWebView == null){customWebView = new CustomWebView(activity, rootView);}

				customWebView.createWebView()
				.setOnWebViewListener(onWebViewListener);
				customWebView.addView();

				String sessionParam = "";
				String session = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_SESSION);

				try{sessionParam = URLEncoder.encode(session, "utf-8");}
				catch(UnsupportedEncodingException e){}

				String postUrl = String.format("%1$s%2$s&lang=%3$s", CONST.ACCOUNT_MANAGER, sessionParam, CONST.APP_LANGUAGE);
				customWebView.postUrl(postUrl, postParam);
			}
			else if(action.equals(Action.ACCOUNT_VERIFY))
			{
				// This opens the verify page through the shared listener, so closing it does not
				// enter the game, unlike showVerifyView after a login.
				String postParam =
						"appName=" + DrariLioInfo.getInstance().getAppName() +
						"&account=" + DrariLioInfo.getInstance().getAccount();

				if(customWebView == null){customWebView = new CustomWebView(activity, rootView);}

				customWebView.createWebView()
				.setOnWebViewListener(onWebViewListener);
				customWebView.addView();

				String sessionParam = "";
				String session = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_SESSION);

				try{sessionParam = URLEncoder.encode(session, "utf-8");}
				catch(UnsupportedEncodingException e){}

				String postUrl = String.format("%1$s%2$s&lang=%3$s", CONST.DATA_VERIFY, sessionParam, CONST.APP_LANGUAGE);
				customWebView.postUrl(postUrl, postParam);
			}
		}
	};

	/**
	 * Shows the loading overlay and sends the request that matches currentLoginType. The answer
	 * comes back through onCompleteListener as LOGIN_OR_SIGN_UP_FINISH, LOGIN_OR_SIGN_UP_FAILED or
	 * DISCONNECT, and each of those hides the overlay again.
	 */
	private void executeLogin()
	{
		loadingView("\u767b\u5165\u4e2d", true);

		switch (currentLoginType) {

		case FACEBOOK_LOGIN:
			ConnectEngine.getInstance(activity).facebookLogin();
			break;

		case GOOGLE_PLUS_LOGIN:
			ConnectEngine.getInstance(activity).googlePlusLogin();
			break;

		case FREE_LOGIN:
			ConnectEngine.getInstance(activity).freeLogin();
			break;

		case NORMAL_LOGIN:
			ConnectEngine.getInstance(activity).normalLogin();
			break;

		case SIGN_UP:
			ConnectEngine.getInstance(activity).signUp();
			break;

		default:
			break;
		}
	}

	/**
	 * Goes through runOnUiThread so the colour change lands on the main thread whichever thread
	 * calls it; it runs only when CONST.DEBUG is set, after server info arrives.
	 */
	private void setDegugMode()
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run()
			{if(versionInfo != null){versionInfo.setTextColor(Color.RED);}}
		});
	}

	/**
	 * A server version of 0 means none was sent and yields false. Otherwise it is true only when
	 * the server's version code is strictly greater than this package's: 12 against 10 gives true,
	 * and 10 against 10 gives false. A failed package lookup shows an error and yields false.
	 */
	private boolean checkVersion()
	{
		boolean isNewVersion = false;

		if(DrariLioInfo.getInstance().getVersion() != 0)
		{
			try
			{
				int localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				if(DrariLioInfo.getInstance().getVersion() > localVersion){isNewVersion = true;}
			}
			catch (NameNotFoundException e) {showErrorDialog(null,e.getMessage());}
		}
		return isNewVersion;
	}

	/**
	 * Runs once server info is in. It may raise the game-update dialog and the APK update, and it
	 * reveals the more-games icon when ads are live and the ad switch is "1".
	 */
	private void setData()
	{
		checkGameVersion();
		if(checkVersion()){new UpdateAPK(activity, DrariLioInfo.getInstance().getUpdateUrl());}
		if(isInitAd)
		{
			if(DrariLioInfo.getInstance().getAdSwitch().equals("1"))
				{moreGame.setVisibility(View.VISIBLE);}
		}
	}

	/**
	 * Branches on whether an account was stored before this login. Example: on a first login the
	 * stored account is empty, so credentials are saved, the returning-account panel appears and
	 * isGotoGame is false. Tapping Enter game then logs in again, takes the else branch with
	 * loginCount at 2 and goes straight to the game.
	 */
	private void executeLoginFinish()
	{
		loadingView("", false);
		if(DrariLioInfo.getInstance().isFirstLogin())
		{AppLaunch.getInstance(activity).trackFristLogin(activity);}

		loginCount++;

		String loginAccount = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_ACCOUNT);

		// An empty stored account marks the first login since install or since logOut cleared it.
		if(loginAccount.isEmpty())
		{
			currentAccount.setText(
					Utilities.getString(activity, "login_current_account") +
					DrariLioInfo.getInstance().getAccount());

			Storage.getInstance().saveData(activity, CONST.KEY_OF_ACCOUNT, DrariLioInfo.getInstance().getAccount());
			Storage.getInstance().saveData(activity, CONST.KEY_OF_PASSWORD, DrariLioInfo.getInstance().getPassword());
			Storage.getInstance().saveData(activity, CONST.KEY_OF_SESSION, DrariLioInfo.getInstance().getSession());
			Storage.getInstance().saveData(activity, CONST.KEY_OF_LOGIN_TYPE, currentLoginType.name());
			DrariLioInfo.getInstance().setLoginType(currentLoginType.name());

			// The type is switched after it has been persisted, so Storage keeps SIGN_UP and
			// ENTER_GAME maps it back to NORMAL_LOGIN.
			if(currentLoginType == LoginType.SIGN_UP)
			{currentLoginType = LoginType.NORMAL_LOGIN;}

			showMainLoginView(false);
			showSignUpView(false);
			showSubLoginView(true);

			isGotoGame = false;
			ShowExtraView();

			if(currentLoginType == LoginType.FREE_LOGIN) {ScreenShot.shoot(activity);}
		}
		else
		{
			Storage.getInstance().saveData(activity, CONST.KEY_OF_ACCOUNT, DrariLioInfo.getInstance().getAccount());
			Storage.getInstance().saveData(activity, CONST.KEY_OF_PASSWORD, DrariLioInfo.getInstance().getPassword());
			Storage.getInstance().saveData(activity, CONST.KEY_OF_SESSION, DrariLioInfo.getInstance().getSession());
			Storage.getInstance().saveData(activity, CONST.KEY_OF_LOGIN_TYPE, currentLoginType.name());
			DrariLioInfo.getInstance().setLoginType(currentLoginType.name());

			// A returning login enters the game once any extras that ShowExtraView shows have been
			// closed.
			isGotoGame = true;			
			ShowExtraView();
		}
	}

	/**
	 * Hides the overlay and shows the server's error. A failure while on the returning-account
	 * panel also logs out, so the stored credentials that failed are cleared and the full form
	 * returns.
	 */
	private void executeConnectFailed()
	{
		loadingView("", false);
		showErrorDialog(error.getErrorCode(), error.getErrorMessage());
		if (currentLoginView != LoginView.SIGN_UP_VIEW
				&& currentLoginView != LoginView.MAIN_VIEW)
		{logOut();}
	}

	/**
	 * Same as executeConnectFailed, but the dialog's button re-posts currentFlow to retry the
	 * interrupted step.
	 */
	private void executeDisconnect()
	{
		loadingView("", false);
		showDisconnectDialog(error.getErrorCode(), error.getErrorMessage());

		if (currentLoginView != LoginView.SIGN_UP_VIEW
				&& currentLoginView != LoginView.MAIN_VIEW)
		{logOut();}
	}

	/**
	 * Queues the push-token upload first, then shows at most one extra, the first that applies: a
	 * direct exit when loginCount exceeds one, the interstitial, the verify page, then the
	 * announcement. Each extra's close path calls leaveToGame when isGotoGame is true; if none
	 * applies, isGotoGame alone decides.
	 */
	private void ShowExtraView() {

		flowHandler.sendEmptyMessage(LoginFlow.SEND_BROADCAST_TOKEN.ordinal());

		if (loginCount > 1) {leaveToGame();}
		else if(isInitAd && DrariLioInfo.getInstance().getAdSwitch().equals("1"))
			{Chartboost.showInterstitial("Default");}
		else if(DrariLioInfo.getInstance().getVerifyState()) {showVerifyView();}
		else if(DrariLioInfo.getInstance().getPostSwitch().equals("1")) {showAnnouncementView();}
		else if (isGotoGame) {leaveToGame();}
	}

	/**
	 * Uses its own listener, so closing the verify page after a login enters the game when
	 * isGotoGame is true; the rest matches ACCOUNT_VERIFY.
	 */
	private void showVerifyView() {
		String postParam =
				"appName=" + DrariLioInfo.getInstance().getAppName() +
				"&account=" + DrariLioInfo.getInstance().getAccount();

		if(customWebView == null){customWebView = new CustomWebView(activity, rootView);}

		customWebView.createWebView()
		.setOnWebViewListener(new CustomWebView.OnWebViewListener() {
				@Override
				public void onOpen() {isWebViewOpen = true;}

				@Override
				public void onClose() {
					isWebViewOpen = false;
					if(isGotoGame) {leaveToGame();}

				}
			});

		customWebView.addView();

		String sessionParam = "";
		String session = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_SESSION);

		try{sessionParam = URLEncoder.encode(session, "utf-8");}
		catch(UnsupportedEncodingException e){}

		String postUrl = String.format("%1$s%2$s&lang=%3$s", CONST.DATA_VERIFY, sessionParam, CONST.APP_LANGUAGE);
		customWebView.postUrl(postUrl, postParam);
	}

	/**
	 * Builds the full login panel on first call only; later calls just toggle visibility. IDs 1 to
	 * 17 serve only as anchors for RelativeLayout rules inside this panel. Sizes come from a 1080
	 * by 1200 design.
	 */
	private void showMainLoginView(boolean isVisible) {

		if (mainLoginView == null) {
			mainLoginView = new RelativeLayout(activity);

			RelativeLayout.LayoutParams mainLoginViewParams =
					new RelativeLayout.LayoutParams((int) (1080f * WRate), (int) (1200f * HRate));
			mainLoginView.setLayoutParams(mainLoginViewParams);

			// Landscape pins the panel to the right edge and raises it by 60 design pixels.
			// Portrait pins it to the bottom and centres it with a left margin of (screen width -
			// 1080 * WRate) / 2.
			if(currentOrientation == OrientationType.landscape) {

				mainLoginView.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_bg_l"));
				mainLoginViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mainLoginViewParams.setMargins(0,(int) (-60f * HRate),0 , 0);

			}
			else if(currentOrientation == OrientationType.portrait) {

				mainLoginView.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_bg"));
				mainLoginViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mainLoginViewParams.setMargins((int) ((myDisplayMetrics.widthPixels - (1080f * WRate)) / 2f), 0, 0, 0);
			}

			rootView.addView(mainLoginView);

			CustomTextView titleImage = new CustomTextView(activity, myDisplayMetrics.density);
			titleImage.setId(1);
			titleImage.setText(Utilities.getString(activity, "login_title_info"));
			titleImage.setTextColor(Color.BLACK);
			titleImage.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			titleImage.setViewSizeForHeight(titleImage.getText().toString(), (int) (44 * HRate));

			RelativeLayout.LayoutParams titleImageParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleImageParams.setMargins((int) (120f * WRate), (int) (120 * HRate), 0, 0);

			mainLoginView.addView(titleImage, titleImageParams);

			RelativeLayout facebookLogin = new RelativeLayout(activity);
			facebookLogin.setId(2);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				facebookLogin.setTranslationZ(10);

			facebookLogin.setTag(Action.FACEBOOK_LOGIN);
			facebookLogin.setOnClickListener(onClickListener);
			facebookLogin.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_fb_login"));

			// Buttons scale both sides by WRate so their image keeps its shape, and the three
			// social buttons sit in one row, each right of the one before.
			RelativeLayout.LayoutParams facebookLoginParams =
					new RelativeLayout.LayoutParams((int) (280f * WRate),
							(int) (200f * WRate));
			facebookLoginParams.setMargins((int) (120f * WRate), (int) (40f * HRate), 0, 0);
			facebookLoginParams.addRule(RelativeLayout.BELOW, titleImage.getId());
			mainLoginView.addView(facebookLogin, facebookLoginParams);

			RelativeLayout googleLogin = new RelativeLayout(activity);
			googleLogin.setId(3);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				googleLogin.setTranslationZ(10);

			googleLogin.setTag(Action.GOOGLE_PLUS_LOGIN);
			googleLogin.setOnClickListener(onClickListener);
			googleLogin.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_gplus_login"));

			RelativeLayout.LayoutParams googleLoginParams =
					new RelativeLayout.LayoutParams((int) (280f * WRate),
							(int) (200f * WRate));
			googleLoginParams.addRule(RelativeLayout.RIGHT_OF, facebookLogin.getId());
			googleLoginParams.addRule(RelativeLayout.ALIGN_TOP, facebookLogin.getId());
			mainLoginView.addView(googleLogin, googleLoginParams);

			RelativeLayout freeLogin = new RelativeLayout(activity);
			freeLogin.setId(4);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				freeLogin.setTranslationZ(10);

			freeLogin.setTag(Action.FREE_LOGIN);
			freeLogin.setOnClickListener(onClickListener);
			freeLogin.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_fast_login"));

			RelativeLayout.LayoutParams freeLoginParams =
					new RelativeLayout.LayoutParams((int) (280f * WRate),
							(int) (200f * WRate));
			freeLoginParams.addRule(RelativeLayout.RIGHT_OF, googleLogin.getId());
			freeLoginParams.addRule(RelativeLayout.ALIGN_TOP, googleLogin.getId());
			mainLoginView.addView(freeLogin, freeLoginParams);

			CustomTextView loginInfo = new CustomTextView(activity, myDisplayMetrics.density);
			loginInfo.setId(5);
			loginInfo.setText(Utilities.getString(activity, "login_login_info"));
			loginInfo.setTextColor(Color.BLACK);
			loginInfo.setViewSizeForHeight(loginInfo.getText().toString(), (int) (40f * HRate));

			RelativeLayout.LayoutParams loginInfoParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			loginInfoParams.setMargins((int) (120f * WRate), (int) (40f * HRate), 0, 0);
			loginInfoParams.addRule(RelativeLayout.BELOW, facebookLogin.getId());
			mainLoginView.addView(loginInfo, loginInfoParams);

			// The account field; its 150-design-pixel left padding keeps the text clear of the
			// left part of its background drawable.
			loginAccount = new EditText(activity);
			loginAccount.setId(6);
			loginAccount.setText("");
			loginAccount.setTextSize(16f * HRate);
			loginAccount.setInputType(InputType.TYPE_CLASS_TEXT);
			loginAccount.setGravity(Gravity.CENTER_VERTICAL);
			loginAccount.setTextColor(Color.BLACK);
			loginAccount.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_account_edit_bg"));
			loginAccount.setSingleLine(true);
			loginAccount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			loginAccount.setHint(Utilities.getString(activity, "login_enter_account_hint"));
			loginAccount.setPadding((int) (150f * WRate), 0, (int) (20f * WRate), 0);

			RelativeLayout.LayoutParams loginAccountParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate),(int) (130f * WRate));
			loginAccountParams.addRule(RelativeLayout.BELOW, loginInfo.getId());
			loginAccountParams.setMargins((int) (120f * WRate), (int) (40f * HRate), 0, 0);

			mainLoginView.addView(loginAccount, loginAccountParams);
			loginPassword = new EditText(activity);

			loginPassword.setId(7);
			loginPassword.setSingleLine(true);
			loginPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			loginPassword.setText("");
			loginPassword.setTextSize(16f * HRate);
			loginPassword.setTransformationMethod(new PasswordTransformationMethod());
			loginPassword.setGravity(Gravity.CENTER_VERTICAL);
			loginPassword.setTextColor(Color.BLACK);
			loginPassword.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_password_edit_bg"));
			loginPassword.setHint(Utilities.getString(activity, "login_enter_password_hint"));
			loginPassword.setPadding((int) (150f * WRate), 0, (int) (20f * WRate), 0);

			RelativeLayout.LayoutParams loginPasswordParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate),(int) (130f * WRate));
			loginPasswordParams.addRule(RelativeLayout.BELOW, loginAccount.getId());
			loginPasswordParams.setMargins((int) (120f * WRate), (int) (20f * HRate), 0, 0);

			mainLoginView.addView(loginPassword, loginPasswordParams);

			// The whole row is tappable and toggles agreement through CHECK_CLAUSE, not just the
			// checkbox.
			RelativeLayout clauseLayout = new RelativeLayout(activity);
			clauseLayout.setId(8);
			clauseLayout.setTag(Action.CHECK_CLAUSE);
			clauseLayout.setOnClickListener(onClickListener);

			RelativeLayout.LayoutParams clauseLayoutParams =
					new RelativeLayout.LayoutParams((int) (702f * WRate), (int) (60f * HRate));
			clauseLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			clauseLayoutParams.addRule(RelativeLayout.BELOW, loginPassword.getId());
			clauseLayoutParams.setMargins(0, (int) (20f * HRate), 0, 0);

			mainLoginView.addView(clauseLayout, clauseLayoutParams);

			checkClauseInLoginView = new ImageView(activity);
			checkClauseInLoginView.setId(9);

			// The image reflects agreement at build time only; the click handler keeps it in step
			// afterwards.
			if(isAgreeClause) {checkClauseInLoginView.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_checkbox_yes"));}
			else {checkClauseInLoginView.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_checkbox_no"));}

			RelativeLayout.LayoutParams checkClauseParams =
					new RelativeLayout.LayoutParams((int) (60f * WRate), (int) (60f * WRate));
			checkClauseParams.addRule(RelativeLayout.CENTER_VERTICAL);

			clauseLayout.addView(checkClauseInLoginView, checkClauseParams);

			ImageView clauseInfo = new ImageView(activity);
			clauseInfo.setId(10);
			clauseInfo.setImageResource(Utilities.getDrawableID(activity, "drarilio_clause_str"));

			RelativeLayout.LayoutParams clauseInfoParams =
					new RelativeLayout.LayoutParams((int) (652f * WRate),(int) (40f * HRate));
			clauseInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);
			clauseInfoParams.addRule(RelativeLayout.RIGHT_OF, checkClauseInLoginView.getId());
			clauseInfoParams.setMargins((int) (10f * WRate), 0, 0, 0);
			clauseInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);

			clauseLayout.addView(clauseInfo, clauseInfoParams);

			RelativeLayout normalLogin = new RelativeLayout(activity);
			normalLogin.setId(11);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				normalLogin.setTranslationZ(10);

			normalLogin.setTag(Action.NORMAL_LOGIN);
			normalLogin.setOnClickListener(onClickListener);
			normalLogin.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_normal_login"));

			RelativeLayout.LayoutParams normalLoginParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate),(int) (100f * WRate));
			normalLoginParams.addRule(RelativeLayout.BELOW, clauseLayout.getId());
			normalLoginParams.setMargins((int) (120f * WRate), (int) (20f * HRate), 0, 0);

			mainLoginView.addView(normalLogin, normalLoginParams);

			// A centred row of text links, sign up, forgot password and change profile, separated
			// by slash labels and chained with RIGHT_OF rules.
			RelativeLayout expansion = new RelativeLayout(activity);
			expansion.setId(12);

			RelativeLayout.LayoutParams goWebLayoutParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (100f * HRate));
			goWebLayoutParams.addRule(RelativeLayout.BELOW, normalLogin.getId());
			goWebLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			goWebLayoutParams.setMargins(0, (int) (10f * HRate), 0, 0);

			mainLoginView.addView(expansion, goWebLayoutParams);

			CustomTextView signUp = new CustomTextView(activity, myDisplayMetrics.density);
			signUp.setId(13);
			signUp.setTag(Action.SIGN_UP);
			signUp.setOnClickListener(onClickListener);
			signUp.setText(Utilities.getString(activity, "login_sign_up"));
			signUp.setTextColor(Color.RED);
			signUp.setViewSizeForHeight(signUp.getText().toString(), (int) (60f * HRate));

			RelativeLayout.LayoutParams signUpParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			signUpParams.setMargins(0, (int) (20f * HRate), 0, 0);

			expansion.addView(signUp, signUpParams);

			CustomTextView leftSlash = new CustomTextView(activity, myDisplayMetrics.density);
			leftSlash.setId(14);
			leftSlash.setText(" /");
			leftSlash.setTextColor(Color.BLACK);
			leftSlash.setViewSizeForHeight(leftSlash.getText().toString(), (int) (60f * HRate));

			RelativeLayout.LayoutParams leftSlashParams =
					new RelativeLayout.LayoutParams((int) (50f * WRate),(int) (60f * HRate));
			leftSlashParams.addRule(RelativeLayout.RIGHT_OF, signUp.getId());
			leftSlashParams.addRule(RelativeLayout.ALIGN_TOP, signUp.getId());

			expansion.addView(leftSlash, leftSlashParams);

			CustomTextView forgotPassword = new CustomTextView(activity, myDisplayMetrics.density);
			forgotPassword.setId(15);
			forgotPassword.setTag(Action.FORGET_PASSWORD);
			forgotPassword.setOnClickListener(onClickListener);
			forgotPassword.setText(Utilities.getString(activity, "login_forget_password"));
			forgotPassword.setTextColor(Color.BLACK);
			forgotPassword.setViewSizeForHeight(forgotPassword.getText().toString(), (int) (60f * HRate));

			RelativeLayout.LayoutParams forgotPasswordParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			forgotPasswordParams.addRule(RelativeLayout.RIGHT_OF, leftSlash.getId());
			forgotPasswordParams.addRule(RelativeLayout.ALIGN_TOP, signUp.getId());

			expansion.addView(forgotPassword, forgotPasswordParams);

			CustomTextView rightSlash = new CustomTextView(activity, myDisplayMetrics.density);
			rightSlash.setId(16);
			rightSlash.setText(" /");
			rightSlash.setTextColor(Color.BLACK);
			rightSlash.setViewSizeForHeight(leftSlash.getText().toString(), (int) (60f * HRate));

			RelativeLayout.LayoutParams rightSlashParams =
					new RelativeLayout.LayoutParams((int) (50f * WRate),(int) (100f * HRate));
			rightSlashParams.addRule(RelativeLayout.RIGHT_OF, forgotPassword.getId());
			rightSlashParams.addRule(RelativeLayout.ALIGN_TOP, signUp.getId());

			expansion.addView(rightSlash, rightSlashParams);

			CustomTextView changeProfile = new CustomTextView(activity, myDisplayMetrics.density);
			changeProfile.setId(17);
			changeProfile.setTag(Action.CHANGE_PROFILE);
			changeProfile.setOnClickListener(onClickListener);
			changeProfile.setText(Utilities.getString(activity, "login_change_profile"));
			changeProfile.setTextColor(Color.BLACK);
			changeProfile.setViewSizeForHeight(changeProfile.getText().toString(), (int) (60f * HRate));

			RelativeLayout.LayoutParams changeProfileParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			changeProfileParams.addRule(RelativeLayout.RIGHT_OF, rightSlash.getId());
			changeProfileParams.addRule(RelativeLayout.ALIGN_TOP, signUp.getId());

			expansion.addView(changeProfile, changeProfileParams);
		}

		if (isVisible) {
			mainLoginView.setVisibility(View.VISIBLE);
			currentLoginView = LoginView.MAIN_VIEW;
		} else
		{mainLoginView.setVisibility(View.GONE);}
	}

	/**
	 * Builds the returning-account panel once: logo, the current account, and buttons for Enter
	 * game, change account, account manager and account verification. Later calls only toggle
	 * visibility and record SUB_VIEW.
	 */
	private void showSubLoginView(boolean isVisible) {

		if (subLoginView == null) {
			subLoginView = new RelativeLayout(this);
			subLoginView.setId(69633);

			RelativeLayout.LayoutParams subLoginViewParams =
					new RelativeLayout.LayoutParams((int) (1080f * WRate), (int) (1200f * HRate));
			subLoginView.setLayoutParams(subLoginViewParams);

			if(currentOrientation == OrientationType.landscape) {
				subLoginView.setBackgroundResource(Utilities.getDrawableID(this, "drarilio_login_bg_l"));
				subLoginViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				subLoginViewParams.setMargins(0, (int) (-60f * HRate), 0, 0);
			}
			else if(currentOrientation == OrientationType.portrait) {
				subLoginView.setBackgroundResource(Utilities.getDrawableID(this, "drarilio_login_bg"));
				subLoginViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				subLoginViewParams.setMargins((int) ((myDisplayMetrics.widthPixels - 1080f * WRate) / 2f), 0, 0, 0);
			}

			rootView.addView(subLoginView);

			ImageView logo = new ImageView(activity);
			logo.setId(69633);
			logo.setBackgroundResource(Utilities.getDrawableID(this, "drarilio_top_logo"));

			RelativeLayout.LayoutParams logoParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (260f * WRate));
			logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			logoParams.setMargins(0, (int) (120 * HRate), 0, 0);
			subLoginView.addView(logo, logoParams);

			currentAccount = new CustomTextView(activity, myDisplayMetrics.density);
			currentAccount.setId(69635);
			// Read once when the panel is built. logOut does not clear this label, and the next
			// first login rewrites it.
			String account = Storage.getInstance().loadStringData(activity, CONST.KEY_OF_ACCOUNT);
			currentAccount.setText(Utilities.getString(activity, "login_current_account") + account);
			currentAccount.setTextColor(0xff00a0e9);
			currentAccount.setViewSizeForHeight(currentAccount.getText().toString(), (int) (46f * HRate));

			RelativeLayout.LayoutParams accountInfoParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			accountInfoParams.setMargins((int) (120f * WRate), (int) (20f * HRate), 0, 0);
			accountInfoParams.addRule(RelativeLayout.BELOW, logo.getId());

			subLoginView.addView(currentAccount, accountInfoParams);

			ImageView enterGame = new ImageView(activity);
			enterGame.setId(69636);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				enterGame.setTranslationZ(10);

			enterGame.setTag(Action.ENTER_GAME);
			enterGame.setOnClickListener(onClickListener);
			enterGame.setBackgroundResource(Utilities.getDrawableID(activity,"drarilio_login_page_enter_game"));

			RelativeLayout.LayoutParams gotoGameParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (100f * WRate));
			gotoGameParams.setMargins(0, (int) (20f * HRate), 0, 0);
			gotoGameParams.addRule(RelativeLayout.BELOW, currentAccount.getId());
			gotoGameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			subLoginView.addView(enterGame, gotoGameParams);

			ImageView changeAccount = new ImageView(activity);
			changeAccount.setId(69639);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				changeAccount.setTranslationZ(10);

			changeAccount.setTag(Action.CHANGE_ACCOUNT);
			changeAccount.setOnClickListener(onClickListener);
			changeAccount.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_change_account"));

			RelativeLayout.LayoutParams changeAccountParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (100f * WRate));
			changeAccountParams.addRule(RelativeLayout.BELOW, enterGame.getId());
			changeAccountParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			changeAccountParams.setMargins(0, (int) (20f * HRate), 0, 0);

			changeAccount.setLayoutParams(changeAccountParams);
			subLoginView.addView(changeAccount, changeAccountParams);

			ImageView accountManager = new ImageView(activity);
			accountManager.setId(69637);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				accountManager.setTranslationZ(10);

			accountManager.setTag(Action.ACCOUNT_MANAGER);
			accountManager.setOnClickListener(onClickListener);
			accountManager.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_account_manager"));

			RelativeLayout.LayoutParams accountManagerParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (100f * WRate));
			accountManagerParams.setMargins(0, (int) (20f * HRate), 0, 0);
			accountManagerParams.addRule(RelativeLayout.BELOW, changeAccount.getId());
			accountManagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			subLoginView.addView(accountManager, accountManagerParams);

			ImageView accountVerify = new ImageView(activity);
			accountVerify.setId(69638);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				accountVerify.setTranslationZ(10);

			accountVerify.setTag(Action.ACCOUNT_VERIFY);
			accountVerify.setOnClickListener(onClickListener);
			accountVerify.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_account_verify"));

			RelativeLayout.LayoutParams accountVerifyParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (100f * WRate));
			accountVerifyParams.setMargins(0, (int) (20f * HRate), 0, 0);
			accountVerifyParams.addRule(RelativeLayout.BELOW, accountManager.getId());
			accountVerifyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			subLoginView.addView(accountVerify, accountVerifyParams);
		}

		if (isVisible) {
			subLoginView.setVisibility(View.VISIBLE);
			currentLoginView = LoginView.SUB_VIEW;
		} else
			{subLoginView.setVisibility(View.GONE);}
	}

	/**
	 * Builds the sign-up panel once: account, password and confirmation fields, the clause row,
	 * and finish and cancel buttons. Later calls only toggle visibility and record SIGN_UP_VIEW.
	 */
	private void showSignUpView(boolean isVisible) {

		if (signUpView == null) {
			signUpView = new RelativeLayout(activity);
			signUpView.setId(266241);

			RelativeLayout.LayoutParams signUpViewParams =
					new RelativeLayout.LayoutParams((int) (1080f * WRate), (int) (1200f * HRate));
			signUpView.setLayoutParams(signUpViewParams);

			if(currentOrientation == OrientationType.landscape) {

				signUpView.setBackgroundResource(Utilities.getDrawableID(this, "drarilio_login_bg_l"));
				signUpViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				signUpViewParams.setMargins(0, (int) (-60f * HRate), 0, 0);
			}
			else if(currentOrientation == OrientationType.portrait) {

				signUpView.setBackgroundResource(Utilities.getDrawableID(this, "drarilio_login_bg"));
				signUpViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				signUpViewParams.setMargins((int) ((myDisplayMetrics.widthPixels - 1080f * WRate) / 2f), 0, 0, 0);
			}
			rootView.addView(signUpView);

			ImageView signUpTitle = new ImageView(activity);
			signUpTitle.setId(1048577);
			signUpTitle.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_signup_title"));

			RelativeLayout.LayoutParams signUpTitleParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (80f * WRate));
			signUpTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			signUpTitleParams.setMargins(0, (int) (120 * HRate), 0, 0);
			signUpView.addView(signUpTitle, signUpTitleParams);

			// Prefills the account with the first device account whose name matches
			// Patterns.EMAIL_ADDRESS, or leaves it empty when none matches.
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			android.accounts.Account[] accounts = AccountManager.get(activity).getAccounts();
			String useMail = "";

			for(int i=0;i<accounts.length;i++)
			{
				if (emailPattern.matcher(accounts[i].name).matches())
				{
					useMail = accounts[i].name;
					break;
				}
			}

			signUpAccount = new EditText(activity);
			signUpAccount.setId(1048578);
			signUpAccount.setInputType(InputType.TYPE_CLASS_TEXT);
			signUpAccount.setGravity(Gravity.CENTER_VERTICAL);
			signUpAccount.setTextColor(Color.BLACK);
			signUpAccount.setText(useMail);
			signUpAccount.setTextSize(16f * HRate);
			signUpAccount.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_account_edit_bg"));
			signUpAccount.setSingleLine(true);
			signUpAccount.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			signUpAccount.setHint(Utilities.getString(activity, "login_enter_sign_up_account_hint"));
			signUpAccount.setPadding((int) (150f * WRate), 0, (int) (20f * WRate), 0);

			RelativeLayout.LayoutParams signUpAccountParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (130f * WRate));
			signUpAccountParams.addRule(RelativeLayout.BELOW, signUpTitle.getId());
			signUpAccountParams.setMargins((int) (120f * WRate), (int) (20f * HRate), 0, 0);
			signUpAccount.setLayoutParams(signUpAccountParams);

			signUpView.addView(signUpAccount);

			signUpPassword = new EditText(activity);

			signUpPassword.setId(1048579);
			signUpPassword.setSingleLine(true);
			signUpPassword.setTextSize(16f * HRate);
			signUpPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			signUpPassword.setHint(Utilities.getString(activity, "login_enter_password_hint"));
			signUpPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			signUpPassword.setTransformationMethod(new PasswordTransformationMethod());
			signUpPassword.setGravity(Gravity.CENTER_VERTICAL);
			signUpPassword.setTextColor(Color.BLACK);
			signUpPassword.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_password_edit_bg"));
			signUpPassword.setPadding((int) (150f * WRate), 0, (int) (20f * WRate), 0);

			RelativeLayout.LayoutParams signUpPasswordParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (130f * WRate));
			signUpPasswordParams.addRule(RelativeLayout.BELOW, signUpAccount.getId());
			signUpPasswordParams.setMargins((int) (120f * WRate), (int) (20f * HRate), 0, 0);

			signUpView.addView(signUpPassword, signUpPasswordParams);

			signUpPasswordConfirm = new EditText(activity);

			signUpPasswordConfirm.setId(1048580);
			signUpPasswordConfirm.setSingleLine(true);
			signUpPasswordConfirm.setTextSize(16f * HRate);
			signUpPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			signUpPasswordConfirm.setHint(Utilities.getString(activity, "login_enter_password_again_hint"));
			signUpPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			signUpPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
			signUpPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
			signUpPasswordConfirm.setTextColor(Color.BLACK);
			signUpPasswordConfirm.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_check_pwd"));
			signUpPasswordConfirm.setPadding((int) (150f * WRate), 0, (int) (20f * WRate), 0);

			RelativeLayout.LayoutParams signUpPasswordConfirmParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (130f * WRate));
			signUpPasswordConfirmParams.addRule(RelativeLayout.BELOW, signUpPassword.getId());
			signUpPasswordConfirmParams.setMargins((int) (120f * WRate), (int) (20f * HRate), 0, 0);

			signUpView.addView(signUpPasswordConfirm, signUpPasswordConfirmParams);

			RelativeLayout clauseLayout = new RelativeLayout(this);
			clauseLayout.setId(1048581);
			clauseLayout.setTag(Action.CHECK_CLAUSE);
			clauseLayout.setOnClickListener(onClickListener);

			RelativeLayout.LayoutParams clauseLayoutParams =
					new RelativeLayout.LayoutParams((int) (702f * WRate), (int) (60f * HRate));
			clauseLayoutParams.addRule(RelativeLayout.BELOW, signUpPasswordConfirm.getId());
			clauseLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			clauseLayoutParams.setMargins(0, (int) (50f * HRate), 0, 0);

			signUpView.addView(clauseLayout, clauseLayoutParams);

			checkClauseInSignUpView = new ImageView(activity);
			checkClauseInSignUpView.setId(1048582);

			if(isAgreeClause) {checkClauseInSignUpView.setBackgroundResource(Utilities.getDrawableID(this, "drarilio_checkbox_yes"));}
			else {checkClauseInSignUpView.setBackgroundResource(Utilities.getDrawableID(this, "drarilio_checkbox_no"));}

			RelativeLayout.LayoutParams checkClauseParams =
					new RelativeLayout.LayoutParams((int) (60f * WRate), (int) (60f * WRate));
			checkClauseParams.addRule(RelativeLayout.CENTER_VERTICAL);

			clauseLayout.addView(checkClauseInSignUpView, checkClauseParams);

			ImageView clauseInfo = new ImageView(activity);
			clauseLayout.setId(1048583);
			clauseInfo.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_clause_str"));

			RelativeLayout.LayoutParams clauseInfoParams =
					new RelativeLayout.LayoutParams((int) (652f * WRate), (int) (40f * HRate));
			clauseInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);
			clauseInfoParams.setMargins((int) (10f * WRate), 0, 0, 0);
			clauseInfoParams.addRule(RelativeLayout.RIGHT_OF, checkClauseInSignUpView.getId());
			clauseInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);

			clauseLayout.addView(clauseInfo, clauseInfoParams);

			ImageView signUpFinish = new ImageView(activity);
			signUpFinish.setId(1048584);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				signUpFinish.setTranslationZ(10);

			signUpFinish.setTag(Action.SIGN_UP_FINISH);
			signUpFinish.setOnClickListener(onClickListener);
			signUpFinish.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_finish_button"));

			RelativeLayout.LayoutParams signUpFinishParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (100f * WRate));
			signUpFinishParams.addRule(RelativeLayout.BELOW, clauseLayout.getId());
			signUpFinishParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			signUpFinishParams.setMargins(0, (int) (40f * HRate), 0, 0);

			signUpView.addView(signUpFinish, signUpFinishParams);

			ImageView signUpCancel = new ImageView(activity);
			signUpCancel.setId(1048585);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				signUpCancel.setTranslationZ(10);

			signUpCancel.setTag(Action.SIGN_UP_CANCEL);
			signUpCancel.setOnClickListener(onClickListener);
			signUpCancel.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_cancel_button"));

			RelativeLayout.LayoutParams cancel_strParams =
					new RelativeLayout.LayoutParams((int) (840f * WRate), (int) (100f * WRate));
			cancel_strParams.addRule(RelativeLayout.BELOW, signUpFinish.getId());
			cancel_strParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			cancel_strParams.setMargins(0, (int) (20f * HRate), 0, 0);

			signUpView.addView(signUpCancel, cancel_strParams);
		}

		if (isVisible) {
			signUpView.setVisibility(View.VISIBLE);
			currentLoginView = LoginView.SIGN_UP_VIEW;
		}
		else {signUpView.setVisibility(View.GONE);}
	}

	/**
	 * Builds the contract content once into the dialog's "mainLayout", clearing what the XML put
	 * there, then shows the dialog on every call. Touching outside does not close it; the confirm
	 * and cancel buttons do.
	 */
	private void showContract() {
		if(clauseView == null) {

			clauseView = (RelativeLayout) clauseDialog.findViewById(Utilities.getItemID(this, "mainLayout"));
			clauseView.setBackgroundResource(Utilities.getDrawableID(this, "ujet_dialog_bg"));
			clauseView.removeAllViews();

			// Landscape uses a 1280 by 960 design box with a 1200 by 670 text area; portrait uses
			// 960 by 1280 with 880 by 1000.
			int contract_width = 0, contract_height = 0;
			if(currentOrientation == OrientationType.landscape) {
				clauseView.getLayoutParams().width = (int) (1280f * WRate);
				clauseView.getLayoutParams().height = (int) (960f * HRate);
				contract_width = (int) (1200f * WRate);
				contract_height = (int) (670f * HRate);
			}
			else if(currentOrientation == OrientationType.portrait) {
				clauseView.getLayoutParams().width = (int) (960f * WRate);
				clauseView.getLayoutParams().height = (int) (1280f * HRate);
				contract_width = (int) (880f * WRate);
				contract_height = (int) (1000f * HRate);
			}

			clauseView.setBackgroundColor(Color.WHITE);
			clauseDialog.setCanceledOnTouchOutside(false);

			CustomTextView clauseTitle = new CustomTextView(activity, myDisplayMetrics.density);
			clauseTitle.setId(513);
			clauseTitle.setText(Utilities.getString(activity, "login_clause_title"));
			clauseTitle.setTextColor(0xff00a0e9);
			clauseTitle.setViewSizeForHeight(clauseTitle.getText().toString(), (int) (64f * HRate));

			RelativeLayout.LayoutParams clauseTitleParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			clauseTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			clauseTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			clauseTitleParams.setMargins(0, (int) (30f * HRate), 0, 0);

			clauseView.addView(clauseTitle, clauseTitleParams);

			// A gray layout behind the scroll view; the 5-pixel margins on the scroll view let
			// that gray show at its edges.
			RelativeLayout shadowLayout = new RelativeLayout(activity);
			shadowLayout.setId(515);
			shadowLayout.setBackgroundColor(0x9a9a9a9a);

			RelativeLayout.LayoutParams shadowLayoutParams =
					new RelativeLayout.LayoutParams(contract_width, contract_height);
			shadowLayoutParams.addRule(RelativeLayout.BELOW, clauseTitle.getId());
			shadowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			shadowLayoutParams.setMargins(0, (int) (20f * HRate), 0, 0);

			clauseView.addView(shadowLayout, shadowLayoutParams);

			ScrollView contractScroll = new ScrollView(activity);
			contractScroll.setBackgroundColor(Color.WHITE);

			RelativeLayout.LayoutParams contractScrollParams =
					new RelativeLayout.LayoutParams(contract_width, contract_height);
			contractScrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contractScrollParams.setMargins((int) (5f * HRate), (int) (5f * HRate)
					, (int) (5f * HRate), (int) (5f * HRate));

			shadowLayout.addView(contractScroll, contractScrollParams);

			TextView contractText = new TextView(activity);
			contractText.setSingleLine(false);
			contractText.setTextColor(Color.BLACK);
			contractText.setShadowLayer(2, 2, 2, 0x9a9a9a9a);
			// getStringID returns a resource ID, so this uses the setText overload that takes a
			// string resource.
			contractText.setText(Utilities.getStringID(activity, "ujet_contractText"));

			RelativeLayout.LayoutParams contractTextParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contractScroll.addView(contractText, contractTextParams);

			RelativeLayout clauseConfirm = new RelativeLayout(activity);
			clauseConfirm.setId(517);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				clauseConfirm.setTranslationZ(10);

			clauseConfirm.setTag(Action.CLAUSE_CONFIRM);
			clauseConfirm.setOnClickListener(onClickListener);
			clauseConfirm.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_clause_confirm"));

			RelativeLayout.LayoutParams clauseConfirmParams =
					new RelativeLayout.LayoutParams((int) (256f * WRate), (int) (96f * WRate));
			clauseConfirmParams.addRule(RelativeLayout.BELOW, shadowLayout.getId());
			clauseConfirmParams.setMargins((int) (120f * WRate), (int) (30f * HRate), 0, (int) (20f * HRate));

			clauseView.addView(clauseConfirm, clauseConfirmParams);

			RelativeLayout clauseCancel = new RelativeLayout(activity);
			clauseCancel.setId(518);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				clauseCancel.setTranslationZ(10);

			clauseCancel.setTag(Action.CLAUSE_CANCEL);
			clauseCancel.setOnClickListener(onClickListener);
			clauseCancel.setBackgroundResource(Utilities.getDrawableID(activity, "drarilio_login_page_clause_cancel"));

			RelativeLayout.LayoutParams cancelLayoutParams =
					new RelativeLayout.LayoutParams((int) (256f * WRate), (int) (96f * WRate));
			cancelLayoutParams.addRule(RelativeLayout.BELOW, shadowLayout.getId());
			cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cancelLayoutParams.setMargins(0, (int) (30f * HRate), (int) (120f * WRate), (int) (20f * HRate));

			clauseView.addView(clauseCancel, cancelLayoutParams);
		}

		clauseDialog.show();
	}

	/**
	 * Creates a new Announcement each time; its close button closes it and enters the game when
	 * isGotoGame is true.
	 */
	public void showAnnouncementView() {
		announcement = new Announcement(this, getAppName(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				announcement.close();
				if(isGotoGame) {leaveToGame();}
			}
		});

		announcement.show();
	}

	/**
	 * Appends the code when one is given: message "Failed" with code "E01" becomes
	 * "Failed(Code:E01)", while a null or empty code leaves the message alone. It runs on the UI
	 * thread, so any thread may call it, and it reuses a single builder for every dialog.
	 */
	private void showErrorDialog(final String errorCode, final String errorMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = errorMessage;

				if(errorCode != null && !errorCode.equals("")) {
					msg = String.format("%1$s(Code:%2$s)", errorMessage, errorCode);
				}

				if(messageDialogBuilder == null){messageDialogBuilder = new MessageDialogBuilder(activity);}

				messageDialog = messageDialogBuilder.setMessage(msg).setOnClickListener(null).build();

				if (messageDialog != null && !messageDialog.isShowing()) {messageDialog.show();}
			}
		});
	}

	/**
	 * Builds a new dialog only when none is showing, so repeated disconnects do not stack. Its
	 * button re-posts currentFlow, restarting the step that was interrupted.
	 */
	private void showDisconnectDialog(final String errorCode, final String errorMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String msg = errorMessage;

				if(errorCode != null && !errorCode.equals("")) {
					msg = String.format("%1$s(Code:%2$s)", errorMessage, errorCode);
				}

				if(messageDialogBuilder == null){messageDialogBuilder = new MessageDialogBuilder(activity);}

				if(messageDialog == null || !messageDialog.isShowing())
				{
					messageDialog = messageDialogBuilder.setMessage(msg).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							flowHandler.sendEmptyMessage(currentFlow.ordinal());
							messageDialog.dismiss();}}).build();


						if (messageDialog != null && !messageDialog.isShowing()) {messageDialog.show();}
				}
			}
		});
	}

	/**
	 * Builds a full-screen overlay on first call, then sets its label and visibility each time.
	 * The children are added in a fixed order (background 0, label 1, spinner 2), which the lookup
	 * by index below depends on.
	 */
	private void loadingView(String message, boolean isVisible) {
		if (loadingLayout == null) {
			loadingLayout = new RelativeLayout(this);
			loadingLayout.setBackgroundColor(0xe6ffffff);

			RelativeLayout.LayoutParams loadingLayoutParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT
					,RelativeLayout.TRUE);
			rootView.addView(loadingLayout, loadingLayoutParams);

			ImageView loading_bg = new ImageView(this);
			loading_bg.setBackgroundResource(Utilities.getDrawableID(this, "drarilio_load_bg"));

			RelativeLayout.LayoutParams loading_bgParams =
					new RelativeLayout.LayoutParams((int) (1080f * WRate), (int) (132f * HRate));

			loading_bgParams.addRule(RelativeLayout.CENTER_IN_PARENT
					,RelativeLayout.TRUE);

			loadingLayout.addView(loading_bg, loading_bgParams);

			TextView loadingMessage = new TextView(this);
			loadingMessage.setId(1281);
			loadingMessage.setText(message);
			loadingMessage.setTextColor(Color.WHITE);
			loadingMessage.setTextSize(10f);
			loadingMessage.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams loadingMessageParams =
					new RelativeLayout.LayoutParams((int) (139f * HRate), (int) (50f * HRate));

			loadingMessageParams.addRule(RelativeLayout.CENTER_IN_PARENT
					,RelativeLayout.TRUE);

			loadingLayout.addView(loadingMessage, loadingMessageParams);

			ProgressBar mSpinner = new ProgressBar(this);

			RelativeLayout.LayoutParams mSpinnerParams =
					new RelativeLayout.LayoutParams((int) (45f * HRate), (int) (50f * HRate));

			mSpinnerParams.addRule(RelativeLayout.LEFT_OF
					,loadingMessage.getId());
			mSpinnerParams.addRule(RelativeLayout.ALIGN_TOP
					,loadingMessage.getId());
			mSpinnerParams.setMargins(0, 0, (int) (10f * WRate), 0);

			mSpinner.setIndeterminate(true);
			loadingLayout.addView(mSpinner, mSpinnerParams);
		}

		// Index 1 is the label only because of the add order above; inserting a child before it
		// would break this lookup.
		TextView _message = (TextView) loadingLayout.getChildAt(1);
		_message.setText(message);

		if (isVisible)
			{loadingLayout.setVisibility(View.VISIBLE);}
		else
			{loadingLayout.setVisibility(View.GONE);}
	}

	/**
	 * Gives up, with a log entry only, when the "com.google.android.gsf" package is absent.
	 * Otherwise, on an online device it validates the GCM setup and registers only when no
	 * registration ID is stored yet.
	 */
	private void registerBroadcast()
	{
		try{
			activity.getPackageManager().getPackageInfo("com.google.android.gsf", 0);}
		catch(NameNotFoundException e)
		{
			Log.e(toString(), "NameNotFoundException : "+e.toString());
			return;
		}

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
				&& Utilities.isOnline(this))
		{
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);

			Log.d(toString(), "registered = "+regId);

			if (regId.equals("")) {
				registerDialog = new CustomProgressDialog(activity, Utilities.getStyleID(activity, "CommProgressDialog"));
				registerDialog.setMessage(Utilities.getString(activity, "login_Broadcast_register"));
				registerDialog.setCancelable(true);
				registerDialog.show();

				try
				{GCMRegistrar.register(this, CONST.C2DM_APPLICATION_SENDER_ID);}
				catch(UnsupportedOperationException ex)
				{Log.e(toString(), "UnsupportedOperationException : "+ex.toString());}
				finally
				{
					if (registerDialog != null && registerDialog.isShowing())
					{registerDialog.dismiss();}
				}
			}
		}
	}

	/**
	 * Uploads the stored GCM registration ID with the account, "android" and the SDK level as a
	 * string, and does nothing while no ID exists.
	 */
	private void sendBroadcastToken() {
		String registerId = GCMRegistrar.getRegistrationId(this);

		if(registerId != null && !registerId.equals("")) {
			ConnectEngine.getInstance(activity).sendBroadcastToken(DrariLioInfo.getInstance().getAccount()
					, "android", String.valueOf(Build.VERSION.SDK_INT), registerId);}
	}

	/**
	 * Each lifecycle override forwards to Chartboost only when isInitAd shows it was started.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(isInitAd) {Chartboost.onResume(activity);}
	}

	/**
	 * The Google result either connects the plus client or reports cancel or failure to
	 * googleOncompleteListener, which dismisses the progress dialog. On return from the overlay
	 * settings page, the floating view is enabled only if the grant now exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GOOGLE_LOGIN_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {googleLoginProcess.getPlusClient().connect();}
			else if (resultCode == RESULT_CANCELED) {googleOncompleteListener.onCancel();}
			else {googleOncompleteListener.onFail();}
		}
		else if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Settings.canDrawOverlays(this))
		{
			FloatViewController.setFloatEnable(true);
		}

		// Every result is forwarded, whatever the branch above did, so Facebook's login result
		// reaches callbackManager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(isInitAd) {Chartboost.onPause(activity);}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(isInitAd) {Chartboost.onDestroy(activity);}
	}

	/**
	 * Re-registers the receiver only after onStop has cleared it, and pre-caches the "Default"
	 * interstitial and the more-apps page when ads are live.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (mHandleMessageReceiver == null) {
			mHandleMessageReceiver = new UjetBroadcastReceiver();
			registerReceiver(mHandleMessageReceiver, new IntentFilter(CONST.DISPLAY_MESSAGE_ACTION));
		}
		if(isInitAd)
		{
			Chartboost.onStart(activity);
			Chartboost.cacheInterstitial("Default");
			Chartboost.cacheMoreApps("Default");
		}
	}

	/**
	 * The receiver is unregistered before super.onStop; clearing the field lets onStart know it
	 * must register again.
	 */
	@Override
	protected void onStop() {

		if (mHandleMessageReceiver != null) {
			unregisterReceiver(mHandleMessageReceiver);
			mHandleMessageReceiver = null;
		}

		super.onStop();
		if(isInitAd) {Chartboost.onStop(this);}
	}

	@Override
	public void onBackPressed() {if(!Chartboost.onBackPressed()) {super.onBackPressed();}}

	/**
	 * Every outcome dismisses the progress dialog. Success continues to the server login with
	 * currentLoginType already FACEBOOK_LOGIN, failure and exceptions show a message, and a cancel
	 * ends quietly.
	 */
	private FacebookOncompleteListener facebookOncompleteListener = new FacebookOncompleteListener(){

		@Override
		public void onSuccess(Bundle value) {
			dismissProgressDialog();
			flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP.ordinal());
		}

		@Override
		public void onFail() {
			dismissProgressDialog();
			String errorMessage = Utilities.getString(activity, "Login_Facebook_Failed");
			showErrorDialog("", errorMessage);
		}

		@Override
		public void onException(FacebookException e) {
			dismissProgressDialog();
			showErrorDialog("", e.getMessage());
		}

		@Override
		public void onCancel() {
			dismissProgressDialog();
		}

	};

	/**
	 * Mirrors the Facebook listener: success posts LOGIN_OR_SIGN_UP with currentLoginType
	 * GOOGLE_PLUS_LOGIN, and failure shows a fixed message.
	 */
	private GoogleOncompleteListener googleOncompleteListener = new GoogleOncompleteListener() {

		@Override
		public void onSuccess() {
			dismissProgressDialog();
			flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP.ordinal());
		}

		@Override
		public void onFail() {
			dismissProgressDialog();
			showErrorDialog("","Login failed");
		}

		@Override
		public void onException(String errorCode, String errorMessage) {
			dismissProgressDialog();
			showErrorDialog(errorCode, errorMessage);
		}

		@Override
		public void onCancel() {
			dismissProgressDialog();
		}

	};

	/**
	 * The single bridge from ConnectEngine to the flow. Errors store the error and post DISCONNECT
	 * or LOGIN_OR_SIGN_UP_FAILED, while successes post the next step for the API that answered.
	 */
	private OnConnectCompleteListener onCompleteListener = new OnConnectCompleteListener() {

		@Override
		public void onError(ConnectEngine.ErrorType errorType, Error error) {
			dismissProgressDialog();
			DrarilioLogin.this.error = error;

			if (errorType == ConnectEngine.ErrorType.DISCONNECT) {
				flowHandler.sendEmptyMessage(LoginFlow.DISCONNECT.ordinal());
			}
			else {
				flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP_FAILED.ordinal());
			}
		}

		@Override
		public void onSuccess(ConnectEngine.API api, JSONObject result) {
			// The info request is chained directly, not through flowHandler, so currentFlow stays
			// GET_DRARILIO_TOKEN and a disconnect during the info fetch retries from the token.
			if (api == ConnectEngine.API.GET_DRARILIO_TOKEN) {
				ConnectEngine.getInstance(activity).getDrarilioInfo();
			}
			else if (api == ConnectEngine.API.GET_DRARILIO_INFO) {
				dismissProgressDialog();
				if(CONST.DEBUG) {setDegugMode();}
				// The three steps are queued in this order and the Handler runs them in that
				// order; registration is skipped when the C2D permission was missing.
				flowHandler.sendEmptyMessage(LoginFlow.SET_DATA.ordinal());

				flowHandler.sendEmptyMessage(LoginFlow.SET_BACKGROUND.ordinal());

				if(!isGCMFailed) {flowHandler.sendEmptyMessage(LoginFlow.REGISTER_BROADCAST.ordinal());}
			}
			else if (api == ConnectEngine.API.FACEBOOK_LOGIN) {flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP_FINISH.ordinal());}
			else if (api == ConnectEngine.API.GOOGLE_PLUS_LOGIN) {flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP_FINISH.ordinal());}
			else if (api == ConnectEngine.API.FREE_LOGIN) {flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP_FINISH.ordinal());}
			else if (api == ConnectEngine.API.NORMAL_LOGIN) {flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP_FINISH.ordinal());}
			else if (api == ConnectEngine.API.SIGN_UP) {flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP_FINISH.ordinal());}
		}
	};

	/**
	 * Closing the announcement when an interstitial shows keeps two extras from stacking. Clicking
	 * or closing the ad enters the game only when isGotoGame is true.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate()
	{
		@Override
		public void didDisplayInterstitial(String location) {
			super.didDisplayInterstitial(location);
			if(announcement != null) {announcement.close();}
		}

		@Override
		public void didClickInterstitial(String location) {
			super.didClickInterstitial(location);
			if(isGotoGame) {leaveToGame();}
		}

		@Override
		public void didCloseInterstitial(String location)
		{
			super.didCloseInterstitial(location);
			if(isGotoGame) {leaveToGame();}
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			super.didFailToLoadInterstitial(location, error);
			// A failed interstitial load enters the game even when isGotoGame is false, so after a
			// first login it leaves the returning-account panel for the game.
			leaveToGame();
		}
	};

	/**
	 * Shared by the web pages opened from buttons; it only tracks whether a page is open, for
	 * onKeyUp.
	 */
	private CustomWebView.OnWebViewListener onWebViewListener = new CustomWebView.OnWebViewListener(){

		@Override
		public void onOpen() {isWebViewOpen = true;}

		@Override
		public void onClose() {isWebViewOpen = false;}};

	/**
	 * The longer side decides orientation. Example at 1280 by 720: landscape, with WRate = 1280 /
	 * 1920 and HRate = 720 / 1080, both about 0.667. At 1080 by 1920, portrait, both are 1. A
	 * square screen counts as portrait.
	 */
	private void setScreen() {

		myDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);

		if (myDisplayMetrics.widthPixels > myDisplayMetrics.heightPixels) {
			WRate = myDisplayMetrics.widthPixels / 1920f;
			HRate = myDisplayMetrics.heightPixels / 1080f;
			currentOrientation = OrientationType.landscape;
		}
		else {WRate = myDisplayMetrics.widthPixels / 1080f;HRate = myDisplayMetrics.heightPixels / 1920f;
		currentOrientation = OrientationType.portrait;}
	}

	/**
	 * Logs the Base64 SHA digest of each signing certificate under the tag "KeyHash:", the
	 * key-hash form Facebook login setup asks for; lookup and digest failures are ignored.
	 */
	private void getKeyHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NameNotFoundException e) {}
		catch (NoSuchAlgorithmException e) {}
	}

	/**
	 * Stored in DrariLioInfo during onCreate.
	 */
	public abstract String getAppChannel();

	/**
	 * Read in onCreate for DrariLioInfo and again for each Announcement.
	 */
	public abstract String getAppName();

	/**
	 * Called by leaveToGame after the password has been cleared from DrariLioInfo; this is where
	 * the subclass starts its game.
	 */
	public abstract void playGame(Activity activity);

	/**
	 * Maps the device locale to "zh_TW", "zh_CN" or "en", ignoring case; any other locale, such as
	 * zh_HK, falls back to "en".
	 */
	private void setLanguage() {
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage() + "_" + conf.locale.getCountry();

		Log.d(toString(), "language : " + language);

		if (language.equalsIgnoreCase("zh_TW"))
			{CONST.APP_LANGUAGE = "zh_TW";}
		else if (language.equalsIgnoreCase("zh_CN"))
			{CONST.APP_LANGUAGE = "zh_CN";}
		else
			{CONST.APP_LANGUAGE = "en";}
	}

	/**
	 * A cached picture for the server's URL is shown at once. Otherwise one picture is downloaded
	 * into a single-slot list, then written to the cache and read back on the UI thread before it
	 * is shown. A download error only shows a toast, leaving the repeating background.
	 */
	private void setBackground()
	{
		String url = DrariLioInfo.getInstance().getBackgroundImageUrl();

		if(ProcessEngine.getInstance(activity).checkPicture(url))
		{
			final Bitmap background = ProcessEngine.getInstance(activity).readPicture(url);

			if(background != null)
			{
				backgroundImage.setImageBitmap(background);
			}
		}
		else
		{
			LinkedList<String> picUrl = new LinkedList<String>();
			picUrl.add(DrariLioInfo.getInstance().getBackgroundImageUrl());
			final ArrayList<Bitmap> pictureList = new ArrayList<Bitmap>();

			ProcessEngine.getInstance(activity).downloadPicture(picUrl, pictureList, 1, new OnCompleteListener(){

				@Override
				public void onComplete(Error error) {

					if(error == null)
					{
						runOnUiThread(new Runnable(){

							@Override
							public void run() {

								// Writing before reading means the cache is filled for the next
								// launch, and the image is shown only when the write succeeds.
								if(ProcessEngine.getInstance(activity).writePicture(url, pictureList.get(0)))
								{
									Bitmap background = ProcessEngine.getInstance(activity).readPicture(url);
									if(background != null)
									{
										backgroundImage.setImageBitmap(background);
									}
								}
							}
						});
					}
					else
					{Toast.makeText(activity, "Download background image failed", Toast.LENGTH_SHORT).show();}
				}

				@Override
				public void onClose() {}});
		}

	}

	/**
	 * A non-empty game update URL raises a dialog that cannot be cancelled and whose only button
	 * opens the URL and finishes this activity.
	 */
	private void checkGameVersion() {

		// Prompt for an update when the server provides a game update URL
		final String updateServerUrl = DrariLioInfo.getInstance().getGameupdateUrl();

		if(!updateServerUrl.equalsIgnoreCase("")) {
			AlertDialog updateAlert = new AlertDialog.Builder(activity)
			.setTitle(Utilities.getString(activity, "Update_Alert"))
			.setMessage(Utilities.getString(activity, "Update_Message"))
			.setCancelable(false)
			.setPositiveButton(Utilities.getString(activity, "Update_Commit"),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateServerUrl));

					startActivity(newIntent);
					finish();}})
			.create();
			updateAlert.show();
		}
	}

	/**
	 * Below Android 6.0 it always reports true. From 6.0, when Permission.checkPermission reports
	 * that a prompt is needed, the request is sent with code 0 and false is returned, and the
	 * caller stops until onRequestPermissionsResult resumes it.
	 */
	private boolean isPermissionGranted(String permission)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			ArrayList<String> permissionList = new ArrayList<String>();
			permissionList.add(permission);

			boolean isPermissionShown = Permission.getInstance().checkPermission(activity, permissionList);

			if (isPermissionShown) {
				Permission.getInstance().requestPermissions(activity
						, Permission.getInstance().getPermissionList()
						, 0);

				return false;
			}

		}

		return true;
	}

	/**
	 * Dismisses the progress dialog left by the Google branch. Google login resumes only when the
	 * first result is granted. Free login resumes whatever the answer. When isInitFlow is set, the
	 * floating view is enabled only if every result was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		dismissProgressDialog();

		if(isInitFlow)
		{
			boolean isDeny = false;

			for(int index = 0;index<grantResults.length;index++)
			{
				if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
				{
					isDeny = true;
					break;
				}
			}

			FloatViewController.setFloatEnable(!isDeny);
		}

		if (currentLoginType == LoginType.GOOGLE_PLUS_LOGIN) {

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {googleLoginProcess.executeLogin(GOOGLE_LOGIN_REQUEST_CODE);}
			else {showErrorDialog(null, Utilities.getString(activity, "login_require_authorization"));}
		}
		else if (currentLoginType == LoginType.FREE_LOGIN) {
			flowHandler.sendEmptyMessage(LoginFlow.LOGIN_OR_SIGN_UP.ordinal());
		}
	}

	/**
	 * Throws NameNotFoundException when the Play Store package is absent, which onCreate treats
	 * like a false result. It returns false when the app's label is exactly "Market".
	 */
	public boolean isGooglePlayInstalled(final Context context) throws PackageManager.NameNotFoundException
	{
		final PackageManager packageManager = context.getPackageManager();
		final PackageInfo packageInfo = packageManager.getPackageInfo("com.android.vending",PackageManager.GET_ACTIVITIES);
		final String label = (String) packageInfo.applicationInfo.loadLabel(packageManager);
		return (label != null && !label.equals("Market"));
	}

	/**
	 * Resets loginCount and removes the four stored keys, so the next login counts as a first
	 * login. It signs out of Facebook, initialising its SDK first if needed, and out of Google,
	 * then clears the password field and returns to the full form.
	 */
	public void logOut() {

		loginCount = 0;

		Storage.getInstance().clear(activity, CONST.KEY_OF_ACCOUNT);
		Storage.getInstance().clear(activity, CONST.KEY_OF_PASSWORD);
		Storage.getInstance().clear(activity, CONST.KEY_OF_LOGIN_TYPE);
		Storage.getInstance().clear(activity, CONST.KEY_OF_SESSION);

		if(!FacebookSdk.isInitialized())
		{FacebookSdk.sdkInitialize(activity);}
		if(LoginManager.getInstance() != null)
		{LoginManager.getInstance().logOut();}

		if(googleLoginProcess != null)
		{googleLoginProcess.executeLogout();}

		loginPassword.setText("");

		showSubLoginView(false);
		showMainLoginView(true);
	}

	/**
	 * Created once and reused; isShowing keeps repeated calls from showing it twice, and it cannot
	 * be cancelled by the user.
	 */
	private void showProgressDialog() {

		if(progressDialog == null)
		{
			progressDialog = new CustomProgressDialog(activity, Utilities.getStyleID(activity, "CommProgressDialog"));
			progressDialog.setCancelable(false);
			progressDialog.setMessage(Utilities.getString(activity, "Loading_message"));
		}

		if(!progressDialog.isShowing())
		{progressDialog.show();}
	}

	private void dismissProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing())
		{progressDialog.dismiss();}
	}

	/**
	 * The password is cleared from DrariLioInfo before the subclass takes over; the copy in
	 * Storage stays for ENTER_GAME.
	 */
	private void leaveToGame()
	{
		DrariLioInfo.getInstance().setPassword("");
		playGame(activity);
	}

	/**
	 * Back first closes an open web page and consumes the key. Otherwise it clears the session in
	 * DrariLioInfo and falls back to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean isKeyBackDown = false;

		if(keyCode == KeyEvent.KEYCODE_BACK) {

			if(isWebViewOpen) {

				if(customWebView != null) {customWebView.close();}
				isKeyBackDown = true;
			}

			else {
				DrariLioInfo.getInstance().setSession("");
				isKeyBackDown = super.onKeyUp(keyCode, event);
			}
		}

		else {isKeyBackDown = super.onKeyUp(keyCode, event);}
		return isKeyBackDown;
	}

	/**
	 * Each value is a view tag that onClickListener switches on; adding a tappable view means
	 * adding a value here and a branch there.
	 */
	public enum Action{
		FACEBOOK_LOGIN,
		GOOGLE_PLUS_LOGIN,
		FREE_LOGIN,
		NORMAL_LOGIN,
		CHECK_CLAUSE,
		SIGN_UP,
		FORGET_PASSWORD,
		CHANGE_PROFILE,
		SIGN_UP_FINISH,
		SIGN_UP_CANCEL,
		CLAUSE_CONFIRM,
		CLAUSE_CANCEL,
		ENTER_GAME,ACCOUNT_MANAGER,
		ACCOUNT_VERIFY,
		CHANGE_ACCOUNT};

	/**
	 * Ordinals double as Handler message codes, so flowHandler and every sendEmptyMessage call
	 * depend on this declaration order staying consistent.
	 */
	private enum LoginFlow {
		GET_DRARILIO_TOKEN,
		GET_DRARILIO_INFO,
		SET_DATA,
		SET_BACKGROUND,
		REGISTER_BROADCAST,
		LOGIN_OR_SIGN_UP,
		LOGIN_OR_SIGN_UP_FINISH,
		LOGIN_OR_SIGN_UP_FAILED,
		DISCONNECT,
		SEND_BROADCAST_TOKEN};

		/**
		 * Names are persisted in Storage by name() and read back with valueOf, so renaming a
		 * constant breaks logins saved under the old name.
		 */
		private enum LoginType{
			FACEBOOK_LOGIN,
			GOOGLE_PLUS_LOGIN,
			FREE_LOGIN,
			NORMAL_LOGIN,
			SIGN_UP};
}
