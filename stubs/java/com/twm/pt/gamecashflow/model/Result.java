// Stand-in for Taiwan Mobile's game cash-flow SDK: the payment results TWMGamePay tells apart.
package com.twm.pt.gamecashflow.model;

public enum Result {
	PAY_SUCCESS, CANCEL, NOTIFY_TRANS_NO, UNKNOWN
}
