/*
 * Keeps one static callback between setCallback and report.
 */
package tw.drateria.adwall.widget;

import tw.drateria.adwall.OLCallback;

/** 保存 openOfferWall 傳入的回呼，交給任務牆畫面。 */
public class OfferWallCallbackHolder {
	private static OLCallback<String> callback;

	public static void setCallback(OLCallback<String> cb) {
		callback = cb;
	}

	/** 把結果交給回呼（只交一次）。 */
	public static void report(String result) {
		// The callback is read into a local and the field cleared before the call. A second
		// report, even one made from inside onResult, finds null and does nothing.
		OLCallback<String> cb = callback;
		callback = null;
		if (cb != null) {
			cb.onResult(result);
		}
	}
}
