/*
 * Checked exception carrying an IabResult built from the same code and message, so the failing
 * response code reaches queryInventory's caller.
 */
package com.drarilio.googleBilling;

/**
 * 同步結帳操作(queryInventory)失敗時丟出, 帶著失敗的 IabResult
 */
public class IabException extends Exception {

	private IabResult result;

	public IabException(int response, String message) {
		super(message);
		result = new IabResult(response, message);
	}

	public IabResult getResult() {
		return result;
	}
}
