package tw.drateria.adwall.widget;

import tw.drateria.adwall.command.ApiCallback;
import tw.drateria.adwall.command.ApiResponse;
import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.images.StringResources;

/**
 * Callback for a mission request.
 *
 * On success: reloads the mission from MissionManager and updates UI.
 * On failure: shows an error message and lets the user retry by touching the panel.
 */
class MissionRequestCallback extends ApiCallback {
    final MissionWidget owner;

    MissionRequestCallback(MissionWidget widget) {
        this.owner = widget;
    }

    @Override
    public void onFailure(ApiResponse response) {
        owner.requesting = false;
        owner.messagePanel.setMessage(response.getString("message", StringResources.getString(19)));
        owner.messagePanel.hide();
        owner.messagePanel.setOnTouchListener(new DismissTouchListener(this));
    }

    @Override
    public void onSuccess(ApiResponse response) {
        owner.requesting = false;
        owner.mission = MissionManager.getInstance().getMission(owner.missionKey);
        owner.updateInfo();
        owner.updateButton();
        owner.messagePanel.show();
    }
}
