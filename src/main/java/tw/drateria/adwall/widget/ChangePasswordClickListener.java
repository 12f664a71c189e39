/*
 * Click handler for a user-center menu button that, once a login is confirmed, opens
 * OLCommActivity with the "widget" extra set to "changePassword".
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class ChangePasswordClickListener implements
		View.OnClickListener {
	final UserCenterWidget owner;

	ChangePasswordClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		// ensureLoggedIn shows its own toast when logged out, so an early return is all this
		// handler needs.
		if (!owner.ensureLoggedIn()) {
			return;
		}
		Intent changePassword = new Intent(owner.getActivity(), OLCommActivity.class);
		changePassword.putExtra("widget", "changePassword");
		owner.getActivity().startActivity(changePassword);
	}
}
