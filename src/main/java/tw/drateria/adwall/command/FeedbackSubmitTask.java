/*
 * Sends feedback as a multipart POST to the URL for code 1024. It does not use Task.post, so image
 * streams can be added after the shared fields are built. Any HTTP success calls succeed whatever
 * the reply code, and the callback is left to check that code.
 */
package tw.drateria.adwall.command;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

import tw.drateria.adwall.OfferWallConfig;
import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.JsonResponse;
import tw.drateria.adwall.util.Logger;

/**
 * 送出意見回饋：topic、content、type、upLog 與選取的圖片（multipart 上傳）。
 * 伺服器有回應就以結果碼交給回呼判斷，連線失敗才走 onFailure。
 */
public class FeedbackSubmitTask extends Task {
	@Override
	public void execute() {
		RequestParams requestParams = new RequestParams();
		for (String key : new String[] {"topic", "content", "type", "upLog"}) {
			// A missing argument becomes null, and build leaves it out.
			requestParams.put(key, getArgs().get(key, null));
		}
		com.loopj.android.http.RequestParams params = requestParams.build();
		// Each element is cast to a content Uri and attached as image0, image1 and so on, with a
		// matching jpg file name.
		List<?> images = (List<?>) getArgs().get("imageList", null);
		for (int i = 0; images != null && i < images.size(); i++) {
			try {
				params.put("image" + i, OfferWallConfig.getAppContext().getContentResolver()
						.openInputStream((Uri) images.get(i)), "image" + i + ".jpg");
			} catch (FileNotFoundException e) {
				// An image that cannot be opened is logged and skipped. The other images and text
				// fields are still sent, and later images keep their index numbers.
				Logger.error("FeedbackSubmitTask: " + e.getMessage());
			}
		}
		HttpClientFactory.create().post(ApiUrls.getInstance().getUrl(1024), params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				fail();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				JsonResponse resp = new JsonResponse(content);
				// The server code is recorded even on success, and message is copied only when the
				// reply contains it.
				getResult().setResult(resp.getCode());
				if (resp.has("message")) {
					getResult().put("message", resp.getString("message"));
				}
				succeed();
			}
		});
	}
}
