/*
 * Bridge exposed to page JavaScript. The constructor indexes each public method carrying
 * NativeCallInterface by its uriPath. call() parses the incoming path and query, finds the method
 * and invokes it reflectively, filling parameters by position. The annotation decides whether the
 * call runs on the UI thread and whether its result returns to the page. Subclasses provide
 * resource ids, asset paths and the activity-side actions.
 */
package jp.dorravel.common.webkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.dorravel.common.app.view.ConversationToastFactory;
import jp.dorravel.framework.maidengine.util.AudioProcessor;
import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 * ページのJavaScriptからのネイティブ呼び出しを受ける.
 * <p/>
 * ページは window.JsObject.call("/native/...?名前=値") を呼ぶ. パスに合う {@link NativeCallInterface}
 * 付きのメソッドを実行時のクラスから探し, クエリの値を順に引数として渡す.
 */
public abstract class JsObject {

	/** ページに見せる名前 */
	public static final String INTERFACE_NAME = "JsObject";

	private final Activity mActivity;
	private final JsView mView;

	/** パスごとのメソッド */
	private final Map<String, Method> mMethods = new HashMap<String, Method>();

	public JsObject(Activity activity, JsView view) {
		mActivity = activity;
		mView = view;
		// 注釈は継承されないため, 上書きしたメソッドも含めて実行時のクラスから読む.
		for (Method method : getClass().getMethods()) {
			NativeCallInterface call = method.getAnnotation(NativeCallInterface.class);
			if (call != null) {
				mMethods.put(call.uriPath(), method);
			}
		}
		// The interface is visible to pages loaded after this registration.
		view.addJavascriptInterface(this, INTERFACE_NAME);
	}

	protected abstract JsObjectActivityInterface getJsObjectActivityInterface();

	protected abstract int getShareActivityNotFoundId();

	protected abstract int getShareNameLineId();

	protected abstract int getShareLinkLineId();

	protected abstract int getShareNameTwitterId();

	protected abstract int getShareLinkTwitterId();

	protected abstract int getCacheClearedId();

	protected abstract String getCharacterSampleVoiceAssetPath(String voice);

	protected abstract String getWebBgmAssetPath(String webBgm);

	protected abstract String getWebSoundEffectAssetPath(String webSe);

	public abstract ConversationToastFactory createConversationToastFactory();

	public abstract void startFox(String keyword);

	public abstract void startNoah(String bannerId);

	public abstract String isEnableNoahOffer();

