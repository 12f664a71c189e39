/*
 * Builds the mission detail screen as a vertical column: a top bar, a panel holding the header,
 * the explanation and the action button, and a one-pixel hidden WebView. The constructor ends by
 * calling reload, which hands the server reply to MissionRequestCallback. updateInfo and
 * updateButton then render whatever mission holds, and the icon and button get listener objects
 * created with this widget. The requesting flag, the countdown timer and the dialog are shared
 * across these calls, and onDestroy releases the timer, the dialog and any WebView load.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.ObtainRewardCommand;
import tw.drateria.adwall.command.RequestOfferCommand;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.DimenUtil;
import tw.drateria.adwall.util.StringUtils;

/**
 * 任務詳情（參數 id 為任務 id，package 為它的套件名稱）：載入任務後顯示圖示、名稱、獎勵、說明、
 * 保留時間倒數，以及依任務狀態決定動作的按鈕：領取任務 → 前往下載 → 領取獎勵 → 已完成。
 * 任務的點擊網址在隱藏的 WebView 裡跟到商店頁（AdWebViewClient）。
 */
public class MissionWidget extends BaseWidget {
	/**
	 * Null until a mission has loaded. isActive, updateInfo and updateButton check for null, but
	 * refresh and getBonus read mission directly, so they may only run once it is set.
	 */
	Mission mission;
	/** 任務在 MissionManager 的鍵（套件名稱）。 */
	final String missionKey;
	Dialog dialog;
	/** 對話框的標題與內容。 */
	String title = StringResources.getString(25);
	String message = "";
	boolean redirected;
	boolean userNavigated;
	boolean pageIdle;
	/** 動作按鈕；show/hide 是它的處理中遮罩。 */
	final SkinnedButton actionButton;
	final ContentPanel messagePanel;
	final TextView countdownView;
	Timer timer;
	/**
	 * Starts true. updateInfo sets it false when it starts a Timer and starts no other while it
	 * stays false, so repeated updates do not stack timers.
	 */
	boolean timerFinished = true;
	/**
	 * Bound to the main looper, so its messages are handled on the UI thread even when they are
	 * sent from the Timer's own background thread.
	 */
	final Handler handler = new CountdownHandler(this, Looper.getMainLooper());
	/**
	 * Set by reload before the request goes out. While it is true, reload returns early and
	 * isActive reports false.
	 */
	boolean requesting;
	final ApiCallback startCallback = new TimeRemainingCallback(this);
	final ApiCallback runCallback = new RewardCallback(this);

	private final Topbar topbar;
	private final ImageView icon;
	private final TextView nameView;
	private final TextView rewardsView;
	private final TextView explainView;
	private final WebView webView;

	public MissionWidget(Activity activity, Bundle args) {
		super(activity, args);
		// this.args is the Bundle held by the base class. The mission key comes from its package
		// entry, while reload reads the id entry.
		missionKey = this.args.getString("package");
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#efefef"));
		int padding = DimenUtil.dpToPx(activity, 10);

		topbar = new Topbar(activity);
		topbar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		addView(topbar);

		LinearLayout head = new LinearLayout(activity);
		head.setBackgroundColor(Color.WHITE);
		head.setPadding(padding, padding, padding, padding);
		icon = new ImageView(activity);
		icon.setOnClickListener(new DetailClickListener(this));
		int iconSize = DimenUtil.dpToPx(activity, 60);
		head.addView(icon, new LayoutParams(iconSize, iconSize));
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(VERTICAL);
		column.setPadding(padding, 0, 0, 0);
		nameView = new TextView(activity);
		nameView.setTextSize(18);
		nameView.setTextColor(Color.parseColor("#444444"));
		rewardsView = new TextView(activity);
		rewardsView.setTextColor(Color.parseColor("#189718"));
		countdownView = new TextView(activity);
		countdownView.setTextColor(Color.RED);
		countdownView.setVisibility(GONE);
		column.addView(nameView);
		column.addView(rewardsView);
		column.addView(countdownView);
		head.addView(column);

		explainView = new TextView(activity);
		explainView.setTextColor(Color.parseColor("#666666"));
		explainView.setPadding(padding, padding, padding, padding);

		actionButton = new SkinnedButton(activity);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(activity, 48));
		buttonParams.setMargins(padding, padding, padding, padding);

		messagePanel = new ContentPanel(activity);
		messagePanel.addItem(head);
		messagePanel.addItem(explainView);
		messagePanel.addItem(actionButton, buttonParams);
		messagePanel.build();
		addView(messagePanel);

