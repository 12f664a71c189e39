/*
 * Static helpers that read the app's own signing certificate and turn bytes into uppercase hex.
 */
package jp.dorravel.framework.maidengine.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * アプリ署名まわりのユーティリティ.
 */
public final class Security {

	private Security() {
	}

	/**
	 * アプリの署名証明書のバイト列を返す.
	 * @param context コンテキスト
	 * @return 署名証明書 (取得できない場合は空配列)
	 */
	@SuppressWarnings("deprecation")
	public static byte[] getApplicationSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures != null && signatures.length > 0) {
				// Only the first signature is returned. A missing package or no signatures gives
				// an empty array.
				return signatures[0].toByteArray();
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	/**
	 * バイト列を16進文字列にする.
	 * @param bytes バイト列
	 * @return 16進文字列 (大文字)
	 */
	public static String byte2HexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff makes the byte unsigned, and %02X pads to two digits: -1 gives
			// "FF" and 10 gives "0A".
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
