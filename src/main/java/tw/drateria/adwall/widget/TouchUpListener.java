/*
 * Armed after a failed load with code 0: on a finger-down on the list it hides the error and
 * reloads from page 1. It reaches the list through the load callback's reference.
 */
package tw.drateria.adwall.widget;

import android.view.MotionEvent;
import android.view.View;

class TouchUpListener implements PullRefressListView.TouchListener {
	
	final OfferLoadCallback loadCallback;
	
	TouchUpListener(OfferLoadCallback l) {
		loadCallback = l;
	}
	
	@Override
	public void onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			loadCallback.offerList.listView.hideError();
			loadCallback.offerList.load(true);
		}
	}
	
}
