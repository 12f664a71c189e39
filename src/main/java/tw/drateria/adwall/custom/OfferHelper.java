/*
 * Runs one offer-wall mission for a host Activity. requestOffer fetches a Mission through
 * ApiClient into the shared volatile field, and trigger then uses that mission's flags to pick one
 * action: show a message, send the user to the store, start the mission, or check completion and
 * claim the reward. A hidden WebView follows the mission's redirect URL, and its client hands off
 * when a store link, a browser link or an APK link appears. Results reach the host through
 * listeners set by the setters; the constructor installs default message and loading listeners.
 * The host must forward onResume and onDestroy, and EventBus delivers progress and package events
 * to the onEventMainThread methods.
 */
package tw.drateria.adwall.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.MissionRunTimeTask;
import tw.drateria.adwall.command.MissionStartTask;
import tw.drateria.adwall.command.ObtainRewardCommand;
import tw.drateria.adwall.command.RequestOfferCommand;
import tw.drateria.adwall.comm.ClassRegistry;
import tw.drateria.adwall.comm.EventBus;
import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.comm.MissionProgressStore;
import tw.drateria.adwall.event.MissionRunProgressEvent;
import tw.drateria.adwall.event.PackageChangeEvent;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.pkg.InstalledPackages;
import tw.drateria.adwall.pkg.ServiceLocator;
import tw.drateria.adwall.util.AppUtil;
import tw.drateria.adwall.util.Logger;
import tw.drateria.adwall.util.StringUtils;

@SuppressLint("HandlerLeak")
public class OfferHelper {
	Activity activity;
	/**
	 * Kept invisible with a one-pixel height; it is only used to follow redirect URLs, which
	 * webViewClient inspects.
	 */
	private WebView webView;
	/**
	 * Not cancelable by the user; the default loading listener shows it only for flagged offers.
	 */
	ProgressDialog loadingDialog;
	/**
	 * One dialog reused for every message; showAlertDialog replaces its text and positive button
	 * each time.
	 */
	private AlertDialog alertDialog;
	
	InstalledPackages devicePackageController;
	
	/**
	 * Volatile because the countdown TimerTask reads and decrements remainingSeconds on the timer
	 * thread while callbacks on other threads may replace the mission.
	 */
	volatile Mission mission;
	/**
	 * Set in requestOffer: starts as the package name, is overridden by webUrl, and then by
	 * marketUrl, so marketUrl wins when both are present.
	 */
	String redirectUrl;
	Timer timer;
	

	OfferReserveCountDownListener offerReserveCountDownListener;
	private LoadingListener loadingListener;
	private MessageListener messageListener;
	private ProgressListener progressListener;
	private OfferStatusChangeListener offerStatusChangeListener;
	
	/**
	 * True while no countdown timer is running; setTimeCount starts a new Timer only then, so two
	 * timers never tick the same mission.
	 */
	boolean isTimerCanceled = true;
	/**
	 * loadingFinished and redirect together let onPageFinished ignore a page whose load was cut
	 * short by a redirect.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;
	/**
	 * Set once a handoff (store, browser or APK download) has happened, so later WebView callbacks
	 * stop acting; redirectToMarket clears it before each new load.
	 */
	boolean isMarketUrl = false;
	/**
	 * Message index shown at handoff: 26 or 133 after a mission starts, and 25 when the completion
	 * check returns code 3.
	 */
	int alertMessageIndex = 25;
	/**
	 * trigger returns early while this is true; hideLoading and the end of trigger clear it.
	 */
	private boolean isBusy = false;
	/**
	 * Per-index message overrides that getMessage checks before StringResources; filled with
	 * server texts and formatted strings.
	 */
	SparseArray<String> messageArray = new SparseArray<String>();
	
	/**
	 * AppUtil.currentTime() of the last successful offer load; requestOffer and onResume compare
	 * against it to reuse or refresh the mission.
	 */
	int loadDataTime = 0;
	
