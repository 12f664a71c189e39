/*
 * Drives one activity's use of the Noah SDK. init connects, and the results the activity passes
 * into the callback methods decide what appears on screen. A successful connect sets the offer
 * flag, commits the action ID and requests a banner; the banner view then arrives through
 * onBannerView and fills the banner frame. Subclasses supply the app ID, secret key, action ID,
 * debug mode and both frame layout IDs, and the activity must also call onResume and onPause.
 */
package jp.dorravel.plugin.noah;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.dorravel.framework.maidengine.util.log.AppLog;
import jp.noahapps.sdk.Noah;

/**
 * 一つのアクティビティでNoah SDKを扱う.
 * <p/>
 * 接続に成功するとアクションを送り, バナーをバナー枠に, オファーをリワード枠に表示する.
 * SDKのコールバックはアクティビティが受けてここへ渡す.
 */
public abstract class NoahClient {

	private final Activity mActivity;

	/** オファーを出せるか (接続に成功したか) */
	private boolean mOfferFlag;

	public NoahClient(Activity activity) {
		mActivity = activity;
	}

	protected Context getContext() {
		return mActivity;
	}

	protected abstract String getAppId();

	protected abstract String getSecretKey();

	protected abstract String getActionId();

	protected abstract boolean isDebugMode();

	protected abstract int getNoahBannerLayoutId();

	protected abstract int getNoahRewordLayoutId();

	/** Noahに接続する. 結果はonConnectで届く. */
	public void init() {
		Noah.connect(mActivity, getAppId(), getSecretKey(), isDebugMode());
	}

	public void onResume() {
		Noah.onResume();
	}

	public void onPause() {
		Noah.onPause();
	}

	public boolean getOfferFlag() {
		return mOfferFlag;
	}

	/** バナーを閉じる */
	public void closeBanner() {
		ViewGroup banner = (ViewGroup) mActivity.findViewById(getNoahBannerLayoutId());
		banner.removeAllViews();
		banner.setVisibility(View.GONE);
	}

	/** オファー画面をリワード枠に表示する */
	public void noahShowOffer() {
		ViewGroup reward = (ViewGroup) mActivity.findViewById(getNoahRewordLayoutId());
		reward.removeAllViews();
		reward.addView(Noah.getOfferView(mActivity));
		reward.setVisibility(View.VISIBLE);
	}

	/* ****************************************************
	 * SDKのコールバック
	 * **************************************************** */
	public void onConnect(int status) {
		AppLog.logd(2, "[NoahController]connect: %d", status);
		// Any status other than success, including on a later reconnect, clears the flag, so
		// getOfferFlag then reports that offers cannot be shown.
		mOfferFlag = status == Noah.STATUS_SUCCESS;
		if (mOfferFlag) {
			Noah.commit(getActionId());
			Noah.getBanner();
		}
	}

	public void onBannerView(int status, View view) {
		// A failed banner result leaves the frame as it was.
		if (status != Noah.STATUS_SUCCESS) {
			return;
		}
		ViewGroup banner = (ViewGroup) mActivity.findViewById(getNoahBannerLayoutId());
		// Old views are cleared first, so repeated banner results replace each other rather than
		// stack up.
		banner.removeAllViews();
		banner.addView(view);
		banner.setVisibility(View.VISIBLE);
	}

	public void onBanner(int status) {
		AppLog.logd(2, "[NoahController]banner: %d", status);
	}

	public void on15minutes() {
		AppLog.logd(2, "[NoahController]15 minutes");
	}

	public void onCommit(int status, String actionId) {
		AppLog.logd(2, "[NoahController]commit %s: %d", actionId, status);
	}

	public void onDelete(int status) {
		AppLog.logd(2, "[NoahController]delete: %d", status);
	}

	public void onGUID(int status) {
		AppLog.logd(2, "[NoahController]GUID: %d", status);
	}
}
