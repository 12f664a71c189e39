/*
 * Posts an exchange request with code 1016, sending the id argument or an empty string. On a 1111
 * result it stores the returned bonus in the result.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.util.JsonResponse;

/**
 * 以點數兌換商品（參數 id）；成功時結果放兌換後的點數 bonus。
 */
public class ExchangeTask extends Task {
	@Override
	public void execute() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", getArgs().getString("id", ""));
		post(1016, requestParams, new ResultReader() {
			@Override
			public void read(JsonResponse resp) {
				getResult().put("bonus", resp.getInt("bonus"));
			}
		});
	}
}
