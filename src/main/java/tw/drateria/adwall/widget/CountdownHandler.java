/*
 * Handler that, on message 1, writes the mission's remaining time into the widget's countdown
 * view, formatted through string resource 29, and hides the view once the time reaches zero; other
 * message codes are ignored.
 */
package tw.drateria.adwall.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.AppUtil;

/**
 * Handler that updates the remaining-time TextView on each timer tick.
 */
class CountdownHandler extends Handler {
    final MissionWidget owner;

    /**
     * The looper decides which thread handleMessage runs on, and since it touches views it must be
     * the UI looper.
     */
    CountdownHandler(MissionWidget widget, Looper looper) {
        super(looper);
        this.owner = widget;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (owner.mission.remainingTime <= 0) {
                    owner.countdownView.setVisibility(View.GONE);
                    return;
                }
                String label = String.format(
                        StringResources.getString(29),
                        AppUtil.formatTime(owner.mission.remainingTime));
                owner.countdownView.setText(label);
                owner.countdownView.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }
    }
}
