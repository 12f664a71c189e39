/*
 * Close handler for the FeedbackForm top bar; a click finishes the activity that hosts the form.
 */
package tw.drateria.adwall.feedback;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final FeedbackForm owner;

	 CloseClickListener(FeedbackForm owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.getActivity().finish();
	}
}
