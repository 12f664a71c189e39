/*
 * Hosts a WebView under a Topbar whose back button closes the screen; the title and URL come from
 * the launching intent's extras.
 */
package tw.drateria.adwall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import tw.drateria.adwall.widget.Topbar;

/**
 * 在任務牆內開網頁：extra "url" 是網址，"title" 是標題列的文字；頁內連結留在這個畫面。
 */
public class OLWebViewActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Topbar topbar = new Topbar(this);
		topbar.setTitle(getIntent().getStringExtra("title"));
		topbar.setBackListener(this);
		root.addView(topbar);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, link clicks would leave this screen for an outside browser.
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the WebView's resources are freed along with the
		// activity.
		webView.destroy();
		super.onDestroy();
	}
}
