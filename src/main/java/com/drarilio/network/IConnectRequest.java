package com.drarilio.network;

import org.json.JSONObject;

/**
 * Both methods are called on DateConnect's scheduler thread, not the UI thread.
 */
public interface IConnectRequest {
	/**
	 * http回應
	 * @param JBHttpResult JSONObject
	 * @param key 回應的key
	 */
	public void httpResult(JSONObject JBHttpResult, String key);
	/**
	 * http回應錯誤訊息
	 * @param intResult HTTP狀態代碼
	 * @param strError 錯誤訊息
	 * @param type 錯誤類型
	 */
	public void httpError(int intResult, String strError, ConnectEngine.ErrorType type);
}
