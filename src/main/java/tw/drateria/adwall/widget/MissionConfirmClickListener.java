/*
 * Confirm handler for the dialog that MissionClickListener shows for mission types 239 and 256. It
 * reaches the widget through the parent listener and repeats the direct start path: it shows the
 * loading overlay, marks the package clicked, and sends MissionStartTask with package and
 * missionId to the widget's start callback.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.MissionStartTask;
import tw.drateria.adwall.comm.MissionManager;

/**
 * Starts the mission when the user confirms in the confirmation dialog.
 */
class MissionConfirmClickListener implements View.OnClickListener {
    final MissionClickListener parent;

    MissionConfirmClickListener(MissionClickListener listener) {
        this.parent = listener;
    }

    @Override
    public void onClick(View v) {
        parent.owner.actionButton.show();
        if (parent.owner.mission != null) {
            MissionManager.getInstance().markClicked(parent.owner.mission.packageName, true);
            CommandParams params = new CommandParams();
            params.put("package", parent.owner.mission.packageName);
            params.put("missionId", parent.owner.mission.missionId);
            ApiClient.getInstance().execute(MissionStartTask.class, params, parent.owner.startCallback);
        }
    }
}
