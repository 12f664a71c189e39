/*
 * Fetches one offer by id with code 1012 and builds a Mission from the reply's offer object. On a
 * 1111 reply it registers the Mission and returns it as the result's value.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.JsonResponse;

/**
 * 依 id 取得單一任務；成功時任務登記到 MissionManager，並以 getData() 交出。
 */
public class RequestOfferCommand extends Task {
	@Override
	public void execute() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", getArgs().getInt("id", 0));
		post(1012, requestParams, new ResultReader() {
			@Override
			public void read(JsonResponse resp) {
				Mission mission = Mission.from(resp.getJSONObject("offer"));
				// A null Mission from Mission.from is not registered. It is still set as the value
				// and the call still succeeds, so callers must check getData for null.
				if (mission != null) {
					MissionManager.getInstance().putMission(mission);
				}
				getResult().setValue(mission);
			}
		});
	}
}
