/*
 * Reads the whole stream into memory, measures the image bounds without decoding pixels, then
 * decodes with the largest power-of-two sample size that keeps both sides at or above the
 * requested size.
 */
package tw.drateria.adwall.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	/** 依需要的寬高縮小取樣後解碼；讀取失敗時為 null。 */
	public static Bitmap decode(InputStream in, int reqWidth, int reqHeight) {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Data is buffered first because the bytes are decoded twice, once for the bounds and
			// once for the pixels.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		// Example: a 1000x800 image with a request of 200x200 tries 2 (500x400) and 4 (250x200),
		// stops at 8 (125 < 200), and decodes at 4.
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
