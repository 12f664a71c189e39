/*
 * Process-wide singleton that runs requests on one background thread, so they execute one at a
 * time in the order they were submitted.
 */
package jp.dorravel.common.client;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 * ゲームサーバへのリクエストを裏のスレッドで送る.
 */
public class AppResourceLoader {

	private static AppResourceLoader sInstance;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private AppResourceLoader() {
	}

	public static synchronized AppResourceLoader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppResourceLoader();
		}
		return sInstance;
	}

	/**
	 * マイページを取りに行き, サーバに招待IDを保存させる. 結果はログに書くだけ.
	 * @param request マイページのリクエスト
	 */
	public void requestSaveInviteId(final AppResourceLoaderRequest request) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A plain GET on the request's URL. getResponseCode sends it and waits for the
					// status, and the body is never read.
					HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
					int status = connection.getResponseCode();
					connection.disconnect();
					// Only the status is logged; the caller gets no result or callback.
					AppLog.logd(4, "[loader] save invite id: %d", status);
				} catch (IOException e) {
					AppLog.loge(4, "[loader] save invite id failed: %s", e);
				}
			}
		});
	}
}
