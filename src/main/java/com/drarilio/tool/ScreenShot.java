/*
 * Renders the activity's decor view into a bitmap, writes it as a PNG into the public Pictures
 * directory and asks the media scanner to index it. Write errors are only logged.
 */
package com.drarilio.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 擷取目前畫面存到相簿(Pictures), 供使用者保留快速登入的帳號
 */
public class ScreenShot {

	public static void shoot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Before layout the view has no size, and createBitmap rejects a zero dimension, so the
		// method saves nothing.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The millisecond timestamp in the name keeps repeated shots from overwriting each other.
		File file = new File(dir, activity.getPackageName() + "_" + System.currentTimeMillis() + ".png");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Without this broadcast the new file would not show in gallery apps until a later
			// scan.
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		} catch (IOException e) {
			Log.e("ScreenShot", e.toString());
		}
	}
}
