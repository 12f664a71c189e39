/*
 * Wraps a ListView in the pull-to-refresh column. The list and an error overlay share a
 * FrameLayout that fills the space between the inherited header and a footer. This object is the
 * list's scroll listener: onScroll asks loadMoreListener for more rows once per row count, and
 * onPullRefresh resets that count. Any data change on the adapter hides the error overlay.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import tw.drateria.adwall.comm.LoadMoreListener;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.DimenUtil;

/**
 * 可下拉更新的清單：捲到最後一列時通知 LoadMoreListener 載入下一頁（底部顯示「載入中」），
 * 錯誤訊息蓋在清單上，直到清單資料更新或 hideError。listMode 1 可下拉更新。
 */
public class PullRefressListView extends PullRefreshView implements AbsListView.OnScrollListener {
	public interface TouchListener {
		void onTouch(View v, MotionEvent event);
	}

	private final ListView listView;
	private final TextView errorView;
	private final TextView footer;
	private LoadMoreListener loadMoreListener;
	private TouchListener touchListener;
	/** 上次要求下一頁時的列數；列數沒變（下一頁沒有資料）就不再要求。 */
	private int loadMoreCount = -1;

	public PullRefressListView(Context context, int listMode) {
		super(context);
		pullEnabled = (listMode == 1);
		FrameLayout frame = new FrameLayout(context);
		listView = new ListView(context);
		listView.setOnScrollListener(this);
		frame.addView(listView);

		errorView = new TextView(context);
		errorView.setGravity(Gravity.CENTER);
		errorView.setBackgroundColor(Color.WHITE);
		errorView.setTextColor(Color.parseColor("#666666"));
		errorView.setVisibility(GONE);
		// The overlay consumes every touch, so the list underneath neither scrolls nor takes
		// clicks. touchListener, when set, just sees each event.
		errorView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (touchListener != null) {
					touchListener.onTouch(v, event);
				}
				return true;
			}
		});
		// Added after the list, so it is drawn on top of it.
		frame.addView(errorView);
		// Height 0 with weight 1 lets the frame take all the height left by the header and footer.
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int padding = DimenUtil.dpToPx(context, 10);
		footer.setPadding(0, padding, 0, padding);
		footer.setText(StringResources.getString(137));
		footer.setVisibility(GONE);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(BaseAdapter adapter) {
		// Each call registers one more observer on the adapter. Any notifyDataSetChanged then
		// hides the error and drops touchListener.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				hideError();
			}
		});
		listView.setAdapter(adapter);
	}

	public ListView getListView() {
		return listView;
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void showLoadMore() {
		footer.setVisibility(VISIBLE);
	}

	public void stopLoadMore() {
		footer.setVisibility(GONE);
	}

	public void showError(String message) {
		errorView.setText(message);
		errorView.setVisibility(VISIBLE);
	}

	/** 收起錯誤訊息，也取消點一下重試。 */
	public void hideError() {
		errorView.setVisibility(GONE);
		touchListener = null;
	}

	/** 錯誤訊息顯示時，點訊息交給這個 listener。 */
	public void setTouchListener(TouchListener listener) {
		touchListener = listener;
	}

	@Override
	protected boolean atTop() {
		// An empty list counts as at the top. Otherwise the first row must be the first visible
		// one with its top at or below the list's top edge, so a partly scrolled first row blocks
		// pulling.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected void onPullRefresh() {
		// Resetting to -1 lets the next scroll to the end ask for more rows, even if the refreshed
		// list has the same row count as before.
		loadMoreCount = -1;
		super.onPullRefresh();
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// Example: with 20 rows and the last one visible, loadMoreCount becomes 20 and onLoadMore
		// runs once. More scroll events at 20 rows do nothing, and the end triggers again once
		// there are 40 rows. If a page adds no rows, the count stays at 20 and no more requests go
		// out. An empty list never asks.
		if (loadMoreListener != null && total > 0 && first + visible >= total && total != loadMoreCount) {
			loadMoreCount = total;
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
