/*
 * Posts a paged, optionally dated, mission list request and lets MissionListHandler fill the
 * result.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.HttpClientFactory;

public class MissionListTask extends Task {
	@Override
	public void execute() {	
		AsyncHttpClient httpClient = HttpClientFactory.create();
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", getArgs().getInt("page", 1));
		requestParams.put("date", getArgs().getString("date", ""));
		AsyncHttpResponseHandler responseHandler = new MissionListHandler(this);

		// A "type" of 0, which is also the default, selects endpoint 1014. Any other value selects
		// 1013.
		if (getArgs().getInt("type", 0) == 0) {
			httpClient.post(ApiUrls.getInstance().getUrl(1014), requestParams.build(),responseHandler);
		} else {
			httpClient.post(ApiUrls.getInstance().getUrl(1013), requestParams.build(),responseHandler);
		}
	}
}
