/*
 * Turns a downward drag at the top of the content into a refresh request. onInterceptTouchEvent
 * records where each touch starts and takes over the gesture only once it has moved down far
 * enough while atTop is true. onTouchEvent then shows the header text. A release past threshold
 * sets refreshing, which blocks further pulls until stopRefresh.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.DimenUtil;

/**
 * 下拉更新：內容在最上方時往下拉，放開超過門檻就通知 OnRefreshListener，
 * 直到 stopRefresh 都顯示「載入中」。
 */
public abstract class PullRefreshView extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh(PullRefreshView view);
	}

	private final TextView header;
	/**
	 * threshold is 60 dp run through dpToPx. The header padding is a quarter of it and the
	 * intercept distance a sixth, so with a threshold of 120 px they come to 30 px and 20 px.
	 */
	private final int threshold;
	private OnRefreshListener refreshListener;
	/**
	 * Package-visible so the list subclass in this package can turn pulling off.
	 */
	boolean pullEnabled = true;
	private boolean refreshing;
	private float downY;

	public PullRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		threshold = DimenUtil.dpToPx(context, 60);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.parseColor("#666666"));
		header.setPadding(0, threshold / 4, 0, threshold / 4);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 內容是否已在最上方（可以下拉）。 */
	protected abstract boolean atTop();

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	/** 使用者下拉更新時呼叫。 */
	protected void onPullRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// DOWN only records the start point and returns false, so children still get the
			// press, and taps and normal list scrolling keep working.
			downY = event.getY();
		}
		return pullEnabled && !refreshing && event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getY() - downY > threshold / 6 && atTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// distance is measured from the recorded DOWN point, so the header switches text while the
		// same finger crosses threshold.
		float distance = event.getY() - downY;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			header.setVisibility(VISIBLE);
			header.setText(StringResources.getString(distance > threshold ? 161 : 160));
		} else if (event.getAction() == MotionEvent.ACTION_UP && distance > threshold) {
			refreshing = true;
			header.setText(StringResources.getString(137));
			onPullRefresh();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			header.setVisibility(GONE);
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
