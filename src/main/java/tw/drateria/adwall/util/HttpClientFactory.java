package tw.drateria.adwall.util;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 共用的 AsyncHttpClient（create/getClient/getInstance 是同一個）。
 */
public class HttpClientFactory {
	private static AsyncHttpClient client;

	public static synchronized AsyncHttpClient create() {
		if (client == null) {
			client = new AsyncHttpClient();
			client.setTimeout(20 * 1000);
		}
		return client;
	}

	public static AsyncHttpClient getClient() {
		return create();
	}

	public static AsyncHttpClient getInstance() {
		return create();
	}
}
