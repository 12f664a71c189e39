/*
 * Holds the host Activity, a never-null argument Bundle and one reusable progress dialog for
 * offer-wall screens. Subclasses override onShow, onActivityResult and onDestroy; the base
 * onDestroy closes the loading dialog through dismissAll.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import tw.drateria.adwall.images.StringResources;

/**
 * 任務牆各畫面的基底：保存宿主 Activity 與參數。宿主在 onResume 呼叫 onShow，
 * 在 onDestroy 呼叫 onDestroy，並轉交 onActivityResult。
 */
public class BaseWidget extends LinearLayout {
	final Activity activity;
	final Bundle args;
	private ProgressDialog loadingDialog;

	public BaseWidget(Activity activity, Bundle args) {
		super(activity);
		this.activity = activity;
		// A null Bundle becomes an empty one, so subclasses read arguments without null checks;
		// getString on a missing key still gives null.
		this.args = (args == null) ? new Bundle() : args;
	}

	public Activity getActivity() {
		return activity;
	}

	/** 畫面回到前景。 */
	public void onShow() {
	}

	/** 載入中的對話框（137）。 */
	public void showLoading() {
		// The dialog is created on first use and reused, so repeated calls show the same instance,
		// which cannot be dismissed by touching outside it.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(activity);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setMessage(StringResources.getString(137));
		}
		loadingDialog.show();
	}

	public void hideLoading() {
		// Does nothing if showLoading was never called.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void showProgress() {
		showLoading();
	}

	/** 關掉畫面開著的對話框。 */
	public void dismissAll() {
		hideLoading();
	}

	public void onDestroy() {
		dismissAll();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
