/*
 * Requests one page of exchange records with code 1017, with page defaulting to 1, and copies the
 * list from a 1111 reply into the result.
 */
package tw.drateria.adwall.command;

import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.util.JsonResponse;

/**
 * 兌換紀錄的一頁（新的在前）；結果放 list。
 */
public class ShopRecordTask extends Task {
	@Override
	public void execute() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("page", getArgs().getInt("page", 1));
		post(1017, requestParams, new ResultReader() {
			@Override
			public void read(JsonResponse resp) {
				getResult().put("list", resp.getList("list"));
			}
		});
	}
}
