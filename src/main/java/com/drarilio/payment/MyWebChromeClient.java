/*
 * Answers a page's request for a new window with a throwaway WebView whose first navigation is
 * loaded into the original view instead.
 */
package com.drarilio.payment;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 頁面要開新視窗(target=_blank、window.open)時, 改在原本的 WebView 開啟
 */
public class MyWebChromeClient extends WebChromeClient {

	@Override
	public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView newWindow = new WebView(view.getContext());
		newWindow.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView window, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		((WebView.WebViewTransport) resultMsg.obj).setWebView(newWindow);
		// Sending the message hands the new WebView back, and returning true reports that a window
		// was supplied; the target URL then reaches shouldOverrideUrlLoading above.
		resultMsg.sendToTarget();
		return true;
	}
}
