package jp.dorravel.framework.maidengine.util;

import android.content.Context;

/**
 * 画像処理の共通窓口.
 * <p/>
 * プロセス起動時にアプリケーションコンテキストを受け取る.
 */
public final class ImageProcessor {

	/** アプリケーションコンテキスト */
	private static Context sContext;

	private ImageProcessor() {
	}

	/**
	 * 初期化.
	 * @param context コンテキスト
	 */
	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}
