/*
 * Requests one page of a list with code 1010, sending type (default 0) and page (default 1). It
 * copies list, page and complete from a 1111 reply into the result.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.RequestParams;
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
		post(1010, requestParams, new ResultReader() {
			@Override
			public void read(JsonResponse resp) {
				getResult().put("list", resp.getList("list"));
				getResult().put("page", resp.getInt("page"));
				getResult().put("complete", resp.getInt("complete"));
			}
		});
	}
}
