package jp.dorravel.framework.maidengine.util.log;

/**
 * 指定したレベル以上のログだけを通すフィルタ.
 */
public class LevelLogFilter {

	/** 出力する最低レベル */
	private final LogLevel mLevel;

	/**
	 * コンストラクタ
	 * @param level 出力する最低レベル
	 */
	public LevelLogFilter(LogLevel level) {
		mLevel = level;
	}

	/**
	 * @param level ログのレベル
	 * @return 出力するならtrue
	 */
	public boolean isLoggable(LogLevel level) {
		return level.priority >= mLevel.priority;
	}
}
