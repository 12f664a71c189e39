/*
 * Shows a payment page in a dialog and turns its outcome into one GamePayNotifyListener call. The
 * constructor builds the URL, enables JavaScript and exposes javaScriptObj to the page. When the
 * page calls result, javaScriptObj records the transaction id on success, notifies the listener
 * and dismisses the dialog.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarilio.gamepay.GamePayNotifyListener.NotifyStatus;

/**
 * 台灣大哥大網頁版遊戲點數付款: 以對話框開啟 https://domain/action?參數,
 * 付款頁以 JavaScript 介面 drarilioBilling.result(code, 交易序號) 回報("1" 為成功), 按返回鍵為取消
 */
public class TWMWebDialog extends Dialog {

	private Activity activity;

	private GamePayNotifyListener gamePayNotifyListener;

	public TWMWebDialog(Activity activity, String domain, String action, Bundle params, int theme, GamePayNotifyListener l) {
		super(activity, theme);
		this.activity = activity;
		gamePayNotifyListener = l;

		// action is appended unencoded, while each Bundle entry is encoded as a query parameter,
		// so "amount" with "1 2" becomes "amount=1%202".
		Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).appendEncodedPath(action);
		for (String key : params.keySet()) {
			uri.appendQueryParameter(key, params.getString(key));
		}

		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new javaScriptObj(), "drarilioBilling");
		setContentView(webView);
		webView.loadUrl(uri.build().toString());

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				gamePayNotifyListener.Notify(NotifyStatus.CANCEL);
			}
		});
	}

	public class javaScriptObj {

		/**
		 * Runs on the WebView's JavaScript bridge thread, not the UI thread, so the listener is
		 * called there and dismissal is posted to the UI thread.
		 */
		@JavascriptInterface
		public void result(String code, String transactionId) {
			if ("1".equals(code)) {
				PaymentInfo.getInstance().setTransactionId(transactionId);
				gamePayNotifyListener.Notify(NotifyStatus.SUCCESS);
			} else {
				gamePayNotifyListener.Notify(NotifyStatus.ERROR);
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// dismiss does not fire the cancel listener, so a reported result is never
					// followed by CANCEL.
					dismiss();
				}
			});
		}
	}
}
