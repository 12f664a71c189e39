/*
 * Click handler that starts the widget's mission by sending MissionStartTask with the package and
 * missionId, and reports the result to the widget's start callback. Missions of type 239 or 256
 * first get a confirmation dialog. Its confirm button, MissionConfirmClickListener, runs the same
 * start steps. Every other type starts at once.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.MissionStartTask;
import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.images.StringResources;
import tw.drateria.adwall.util.DialogUtil;

/**
 * Starts a mission when tapped. For certain mission types (239, 256),
 * shows a confirmation dialog first.
 */
class MissionClickListener implements View.OnClickListener {
    final MissionWidget owner;

    MissionClickListener(MissionWidget widget) {
        this.owner = widget;
    }

    @Override
    public void onClick(View v) {
        if (!owner.isActive()) {
            return;
        }

        // For these two types nothing is marked clicked and no request is sent until the dialog's
        // confirm button runs.
        if (owner.mission.missionType == 239 || owner.mission.missionType == 256) {
            owner.dialog = DialogUtil.show(owner.getActivity(), owner.dialog,
                    StringResources.getString(131),
                    StringResources.getString(134),
                    new MissionConfirmClickListener(this),
                    StringResources.getString(23),
                    null);
        } else {
            // Shows the button's loading overlay before the start request is sent.
            owner.actionButton.show();
            if (owner.mission != null) {
                MissionManager.getInstance().markClicked(owner.mission.packageName, true);
                CommandParams params = new CommandParams();
                params.put("package", owner.mission.packageName);
                params.put("missionId", owner.mission.missionId);
                ApiClient.getInstance().execute(MissionStartTask.class, params, owner.startCallback);
            }
        }
    }
}
