/*
 * Confirm handler for the dialog that RewardCallback shows on failure code 2. It launches the
 * mission app. Only when the mission has a positive wait time does it store that time under the
 * package name and run MissionRunTimeTask, as RewardCallback does for code 1.
 */
package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.MissionRunTimeTask;
import tw.drateria.adwall.comm.MissionProgressStore;
import tw.drateria.adwall.util.AppUtil;

/**
 * Retry listener shown when reward claim fails with retry option.
 */
class RewardRetryClickListener implements View.OnClickListener {
    final RewardCallback parent;

    RewardRetryClickListener(RewardCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onClick(View v) {
        AppUtil.startApp(parent.owner.mission.packageName);
        if (parent.owner.mission.waitSeconds > 0) {
            MissionProgressStore.saveProgress(
                    parent.owner.mission.packageName,
                    parent.owner.mission.waitSeconds);
            ApiClient.getInstance().execute(MissionRunTimeTask.class);
        }
    }
}
