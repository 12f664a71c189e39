/*
 * A full-size loading panel that inflates its own layout and then drives a progress bar and a
 * percentage label from one progress value. Every change goes through the private updateProgress.
 * It raises the bar's max when progress exceeds it, then rewrites the label as progress*100/max.
 * The public two-argument updateProgress keeps mProgress so that progress never moves backwards
 * for the same max, and a new max restarts it from 0. A frame animation in the layout runs only
 * while the window has focus.
 */
package jp.dorravel.novel.famille.app.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import drarilio.dorravel.novel.famille.mycard.R;

public class LoadingView extends LinearLayout {
	private static final String PROGRESS_TEXT_FORMAT = "%d%%";

	/**
	 * Highest progress accepted for the current max; updateProgress(int, int) ignores lower
	 * values.
	 */
	int mProgress;

	private ProgressBar mProgressBar;
	private TextView mProgressText;

	public LoadingView(Context context) {
		super(context);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.view_loading, null, false);
		// Params are set by hand because the layout was inflated without a parent, so its root's
		// own layout params were not applied.
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(root);

		// Must run after addView, since the progress widgets are found by id among this view's
		// children.
		initProgressSetting(this);
	}

	private void initProgressSetting(View existingView) {
		mProgress = 0;

		mProgressBar = (ProgressBar) existingView.findViewById(R.id.progress_bar);
		// A max of 1 rather than 0 keeps the division in getProgressString valid for the initial
		// updateProgress(0).
		mProgressBar.setMax(1);
		mProgressBar.setProgress(0);

		// Initialize progress text.
		mProgressText = (TextView) existingView.findViewById(R.id.progress_percentage);
		mProgressText.setText(String.format(PROGRESS_TEXT_FORMAT, 100));
		updateProgress(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		ImageView frameAnimation = (ImageView) findViewById(R.id.progress_frame_animation);
		if (frameAnimation != null) {
			// The frame image's background must be an AnimationDrawable, or this cast throws.
			AnimationDrawable animation = (AnimationDrawable) frameAnimation.getBackground();
			if (hasWindowFocus) {
				animation.start();
			} else {
				animation.stop();
			}
		}
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public TextView getProgressText() {
		return mProgressText;
	}

	public String getProgressString(int progress) {
		int max = getMax();
		// Integer division truncates: progress 1 of max 3 gives 33, so "33%". A max of 0 would
		// throw ArithmeticException.
		int progressPercent = progress * 100 / max;
		return String.format(PROGRESS_TEXT_FORMAT, progressPercent);
	}

	/**
	 * SetProgress
	 * 
	 * @param: progress
	 *            (max of progress must be set)
	 */
	private void updateProgress(int progress) {
		final int currentMax = getMax();
		// Progress above max raises max to match, so the label tops out at 100%: progress 5 with
		// max 4 sets max to 5.
		if (currentMax < progress) {
			setMax(progress);
		}
		getProgressBar().setProgress(progress);
		getProgressText().setText(getProgressString(progress));
	}

	/**
	 * SetProgress in case of indeterminate
	 * 
	 * @param: progress
	 * @param: max
	 */
	public void updateProgress(int progress, int max) {
		// A different max restarts tracking; with mProgress at 0, the first update for the new max
		// is always accepted.
		if (getMax() != max) {
			setMax(max);
			mProgress = 0;
		}
		// Equal progress is still applied, but lower progress is dropped: after 40, an update of
		// 30 with the same max changes nothing.
		if (progress >= mProgress) {
			mProgress = progress;
			updateProgress(progress);
		}
	}

	/**
	 * Only for non indeterminate bar reset progress
	 * 
	 * @param: max
	 */
	public void resetProgress(int max) {
		setMax(max);
		mProgress = 0;
		updateProgress(0);
	}

	public void resetProgressWithInitialMax() {
		setMax(1);
		// With max 1 and mProgress 1 the label shows "100%". A later updateProgress(0, 1) is then
		// ignored, because max is unchanged and 0 < 1.
		mProgress = 1;
		updateProgress(1);
	}

	// ****************************************************************************
	// Common
	public void showProgress() {
		setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		setVisibility(View.GONE);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE ? true : false;
	}

	public void setMax(int max) {
		getProgressBar().setMax(max);
	}

	public int getMax() {
		return getProgressBar().getMax();
	}
}
