/*
 * Click handler that marks the widget's mission package as clicked in MissionManager and refreshes
 * the widget; it does nothing when the widget is inactive or has no mission.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.comm.MissionManager;

/**
 * Marks the mission's package as clicked and refreshes the widget.
 */
class ClaimClickListener implements View.OnClickListener {
    final MissionWidget owner;

    ClaimClickListener(MissionWidget widget) {
        this.owner = widget;
    }

    @Override
    public void onClick(View v) {
        if (!owner.isActive() || owner.mission == null) {
            return;
        }

        MissionManager.getInstance().markClicked(owner.mission.packageName, true);

        owner.refresh();
    }
}