		// JavaScript is on so pages loaded through the click URL can run their scripts while
		// AdWebViewClient handles navigation. The view is INVISIBLE and one pixel tall, but it is
		// still attached, so it loads pages.
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AdWebViewClient(this));
		webView.setVisibility(INVISIBLE);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

		// Runs last because it writes to messagePanel, which must already be built.
		reload();
	}

	/** 任務已載入、沒有請求進行中、畫面還在。 */
	boolean isActive() {
		return mission != null && !requesting && !getActivity().isFinishing();
	}

	/** 向伺服器重新取得任務；結果由 MissionRequestCallback 處理。 */
	void reload() {
		// A second call while a request is in flight is dropped, not queued.
		if (requesting) {
			return;
		}
		requesting = true;
		messagePanel.setMessage(StringResources.getString(137));
		messagePanel.hide();
		CommandParams params = new CommandParams();
		params.put("id", args.getInt("id"));
		ApiClient.getInstance().execute(RequestOfferCommand.class, params, new MissionRequestCallback(this));
	}

	/** 顯示任務內容；有保留時間時開始倒數。 */
	void updateInfo() {
		if (mission == null) {
			return;
		}
		topbar.setTitle(mission.title);
		nameView.setText(mission.title);
		rewardsView.setText(mission.rewards);
		explainView.setText(mission.explain);
		message = mission.explain;
		ImageLoaderProxy.imageLoader().displayImage(mission.icon, icon, ImageOptions.build());
		// Example: with remainingTime 300 and no timer running, a CountdownTask runs at once and
		// then every 1000 ms. An updateInfo call in the meantime skips this block, because
		// timerFinished is now false.
		if (mission.remainingTime > 0 && timerFinished) {
			timerFinished = false;
			timer = new Timer();
			timer.schedule(new CountdownTask(this), 0, 1000);
		}
	}

	/** 依任務狀態（Mission.refresh）決定按鈕的文字、顏色與動作；已領取而保留中的任務去下載。 */
	void updateButton() {
		if (mission == null) {
			return;
		}
		// Runs before the checks, so each branch reads status, remainingTime and statusText as
		// refresh leaves them.
		mission.refresh();
		// Branch order matters: status 1 with time left gets a ClaimClickListener, status 1
		// without gets a MissionClickListener, status 3 gets a LaunchClickListener, and any other
		// status shows its text with no listener.
		if (mission.status == 1 && mission.remainingTime > 0) {
			actionButton.setContent(mission.statusText, 1, new ClaimClickListener(this));
		} else if (mission.status == 1) {
			actionButton.setContent(mission.statusText, 0, new MissionClickListener(this));
		} else if (mission.status == 3) {
			actionButton.setContent(mission.statusText, 0, new LaunchClickListener(this));
		} else {
			actionButton.setContent(mission.statusText, 2, null);
		}
	}

	/**
	 * 帶使用者去下載：任務有點擊網址時在 WebView 裡跟到商店頁，
	 * 沒有時直接以對話框（title、message）確認後開啟商店頁。
	 */
	void refresh() {
		// The WebView is skipped only when both the market and web URLs are empty. In that case
		// the overlay is hidden, the screen is redrawn, and a dialog opens with title and the
		// explanation that updateInfo stored in message.
		if (StringUtils.isEmpty(mission.marketUrl) && StringUtils.isEmpty(mission.webUrl)) {
			actionButton.hide();
			updateInfo();
			updateButton();
			dialog = DialogUtil.show(getActivity(), dialog, title, message, new DetailClickListener(this));
		} else {
			actionButton.show();
			// Cleared before every load, so a value left over from an earlier load does not carry
			// into this one.
			redirected = false;
			// marketUrl wins when both URLs are set; webUrl is used only when marketUrl is empty.
			webView.loadUrl(StringUtils.isEmpty(mission.marketUrl) ? mission.webUrl : mission.marketUrl);
		}
	}

	/** 領取獎勵：成功時廣播給宿主的 OLOfferWallPointsReceiver，並顯示完成訊息（41）。 */
	void getBonus() {
		CommandParams params = new CommandParams();
		params.fromMission(mission);
		// The button overlay follows the request: it is shown on start and hidden on either
		// outcome.
		ApiClient.getInstance().execute(ObtainRewardCommand.class, params, new ApiCallback() {
			@Override
			public void onStart() {
				actionButton.show();
			}

			@Override
			public void onSuccess(ApiResponse response) {
				actionButton.hide();
				Intent intent = new Intent("tw.drateria.adwall.receiver.OLOfferWallPointsReceiver");
				// setPackage makes the broadcast explicit to the host app's own package, so only
				// receivers in that app get it.
				intent.setPackage(getContext().getPackageName());
				intent.putExtra("key", OfferWallConfig.appKey);
				// Each extra falls back to an empty string when the reply lacks that field.
				intent.putExtra("achieve", response.getString("achieve", ""));
				intent.putExtra("user", response.getString("user", ""));
				intent.putExtra("memo", response.getString("memo", ""));
				getActivity().sendBroadcast(intent);
				// Runs before the dialog, so the button is redrawn from the refreshed mission
				// state.
				updateButton();
				dialog = DialogUtil.show(getActivity(), dialog, StringResources.getString(41));
			}

			@Override
			public void onFailure(ApiResponse response) {
				actionButton.hide();
				// Shows the server's message when the reply has one, otherwise string 20.
				dialog = DialogUtil.show(getActivity(), dialog, response.getString("message", StringResources.getString(20)));
			}
		});
	}

	/** 回到畫面時（例如從商店回來、App 已安裝）更新按鈕。 */
	@Override
	public void onShow() {
		updateButton();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A java.util.Timer keeps firing on its own thread until it is cancelled. The dialog is
		// dismissed so it does not outlive the activity.
		if (timer != null) {
			timer.cancel();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		// Stops any page the hidden WebView is still loading.
		webView.stopLoading();
	}
}
