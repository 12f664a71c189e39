/*
 * Shows a payment page in a WebView added to a caller's RelativeLayout and reports the page's
 * verdict to GamePayNotifyListener. createWebView must run before postUrl, which POSTs the given
 * data to PaymentInfo's web view URL; without a WebView, postUrl reports ERROR. The page ends the
 * flow either by calling result through the JavaScript interface or by navigating to about:blank,
 * and either way the WebView is removed from the layout.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.drarilio.gamepay.GamePayNotifyListener.NotifyStatus;
import com.drarilio.payment.MyWebChromeClient;
import com.drarilio.tool.CustomProgressDialog;
import com.drarilio.tool.Utilities;

import org.apache.http.util.EncodingUtils;

public class WebViewGamePay {

	private WebView webView;

	private Activity activity;

	private RelativeLayout pageLayout;

	private CustomProgressDialog progressDialog;

	private GamePayNotifyListener gamePayNotifyListener;

	public WebViewGamePay(Activity activity, GamePayNotifyListener l) {
		this.activity = activity;
		gamePayNotifyListener = l;
	}

	public WebViewGamePay createWebView(RelativeLayout pageLayout,
			String interFace) {
		this.pageLayout = pageLayout;
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new MyWebChromeClient());

		// exposes javaScriptObj to the page under the given interface name
		webView.addJavascriptInterface(new javaScriptObj(), interFace);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			// Each navigation stays inside this WebView and shows a non-cancelable progress
			// dialog, created once and reused, until onPageFinished dismisses it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (view != null) {
					if (progressDialog == null) {
						progressDialog = new CustomProgressDialog(activity,
								Utilities.getStyleID(activity,
										"CommProgressDialog"));
						progressDialog.setCancelable(false);
					}
					if (!progressDialog.isShowing())
						progressDialog.show();
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Loading about:blank counts as the page closing itself. The view is removed
				// without any listener notification.
				if (url.equalsIgnoreCase("about:blank")) {
					WebViewGamePay.this.pageLayout.removeView(webView);
				}

			}
		});

		addView();
		return this;
	}

	/**
	 * Sizes the WebView to full width and a fixed share of screen height, truncated to int:
	 * 880/1080 in landscape and 1720/1920 in portrait. For example, a 720-pixel-high landscape
	 * screen gives 880 × 720 / 1080 = 586.67, so 586 pixels.
	 */
	private void addView() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenHeight = dm.heightPixels;
		android.widget.RelativeLayout.LayoutParams myWebViewParams = null;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			myWebViewParams = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, (int) (880 * screenHeight / 1080f));
		} else {
			myWebViewParams = new android.widget.RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, (int) (1720 * screenHeight / 1920f));
		}

		pageLayout.addView(webView, myWebViewParams);

	}

	public void postUrl(String postData) {
		if (webView != null) {
			webView.postUrl(PaymentInfo.getInstance().getWebViewUrl(),
					EncodingUtils.getBytes(postData, "base64"));
		} else {
			gamePayNotifyListener.Notify(NotifyStatus.ERROR);
		}
	}

	public class javaScriptObj {

		@JavascriptInterface
		public void result(String code, String orderId) {
			// A code of "1", in any case, is SUCCESS; any other value is ERROR.
			if (code.equalsIgnoreCase("1")) {
				gamePayNotifyListener.Notify(NotifyStatus.SUCCESS);
			} else {
				gamePayNotifyListener.Notify(NotifyStatus.ERROR);
			}
			// JavaScript interface methods run off the UI thread, so the view removal is posted to
			// the UI thread with runOnUiThread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WebViewGamePay.this.pageLayout.removeView(webView);
				}
			});
		}

	}
}
