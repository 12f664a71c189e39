/*
 * Runs a purchase through TWMGameCash and maps its callbacks onto GamePayNotifyListener statuses.
 * pay builds a new TWMGameCash, registers it as the global instance in non-staging mode, and pays
 * for PaymentInfo's product ID under its order ID. Results arrive in gameCashCallback.
 */
package com.drarilio.gamepay;

import android.app.Activity;

import com.drarilio.gamepay.GamePayNotifyListener.NotifyStatus;
import com.twm.login.utils.L;
import com.twm.login.utils.LoginUtils;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

public class TWMGamePay {

	private Activity activity;

	private GamePayNotifyListener gamePayNotifyListener;

	public TWMGamePay(Activity activity, GamePayNotifyListener l) {
		this.activity = activity;
		gamePayNotifyListener = l;
	}

	public void pay() {
		TWMGameCash gameCash = new TWMGameCash(this.activity);
		TWMGameCash.setGameCash(gameCash);
		TWMGameCash.getGameCash().setStaging(false);
		PaymentInfo productInfo = PaymentInfo.getInstance();
		TWMGameCash.getGameCash().pay(this.activity,
				productInfo.getProductId(), productInfo.getOrderId(),
				gameCashCallback);

	}

	private TWMGameCash.GameCashCallback gameCashCallback = new TWMGameCash.GameCashCallback() {

		@Override
		public void onError(String errCode, String error_description) {
			L.e(errCode + " " + error_description);
			// Each error first logs out of TWMGameCash, passing this same callback.
			logout();
			// Error code "001" counts as a user cancel and shows no alert; any other code is
			// reported as ERROR and shown in an alert.
			if (errCode.equalsIgnoreCase("001")) {
				gamePayNotifyListener.Notify(NotifyStatus.CANCEL);
			} else {
				gamePayNotifyListener.Notify(NotifyStatus.ERROR);
				LoginUtils.showAlert(activity, "ERROR", errCode + " "
						+ error_description);
			}
		}

		@Override
		public void onComplete(BillItem billItem, Result code) {
			if (code != null && billItem != null)
				L.d(code.name() + " " + billItem.toString());

			// Any Result other than the four checked below leads to no listener call.
			if (code == Result.PAY_SUCCESS) {
				if (billItem != null) {
					String transactionId = billItem.getTrans_no();
					// The transaction number is stored before SUCCESS is sent, so the listener can
					// read it from PaymentInfo.
					PaymentInfo.getInstance().setTransactionId(transactionId);
				}
				gamePayNotifyListener.Notify(NotifyStatus.SUCCESS);
			} else if (code == Result.CANCEL) {
				gamePayNotifyListener.Notify(NotifyStatus.CANCEL);
			} else if (code == Result.NOTIFY_TRANS_NO) {
				// transaction number notification: nothing to report
			} else if (code == Result.UNKNOWN) {
				gamePayNotifyListener.Notify(NotifyStatus.UNFINISH);
			}
		}
	};

	/**
	 * Uses the globally registered TWMGameCash, so pay must have run first.
	 */
	public void logout() {
		TWMGameCash.getGameCash().logout(activity, gameCashCallback);
	}
}
