/*
 * Task that posts only the reply id (default empty) to the URL that ApiUrls gives for 1022; the
 * title stays in the params for ReplyDetailHandler to echo back.
 */
package tw.drateria.adwall.feedback;

import tw.drateria.adwall.command.Task;
import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.util.HttpClientFactory;
import com.loopj.android.http.AsyncHttpClient;

public class ReplyDetailRequest extends Task {

	@Override
	public void execute() {
		AsyncHttpClient client = HttpClientFactory.getClient();
		RequestParams params = new RequestParams();
		params.put("id", getParams().get("id", ""));
		ReplyDetailHandler handler = new ReplyDetailHandler(this);
		client.post(ApiUrls.getInstance().getUrl(1022),
				params.build(), handler);
	}

}