	public static abstract class LoadingListener{
		public abstract void onFinish();
		public abstract void onLoading();
	}
	public static abstract class MessageListener{
		public abstract void onMessage(OfferHelper offerHelper, int index, MessageEvent callback);
	}
	public static abstract class OfferReceiver{
		public abstract void onFailure(String message);
		public abstract void onSuccess(Offer offer);
	}
	public static abstract class ProgressListener{
		public abstract void onProgress(int progress);
	}
	public static abstract class OfferStatusChangeListener{
		public abstract void onChange(Offer offer);
	}
	public static abstract class OfferReserveCountDownListener{
		public abstract void onChange(int seconds, String timeRemain);
	}	
	/**
	 * Callback attached to a message's positive button; the default button text comes from
	 * StringResources index 28.
	 */
	public static abstract class MessageEvent{
		public String buttonText(){
			return StringResources.get(28);
		}
		public abstract void onEvent();
		public void onCancel(){
			
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public OfferHelper(Activity activity) {
		// Resumes the offer wall before anything else; registering on EventBus makes onDestroy's
		// unregister necessary, or the bus keeps this helper.
		OLOfferWall.resume(activity.getApplicationContext());
		this.activity = activity;	
		this.devicePackageController = ServiceLocator.get(InstalledPackages.class);
		EventBus.getInstance().register(this);		

		webView = new WebView(activity);
		webView.requestFocus();
		webView.requestFocusFromTouch();
		webView.setWebViewClient(webViewClient);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.setVisibility(View.INVISIBLE);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 1));

		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage(StringResources.get(137));
		
		alertDialog = new AlertDialog.Builder(activity).create();
		
		// Default route for messages: the index is resolved through getMessage and shown in the
		// shared alert dialog.
		messageListener = new MessageListener(){
			@Override
			public void onMessage(OfferHelper offerHelper, int index,
					MessageEvent callback) {
				showAlertDialog(getMessage(index), callback.buttonText(), callback);				
			}	
		};
		loadingListener = new LoadingListener(){

			@Override
			public void onFinish() {
				// Drops the per-load overrides so the next getMessage for these indices falls back
				// to computed or resource text.
				messageArray.remove(26);
				messageArray.remove(139);
				messageArray.remove(131);
				if (activity.isFinishing()) {
					return;
				} else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			}

			@Override
			public void onLoading() {
				// The dialog appears only for a flagged offer; the offer's explain text is stored
				// at index 139.
				Offer offer = getOffer();
				if(offer != null && offer.isFlagged()){
					if (activity.isFinishing()) {
						return;
					} else {
						loadingDialog.setMessage(StringResources.get(139));
						messageArray.put(139, offer.getExplain());
						if (loadingDialog != null) {
							loadingDialog.show();
						}
					}					
				}				
			}
			
		};
	}

	/**
	 * Looks up the command class registered for mission.type and sends the mission; the result
	 * goes to checkMissionCommandListener. Nothing happens when there is no mission.
	 */
	private void checkOfferReached() {	
		if (mission != null) {
			Class commandClass = ClassRegistry.getClassFor(mission.type);
			CommandParams commandParams = new CommandParams();
			commandParams.put(mission);
			ApiClient.getInstance().execute(commandClass, commandParams, checkMissionCommandListener);		
		}
	}
	
	/**
	 * When the activity is finishing, this returns before clearing isBusy or telling the loading
	 * listener.
	 */
	final void hideLoading() {
		if (activity.isFinishing()) {
			return;
		} else {
			isBusy = false;
			if(loadingListener != null){
				loadingListener.onFinish();
			}
		}
	}

	/**
	 * Types 239 and 256 need the user to confirm message 131 before the start request; other types
	 * start at once. The package is flagged locally before the server call, and trigger later
	 * reads that flag through isFlagged.
	 */
	private void obtainMission() {
		if (mission.type == 239 || mission.type == 256) {
			notifyMessageListener(131, new MessageEvent() {				
				@Override
				public void onEvent() {
					showLoading();
					if (mission != null) {
						MissionManager.getInstance().setFlag(mission.packageName, true);
						CommandParams commandParams = new CommandParams();
						commandParams.put("package", mission.packageName);
						commandParams.put("missionId", mission.id);
						ApiClient.getInstance().execute(MissionStartTask.class, commandParams, obtainMissionCommandListener);
					}			
				}
			});		
		} else {
			showLoading();
			if (mission != null) {
				MissionManager.getInstance().setFlag(mission.packageName, true);
				CommandParams commandParams = new CommandParams();
				commandParams.put("package", mission.packageName);
				commandParams.put("missionId", mission.id);
				ApiClient.getInstance().execute(MissionStartTask.class, commandParams, obtainMissionCommandListener);
			}				
		}
	}

