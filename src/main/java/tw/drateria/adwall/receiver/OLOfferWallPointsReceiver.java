/*
 * Turns each received broadcast into an OLRewardResultList built from the achieve, user and memo
 * string extras, and hands it to the subclass's onAddPoints.
 */
package tw.drateria.adwall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.drateria.adwall.OLRewardResultList;

/**
 * 接收任務獎勵的廣播（action tw.drateria.adwall.receiver.OLOfferWallPointsReceiver），
 * 轉成 OLRewardResultList 交給宿主 App 的 onAddPoints。
 */
public abstract class OLOfferWallPointsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reaches the result list as a null string.
		onAddPoints(context, new OLRewardResultList(intent.getStringExtra("achieve"),
				intent.getStringExtra("user"), intent.getStringExtra("memo")));
	}

	public abstract void onAddPoints(Context context, OLRewardResultList resultList);
}
