// Stand-in for the app's banner ad client (its ad service is not here): check() finds no
// banner campaign, so none is shown; it only logs that the check ran.
package jp.dorravel.novel.famille.client.ad;

import android.app.Activity;

import jp.dorravel.framework.maidengine.util.log.AppLog;

public class BannerAdClient {

	/**
	 * 表示するバナーがあるか確かめる.
	 * @param activity 表示先のアクティビティ
	 */
	public void check(Activity activity) {
		AppLog.logd(4, "[banner] check %s: no banner", activity.getLocalClassName());
	}
}
