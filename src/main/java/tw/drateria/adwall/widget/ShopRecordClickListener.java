/*
 * Click handler that, after a login check, opens OLCommActivity on the "shopRecord" screen. Its
 * button exists only in points mode 1.
 */
package tw.drateria.adwall.widget;

import android.content.Intent;
import android.view.View;

import tw.drateria.adwall.activity.OLCommActivity;

class ShopRecordClickListener implements View.OnClickListener {
	final UserCenterWidget owner;

	ShopRecordClickListener(UserCenterWidget owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (!owner.ensureLoggedIn()) {
			return;
		}
		Intent shopRecord = new Intent(owner.getActivity(),
				OLCommActivity.class);
		shopRecord.putExtra("widget", "shopRecord");
		owner.getActivity().startActivity(shopRecord);
	}
}
