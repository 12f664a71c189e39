package tw.drateria.adwall.command;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.model.Mission;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.JsonResponse;

/**
 * 領取任務獎勵；成功時結果帶 achieve（獎勵清單 JSON）、user、memo，任務標為已完成。
 */
public class ObtainRewardCommand extends Task {
	@Override
	public void execute() {
		final Mission mission = (Mission) getArgs().getData();
		RequestParams requestParams = new RequestParams();
		requestParams.put("missionId", mission.id);
		requestParams.put("package", mission.packageName);
		HttpClientFactory.create().post(ApiUrls.getInstance().getUrl(1015), requestParams.build(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				fail();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				JsonResponse resp = new JsonResponse(content);
				getResult().setResult(resp.getCode());
				if (resp.getCode() == 1111) {
					getResult().put("achieve", resp.getString("achieve"));
					getResult().put("user", resp.getString("user"));
					getResult().put("memo", resp.getString("memo"));
					mission.finished = 1;
					succeed();
				} else {
					getResult().put("message", resp.getString("message"));
					fail();
				}
			}
		});
	}
}
