/*
 * Builds the offer wall screen in code: a Topbar, two equal-width tabs, and a frame that holds a
 * mission page and an exchange page, with only one of them visible at a time. The mission list
 * shows the shared offers list through MissionAdapter. onResume refills that list from
 * OfferManager every time and also runs UserInfoTask, while LoadConfigTask runs once per creation.
 * The exchange page is a fragment container that showTab fills on first use. When the activity is
 * really finishing, onDestroy reports the stored points as a string to OfferWallCallbackHolder.
 */
package tw.drateria.adwall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.drateria.adwall.OLOfferWall;
import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.LoadConfigTask;
import tw.drateria.adwall.command.UserInfoTask;
import tw.drateria.adwall.comm.ImageLoaderProxy;
import tw.drateria.adwall.comm.ImageOptions;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.custom.Offer;
import tw.drateria.adwall.custom.OfferList;
import tw.drateria.adwall.custom.OfferManager;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.DimenUtil;
import tw.drateria.adwall.widget.MissionItemView;
import tw.drateria.adwall.widget.OfferListFragment;
import tw.drateria.adwall.widget.OfferWallCallbackHolder;
import tw.drateria.adwall.widget.Topbar;

/**
 * 任務牆主畫面（openOfferWall 開啟）：標題列的選單進會員中心；「任務」分頁是任務清單
 * （點一列開任務詳情），「兌換」分頁是 OfferListFragment。開啟時載入伺服器設定，
 * 每次回到畫面重新載入任務與使用者資料；關閉時把使用者的點數交給 openOfferWall 的回呼。
 */