	ApiCallback  obtainMissionCommandListener = new ApiCallback() {
		
		@Override
		public void onSuccess(ApiResponse response) {
			MissionManager.getInstance().setFlag(mission.packageName, true);		
			// Picks hours or minutes for the message. For example, 7200 seconds gives 7200/3600 =
			// 2 plus resource 31; 1800 seconds gives 0 hours, so 1800/60 = 30 plus resource 32.
			// The result is stored at index 26 for getMessage.
			if (mission.remainingSeconds > 0 ) {
				String remainingHour = "";
				
				if ((mission.remainingSeconds / 3600) > 0) {
					remainingHour= String.valueOf((mission.remainingSeconds / 3600)) + StringResources.get(31);
				} else {
					remainingHour= String.valueOf((mission.remainingSeconds / 60)) + StringResources.get(32);
				}
				
				alertMessageIndex = 26;
				messageArray.put(alertMessageIndex, String.format(StringResources.get(alertMessageIndex), remainingHour));
			} else {
				alertMessageIndex = 133;
			}
			// Loading stays shown here; redirectToMarket or the WebView handoff hides it.
			redirectToMarket();
		}

		@Override
		public void onFailure(ApiResponse response) {	
			hideLoading();
			String errorMessage = response.getString("message", "");
			// An empty server message leaves the failure silent apart from hiding the loading
			// state.
			if (!StringUtils.isEmpty(errorMessage)) {
				messageArray.put(13, errorMessage);
				notifyMessageListener(13, null);
			}
		}
	};

	private ApiCallback checkMissionCommandListener = new ApiCallback() {

		@Override
		public void onSuccess(ApiResponse response) {
			// Code 1 launches the app before claiming the reward; any success code goes on to
			// obtainReward.
			if (response.getCode() == 1) {
				AppUtil.startApp(mission.packageName);
			}		
			obtainReward();			
		}

		@Override
		public void onFailure(ApiResponse response) {			
			hideLoading();
			mission.rewardState = 0;
			// Code 3 resets the handoff message to 25 and sends the user to the store. Code 1
			// launches the app and, for missions with a progress target, stores it and starts
			// MissionRunTimeTask. Code 2 asks first with message 39. Other codes only hide loading
			// and reset rewardState.
			if (response.getCode() == 3) {
				alertMessageIndex = 25;
				redirectToMarket();
				return;
			} else if (response.getCode() == 1) {
				AppUtil.startApp(mission.packageName);
				if (mission.progress > 0) {
					MissionProgressStore.put(mission.packageName, mission.progress);	
					ApiClient.getInstance().execute(MissionRunTimeTask.class);	
				}				
				return;
			} else if (response.getCode() == 2) {
				// Minutes in message 39 come from progress; for example, progress 600 gives 600/60
				// = 10, and missions without progress show 5.
				int mimMinutes = 5;
				if (mission.progress > 0) {
					mimMinutes = mission.progress / 60;
				}
				String message = String.format(StringResources.get(39), mission.title, mimMinutes);
				messageArray.put(39, message);
				notifyMessageListener(39, new MessageEvent() {					
					@Override
					public void onEvent() {		
						AppUtil.startApp(mission.packageName);
						if (mission.progress > 0) {							
							MissionProgressStore.put(mission.packageName, mission.progress);	
							ApiClient.getInstance().execute(MissionRunTimeTask.class);	
						}					
					}					
				});
				return;
			}		
			
		}
	};	
	
