package tw.drateria.adwall.command;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.JsonResponse;

/**
 * 分頁取得清單：type 0 為任務，type 1 為兌換商品。結果放 list、page、complete。
 */
public class OfferTask extends Task {
	@Override
	public void execute() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("type", getArgs().getInt("type", 0));
		requestParams.put("page", getArgs().getInt("page", 1));
		HttpClientFactory.create().post(ApiUrls.getInstance().getUrl(1010), requestParams.build(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				fail();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				JsonResponse resp = new JsonResponse(content);
				getResult().setResult(resp.getCode());
				if (resp.getCode() == 1111) {
					getResult().put("list", resp.getList("list"));
					getResult().put("page", resp.getInt("page"));
					getResult().put("complete", resp.getInt("complete"));
					succeed();
				} else {
					getResult().put("message", resp.getString("message"));
					fail();
				}
			}
		});
	}
}
