/*
 * A ProgressDialog built with the caller's theme that always shows an indeterminate spinner rather
 * than a bar.
 */
package com.drarilio.tool;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 讀取中對話框(樣式 CommProgressDialog)
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
}
