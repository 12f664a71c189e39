/*
 * Hosts one BaseWidget chosen from the launch extras and forwards lifecycle events to it. Record
 * lists are assembled here from a Topbar and an OfferListView driven by a task class. onResume
 * first runs UnreadMessageTask and calls the widget's onShow once that call answers, whatever the
 * outcome, unless the activity is finishing.
 */
package tw.drateria.adwall.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.MissionListTask;
import tw.drateria.adwall.command.ShopRecordTask;
import tw.drateria.adwall.command.Task;
import tw.drateria.adwall.command.UnreadMessageTask;
import tw.drateria.adwall.feedback.FeedbackForm;
import tw.drateria.adwall.feedback.ReplyView;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.AppUtil;
import tw.drateria.adwall.util.DimenUtil;
import tw.drateria.adwall.widget.BaseWidget;
import tw.drateria.adwall.widget.ExchangeWidget;
import tw.drateria.adwall.widget.ItemHolder;
import tw.drateria.adwall.widget.MissionWidget;
import tw.drateria.adwall.widget.OfferListView;
import tw.drateria.adwall.widget.PhoneVerifyView;
import tw.drateria.adwall.widget.Topbar;
import tw.drateria.adwall.widget.UserCenterWidget;

/**
 * 任務牆的共用畫面：依 extra "widget" 建立畫面（userCenter 會員中心、feedback 意見回饋、
 * feedbackRecord 回報紀錄、recordList 任務／點數紀錄（type 1／0）、changePhone 與 changePassword
 * 以簡訊取得密碼、mission 任務詳情、exchange 兌換商品、shopRecord 兌換紀錄），其他名稱直接關閉。
 * 生命週期與 onActivityResult 轉給畫面；回到畫面時先更新未讀標記（回報紀錄的紅點）再呼叫 onShow。
 */
public class OLCommActivity extends Activity implements View.OnClickListener {
	private BaseWidget widget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before any widget is built, so it runs even when the name is unknown and the
		// activity finishes.
		OLOfferWall.resume(getApplicationContext());
		// With no extras an empty Bundle is used, so the lookups below give null or defaults
		// instead of failing.
		Bundle extras = (getIntent().getExtras() == null) ? new Bundle() : getIntent().getExtras();
		// String.valueOf turns a missing name into the text "null", which reaches the default
		// case; switching on a null String itself would throw.
		switch (String.valueOf(extras.getString("widget"))) {
		case "userCenter":
			widget = new UserCenterWidget(this, extras);
			break;
		case "feedback":
			widget = new FeedbackForm(this, extras);
			break;
		case "feedbackRecord":
			widget = new ReplyView(this, extras);
			break;
		case "recordList":
			// Type 0 gets title string 47 and any other type gets 46; both use MissionListTask.
			widget = createRecordList(extras, extras.getInt("type", 0) == 0 ? 47 : 46, MissionListTask.class);
			break;
		case "shopRecord":
			widget = createRecordList(extras, 151, ShopRecordTask.class);
			break;
		case "exchange":
			widget = new ExchangeWidget(this, extras);
			break;
		case "changePhone":
		case "changePassword":
			widget = new PhoneVerifyView(this, extras);
			break;
		case "mission":
			widget = new MissionWidget(this, extras);
			break;
		default:
			// Returning here skips setContentView and leaves widget null, which onDestroy checks
			// for.
			finish();
			return;
		}
		setContentView(widget);
	}

	/** 紀錄的分頁清單：任務紀錄（type 1）、點數紀錄（type 0）或兌換紀錄，標題為 title 號文字。 */
	private BaseWidget createRecordList(Bundle extras, int title, Class<? extends Task> task) {
		// A plain vertical BaseWidget: the Topbar on top, then the list filling the rest.
		BaseWidget records = new BaseWidget(this, extras);
		records.setOrientation(LinearLayout.VERTICAL);
		records.setBackgroundColor(Color.WHITE);
		Topbar topbar = new Topbar(this);
		topbar.setTitle(StringResources.getString(title));
		topbar.setBackListener(this);
		records.addView(topbar);
		CommandParams params = new CommandParams();
		// The same type extra, defaulting to 0, goes to the task, so one task class serves both
		// record kinds.
		params.put("type", extras.getInt("type", 0));
		OfferListView list = new OfferListView(this);
		list.setTask(task, params);
		list.setItemViewClass(RecordItem.class);
		list.load(true);
		records.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return records;
	}

	/** 紀錄的一列：名稱與點數（兌換為負數），下一行是時間。 */
	public static class RecordItem extends ItemHolder {
		private TextView view;

		@Override
		public View createView(Context context) {
			view = new TextView(context);
			int padding = DimenUtil.dpToPx(context, 12);
			view.setPadding(padding, padding, padding, padding);
			view.setTextColor(Color.parseColor("#444444"));
			return view;
		}

		@Override
		public void bindView(Context context, Object item) {
			HashMap<?, ?> row = (HashMap<?, ?>) item;
			// Each row is a HashMap of strings; time is a numeric string, parsed to int and shown
			// as yyyy/MM/dd HH:mm in GMT+8.
			String time = AppUtil.formatTime(Integer.parseInt((String) row.get("time")), "yyyy/MM/dd HH:mm", "GMT+8");
			String points = (String) row.get("points");
			// Points that start with a minus are shown as they are, and all others get a plus;
			// "30" shows +30 and "-50" shows -50.
			view.setText(row.get("title") + "  " + (points.startsWith("-") ? points : "+" + points) + "\n" + time);
		}
	}

	@Override
	public void onClick(View v) {
		// The record lists' Topbar back button lands here and closes the screen.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ApiClient.getInstance().execute(UnreadMessageTask.class, new ApiCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				// Success and failure end the same way: the widget is shown after the unread check
				// answers.
				onFailure(response);
			}

			@Override
			public void onFailure(ApiResponse response) {
				// Keeps onShow from running after finish, including the unknown-name case where
				// widget is null.
				if (!isFinishing()) {
					widget.onShow();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (widget != null) {
			widget.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		widget.onActivityResult(requestCode, resultCode, data);
	}
}
