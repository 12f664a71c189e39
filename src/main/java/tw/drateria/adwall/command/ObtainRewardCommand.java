/*
 * Claims a mission's reward by posting the mission id and package name with code 1015. On a 1111
 * result it copies achieve, user and memo into the result.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.JsonResponse;

/**
 * 領取任務獎勵；成功時結果帶 achieve（獎勵清單 JSON）、user、memo，任務標為已完成。
 */
public class ObtainRewardCommand extends Task {
	@Override
	public void execute() {
		// The data object must be a Mission, set through CommandParams.put or fromMission.
		final Mission mission = (Mission) getArgs().getData();
		RequestParams requestParams = new RequestParams();
		requestParams.put("missionId", mission.id);
		requestParams.put("package", mission.packageName);
		post(1015, requestParams, new ResultReader() {
			@Override
			public void read(JsonResponse resp) {
				getResult().put("achieve", resp.getString("achieve"));
				getResult().put("user", resp.getString("user"));
				getResult().put("memo", resp.getString("memo"));
				// Only the in-memory Mission object is marked finished; nothing here saves it.
				mission.finished = 1;
			}
		});
	}
}
