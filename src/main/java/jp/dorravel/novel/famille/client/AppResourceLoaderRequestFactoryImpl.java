/*
 * Builds requests to the game server; the my-page request names the user by the uuid stored in
 * AuthInfo.
 */
package jp.dorravel.novel.famille.client;

import android.content.Context;
import android.net.Uri;

import jp.dorravel.common.client.AppResourceLoaderRequest;
import jp.dorravel.framework.maidengine.model.info.AuthInfo;

/**
 * このゲームのサーバへのリクエストを作る.
 */
public class AppResourceLoaderRequestFactoryImpl {

	/** ゲームサーバ */
	private static final String GAME_SERVER_URL = "http://game.famille.example";

	/**
	 * マイページのリクエスト. ユーザーはログイン時に保存したuuidで示す.
	 * @param context コンテキスト
	 * @return リクエスト
	 */
	public AppResourceLoaderRequest createForMyPage(Context context) {
		String uuid = AuthInfo.getInstance(context).getUuid();
		// Uri.encode escapes the uuid so characters such as & or = cannot break the query string.
		return new AppResourceLoaderRequest(GAME_SERVER_URL + "/mypage?uuid=" + Uri.encode(uuid));
	}
}
