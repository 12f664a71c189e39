/*
 * Handles the top bar's back button by finishing the activity that hosts the user center, which
 * closes the screen.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class UserCenterBackClickListener implements View.OnClickListener {
	final UserCenterWidget owner;

	UserCenterBackClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.getActivity().finish();
	}
}
