/*
 * Exposes one static decode method that takes a hex string and a key.
 */
package tw.drateria.adwall.util;

/**
 * SplitKeyHolder 用來還原隱藏值的解碼器。此處不還原：一律傳回空字串，
 * 三段金鑰因而保持空白。
 */
public class StringCodec {
	public static String decode(String hex, String key) {
		return "";
	}
}