	/**
	 * ページからの呼び出し.
	 * @param uri 呼び出しのパスとクエリ
	 * @return syncのメソッドなら戻り値の文字列, それ以外は空文字
	 */
	@JavascriptInterface
	public String call(String uri) {
		Uri parsed = Uri.parse(uri);
		// Lookup uses the path only: "/native/play_se?webSe=x" gives "/native/play_se". An unknown
		// path is logged and returns an empty string.
		final Method method = mMethods.get(parsed.getPath());
		if (method == null) {
			AppLog.loge(4, "[JsObject] unknown call %s", uri);
			return "";
		}
		List<String> names = new ArrayList<String>(parsed.getQueryParameterNames());
		final Object[] args = new Object[method.getParameterTypes().length];
		// Parameters are filled by position, not by name:
		// "/native/start_alarm?second=60&message=hi" gives ["60", "hi"]. Missing values stay null,
		// extra ones are ignored, and a repeated name yields its first value once.
		for (int i = 0; i < args.length && i < names.size(); i++) {
			args[i] = parsed.getQueryParameter(names.get(i));
		}
		NativeCallInterface call = method.getAnnotation(NativeCallInterface.class);
		// JavascriptInterface calls arrive on a WebView background thread. UI-thread methods are
		// posted; the page gets an empty string at once and their result is discarded.
		if (call.uiThread()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					invoke(method, args);
				}
			});
			return "";
		}
		Object result = invoke(method, args);
		// Only a sync method's non-null result reaches the page, via toString: a sync method
		// returning Integer 3 gives "3".
		return call.sync() && result != null ? result.toString() : "";
	}

	private Object invoke(Method method, Object[] args) {
		try {
			// An exception thrown inside the method arrives wrapped, so the log shows its cause.
			// Any failure returns null.
			return method.invoke(this, args);
		} catch (Exception e) {
			// ページの誤った呼び出しでアプリを落とさない.
			AppLog.loge(4, "[JsObject] %s failed: %s", method.getName(), e.getCause() != null ? e.getCause() : e);
			return null;
		}
	}

	/* ************************ *
	 * シェア
	 * ************************ */
	@NativeCallInterface(uriPath = "/native/share_line", uiThread = true)
	public void shareLine(String text) {
		share(getShareNameLineId(), getShareLinkLineId(), text);
	}

	@NativeCallInterface(uriPath = "/native/share_twitter", uiThread = true)
	public void shareTwitter(String text) {
		share(getShareNameTwitterId(), getShareLinkTwitterId(), text);
	}

	/**
	 * リンクのアプリで本文をシェアする. 開けるアプリがなければトーストで知らせる.
	 */
	private void share(int nameId, int linkId, String text) {
		// The link resource is a format string that takes the URI-encoded text, so spaces or & in
		// the text cannot break the link.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getString(linkId, Uri.encode(text))));
		// If no app handles the link, a short toast names the app from nameId and nothing is
		// started.
		if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
			Toast.makeText(mActivity, mActivity.getString(getShareActivityNotFoundId(), mActivity.getString(nameId)), Toast.LENGTH_SHORT).show();
			return;
		}
		mActivity.startActivity(intent);
	}

	/* ************************ *
	 * キャッシュ
	 * ************************ */
	@NativeCallInterface(uriPath = "/native/clear_cache", uiThread = true)
	public void clearCache() {
		// Passing true also removes disk-cached files, not only memory.
		mView.clearCache(true);
		Toast.makeText(mActivity, getCacheClearedId(), Toast.LENGTH_SHORT).show();
	}

	/* ************************ *
	 * サウンド
	 * ************************ */
	@NativeCallInterface(uriPath = "/native/play_voice")
	public void playVoice(String voice) {
		// The sound and alarm methods lack uiThread, so they run on the bridge thread.
		AudioProcessor.playVoice(getCharacterSampleVoiceAssetPath(voice));
	}

	@NativeCallInterface(uriPath = "/native/play_bgm")
	public void playBgm(String webBgm) {
		AudioProcessor.playBgm(getWebBgmAssetPath(webBgm));
	}

	@NativeCallInterface(uriPath = "/native/stop_bgm")
	public void stopBgm() {
		AudioProcessor.stopBgm();
	}

	@NativeCallInterface(uriPath = "/native/play_se")
	public void playSe(String webSe) {
		AudioProcessor.playSe(getWebSoundEffectAssetPath(webSe));
	}

	/* ************************ *
	 * 会話トースト, 動画
	 * ************************ */
	@NativeCallInterface(uriPath = "/native/conversation_toast", uiThread = true)
	public void showConversationToast(String text) {
		createConversationToastFactory().create(mActivity, text).show();
	}

	@NativeCallInterface(uriPath = "/native/play_video", uiThread = true)
	public void playAssetVideo(String assetPath) {
		getJsObjectActivityInterface().playAssetVideo(assetPath);
	}

	/* ************************ *
	 * アラーム, バナー
	 * ************************ */
	@NativeCallInterface(uriPath = "/native/start_alarm")
	public void startAlarm(String second, String message) {
		// The page's second value is passed on as a string, unparsed.
		getJsObjectActivityInterface().startAlarmService(second, message);
	}

	@NativeCallInterface(uriPath = "/native/stop_alarm")
	public void stopAlarm() {
		getJsObjectActivityInterface().stopAlarmService();
	}

	@NativeCallInterface(uriPath = "/native/close_noah_banner", uiThread = true)
	public void closeNoahBanner() {
		getJsObjectActivityInterface().closeNoahBanner();
	}
}
