/*
 * Every public overload funnels into one private show, which builds an AlertDialog with a positive
 * button and an optional negative button. Callers store the returned dialog and pass it back as
 * old on the next call, so one screen holds at most one open dialog. View click listeners are
 * adapted into dialog button listeners. createCheckBox only makes a labeled CheckBox.
 */
package tw.drateria.adwall.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import tw.drateria.adwall.images.StringResources;

/**
 * 對話框：先關掉舊的，再顯示新的並傳回它。
 */
public class DialogUtil {
	public static CheckBox createCheckBox(Activity activity, String text) {
		CheckBox box = new CheckBox(activity);
		box.setText(text);
		return box;
	}

	public static Dialog show(Activity activity, Dialog old, String message) {
		// With no explicit label, the positive button uses StringResources entry 28.
		return show(activity, old, null, message, null, StringResources.get(28), null, null, null);
	}

	public static Dialog show(Activity activity, Dialog old, String title, String message, View.OnClickListener ok) {
		return show(activity, old, title, message, null, StringResources.get(28), ok, null, null);
	}

	public static Dialog show(Activity activity, Dialog old, String message, String okText, View.OnClickListener ok,
			String cancelText, View.OnClickListener cancel) {
		return show(activity, old, null, message, null, okText, ok, cancelText, cancel);
	}

	public static Dialog showDialog(Activity activity, Dialog old, String message) {
		return show(activity, old, message);
	}

	public static Dialog showDialog(Activity activity, Dialog old, View content) {
		return show(activity, old, null, null, content, StringResources.get(28), null, null, null);
	}

	public static Dialog showMessageDialog(Activity activity, Dialog old, String message) {
		return show(activity, old, message);
	}

	private static Dialog show(Activity activity, Dialog old, String title, String message, View content,
			String okText, View.OnClickListener ok, String cancelText, View.OnClickListener cancel) {
		if (old != null) {
			old.dismiss();
		}
		// The old dialog is dismissed first and then returned, so the caller keeps a reference to
		// a closed dialog and no new window opens on a finishing Activity.
		if (activity.isFinishing()) {
			return old;
		}
		// Title, message and content may each be null; showDialog with a View passes no message,
		// and the other overloads pass no content.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(content);
		builder.setPositiveButton(okText, click(ok));
		// A negative button appears only when cancelText is non-null, whatever the cancel listener
		// is.
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, click(cancel));
		}
		return builder.show();
	}

	/**
	 * A null listener still yields a button, which just closes the dialog; a non-null listener
	 * receives a null View, not the button.
	 */
	private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClick(null);
				}
			}
		};
	}
}
