/*
 * Encodes connection parameters as URL-safe, unwrapped Base64, either straight from UTF-8 text or
 * after DES/CBC encryption.
 */
package com.drarilio.tool;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 連線參數編碼: Base64 為 URL 安全、不換行(直接放入網址); DES 為 CBC/PKCS5Padding,
 * 金鑰與 IV 皆為 key 的 UTF-8 位元組(8 個字), 輸出為 Base64
 */
public class EncodeProcessor {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String Base64(String plain) {
		return encode(plain.getBytes(UTF_8));
	}

	public static String encryptDES(String plain, String key) throws Exception {
		byte[] keyBytes = key.getBytes(UTF_8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// DESKeySpec takes the first 8 key bytes, and the IV reuses those same 8. A key shorter
		// than 8 UTF-8 bytes, such as "abc", makes the call throw.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return encode(cipher.doFinal(plain.getBytes(UTF_8)));
	}

	private static String encode(byte[] data) {
		// URL_SAFE uses - and _ in place of + and /, and NO_WRAP drops line breaks, so the output
		// can go straight into a query string.
		return android.util.Base64.encodeToString(data, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
	}
}
