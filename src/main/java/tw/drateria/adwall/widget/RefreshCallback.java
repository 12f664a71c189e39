/*
 * Completion callback for the owner's user-info request. Both outcomes clear the refreshing flag
 * so requestUserInfo can run again, and only success redraws the header from stored prefs.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiResponse;

class RefreshCallback extends ApiCallback {
	final UserCenterWidget owner;

	RefreshCallback(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onFailure(ApiResponse response) {
		owner.refreshing = false;
	}
	@Override
	public void onSuccess(ApiResponse response) {
		owner.refreshing = false;
		owner.refreshUserInfo();
	}
}
