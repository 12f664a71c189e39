/*
 * Pairs a code with a message that has the code appended: (-1005, "User canceled.") stores "User
 * canceled. (response: -1005)". Only code 0 counts as success.
 */
package com.drarilio.googleBilling;

/**
 * 結帳操作的結果: Google Play 的回應碼(0 為成功; 負數為 IabHelper 自己的錯誤)與說明
 */
public class IabResult {

	private int response;
	private String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
