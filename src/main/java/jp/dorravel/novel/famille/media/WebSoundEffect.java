/*
 * Maps the sound effect names a page sends to relative sound file paths; fromString does the
 * lookup.
 */
package jp.dorravel.novel.famille.media;

/**
 * ページから指定される効果音.
 */
public enum WebSoundEffect {
	DECIDE("decide", "sound/se/decide.wav"),
	CANCEL("cancel", "sound/se/cancel.wav");

	private final String mName;
	private final String mAssetPath;

	WebSoundEffect(String name, String assetPath) {
		mName = name;
		mAssetPath = assetPath;
	}

	/**
	 * @param name ページでの名前
	 * @return 該当する効果音, なければnull
	 */
	public static WebSoundEffect fromString(String name) {
		// A linear scan; an unknown name, including null, returns null because equals is false for
		// a null argument.
		for (WebSoundEffect se : values()) {
			if (se.mName.equals(name)) {
				return se;
			}
		}
		return null;
	}

	public String getAssetPath() {
		return mAssetPath;
	}
}
