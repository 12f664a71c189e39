/*
 * Runs when the logout dialog's confirm button is pressed. It clears the stored login, posts a
 * UserStateEvent of type 2 on the EventBus, closes the dialog, re-enables the top-bar login menu
 * and redraws the header.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.comm.EventBus;
import tw.drateria.adwall.comm.OfferWallPrefs;
import tw.drateria.adwall.event.UserStateEvent;

class LogoutConfirmListener implements View.OnClickListener {
	final UserCenterWidget owner;

	LogoutConfirmListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		OfferWallPrefs
				.getInstance().logout();
		UserStateEvent event = new UserStateEvent();
		event.setType(2);
		EventBus.getInstance().post(event);
		owner.logoutDialog.cancel();
		owner.topbar.setEnableMenu(true);
		// Runs last so the header redraws from the prefs just cleared by logout().
		owner.refreshUserInfo();
	}
}
