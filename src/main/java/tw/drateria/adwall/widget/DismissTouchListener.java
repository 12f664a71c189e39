package tw.drateria.adwall.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener on the message panel that disables further touches and reloads.
 */
class DismissTouchListener implements ContentPanel.OnTouchListener {
    final MissionRequestCallback owner;

    DismissTouchListener(MissionRequestCallback callback) {
        this.owner = callback;
    }

    @Override
    public void onTouch(View v, MotionEvent event) {
        owner.owner.messagePanel.setTouchable(false);
        owner.owner.reload();
    }
}
