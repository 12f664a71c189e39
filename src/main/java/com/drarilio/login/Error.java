/*
 * Two strings that start empty, with setters that return this so both chain in one expression; the
 * getters return empty strings until set.
 */
package com.drarilio.login;

/**
 * 連線錯誤資訊(錯誤代碼與訊息), 由 ConnectEngine 填入
 */
public class Error {
	private String errorCode = "";
	private String errorMessage = "";

	public Error setErrorCode(String errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	public Error setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		return this;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
