/*
 * Posts a request without parameters for the user's account data, which UserInfoHandler stores in
 * OfferWallPrefs.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import tw.drateria.adwall.util.HttpClientFactory;

public class UserInfoTask extends Task {
	@Override
	public void execute() {
		RequestParams requestParams = new RequestParams();		
		AsyncHttpClient httpClient = HttpClientFactory.create();
		AsyncHttpResponseHandler responseHandler = new UserInfoHandler(this);
		httpClient.post(ApiUrls.getInstance().getUrl(1008), requestParams.build(),responseHandler);
	}

		
}