	/**
	 * rewardState is 1 while the claim request is in flight and goes back to 0 on success or
	 * failure.
	 */
	final void obtainReward() {

		ApiCallback callback = new ApiCallback(){

			@Override
			public void onFailure(ApiResponse response) {
				hideLoading();
				mission.rewardState = 0;
				messageArray.put(20,  response.getString("message", StringResources.get(20)));
				notifyMessageListener(20, null);
		
			}

			@Override
			public void onStart() {
				showLoading();
				mission.rewardState = 1;
			}

			@Override
			public void onSuccess(ApiResponse response) {
				hideLoading();
				mission.rewardState = 0;
				
				Intent intent = new Intent();
				// setPackage limits the points broadcast to the host app's own package; achieve,
				// user and memo are copied from the server response, or empty when absent.
				intent.setAction("tw.drateria.adwall.receiver.OLOfferWallPointsReceiver");
				intent.setPackage(activity.getPackageName());
				intent.putExtra("key", OfferWallConfig.appKey);
				intent.putExtra("achieve", response.getString("achieve", ""));
				intent.putExtra("user", response.getString("user", ""));
				intent.putExtra("memo", response.getString("memo", ""));
				activity.sendBroadcast(intent);
				
				notifyOfferStatus();
				notifyMessageListener(41, null);
			}
			
		};
		
		
		CommandParams commandParams = new CommandParams();
		commandParams.put(mission);
		ApiClient.getInstance().execute(ObtainRewardCommand.class, commandParams,callback);
	}	

