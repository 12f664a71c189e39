/*
 * Shows a draggable overlay button for a timed purchase offer and a larger offer panel, both
 * driven by a setting fetched from the server. onStartCommand stores the intent extras and, when
 * isEnable is set, calls getSetting; the server reply and the image download each post a message
 * to the handler, so resolveSetting and then resolvePicture run on the handler's thread before any
 * window is built. Tapping the button opens the panel, and tapping the panel starts a payment
 * whose success lowers count. The countdown, or count reaching zero, hands off to
 * FloatViewController.dimissFloatView, and onDestroy removes both windows.
 */
package com.drarilio.tool;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarilio.gamepay.PurchaseCompleteListener;
import com.drarilio.googleBilling.IabHelper;
import com.drarilio.invite.OnCompleteListener;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.ConnectEngine;
import com.drarilio.payment.PaymentAccess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class FloatView extends Service
{
	private static final String TAG = "FloatViewService";
	
	/**
	 * Read only in onStartCommand: when false, no setting is fetched and nothing is shown.
	 */
	public static boolean isEnable;
	/**
	 * Public and static; it is non-null from createFloatView until onDestroy, which uses null to
	 * tell whether windows were added.
	 */
	public static RelativeLayout mFloatMainLayout;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	private ImageView mFloatView, mExpansionView, mExpansionCloseView;
	private RelativeLayout mExpansionLayout;
	private RelativeLayout mExpansionMainLayout;
	public static PaymentAccess paymentAccess;
	public static IabHelper iabHelper;

	/**
	 * Taken from getTopActivity in onCreate and again in executePayment, so it may be null when
	 * the reflective lookup fails.
	 */
	private Activity activity;
	private int initRawX, initRawY;
	private JSONObject settingObject;
	private ArrayList<Bitmap> pictureList;    // 0 : float view  1 : expansion view
	/**
	 * Purchases still allowed before the overlay is dismissed; each successful payment lowers it
	 * by one.
	 */
	private int count;
	/**
	 * Offer period in seconds from the "period" field; the countdown runs for leftTime * 1000 ms.
	 */
	private int leftTime;
	private String actId;
	private String productId = "", serverId, roleId;
	
	private Animation showExpansionAnimation;
	private TextView mCounterView;
	private DisplayMetrics displayMetrics;
	private int requestCode;
	/**
	 * Becomes true only when the show animation ends, so taps on the background or close button
	 * during the animation are ignored.
	 */
	private boolean isDimissable;
	private CountDownTimer countDownTimer;
	
	/**
	 * Ordinals are sent as Message.what and mapped back through values(), so the constants' order
	 * must match what the senders post.
	 */
	private enum handlerFlow
	{
		RESOLVE_SETTING, RESOLVE_PICTURE
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the service, so network
	 * and download callbacks are moved onto it before views are touched.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (handlerFlow.values()[msg.what])
			{
				case RESOLVE_SETTING :
					resolveSetting();
					break;
				case RESOLVE_PICTURE :
					resolvePicture();
					break;
			}
		}
	};
	
	/**
	 * Shared by the float window's root, the panel's dim background and the close button.
	 */
	private View.OnClickListener closeExpansionListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (isDimissable)
			{
				isDimissable = false;
				mExpansionMainLayout.setVisibility(View.GONE);
				mExpansionLayout.setVisibility(View.GONE);
				mFloatLayout.setVisibility(View.VISIBLE);
				// Lets the float button open the panel again.
				isOpenable = true;
			}
		}
	};
	
	/**
	 * The float layout stays INVISIBLE after this; only the payment callbacks make it visible
	 * again.
	 */
	private View.OnClickListener clickExpansionListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			AppLaunch.getInstance(activity).trackCustomEvent(activity, AppLaunch.TAP_EXPANSION_VIEW_EVENT, null, null);
			isDimissable = false;
			mExpansionMainLayout.setVisibility(View.GONE);
			mExpansionLayout.setVisibility(View.GONE);
			isOpenable = true;
			executePayment();
		}
	};

	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i(TAG, "onCreate");
		activity = getTopActivity();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A restarted service can be handed a null intent; then nothing is read and no setting is
		// fetched.
		if(null!=intent)
		{
			initRawX = intent.getIntExtra("initX", 0);
			initRawY = intent.getIntExtra("initY", 0);
			requestCode = intent.getIntExtra("requestCode", 0);
			actId = intent.getStringExtra("actId");
			serverId = intent.getStringExtra("serverId");
			roleId = intent.getStringExtra("roleId");
			if (isEnable) getSetting();
		}else
		{
			Log.e(TAG, "intent to start service is null");
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Not bindable; the service only works when started.
		return null;
	}
	
	/**
	 * Get setting from server.
	 */
	private void getSetting()
	{
		OnConnectCompleteListener loadCompleteListener = new OnConnectCompleteListener()
		{
			
			@Override
			public void onSuccess(ConnectEngine.API api, JSONObject response)
			{
				settingObject = response;
				handler.sendEmptyMessage(handlerFlow.RESOLVE_SETTING.ordinal());
			}
			
			@Override
			public void onError(ConnectEngine.ErrorType errorType, com.drarilio.login.Error responseMessage)
			{
				// A failed fetch is only logged, so no overlay appears.
				Log.e(TAG, "Get float setting failed : " + responseMessage.getErrorMessage());
			}
		};
		// The listener must be set on the shared ConnectEngine before the request, or the reply
		// would not reach this service.
		ConnectEngine.getInstance(activity).setOnCompleteListener(loadCompleteListener);
		ConnectEngine.getInstance(activity).getFloatViewSetting(DrariLioInfo.getInstance().getUserID(), actId);
	}
	
	/**
	 * Resolve which item will show and the parame..
	 */
	private void resolveSetting()
	{
		// Expects a reply of the form {"item":{"productid","period","count","img1","img2"}};
		// optInt gives 0 for absent numbers.
		JSONObject item = settingObject.optJSONObject("item");
		if(null==item)
		{
			Log.e(TAG, "item in Setting is null");
			return;
		}
		productId = item.optString("productid");
		leftTime = item.optInt("period");
		count = item.optInt("count");
		
		// Get the url
		LinkedList<String> pictureUrls = new LinkedList<String>();
		// The order matters: img1 becomes index 0 (float button) and img2 index 1 (panel) in
		// pictureList.
		pictureUrls.add(item.optString("img1"));
		pictureUrls.add(item.optString("img2"));
		
		// download
		if(leftTime <= 0 || count <= 0)
		{
			Log.d(TAG, "leftTime <= 0 || count <= 0");
		}else
		{
			// Download the picture of float view and expansion.
			getPicture(pictureUrls);
		}
	}
	
	/**
	 * Download picture of float view and expansion view.
	 * @param urlList
	 */
	private void getPicture(LinkedList<String> urlList)
	{
		// A fresh list is passed for the download to fill, with urlList.size() (here 2) as the
		// expected count.
		pictureList  = new ArrayList<Bitmap>();
		ProcessEngine.getInstance(activity).downloadPicture(urlList, pictureList, urlList.size(), new OnCompleteListener()
		{
			
			@Override
			public void onComplete(com.drarilio.login.Error resultMessage)
			{
				// Posted without checking resultMessage, so the windows are built even when fewer
				// images arrived.
				handler.sendEmptyMessage(handlerFlow.RESOLVE_PICTURE.ordinal());
			}
			
			@Override
			public void onClose()
			{
			}
		});
	}
	
	/**
	 * Show the float view and expansion.
	 */
	private void resolvePicture()
	{
		createFloatView();
		// Sets only the images that exist; with a list of size 1, the panel keeps its layout's
		// default image.
		for(int x=0;x<pictureList.size();x++)
		{
			if(0==x)
			{
				mFloatView.setImageBitmap(pictureList.get(x));
			}else if(1==x)
			{
				mExpansionView.setImageBitmap(pictureList.get(x));
			}
		}
	}
	
	/**
	 * Set expansion view layout.
	 */
	private void createExpansionView()
	{
		// Full-screen overlay window; TYPE_PHONE windows need the draw-over-other-apps permission.
		WindowManager.LayoutParams expansionParams = new WindowManager.LayoutParams();
		expansionParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		expansionParams.format = PixelFormat.RGBA_8888;
		expansionParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		expansionParams.gravity = Gravity.LEFT | Gravity.TOP;
		expansionParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		expansionParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mExpansionMainLayout = (RelativeLayout) inflater.inflate(Utilities.getLayoutID(getApplicationContext(), "drarilio_expansion_layout"), null);
		mExpansionMainLayout.setOnClickListener(closeExpansionListener);
		// Kept hidden until the float button is tapped.
		mExpansionMainLayout.setVisibility(View.GONE);
		mWindowManager.addView(mExpansionMainLayout, expansionParams);

		mExpansionLayout = (RelativeLayout) mExpansionMainLayout.findViewById(Utilities.getItemID(getApplication(), "expansion_layout"));
		
		RelativeLayout.LayoutParams layoutParams;
		// Example: 1920x1080 in landscape gives a 1080x810 panel; 1080x1920 in portrait gives
		// 810x1080, both centred.
		if (displayMetrics.widthPixels > displayMetrics.heightPixels)
		{
			layoutParams = new RelativeLayout.LayoutParams(displayMetrics.heightPixels, displayMetrics.heightPixels * 3 / 4);
		} else
		{
			layoutParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels * 3 / 4, displayMetrics.widthPixels);
		}
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mExpansionLayout.setLayoutParams(layoutParams);

		mExpansionView = (ImageView) mExpansionMainLayout.findViewById(Utilities.getItemID(getApplication(), "expansion_view"));
		mExpansionView.setOnClickListener(clickExpansionListener);
		mExpansionView.setId(1);
		mExpansionCloseView = (ImageView) mExpansionMainLayout.findViewById(Utilities.getItemID(getApplication(), "expansion_close"));
		mExpansionCloseView.setOnClickListener(closeExpansionListener);
	}
	/**
	 * Written by the touch listener and read by the click listener; touch events arrive first, so
	 * the click sees the latest move state.
	 */
	private boolean isClickable;
	/**
	 * False while the panel is open or a payment is pending, so the button cannot open the panel
	 * twice.
	 */
	private boolean isOpenable = true;
	private float lastRawX, lastRawY;
	
	/**
	 *Set float view layout.
	 */
	private void createFloatView()
	{
		// initial WindowsManager.LayoutParams
		mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Must be filled before createExpansionView, which sizes the panel from it.
		displayMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
		
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Starting position from the "initX"/"initY" extras, 0 when absent.
		wmParams.x = initRawX;
		wmParams.y = initRawY;
		wmParams.windowAnimations = android.R.style.Animation_Translucent;
		
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatMainLayout = (RelativeLayout) inflater.inflate(Utilities.getLayoutID(getApplicationContext(), "drarilio_float_layout"), null);
		mFloatMainLayout.setOnClickListener(closeExpansionListener);
		
		mWindowManager.addView(mFloatMainLayout, wmParams);
		
		mFloatLayout = (LinearLayout) mFloatMainLayout.findViewById(Utilities.getItemID(getApplicationContext(), "float_layout"));
		mFloatView = (ImageView) mFloatMainLayout.findViewById(Utilities.getItemID(getApplicationContext(), "float_view"));
		mCounterView = (TextView) mFloatMainLayout.findViewById(Utilities.getItemID(getApplicationContext(), "counter_view"));
		
		// Called only after mWindowManager and displayMetrics are set, since it uses both.
		createExpansionView();
		
		// Measured with UNSPECIFIED specs so getMeasuredWidth/Height are valid for centring during
		// a drag.
		mFloatMainLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		mFloatView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					lastRawX = event.getRawX();
					lastRawY = event.getRawY();
				}
				// Movement under 10 px from the down point counts as a tap: down at (100,200), now
				// (105,206), stays clickable; at (130,200) the window moves to x = 130 - width/2,
				// y = 200 - height/2 - 25.
				if (Math.abs(event.getRawX() - lastRawX) < 10
						&& Math.abs(event.getRawY() - lastRawY) < 10)
				{
					isClickable = true;
				}else
				{
					isClickable = false;
					wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
					wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - 25;
					mWindowManager.updateViewLayout(mFloatMainLayout, wmParams);
				}
				// Returning false lets the click listener still fire on release.
				return false;
			}
		});
		
		showExpansionAnimation = AnimationUtils.loadAnimation(getApplicationContext(), Utilities.getAminID(getApplicationContext(), "show_expansion_view"));
		showExpansionAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mExpansionLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				isDimissable = true;
			}
		});
		
		mFloatView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Needs both a tap (not a drag) and no panel already open.
				if (isClickable && isOpenable)
				{
					AppLaunch.getInstance(activity).trackCustomEvent(activity, AppLaunch.TAP_FLOATING_VIEW_EVENT, null, null);
					isOpenable = false;
					mFloatLayout.setVisibility(View.INVISIBLE);
					mExpansionMainLayout.setVisibility(View.VISIBLE);
					mExpansionLayout.startAnimation(showExpansionAnimation);
				}
			}
		});
		// Example: period 90 gives 90000 ms ticking each second.
		countDownTimer = new CountDownTimer(leftTime * 1000L, 1000)
		{
			
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Examples: 45 shows "45s", 125 shows "2m5s", 3700 shows "1h1m", 90000 shows
				// "1day".
				long sec = millisUntilFinished / 1000;
				if (sec < 60)
				{
					mCounterView.setText(sec + "s");
				} else if (sec >= 60 && sec < 3600)
				{
					mCounterView.setText(sec / 60 + "m" + sec % 60 + "s");
				} else if (sec >= 3600 && sec < 86400)
				{
					mCounterView.setText(sec / 3600 + "h" + sec % 3600 / 60 + "m");
				} else if (sec >= 86400)
				{
					mCounterView.setText(sec / 86400 + "day");
				} else
				{
					FloatViewController.dimissFloatView(activity);
				}
			}
			
			@Override
			public void onFinish()
			{
				// When the period runs out the overlay is dismissed through the controller.
				FloatViewController.dimissFloatView(activity);
			}
		}.start();
	}
	
	/**
	 * Open drarilio payment and the parame.
	 */
	private void executePayment()
	{
		// Only productId from the setting identifies the product; name and price are empty and the
		// image is null.
		String productName = "";
		String productPrice = "";
		String productImageUrl = null;
		
		// Looked up again so the payment opens from the activity in front at tap time.
		activity = getTopActivity();
		paymentAccess = new PaymentAccess(activity).setPlayerInfo(serverId, roleId).setProduct(productId, productName, productPrice, productImageUrl).extraTrace("FloatPurchase").setListener(new PurchaseCompleteListener()
		{
			
			@Override
			public void Unfinish()
			{
				// Each of the four outcomes shows the float button again; isOpenable was already
				// reset by the panel tap.
				mFloatLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void Sucess()
			{
				mFloatLayout.setVisibility(View.VISIBLE);
				// Example: count 2, so the first success leaves 1 and keeps the overlay, and the
				// second reaches 0 and dismisses it.
				if(--count <= 0)
				{
					FloatViewController.dimissFloatView(activity);
				}
			}
			
			@Override
			public void Fail()
			{
				mFloatLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void Cancel()
			{
				mFloatLayout.setVisibility(View.VISIBLE);
			}
		});
		
		// requestCode comes from the "requestCode" extra, 0 when absent.
		paymentAccess.executePayment(requestCode);
	}
	
	/**
	 * Reads private framework fields by reflection, going from LoadedApk to ActivityThread to its
	 * activity records. It returns the activity of the last record that is not paused, or of the
	 * first record in that map's iteration order when all are paused.
	 * Returns null when there are no records or any reflective read fails. Throws only when the
	 * application is null.
	 */
	public Activity getTopActivity()
	{
		Activity topActivity = null;
		Application app = getApplication();
		
		if (app == null)
		{
			throw new IllegalStateException("Application is null");
		}
		
		try
		{
			Field mLoadedApk = Application.class.getDeclaredField("mLoadedApk");   
			mLoadedApk.setAccessible(true);   
			Object mLoadedApkValue = mLoadedApk.get(app);
			
			Field mActivityThread = mLoadedApkValue.getClass().getDeclaredField("mActivityThread");   
			mActivityThread.setAccessible(true);   
			Object mActivityThreadValue = mActivityThread.get(mLoadedApkValue);
			
			Field mActivities = mActivityThreadValue.getClass().getDeclaredField("mActivities");   
			mActivities.setAccessible(true);   
			Map<?, ?> mActivitiesValue = (Map<?, ?>) mActivities.get(mActivityThreadValue);
			
			if(mActivitiesValue.values().size() == 0)
			{
				return topActivity;
			}
			
			// the record of the activity in front: the one not paused, else the first
			Object activitClientRecord = mActivitiesValue.values().toArray()[0];
			for (Object record : mActivitiesValue.values())
			{
				Field paused = record.getClass().getDeclaredField("paused");
				paused.setAccessible(true);
				if (!paused.getBoolean(record))
				{
					activitClientRecord = record;
				}
			}
			
			Field activity = activitClientRecord.getClass().getDeclaredField("activity");   
			activity.setAccessible(true);   
			Object activityValue = activity.get(activitClientRecord);

			// A record's activity field can be null, which instanceof rejects, leaving null.
			if(activityValue instanceof Activity)
				topActivity = (Activity)activityValue;
			
		} catch (SecurityException se)
		{
			se.printStackTrace();
		} catch (NoSuchFieldException ne)
		{
			ne.printStackTrace();
		} catch (IllegalArgumentException ie)
		{
			ie.printStackTrace();
		} catch (IllegalAccessException iae)
		{
			iae.printStackTrace();
		} catch (Throwable t)
		{
			// Any other failure while reading framework internals yields no activity.
		}
		
		return topActivity;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// mFloatMainLayout is set only after pictures load, so null means no float window was
		// added; the expansion window and the countdown come with it.
		if (mFloatMainLayout != null)
		{
			mWindowManager.removeView(mFloatMainLayout);
			mWindowManager.removeView(mExpansionMainLayout);
			countDownTimer.cancel();
			// Reset so a later check, or a second onDestroy, sees no windows to remove.
			mFloatMainLayout = null;
		}
	}
}
