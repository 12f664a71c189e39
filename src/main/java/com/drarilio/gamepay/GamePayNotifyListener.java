/*
 * One callback carrying one of four outcomes; TWMWebDialog sends SUCCESS, ERROR or CANCEL.
 */
package com.drarilio.gamepay;

/**
 * 各付費方式(TWM、FET、網頁)付款結果回報給 GamePayProcess
 */
public interface GamePayNotifyListener {
	enum NotifyStatus {
		SUCCESS, ERROR, CANCEL, UNFINISH
	}

	void Notify(NotifyStatus status);
}
