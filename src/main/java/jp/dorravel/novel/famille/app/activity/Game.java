/*
 * Shows the game's my-page in a JsView and binds an AppJsObject to this activity so the page can
 * call back into it. A LoadingView follows each page load. onCreate wires the view clients before
 * loading the my-page URL, so the very first load already drives the progress bar. Background
 * music follows the activity's resume and pause, results from other activities go to
 * FloatViewController, and playAssetVideo opens the asset video player for a given asset path.
 */
package jp.dorravel.novel.famille.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarilio.tool.FloatViewController;

import jp.dorravel.common.app.activity.AssetVideoPlayerActivityBase;
import jp.dorravel.common.webkit.JsObjectActivityInterface;
import jp.dorravel.common.webkit.JsView;
import jp.dorravel.framework.maidengine.util.AudioProcessor;
import jp.dorravel.novel.famille.app.view.LoadingView;
import jp.dorravel.novel.famille.client.AppResourceLoaderRequestFactoryImpl;
import jp.dorravel.novel.famille.debug.DebugActionReceiverImpl;
import jp.dorravel.novel.famille.webkit.AppJsObject;

import drarilio.dorravel.novel.famille.mycard.BuildConfig;
import drarilio.dorravel.novel.famille.mycard.R;

/**
 * ゲーム画面. ゲームのページをJsViewに表示し, ページからの呼び出しをAppJsObjectで受ける.
 * <p/>
 * ページの読み込み中はLoadingViewで進み具合を出す.
 */
public class Game extends AdvertisementSdkActivity implements JsObjectActivityInterface {

	/** ゲームのページ */
	private JsView mJsView;

	/** 読み込みの進み具合 */
	private LoadingView mLoadingView;

	/** デバッグメニュー */
	private DebugActionReceiverImpl mDebugActionReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mJsView = (JsView) findViewById(R.id.js_view);
		mJsView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each new page start resets the bar to a maximum of 100, the same 0–100 scale the
				// chrome client reports.
				mLoadingView.resetProgress(100);
				mLoadingView.showProgress();
			}
		});
		mJsView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mLoadingView.updateProgress(newProgress, 100);
				// The bar hides only at 100; for example, callbacks of 37 then 100 hide it on the
				// second one.
				if (newProgress == 100) {
					mLoadingView.hideProgress();
				}
			}
		});
		// JsViewがページの窓口として保持する.
		new AppJsObject(this, mJsView);

		// Built with the BuildConfig.DEBUG flag; it is released in onDestroy.
		mDebugActionReceiver = new DebugActionReceiverImpl(this, BuildConfig.DEBUG);

		mJsView.loadUrl(new AppResourceLoaderRequestFactoryImpl().createForMyPage(this).getUrl());
	}

	@Override
	protected void onResume() {
		super.onResume();
		AudioProcessor.resumeBgm();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AudioProcessor.pauseBgm();
	}

	@Override
	protected void onDestroy() {
		// Released here to pair with its creation in onCreate.
		mDebugActionReceiver.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FloatViewController.handleProcess(requestCode, resultCode, data);
	}

	@Override
	public void playAssetVideo(String assetPath) {
		Intent intent = new Intent(this, AssetVideoPlayerActivity.class);
		intent.putExtra(AssetVideoPlayerActivityBase.EXTRA_ASSET_PATH, assetPath);
		startActivity(intent);
	}
}
