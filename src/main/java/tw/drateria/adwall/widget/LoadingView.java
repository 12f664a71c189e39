/*
 * Builds a centered spinner: a 25dp square image, drawn from a bundled asset, that rotates
 * endlessly around its own center. All setup happens in the constructor, so the animation starts
 * as soon as the view is created, whether or not it has been attached yet.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tw.drateria.adwall.util.DimenUtil;
import tw.drateria.adwall.images.ColorUtil;

public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		// The pivot sits at half the image's own width and height, so it spins in place; 900 ms
		// per turn with a linear interpolator keeps the speed constant.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(900);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		
		ImageView img = new ImageView(getContext());
		img.setLayoutParams(new ViewGroup.LayoutParams(DimenUtil.dpToPx(getContext(), 25), DimenUtil.dpToPx(getContext(), 25)));
		img.setBackgroundDrawable(ColorUtil.drawable(getContext(), "ol_sdk_loading.png"));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER);
		addView(img);
		img.startAnimation(rotateAnimation);
	}

}
