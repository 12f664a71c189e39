// Stand-in for the Noah SDK (a vendor reward/offer-wall ad SDK, not served): only the members that
// NoahClient and AdvertisementSdkActivity use. No ad server is reached: connect, commit and banner
// answer success to the listeners that the connected activity implements, on the main thread; the
// banner and the offer wall are plain labelled views.
package jp.noahapps.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * connect must come first, since it sets the shared activity and main-thread handler that
 * onResume, onPause, commit and getBanner use. commit and getBanner capture the activity when they
 * are called. The 15-minute check reads sActivity only when it fires, so a later connect redirects
 * it. onResume schedules that check and onPause cancels it.
 */
public final class Noah {
	public static final int STATUS_SUCCESS = 900;

	public interface On15minutesListener { void on15minutes(); }
	public interface OnBannerListener { void onBanner(int status); }
	public interface OnBannerViewListener { void onBannerView(int status, View view); }
	public interface OnCommittedListener { void onCommit(int status, String actionId); }
	public interface OnConnectedListener { void onConnect(int status); }
	public interface OnDeletedListener { void onDelete(int status); }
	public interface OnGUIDListener { void onGUID(int status); }
	public interface OnGetPointListener { void onGetPoint(int status, int pt); }
	public interface OnPurchasedListener { void onPurchased(int result, List<String> items); }
	public interface OnReviewListener { void onReview(int status); }
	public interface OnRewardViewListener { void onRewardView(int status, View view); }
	public interface OnUsePointListener { void onUsedPoint(int status, int pt); }

	private static final long FIFTEEN_MINUTES = 15 * 60 * 1000L;

	private static Activity sActivity;
	private static Handler sHandler;

	private static final Runnable sFifteenMinutes = new Runnable() {
		@Override
		public void run() {
			if (sActivity instanceof On15minutesListener) {
				((On15minutesListener) sActivity).on15minutes();
			}
		}
	};

	private Noah() {
	}

	public static void connect(final Activity activity, String appId, String secretKey, boolean debug) {
		sActivity = activity;
		sHandler = new Handler(Looper.getMainLooper());
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (activity instanceof OnConnectedListener) {
					((OnConnectedListener) activity).onConnect(STATUS_SUCCESS);
				}
			}
		});
	}

	/** Counts playing time: 15 minutes in front without a pause calls on15minutes. */
	public static void onResume() {
		sHandler.postDelayed(sFifteenMinutes, FIFTEEN_MINUTES);
	}

	public static void onPause() {
		sHandler.removeCallbacks(sFifteenMinutes);
	}

	public static void commit(final String actionId) {
		final Activity activity = sActivity;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (activity instanceof OnCommittedListener) {
					((OnCommittedListener) activity).onCommit(STATUS_SUCCESS, actionId);
				}
			}
		});
	}

	public static void getBanner() {
		final Activity activity = sActivity;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (activity instanceof OnBannerListener) {
					((OnBannerListener) activity).onBanner(STATUS_SUCCESS);
				}
				if (activity instanceof OnBannerViewListener) {
					((OnBannerViewListener) activity).onBannerView(STATUS_SUCCESS, label(activity, "Noah バナー", Color.rgb(0, 90, 160)));
				}
			}
		});
	}

	/** The offer wall; a tap closes it. */
	public static View getOfferView(Context context) {
		View offer = label(context, "Noah オファー (タップで閉じる)", Color.rgb(0, 120, 60));
		offer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		offer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup parent = (ViewGroup) v.getParent();
				parent.removeView(v);
				parent.setVisibility(View.GONE);
			}
		});
		return offer;
	}

	private static TextView label(Context context, String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(color);
		view.setGravity(Gravity.CENTER);
		view.setMinHeight(120);
		return view;
	}
}
