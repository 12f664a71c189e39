/*
 * Closes the activity hosting a phone verification view when clicked; the view is held only to
 * reach that activity.
 */
package tw.drateria.adwall.widget;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	
	final PhoneVerifyView verifyView;
	
	BackClickListener(PhoneVerifyView v) {
		verifyView = v;
	}
	
	@Override
	public void onClick(View v) {
		verifyView.getActivity().finish();
	}
	
}
