/*
 * Lazily builds one process-wide AsyncHttpClient under the class lock, with a 20-second timeout
 * and a per-request HttpContext layered over the shared one; all three getters return that same
 * client.
 */
package tw.drateria.adwall.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 共用的 AsyncHttpClient（create/getClient/getInstance 是同一個）。
 */
public class HttpClientFactory {
	private static AsyncHttpClient client;

	public static synchronized AsyncHttpClient create() {
		if (client == null) {
			client = new AsyncHttpClient() {
				// 同時進行的請求各用自己的 context（連線），cookie 仍取自共用的 context。
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
						Context context) {
					// BasicHttpContext with a parent reads missing attributes from the parent but
					// keeps its own writes, so attributes set during one request stay out of the
					// shared context.
					return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
							responseHandler, context);
				}
			};
			// setTimeout takes milliseconds, so 20 * 1000 is twenty seconds.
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
