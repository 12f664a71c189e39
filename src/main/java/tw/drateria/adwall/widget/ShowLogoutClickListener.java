/*
 * Forwards a click on the logout menu button to the owner's showLogoutDialog, which makes its own
 * login check.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class ShowLogoutClickListener implements View.OnClickListener {
	final UserCenterWidget owner;

	ShowLogoutClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.showLogoutDialog();
	}
}
