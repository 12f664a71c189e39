/*
 * Manages one WebView laid over a given RelativeLayout. createWebView and setOnWebViewListener
 * must come before addView, postUrl or close, because those use the view and the listener without
 * null checks. close removes the view but keeps it, so a later addView shows the same WebView
 * again.
 */
package com.drarilio.login;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.nio.charset.StandardCharsets;

/**
 * 蓋在登入畫面上的網頁層(忘記密碼、修改資料、帳號管理、資料驗證):
 * createWebView 建立, addView 加到畫面上, postUrl 以 POST 開啟網址, close 移除
 */
public class CustomWebView {
	private Activity activity;
	private RelativeLayout rootView;
	private WebView webView;
	private OnWebViewListener onWebViewListener;

	public interface OnWebViewListener {
		void onOpen();

		void onClose();
	}

	public CustomWebView(Activity activity, RelativeLayout rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	public CustomWebView createWebView() {
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// 頁面內的連結留在網頁層開啟
		webView.setWebViewClient(new WebViewClient());
		return this;
	}

	public CustomWebView setOnWebViewListener(OnWebViewListener onWebViewListener) {
		this.onWebViewListener = onWebViewListener;
		return this;
	}

	public void addView() {
		rootView.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		onWebViewListener.onOpen();
	}

	/**
	 * @param postData 表單內容, 例如 "appName=xxx&account=yyy"
	 */
	public void postUrl(String url, String postData) {
		// The form data is sent as its UTF-8 bytes unchanged, so callers must URL-encode values
		// themselves.
		webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
	}

	public void close() {
		rootView.removeView(webView);
		onWebViewListener.onClose();
	}
}
