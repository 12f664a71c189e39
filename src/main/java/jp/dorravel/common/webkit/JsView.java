/*
 * WebView for the game pages that enables JavaScript when inflated from a layout, so the page can
 * call JsObject's registered bridge.
 */
package jp.dorravel.common.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * ゲームのページを表示するWebView.
 * <p/>
 * JavaScriptを有効にし, JsObjectがネイティブ呼び出しの窓口を登録する.
 */
public class JsView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public JsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
