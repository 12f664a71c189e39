/*
 * Maps the BGM names a page sends to relative sound file paths; fromString does the lookup.
 */
package jp.dorravel.novel.famille.media;

/**
 * ページから指定されるBGM.
 */
public enum WebBackgroundMusic {
	TITLE("title", "sound/bgm/title.wav"),
	MYPAGE("mypage", "sound/bgm/mypage.wav");

	private final String mName;
	private final String mAssetPath;

	WebBackgroundMusic(String name, String assetPath) {
		mName = name;
		mAssetPath = assetPath;
	}

	/**
	 * @param name ページでの名前
	 * @return 該当するBGM, なければnull
	 */
	public static WebBackgroundMusic fromString(String name) {
		// A linear scan; an unknown name, including null, returns null because equals is false for
		// a null argument.
		for (WebBackgroundMusic bgm : values()) {
			if (bgm.mName.equals(name)) {
				return bgm;
			}
		}
		return null;
	}

	public String getAssetPath() {
		return mAssetPath;
	}
}
