package jp.dorravel.common.webkit;

/**
 * JsObjectがページからの呼び出しをアクティビティへ渡すためのインターフェース.
 */
public interface JsObjectActivityInterface {
	/**
	 * アラームの開始
	 * @param second 何秒後に通知するか
	 * @param message 通知の中身
	 */
	void startAlarmService(String second, String message);

	/** アラームの停止 */
	void stopAlarmService();

	/** ノアのバナーを閉じる */
	void closeNoahBanner();

	/**
	 * アセットの動画を再生する
	 * @param assetPath アセットのパス
	 */
	void playAssetVideo(String assetPath);
}
