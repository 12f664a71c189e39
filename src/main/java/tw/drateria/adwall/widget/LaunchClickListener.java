package tw.drateria.adwall.widget;

import android.view.View;

import tw.drateria.adwall.command.ApiClient;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.comm.ClassRegistry;

/**
 * Determines the task class by mission type and executes it through ApiClient
 * with the widget's run callback.
 */
class LaunchClickListener implements View.OnClickListener {
    final MissionWidget owner;

    LaunchClickListener(MissionWidget widget) {
        this.owner = widget;
    }

    @Override
    public void onClick(View v) {
        if (!owner.isActive()) {
            return;
        }

        Class<?> taskClass = ClassRegistry.getTaskClass(owner.mission.missionType);
        CommandParams params = new CommandParams();
        params.fromMission(owner.mission);
        ApiClient.getInstance().execute(taskClass, params, owner.runCallback);
    }
}
