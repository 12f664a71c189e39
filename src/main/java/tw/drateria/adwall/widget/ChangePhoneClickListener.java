/*
 * Click handler that opens OLCommActivity with the "widget" extra set to "changePhone", but only
 * after the owner's ensureLoggedIn check passes.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class ChangePhoneClickListener implements View.OnClickListener {
	final UserCenterWidget owner;

	ChangePhoneClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		// When not logged in, the owner has already shown the login-required toast, so nothing
		// opens.
		if (!owner.ensureLoggedIn()) {
			return;
		}
		Intent changePhone = new Intent(owner.getActivity(), OLCommActivity.class);
		changePhone.putExtra("widget", "changePhone");
		owner.getActivity().startActivity(changePhone);
	}
}
