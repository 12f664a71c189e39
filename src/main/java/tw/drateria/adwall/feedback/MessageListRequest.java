/*
 * Task that posts the page (default 1) and date (default empty) to the URL that ApiUrls gives for
 * 1021; MessageListHandler fills the result and notifies completion.
 */
package tw.drateria.adwall.feedback;

import tw.drateria.adwall.command.Task;
import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.util.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;

public class MessageListRequest extends Task {

	@Override
	public void execute() {
		AsyncHttpClient client = HttpClientFactory.getClient();
		RequestParams params = new RequestParams();
		params.put("page", getParams().get("page", 1));
		params.put("date", getParams().get("date", ""));
		MessageListHandler handler = new MessageListHandler(this);
		client.post(ApiUrls.getInstance().getUrl(1021),
				params.build(), handler);
	}

}
