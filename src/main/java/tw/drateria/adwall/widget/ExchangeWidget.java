/*
 * Builds a fixed layout of topbar, header, description, points line and button inside a
 * ContentPanel, then pages through the goods list starting at page 1. Paging, retry and exchange
 * each run through ApiClient callbacks that switch the panel between its message and its content.
 * The dialog field holds the current result dialog, so DialogUtil can replace it and onDestroy can
 * close it.
 */
package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.ExchangeTask;
import tw.drateria.adwall.command.OfferTask;
import tw.drateria.adwall.comm.ConfigManager;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.DimenUtil;

/**
 * 兌換商品（參數 id 為商品 id）：從兌換商品清單（1010，type 1）逐頁找出商品，顯示圖片、名稱、
 * 價格、說明與使用者的點數。「兌換」按鈕需先登入，向伺服器兌換（1016）：成功時點數扣掉價格，
 * 失敗時顯示伺服器的訊息。
 */
public class ExchangeWidget extends BaseWidget implements View.OnClickListener, ContentPanel.OnTouchListener {
	private final String goodId;
	private final Topbar topbar;
	private final ImageView icon;
	private final TextView nameView;
	private final TextView priceView;
	private final TextView explainView;
	private final TextView pointsView;
	private final SkinnedButton button;
	private final ContentPanel messagePanel;
	private Dialog dialog;

	public ExchangeWidget(Activity activity, Bundle args) {
		super(activity, args);
		// A missing id leaves goodId null; no item then matches, every page is scanned and the
		// not-found message appears.
		goodId = this.args.getString("id");
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#efefef"));
		int padding = DimenUtil.dpToPx(activity, 10);

		topbar = new Topbar(activity);
		topbar.setTitle(StringResources.getString(165));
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
		int iconSize = DimenUtil.dpToPx(activity, 60);
		head.addView(icon, new LayoutParams(iconSize, iconSize));
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(VERTICAL);
		column.setPadding(padding, 0, 0, 0);
		nameView = new TextView(activity);
		nameView.setTextSize(18);
		nameView.setTextColor(Color.parseColor("#444444"));
		priceView = new TextView(activity);
		priceView.setTextColor(Color.parseColor("#189718"));
		column.addView(nameView);
		column.addView(priceView);
		head.addView(column);

		explainView = new TextView(activity);
		explainView.setTextColor(Color.parseColor("#666666"));
		explainView.setPadding(padding, padding, padding, padding);
		pointsView = new TextView(activity);
		pointsView.setTextColor(Color.parseColor("#333333"));
		pointsView.setPadding(padding, 0, padding, 0);

		button = new SkinnedButton(activity);
		// The widget itself is the click listener, so onClick below handles the button.
		button.setContent(StringResources.getString(165), 0, this);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(activity, 48));
		buttonParams.setMargins(padding, padding, padding, padding);

		messagePanel = new ContentPanel(activity);
		messagePanel.addItem(head);
		messagePanel.addItem(explainView);
		messagePanel.addItem(pointsView);
		messagePanel.addItem(button, buttonParams);
		messagePanel.build();
		addView(messagePanel);
		// Loading starts in the constructor, so the panel first shows the loading message instead
		// of empty content.
		load(1);
	}

	/** 取得兌換商品清單的一頁；找不到商品而還有下一頁時再取下一頁。 */
	void load(final int page) {
		messagePanel.setMessage(StringResources.getString(137));
		// hide makes the message view visible, so the loading text (137) is what the user sees
		// while the request runs.
		messagePanel.hide();
		CommandParams params = new CommandParams();
		params.put("type", 1);
		params.put("page", page);
		ApiClient.getInstance().execute(OfferTask.class, params, new ApiCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				List<?> goods = (List<?>) response.get("list");
				for (Object item : goods) {
					HashMap<?, ?> good = (HashMap<?, ?>) item;
					// Ids are compared as text, so a numeric id 12 in the list matches the
					// argument "12".
					if (String.valueOf(good.get("id")).equals(goodId)) {
						show(good);
						return;
					}
				}
				// Paging stops on the complete flag or an empty page. Otherwise the next page is
				// requested: an item on page 3 needs calls for pages 1, 2 and 3.
				if (response.getInt("complete", 0) == 1 || goods.isEmpty()) {
					messagePanel.setMessage(StringResources.getString(171));
				} else {
					load(page + 1);
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
				// The server message is used when present, with entry 19 as the default text.
				messagePanel.setMessage(response.getString("message", StringResources.getString(19)));
				// Registering the listener also re-enables touch, so each failure makes the panel
				// tappable again.
				messagePanel.setOnTouchListener(ExchangeWidget.this);
			}
		});
	}

	private void show(HashMap<?, ?> good) {
		// The product name replaces the generic title once the item is found.
		topbar.setTitle(String.valueOf(good.get("name")));
		nameView.setText(String.valueOf(good.get("name")));
		// The price is shown with the currency text from ConfigManager appended.
		priceView.setText(good.get("price") + ConfigManager.getInstance().getCurrency());
		explainView.setText(String.valueOf(good.get("explain")));
		ImageLoaderProxy.imageLoader().displayImage(String.valueOf(good.get("icon")), icon, ImageOptions.build());
		messagePanel.show();
	}

	/** 載入失敗時輕觸畫面重試。 */
	@Override
	public void onTouch(View v, MotionEvent event) {
		// Touch is turned off before reloading, so further events in the same gesture or during
		// the load do not start more requests.
		messagePanel.setTouchable(false);
		load(1);
	}

	/** 兌換：未登入時提示先登入。 */
	@Override
	public void onClick(View v) {
		// The login check runs before any request; a logged-out user only sees a short toast with
		// entry 74.
		if (!OfferWallPrefs.getInstance().isLoggedIn()) {
			Toast.makeText(getActivity(), StringResources.getString(74), Toast.LENGTH_SHORT).show();
			return;
		}
		CommandParams params = new CommandParams();
		params.put("id", goodId);
		ApiClient.getInstance().execute(ExchangeTask.class, params, new ApiCallback() {
			@Override
			public void onStart() {
				// show on start is paired with hide in both outcomes below.
				button.show();
			}

			@Override
			public void onSuccess(ApiResponse response) {
				button.hide();
				// The response's bonus value is stored and saved before onShow reads the points
				// again for the points line.
				OfferWallPrefs.getInstance().setBonus(response.getInt("bonus", 0));
				OfferWallPrefs.getInstance().save();
				onShow();
				dialog = DialogUtil.show(getActivity(), dialog, StringResources.getString(170));
			}

			@Override
			public void onFailure(ApiResponse response) {
				button.hide();
				// A failure reuses the same dialog slot, with the server message or entry 20 as
				// the default text.
				dialog = DialogUtil.show(getActivity(), dialog, response.getString("message", StringResources.getString(20)));
			}
		});
	}

	/** 顯示使用者目前的點數。 */
	@Override
	public void onShow() {
		// Called after a successful exchange and whenever the host resumes, so the line tracks the
		// saved points.
		pointsView.setText(StringResources.getString(50) + "：" + OfferWallPrefs.getInstance().getPoints());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The base onDestroy only closes the loading dialog, so the result dialog is closed here.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
