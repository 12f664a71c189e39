/*
 * Receives reward results through the offer wall SDK's points receiver base class and writes each
 * result's fields to the debug log under the tag "offerwalldemo". Nothing is stored or credited
 * here; each result is only logged.
 */
package jp.dorravel.novel.famille.offerwalldemocustom;

import android.content.Context;
import android.util.Log;

import tw.drateria.adwall.OLRewardResult;
import tw.drateria.adwall.OLRewardResultList;
import tw.drateria.adwall.receiver.OLOfferWallPointsReceiver;

public class MyOLOfferWallPointsReceiver extends OLOfferWallPointsReceiver{
	private final String tag;
	
	public MyOLOfferWallPointsReceiver() {
		tag = "offerwalldemo";
	}
	
    @Override
    public void onAddPoints(Context context, OLRewardResultList resultList) {
    	
        // An empty result list logs nothing.
        for (int i = 0; i < resultList.count(); i++) {
            OLRewardResult rewardResult = resultList.getOLRewardResult(i);
            Log.d(tag, "achieveId: " + rewardResult.getAchieveId());
        	Log.d(tag, "amount: " + rewardResult.getAmount());
        	Log.d(tag, "memo: " + rewardResult.getMemo());
        	Log.d(tag, "sign: " + rewardResult.getSign());
        	Log.d(tag, "time: " + rewardResult.getTime());
        	Log.d(tag, "user: " + rewardResult.getUser());
        }
    }
}
