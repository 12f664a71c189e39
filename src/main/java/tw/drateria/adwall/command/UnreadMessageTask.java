/*
 * Posts an empty-parameter request for unread counts, and UnreadMessageHandler stores them in
 * LocalStore.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.HttpClientFactory;

/**
 * 未读信息
 */

public class UnreadMessageTask extends Task {
	@Override
	public void execute() {
		AsyncHttpClient httpClient = HttpClientFactory.create();
		RequestParams requestParams = new RequestParams();
		AsyncHttpResponseHandler responseHandler = new UnreadMessageHandler(this);		
		httpClient.post(ApiUrls.getInstance().getUrl(1023), requestParams.build(),responseHandler);
	}
		
}
