/*
 * Immutable holder for one request URL, query included, read by AppResourceLoader.
 */
package jp.dorravel.common.client;

/**
 * ゲームサーバへのリクエスト一件 (クエリ込みのURL).
 */
public class AppResourceLoaderRequest {

	private final String mUrl;

	public AppResourceLoaderRequest(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
