// Stand-in for Taiwan Mobile's login SDK: the alert it shows, a plain dialog with an OK button.
package com.twm.login.utils;

import android.app.AlertDialog;
import android.content.Context;

public class LoginUtils {

	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
