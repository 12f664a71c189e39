package tw.drateria.adwall.command;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.MissionManager;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.JsonResponse;

/**
 * 依 id 取得單一任務；成功時任務登記到 MissionManager，並以 getData() 交出。
 */
public class RequestOfferCommand extends Task {
	@Override
	public void execute() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", getArgs().getInt("id", 0));
		HttpClientFactory.create().post(ApiUrls.getInstance().getUrl(1012), requestParams.build(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				fail();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				JsonResponse resp = new JsonResponse(content);
				getResult().setResult(resp.getCode());
				if (resp.getCode() == 1111) {
					Mission mission = Mission.from(resp.getJSONObject("offer"));
					if (mission != null) {
						MissionManager.getInstance().putMission(mission);
					}
					getResult().setValue(mission);
					succeed();
				} else {
					getResult().put("message", resp.getString("message"));
					fail();
				}
			}
		});
	}
}
