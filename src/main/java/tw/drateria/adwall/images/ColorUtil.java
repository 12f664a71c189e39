/*
 * Loads drawables by file name from the app's res/drawable and builds solid-color drawables from
 * color strings. Several methods are aliases for the same lookup and differ only in their declared
 * return type.
 */
package tw.drateria.adwall.images;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * 任務牆的圖：依檔名（如 ol_sdk_loading.png、ol_sdk_gray_btn_normal.9.png）取 res/drawable 的圖，
 * 或依顏色（#RRGGBB、TRANSPARENT）產生純色圖。
 */
public class ColorUtil {
	public static Drawable getDrawable(Context context, String fileName) {
		// Keeps the text before the first dot, so both "a.png" and "a.9.png" map to the resource
		// name "a". A name without a dot makes indexOf return -1, and substring then throws.
		String name = fileName.substring(0, fileName.indexOf('.'));
		// The lookup uses the host app's package. getIdentifier returns 0 when no resource
		// matches, and getDrawable then throws NotFoundException.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return context.getResources().getDrawable(id);
	}

	public static Drawable drawable(Context context, String fileName) {
		return getDrawable(context, fileName);
	}

	public static BitmapDrawable getBitmapDrawable(Context context, String fileName) {
		// The cast fails unless the resource is a plain bitmap; nine-patch files need ninePatch
		// instead.
		return (BitmapDrawable) getDrawable(context, fileName);
	}

	public static NinePatchDrawable ninePatch(Context context, String fileName) {
		return (NinePatchDrawable) getDrawable(context, fileName);
	}

	public static NinePatchDrawable getNinePatchDrawable(Context context, String fileName) {
		return ninePatch(context, fileName);
	}

	public static Drawable createDrawable(String color) {
		// "TRANSPARENT" in any letter case gives a clear drawable. Any other string goes to
		// Color.parseColor, which accepts forms such as #RRGGBB and throws on unknown text.
		return new ColorDrawable("TRANSPARENT".equalsIgnoreCase(color) ? Color.TRANSPARENT : Color.parseColor(color));
	}

	public static Drawable colorDrawable(String color) {
		return createDrawable(color);
	}

	public static Drawable getColorDrawable(String color) {
		return createDrawable(color);
	}
}
