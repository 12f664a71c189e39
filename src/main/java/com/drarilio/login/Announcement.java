/*
 * Builds and shows a modal announcement dialog whose title and HTML body come from the
 * DrariLioInfo singleton. Every size is derived from the screen measured against a 1920x1080
 * reference. The constructor measures the display, sets up the dialog shell and wires the Back
 * key. show() rebuilds the title, a grey frame, a WebView and a close button on each call, and
 * close() dismisses the dialog. Back and the close button take one shared path: the caller's click
 * listener when one is given, otherwise close().
 */
package com.drarilio.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.drarilio.payment.MyWebChromeClient;
import com.drarilio.tool.Utilities;

public class Announcement {
	private Activity activity;
	private View.OnClickListener onClickListener;
	private Dialog dialog;
	private RelativeLayout dialog_c;
	private DisplayMetrics myDisplayMetrics;
	/**
	 * Ratios of the real screen to the reference, with the long side taken as 1920; each size in
	 * show() is a reference pixel count multiplied by one of these.
	 */
	float WRate;
	float HRate;
	private int OrientationTye;

	public Announcement(final Activity activity, String appId,
			View.OnClickListener onClickListener) {
		this.activity = activity;
		this.onClickListener = onClickListener;

		myDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(myDisplayMetrics);

		// A square screen counts as portrait. Example: a 960x540 landscape screen gives WRate =
		// 960/1920 = 0.5 and HRate = 540/1080 = 0.5.
		if (myDisplayMetrics.widthPixels > myDisplayMetrics.heightPixels) {
			WRate = (float) myDisplayMetrics.widthPixels / 1920;
			HRate = (float) myDisplayMetrics.heightPixels / 1080;
			OrientationTye = DrarilioLogin.OrientationType.landscape.ordinal();
		} else {
			WRate = (float) myDisplayMetrics.widthPixels / 1080;
			HRate = (float) myDisplayMetrics.heightPixels / 1920;
			OrientationTye = DrarilioLogin.OrientationType.portrait.ordinal();
		}

		dialog = new Dialog(activity, Utilities.getStyleID(activity,
				"MyDialog"));
		dialog.setContentView(Utilities.getLayoutID(activity,
				"pwd_dialog_layout"));
		dialog_c = (RelativeLayout) dialog.findViewById(Utilities.getItemID(
				activity, "mainLayout"));
		dialog_c.setBackgroundResource(Utilities.getDrawableID(activity,
				"drarilio_announcecmet_dialog"));

		// Returns true for every key, so the dialog consumes all key events. Back passes a null
		// view to a supplied listener, which must accept null, and in that case nothing here
		// dismisses the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (Announcement.this.onClickListener != null) {
						Announcement.this.onClickListener.onClick(null);
					} else {
						close();
					}
					break;
				}
				return true;
			}
		});
	}

	public void show() {

		if (dialog == null || dialog_c == null) {
			Log.e(toString(),
					"Calling this mwthod without building announcement dialog first");
		}
		// Clearing first lets show() run again without stacking a second copy of each child view.
		dialog_c.removeAllViews();
		int postWidth;
		int postHeight;
		// With WRate = HRate = 0.5 in landscape the panel comes out at 890x465 pixels; portrait
		// uses 980x1730 reference pixels instead.
		if (OrientationTye == DrarilioLogin.OrientationType.landscape.ordinal()) {
			postWidth = (int) (1780 * WRate);
			postHeight = (int) (930 * HRate);
		} else {
			postWidth = (int) (980 * WRate);
			postHeight = (int) (1730 * HRate);
		}

		dialog_c.getLayoutParams().width = postWidth;
		dialog_c.getLayoutParams().height = postHeight;
		dialog_c
				.setBackgroundResource(Utilities.getDrawableID(activity,
						"drarilio_announcecmet_dialog"));
		dialog.setCanceledOnTouchOutside(false);

		// 公告抬頭文字
		CustomTextView postTitleStr = new CustomTextView(activity,
				myDisplayMetrics.density);
		postTitleStr.setId(0x9011); // id - 36881
		postTitleStr.setTextColor(Color.WHITE);
		postTitleStr.setText(DrariLioInfo.getInstance().getPostTitle());
		postTitleStr.setGravity(Gravity.CENTER_HORIZONTAL);
		postTitleStr.setViewSizeForHeight(DrariLioInfo.getInstance()
				.getPostTitle(), (int) (80 * HRate)); // 提供字串及要指定的高度，會回傳文字大小
		LayoutParams postTitleStrParams = new LayoutParams(postWidth,
				(int) (100 * HRate));
		postTitleStrParams.setMargins(0, (int) (10 * WRate), 0, 0); // 設定margin
		dialog_c.addView(postTitleStr, postTitleStrParams);

		// WebView 遮罩
		RelativeLayout shadowsLayout = new RelativeLayout(activity);
		shadowsLayout.setId(0x0917); // id - 2327
		shadowsLayout.setBackgroundColor(Color.LTGRAY);
		// This frame is 8 reference pixels wider and taller than the WebView added below. The
		// WebView is centred with a 4-pixel top margin, so a grey border of about 4 scaled pixels
		// shows on each side.
		LayoutParams shadowsLayoutParams = new LayoutParams(postWidth
				- (int) (80 * WRate), postHeight - (int) (176 * HRate));
		shadowsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		shadowsLayoutParams.addRule(RelativeLayout.BELOW, postTitleStr.getId());
		dialog_c.addView(shadowsLayout, shadowsLayoutParams);

		// 公告內文
		WebView web = new WebView(activity);
		web.setId(0x9018); // id - 36888
		WebSettings webSetting = web.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportMultipleWindows(true);
		webSetting.setSupportZoom(true);
		web.setWebChromeClient(new MyWebChromeClient());
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.setHorizontalScrollBarEnabled(false);
		// Consumes every key except Back, which is left unhandled here.
		web.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return keyCode != KeyEvent.KEYCODE_BACK;
			}
		});
		// Followed links load inside this same WebView instead of being passed to another app.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (view != null) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		// getPostValue() gives an empty string in place of null, so an unset announcement shows a
		// blank page.
		web.loadDataWithBaseURL("", DrariLioInfo.getInstance().getPostValue(),
				"text/html", "UTF-8", "");
		LayoutParams webParams = new LayoutParams(postWidth
				- (int) (88 * WRate), postHeight - (int) (184 * HRate));
		webParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		webParams.setMargins(0, (int) (4 * HRate), 0, 0);
		webParams.addRule(RelativeLayout.BELOW, postTitleStr.getId());
		dialog_c.addView(web, webParams);

		// 關閉按鈕
		RelativeLayout enterLayout = new RelativeLayout(activity);
		enterLayout.setId(0x0202);
		enterLayout.setBackgroundResource(Utilities.getDrawableID(activity,
				"drarilio_close_button"));
		// A square of 100 reference pixels, scaled by HRate on both sides and pinned to the
		// top-right corner.
		LayoutParams enterLayoutParams = new LayoutParams(
				(int) (100 * HRate), (int) (100 * HRate));
		enterLayoutParams.setMargins(0, (int) (10 * WRate),
				(int) (10 * WRate), 0);
		enterLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dialog_c.addView(enterLayout, enterLayoutParams);

		// A supplied listener replaces the default close, so that listener is responsible for
		// calling close().
		if (onClickListener != null) {
			enterLayout.setOnClickListener(onClickListener);
		} else {
			enterLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
		}

		// Shows only when hidden, so calling show() on an open dialog just refreshes its contents.
		if (dialog != null && !dialog.isShowing())
			dialog.show();
	}

	public void close() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
