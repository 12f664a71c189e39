/*
 * Handles the top bar's menu by starting OLLoginActivity from the owner's activity, with no extras
 * and no check of the current login state.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLLoginActivity;

class LoginClickListener implements View.OnClickListener {
	final UserCenterWidget owner;

	LoginClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		Intent login = new Intent(owner.getActivity(), OLLoginActivity.class);
		owner.getActivity().startActivity(login);
	}
}