public class OLOfferWallActivity extends FragmentActivity {
	/**
	 * Shared by the adapter and the item click listener; list positions index straight into it.
	 */
	private final List<Offer> offers = new ArrayList<Offer>();
	private final MissionAdapter adapter = new MissionAdapter();
	private TextView emptyView;
	private FrameLayout missionPage;
	private FrameLayout exchangePage;
	private TextView missionTab;
	private TextView exchangeTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OLOfferWall.resume(getApplicationContext());
		ApiClient.getInstance().execute(LoadConfigTask.class);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#efefef"));
		Topbar topbar = new Topbar(this);
		topbar.setTitle(StringResources.getString(162));
		topbar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView userCenter = new TextView(this);
		userCenter.setText(StringResources.getString(163));
		userCenter.setTextColor(Color.WHITE);
		// The menu is a white text label that opens OLCommActivity's userCenter widget.
		topbar.setMneuView(userCenter);
		topbar.setMenuListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OLOfferWallActivity.this, OLCommActivity.class).putExtra("widget", "userCenter"));
			}
		});
		topbar.setEnableMenu(true);
		root.addView(topbar);

		LinearLayout tabs = new LinearLayout(this);
		// The boolean marks which tab this is; createTab binds it to showTab for the click.
		missionTab = createTab(StringResources.getString(164), false);
		exchangeTab = createTab(StringResources.getString(165), true);
		// Width 0 with weight 1 splits the row evenly, and each tab is 40dp tall.
		tabs.addView(missionTab, new LinearLayout.LayoutParams(0, DimenUtil.dpToPx(this, 40), 1));
		tabs.addView(exchangeTab, new LinearLayout.LayoutParams(0, DimenUtil.dpToPx(this, 40), 1));
		root.addView(tabs);

		FrameLayout pages = new FrameLayout(this);
		missionPage = new FrameLayout(this);
		ListView missionList = new ListView(this);
		missionList.setAdapter(adapter);
		missionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Offer offer = offers.get(position);
				Intent intent = new Intent(OLOfferWallActivity.this, OLCommActivity.class);
				intent.putExtra("widget", "mission");
				intent.putExtra("id", offer.getOfferId());
				intent.putExtra("package", offer.getPackageName());
				startActivity(intent);
			}
		});
		emptyView = new TextView(this);
		emptyView.setGravity(Gravity.CENTER);
		missionPage.addView(missionList);
		missionPage.addView(emptyView);
		// The list shows emptyView while the adapter has no rows, so loading and error text appear
		// in its place.
		missionList.setEmptyView(emptyView);
		pages.addView(missionPage);
		exchangePage = new FrameLayout(this);
		// The container needs an ID because the fragment manager adds and finds the fragment by
		// container ID.
		exchangePage.setId(View.generateViewId());
		pages.addView(exchangePage);
		// Height 0 with weight 1 lets the pages fill all the space below the tabs.
		root.addView(pages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Opens on the mission tab.
		showTab(false);
	}

	private TextView createTab(String text, final boolean exchange) {
		TextView tab = new TextView(this);
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(exchange);
			}
		});
		return tab;
	}

	/** 切換分頁；兌換分頁第一次打開時才建立 OfferListFragment。 */
	private void showTab(boolean exchange) {
		missionPage.setVisibility(exchange ? View.GONE : View.VISIBLE);
		exchangePage.setVisibility(exchange ? View.VISIBLE : View.GONE);
		missionTab.setBackgroundColor(exchange ? Color.WHITE : 0xff33b5e5);
		missionTab.setTextColor(exchange ? Color.GRAY : Color.WHITE);
		exchangeTab.setBackgroundColor(exchange ? 0xff33b5e5 : Color.WHITE);
		exchangeTab.setTextColor(exchange ? Color.WHITE : Color.GRAY);
		// Checking the container first means repeated taps on the exchange tab add
		// OfferListFragment only once.
		if (exchange && getSupportFragmentManager().findFragmentById(exchangePage.getId()) == null) {
			getSupportFragmentManager().beginTransaction().add(exchangePage.getId(), new OfferListFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from OLCommActivity screens fetches the user data
		// again.
		ApiClient.getInstance().execute(UserInfoTask.class);
		// Resets the empty text to string 137 before the request, replacing any earlier error
		// message.
		emptyView.setText(StringResources.getString(137));
		OfferManager.getInstance().requestOfferList(new OfferManager.OfferListReceiver() {
			@Override
			public void onSuccess(OfferList offerList) {
				// The list is replaced rather than appended, so repeated resumes do not duplicate
				// offers.
				offers.clear();
				offers.addAll(offerList);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String message) {
				// An empty failure message falls back to string 19.
				emptyView.setText(message.isEmpty() ? StringResources.getString(19) : message);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false on a configuration-change destroy, so points are reported when the
		// screen really closes and not on rotation.
		if (isFinishing()) {
			OfferWallCallbackHolder.report(String.valueOf(OfferWallPrefs.getInstance().getPoints()));
		}
	}

	/** 任務清單的列（MissionItemView）：圖示、名稱、說明、獎勵，按鈕顯示任務狀態。 */
	private class MissionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return offers.size();
		}

		@Override
		public Object getItem(int position) {
			return offers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the cast holds because this adapter returns only
			// MissionItemView rows.
			MissionItemView row = (convertView == null) ? new MissionItemView(OLOfferWallActivity.this) : (MissionItemView) convertView;
			// After the texts, the button state comes from the status: 3 gives 0, 1 gives 1, and
			// anything else gives 2, so status 2 gives 2.
			Offer offer = offers.get(position);
			row.getTitle().setText(offer.getName());
			row.getSubtitle().setText(offer.getCaption());
			row.getDetail().setText(offer.getExplain());
			row.getLabel().setText(offer.getRewardsText());
			// 按鈕只顯示狀態，點它與點整列相同
			row.getButton().setContent(offer.getStatusText(), offer.getStatus() == 3 ? 0 : offer.getStatus() == 1 ? 1 : 2, null);
			ImageLoaderProxy.imageLoader().displayImage(offer.getIcon(), row.getIcon(), ImageOptions.build());
			return row;
		}
	}
}