	final void redirectToMarket() {
		
		// Without any URL the WebView is skipped: the handoff message's button opens the store by
		// package name.
		if (StringUtils.isEmpty(mission.marketUrl) && StringUtils.isEmpty(mission.webUrl)) {
			hideLoading();
			notifyOfferStatus();
			setTimeCount();	
			notifyMessageListener(alertMessageIndex, new MessageEvent() {					
				@Override
				public void onEvent() {
					AppUtil.openMarket(activity, mission.packageName, false);				
				}					
			});
		} else {		
			showLoading();
			// Cleared so the WebView callbacks can detect a store link in this new load.
			isMarketUrl = false;
			webView.loadUrl(redirectUrl);
			Logger.debug(redirectUrl);
		}
	}

	
	/**
	 * Sends one update at once, then a Timer ticks every 1000 ms starting immediately and
	 * decrements remainingSeconds off the main thread. Each tick posts message 1 so the listener
	 * runs on the handler's thread. For example, remainingSeconds 3 ticks to 2, 1 and 0, and the
	 * next tick cancels the timer and sets isTimerCanceled so a later call can start a new one.
	 */
	final void setTimeCount() {
		
		if (activity.isFinishing() || mission == null) {
			return;
		} else {
			if (mission.remainingSeconds > 0) {
				handler.sendEmptyMessage(1);
				if(isTimerCanceled){
					isTimerCanceled = false;
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// a refresh may replace the mission, or leave none, meanwhile
							Mission counted = mission;
							if(counted != null && counted.remainingSeconds > 0){
								counted.remainingSeconds -= 1;
								handler.sendEmptyMessage(1);
							}else{
								timer.cancel();
								isTimerCanceled = true;
							}
						}		
						
					}, 0, 1000);
				}
			}
		}
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built this helper. Message
	 * 1 reports the formatted time left, or 0 with an empty string once time runs out or no
	 * mission exists.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mission != null && mission.remainingSeconds > 0) {
					String timeRemain = AppUtil.formatDuration(mission.remainingSeconds);
					if (offerReserveCountDownListener != null) {
						offerReserveCountDownListener.onChange(mission.remainingSeconds, timeRemain);
					}			
				} else {
					if (offerReserveCountDownListener != null) {
						offerReserveCountDownListener.onChange(0, "");
					}					
				}
				break;
			default:
				break;
			}
		}
	};

	final void showAlertDialog(String message, String buttonText, MessageEvent event) {
		if (activity.isFinishing()) {
			return;
		} else {
			alertDialog.setMessage(message);
			alertDialog.setTitle(StringResources.get(22));
			// The positive button listener is replaced on every call, so only the latest event
			// runs.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					event.onEvent();
				}
			});
			alertDialog.show();
		}
	}

	final void showLoading() {
		if (activity.isFinishing()) {
			return;
		} else {
			if(loadingListener != null){
				loadingListener.onLoading();
			}
		}
	}

	/**
	 * Reports progress only for missions with a positive progress target, using the stored value
	 * for that package.
	 */
	final void updateMissionProgress() {
		if (activity.isFinishing() || mission.progress <= 0 || progressListener == null) {
			return;
		} else {
			progressListener.onProgress(MissionProgressStore.get(mission.packageName));
		}	
	}

	private WebViewClient webViewClient = new WebViewClient() {

		// Runs once per handoff because of the isMarketUrl guard. It stops the page, refreshes
		// status, starts the countdown and shows the handoff message, whose button flags the
		// package and opens the found store URL.
		private void openMarket(WebView view, String url, final String marketUrl) {
			if (isMarketUrl) return;
			isMarketUrl = true;
			Logger.debug("------ openMarket -------");
			view.stopLoading();
			hideLoading();
			notifyOfferStatus();
			setTimeCount();	
			notifyMessageListener(alertMessageIndex, new MessageEvent() {					
				@Override
				public void onEvent() {	
					MissionManager.getInstance().setFlag(mission.packageName, true);
					AppUtil.openMarket(activity, marketUrl, true);				
				}					
			});
		}
		


		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug("onPageFinished :" + url);
			if (activity.isFinishing()) {
				return;
			}			
			// A redirect during an unfinished load sets redirect, so the interrupted page's finish
			// is not counted as the final page.
			if (!redirect) {
				loadingFinished = true;
			}		
			// The final page finished with no handoff, so the handoff message is shown with a
			// button that only shows a toast.
			if(!isMarketUrl && loadingFinished && !redirect){	
				Logger.error("marketRedirectFail : " + url);
				hideLoading();
				notifyMessageListener(alertMessageIndex, new MessageEvent() {					
					@Override
					public void onEvent() {	
						Toast.makeText(activity, StringResources.get(130), Toast.LENGTH_SHORT).show();
					}					
				});				
			}			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.debug("onPageStarted: " + url);
			if (activity.isFinishing()) return;
			if (isMarketUrl) return;	
			// Store links are checked when a page starts as well as in shouldOverrideUrlLoading; a
			// plain page resets both load flags.
			String marketUrl = AppUtil.findMarketUrl(url);
			if (marketUrl != null) {		
				openMarket(view, url, marketUrl);
				return;
			} 
			loadingFinished = false;
			redirect = false;			
		}		

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (activity.isFinishing()) {
				return;
			}
		}

		// Returning true stops the WebView from loading the URL and false lets it continue. The
		// checks run in order: store link, then a browser=1 URL, then APK. Every handoff sets
		// isMarketUrl so later callbacks are ignored.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug("shouldOverrideUrlLoading: " + url);
			if (activity == null || activity.isFinishing()) return true;			
			if (!loadingFinished) {
				redirect = true;
			}
			loadingFinished = false;				
			if (isMarketUrl) return true;	
			
			
			String marketUrl = AppUtil.findMarketUrl(url);
			if (marketUrl != null) {		
				openMarket(view, url, marketUrl);
				return true;
			} else if (url.indexOf("browser=1") >= 0) {
				
				Uri uri = Uri.parse(url);     
				Intent intent;
				
				// Tries the stock browser activity first; if starting it throws, any app that can
				// view the URI is used.
				try {
					intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
					activity.startActivity(intent);
				} catch (Exception e) { 
					intent = new Intent(Intent.ACTION_VIEW, uri);					
					activity.startActivity(intent);
				}		
				
				hideLoading();
				isMarketUrl = true;
				return true;
			} else if (Pattern.matches(".*(_apk=1|\\.apk|(\\.apk\\?.*))$", url)) {
				
				DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url));

				r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
				r.setMimeType("application/vnd.android.package-archive");
				r.setTitle(mission.title);
				// Saved in the public external storage under "<host package>/download" as
				// "<mission id>_<current time>.apk".
				r.setDestinationInExternalPublicDir(
						activity.getPackageName() + File.separator + "download", 
						mission.id + "_" + AppUtil.currentTime() + ".apk");
				
				r.setVisibleInDownloadsUi(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
				}

				// Start download
				DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
				dm.enqueue(r);
				
				isMarketUrl = true;
				Toast.makeText(activity, "下載中...", Toast.LENGTH_SHORT).show();
				hideLoading();
				return true;
			}
			return false;			
		}
	};
	
	/*
	 * ==============================================================
	 * public callable methods
	 * ==============================================================
	 */
	
	public String getMessage(int index){
		String message;
		// Lookup order: first a stored override, then index 26 built live from remainingSeconds
		// (the same hour or minute split as the start callback, or 133 when no time is left), then
		// the resource string.
		if (messageArray.indexOfKey(index) >= 0){
			message = messageArray.get(index);
		} else if (index == 26){			
			if(mission != null && mission.remainingSeconds > 0){
				if ((mission.remainingSeconds / 3600) > 0) {
					String time = String.valueOf(mission.remainingSeconds / 3600) + StringResources.get(31);
					message = String.format(StringResources.get(26), time);
				} else {
					String time = String.valueOf((mission.remainingSeconds / 60)) + StringResources.get(32);
					message = String.format(StringResources.get(26), time);
				}
			}else{
				message = StringResources.get(133);
			}	
		} else {		
			message = StringResources.get(index);
		}
		return message;
	}
	
	public Offer getOffer(){
		return mission == null? null : mission.toOffer();	
	}
	
	public void notifyMessageListener(int messageIndex, MessageEvent event){
		if(!activity.isFinishing() && messageListener != null){
			// A null event gets a default that just dismisses the alert dialog. Nothing is shown
			// while the activity is finishing or no listener is set.
			if(event == null){
				event = new MessageEvent(){
					@Override
					public void onEvent() {
						alertDialog.dismiss();
					}					
				};
			}
			messageListener.onMessage(this, messageIndex, event);		
		}		
	}
	
	public void notifyOfferStatus(){		
		if(!activity.isFinishing() && offerStatusChangeListener != null){
			// The mission is refreshed before it is converted, so listeners see current state.
			if (mission != null) {
				mission.refresh();
			}
			offerStatusChangeListener.onChange(mission.toOffer());		
		}
	}
	
	public void onDestroy(){
		if(alertDialog != null){
			alertDialog.dismiss();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		
		// The timer is cancelled only while it is running; isTimerCanceled is true when it has
		// already stopped itself.
		if(!isTimerCanceled && timer != null){
			timer.cancel();
		}
		
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		
		if (EventBus.getInstance().isRegistered(this)) {
			EventBus.getInstance().unregister(this);
		}	
	}
		
	public void onEventMainThread(MissionRunProgressEvent event) {
		if (mission != null && StringUtils.isEqual(event.packageName, mission.packageName)) {
			updateMissionProgress();
		}		
	}
	
	public void onEventMainThread(PackageChangeEvent event) {
		if (mission != null) {
			// Status and progress are sent only for the changed package, but the run-time task
			// restarts for any package change while the mission has a progress target.
			if (StringUtils.isEqual(mission.packageName, event.getPackageName())) {
				notifyOfferStatus();
				updateMissionProgress();
			}			
			if (mission.progress > 0) {
				MissionProgressStore.put(mission.packageName, mission.progress);	
				ApiClient.getInstance().execute(MissionRunTimeTask.class);	
			}			
		}
	}
	
	public void onResume(){
		if (mission != null) {
			
			// Data older than 20 * 60 units of currentTime is reloaded from the server; newer data
			// is only refreshed locally.
			if (loadDataTime > 0 && (AppUtil.currentTime() - loadDataTime) > (20 * 60)) {
				requestOffer(mission.id, null);
			} else {
				notifyOfferStatus();
			}
			
			if(devicePackageController.isPackageAllowed(mission.packageName)){
				updateMissionProgress();
			}
			OfferWallConfig.setSyncing(true);
		}		
	}
	
	public void requestOffer(final int offerId, final OfferReceiver receiver) {
		// A call within 5 units of the last load answers from the cached mission without a
		// request; with no mission it fails using resource 30 formatted with "0".
		if ((AppUtil.currentTime() - loadDataTime) <= 5) {
			
			if (mission != null) {
				if (receiver != null) {
					receiver.onSuccess(mission.toOffer());
				}	
			} else {
				if (receiver != null) {
					String errorMessage = String.format(StringResources.get(30), "0");
					receiver.onFailure(errorMessage);
				}				
			}
			
			return;			
		}		
		CommandParams commandParams = new CommandParams();
		commandParams.put("id", offerId);

		ApiClient.getInstance().execute(RequestOfferCommand.class, commandParams, new ApiCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				// The mission is replaced even when the response has none, and loadDataTime is
				// updated either way, so a second call within 5 units answers from the cache.
				mission = (Mission) response.getData();
				loadDataTime = AppUtil.currentTime();
				
				if (mission != null) {
					notifyOfferStatus();
					mission.toOffer().setExplain(mission.explain);
					redirectUrl = mission.packageName;
					if (!StringUtils.isEmpty(mission.webUrl)) {
						redirectUrl = mission.webUrl;
					}
					if (!StringUtils.isEmpty(mission.marketUrl)) {
						redirectUrl = mission.marketUrl;
					}
					if(receiver != null){
						receiver.onSuccess(mission.toOffer());
					}																									
				}else{
					if(receiver != null){
						String errorMessage = response.getString("message", "");
						receiver.onFailure(errorMessage);						
					}
				}				
				// Starts the countdown for the new mission when it has time left; setTimeCount
				// returns early when mission is null.
				setTimeCount();
				hideLoading();
				if (mission != null && devicePackageController.isPackageAllowed(mission.packageName)) {
					updateMissionProgress();
				}		
			}

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onFailure(ApiResponse response) {
				hideLoading();
				if (receiver != null) {
					receiver.onFailure(response.getString("message", ""));
				}				
			}
		});		
	}
	
	public void setLoadingListener(LoadingListener loadingListener){
		this.loadingListener = loadingListener;
	}
	
	public void setMessageListener(MessageListener messageListener){
		this.messageListener = messageListener;
	}
	
	public void setOfferProgressListener(ProgressListener offerProgressListener){
		this.progressListener = offerProgressListener;
	}
	
	public void setOfferReserveCountDownListener(
			OfferReserveCountDownListener offerReserveCountDownListener) {
		this.offerReserveCountDownListener = offerReserveCountDownListener;
	}

	public void setOfferStatusChangeLisener(OfferStatusChangeListener offerStatusChangeListener){
		this.offerStatusChangeListener = offerStatusChangeListener;
	}
	
	public void trigger() {	

		// The checks are ordered and the first matching flag wins. For example, a mission with
		// remainingSeconds > 0 whose package is not allowed goes to redirectToMarket. An allowed
		// package that is not yet flagged gets message 35, and a flagged one gets a completion
		// check.
		if(mission == null || isBusy) return;				
	
		if (mission.notAvailable == 1) {
			notifyMessageListener(33, null);
		} else if (mission.limitReached == 1) {
			notifyMessageListener(152, null);
		} else if (mission.cooldown == 1) {
			notifyMessageListener(153, null);
		} else if(mission.checkOnInstall == 1){
			if (devicePackageController.isPackageAllowed(mission.packageName)) {
				showLoading();
				checkOfferReached();
			} else {
				redirectToMarket();
			}
		} else if(mission.installMode == 1){
			if (devicePackageController.isPackageAllowed(mission.packageName)) {
				notifyMessageListener(154, null);
			} else {
				redirectToMarket();
			}
		} else if(mission.installMode == 2) {
			notifyMessageListener(35, null);
		} else if (mission.type == 239 || mission.type == 256) {
			if (devicePackageController.isPackageAllowed(mission.packageName)) {		
				if (MissionManager.getInstance().isFlagged(mission.packageName)) {
					showLoading();		
					checkOfferReached();
				} else {
					notifyMessageListener(35, null);
				}
			} else {
				redirectToMarket();
			}
		} else {
			if (mission.remainingSeconds > 0) {
				if (devicePackageController.isPackageAllowed(mission.packageName)) {
					if (MissionManager.getInstance().isFlagged(mission.packageName)) {
						showLoading();
						checkOfferReached();
					} else {
						notifyMessageListener(35, null);
					}
				} else {
					redirectToMarket();
				}			
			} else if (mission.cooldown != 0) {
				notifyMessageListener(152,null);
			}else if(mission.waitRequired == 1){
				notifyMessageListener(144, null);
			}else {
				obtainMission();
			}
		}
		notifyOfferStatus();
		isBusy = false;
	}
}
