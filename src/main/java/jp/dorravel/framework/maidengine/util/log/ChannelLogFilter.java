package jp.dorravel.framework.maidengine.util.log;

/**
 * チャンネル(ビット)でログを分類するフィルタ.
 * <p/>
 * マスクにチャンネルのビットが立っているログだけを通す. 例: 556 = 4|8|32|512.
 */
public class ChannelLogFilter {

	/** 出力するチャンネルのビットマスク */
	private final int mMask;

	/**
	 * コンストラクタ
	 * @param mask 出力するチャンネルのビットマスク
	 */
	public ChannelLogFilter(int mask) {
		mMask = mask;
	}

	/**
	 * @param channel ログのチャンネル
	 * @return 出力するならtrue
	 */
	public boolean isLoggable(int channel) {
		return (mMask & channel) != 0;
	}
}
