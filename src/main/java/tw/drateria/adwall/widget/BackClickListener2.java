package tw.drateria.adwall.widget;

import android.view.View;

/**
 * Back finishes the whole host activity, not just this widget.
 */
class BackClickListener2 implements View.OnClickListener {
	final UserCenterWidget owner;

	BackClickListener2(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.getActivity().finish();
	}
}
