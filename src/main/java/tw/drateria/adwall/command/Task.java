/*
 * Base class for background jobs. ApiClient calls setup and then execute, and each subclass
 * reports through succeed or fail, which pass the shared result to ApiClient.deliver. post sends a
 * form request and maps the reply code onto those two outcomes.
 */
package tw.drateria.adwall.command;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

import tw.drateria.adwall.comm.ApiUrls;
import tw.drateria.adwall.comm.RequestParams;
import tw.drateria.adwall.util.HttpClientFactory;
import tw.drateria.adwall.util.JsonResponse;

/**
 * 背景工作：由 ApiClient 在背景執行緒呼叫 execute()，結束時以 succeed/fail 回報，
 * 回呼會轉到主執行緒。
 */
public abstract class Task {
	private CommandParams args;
	private ApiCallback callback;
	/**
	 * Each task instance has one result. Subclasses fill it, and it goes to the callback on either
	 * outcome.
	 */
	private final ApiResponse result = new ApiResponse();

	public abstract void execute();

	/**
	 * Must be called before execute. args stays null when the task was started without params.
	 */
	void setup(CommandParams args, ApiCallback callback) {
		this.args = args;
		this.callback = callback;
	}

	public ApiResponse getResult() {
		return result;
	}

	public CommandParams getArgs() {
		return args;
	}

	public CommandParams getParams() {
		return args;
	}

	void succeed() {
		notifySuccess();
	}

	void fail() {
		notifyFailure();
	}

	public void notifySuccess() {
		ApiClient.getInstance().deliver(callback, result, true);
	}

	public void notifyFailure() {
		ApiClient.getInstance().deliver(callback, result, false);
	}

	/** 結果碼 1111 的回應由 read 取出結果。 */
	interface ResultReader {
		void read(JsonResponse resp);
	}

	/**
	 * 以表單 POST 到 code 的網址：連線失敗時 fail；結果碼 1111 時交給 reader 後 succeed，
	 * 其他結果碼記下 message 後 fail。
	 */
	void post(int code, RequestParams requestParams, final ResultReader reader) {
		// Form parameters come from RequestParams.build, so the shared identity fields are always
		// included.
		HttpClientFactory.create().post(ApiUrls.getInstance().getUrl(code), requestParams.build(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Connection or HTTP errors leave the result code unset, which is 0 by default,
				// with no message.
				fail();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				JsonResponse resp = new JsonResponse(content);
				// The parsed reply code is stored before branching, so failure callbacks can also
				// read it with getCode.
				getResult().setResult(resp.getCode());
				// Only 1111 counts as success. reader runs first so the result is filled before
				// the callback sees it.
				if (resp.getCode() == 1111) {
					reader.read(resp);
					succeed();
				} else {
					// Any other code stores the reply's message alongside that code and then calls
					// fail.
					getResult().put("message", resp.getString("message"));
					fail();
				}
			}
		});
	}
}
