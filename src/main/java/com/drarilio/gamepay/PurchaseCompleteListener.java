/*
 * Four no-argument callbacks, one per purchase outcome, carrying no result data.
 */
package com.drarilio.gamepay;

/**
 * 購買流程結束時的回報(Sucess 的拼法沿用呼叫端)
 */
public interface PurchaseCompleteListener {
	void Unfinish();

	void Sucess();

	void Fail();

	void Cancel();
}
