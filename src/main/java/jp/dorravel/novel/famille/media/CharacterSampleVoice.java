/*
 * Maps each sample voice ID, which is the constant's name, to a relative sound file path.
 */
package jp.dorravel.novel.famille.media;

/**
 * キャラクターのサンプルボイス. 定数名がページから届くボイスIDになる.
 */
public enum CharacterSampleVoice {
	chara01("sound/voice/chara01_sample.wav"),
	chara02("sound/voice/chara02_sample.wav");

	private final String mAssetPath;

	CharacterSampleVoice(String assetPath) {
		mAssetPath = assetPath;
	}

	public String getAssetPath() {
		return mAssetPath;
	}
}
