/*
 * Turns off font padding so the measured line spacing matches the text's visible height; density
 * converts the pixel size to dp.
 */
package com.drarilio.login;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 依指定高度(像素)調整文字大小的 TextView
 */
public class CustomTextView extends TextView {
	private float density;

	public CustomTextView(Context context, float density) {
		super(context);
		this.density = density;
		setIncludeFontPadding(false);
	}

	/**
	 * 設定文字大小, 使一行文字的高度等於 height
	 * @return 文字大小(dp)
	 */
	public float setViewSizeForHeight(String text, int height) {
		// Measures on a copy, so the view's own paint changes only through setTextSize.
		Paint paint = new Paint(getPaint());
		paint.setTextSize(height);
		// 以 height 為字級時的行高, 按比例換算
		float size = (float) height * height / paint.getFontMetricsInt(null);
		// If a 40 px size gives 47 px spacing, size = 40 * 40 / 47 ≈ 34.0 px, and at density 2 the
		// method returns about 17.0.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		return size / density;
	}
}
