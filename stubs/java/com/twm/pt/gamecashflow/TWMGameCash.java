// Stand-in for Taiwan Mobile's game cash-flow SDK (TWMGameCash): only the calls
// com.drarilio.gamepay.TWMGamePay makes. It shows no TWM login or payment page and charges
// nothing: every payment answers "cancelled" (onComplete with Result.CANCEL) on the main thread.
package com.twm.pt.gamecashflow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

public class TWMGameCash {

	public interface GameCashCallback {
		void onError(String errCode, String errorDescription);

		void onComplete(BillItem billItem, Result result);
	}

	private static TWMGameCash gameCash;

	public TWMGameCash(Activity activity) {
	}

	public static void setGameCash(TWMGameCash cash) {
		gameCash = cash;
	}

	public static TWMGameCash getGameCash() {
		return gameCash;
	}

	public void setStaging(boolean staging) {
	}

	public void pay(Activity activity, String productId, String orderId, final GameCashCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onComplete(null, Result.CANCEL);
			}
		});
	}

	public void logout(Activity activity, GameCashCallback callback) {
	}
}
