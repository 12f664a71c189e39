/*
 * Converts dp to pixels by screen density, rounding half up: 3dp at density 1.5 gives (int)(4.5 +
 * 0.5) = 5.
 */
package tw.drateria.adwall.util;

import android.content.Context;

public class DimenUtil {
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp(Context context, int dp) {
		return dpToPx(context, dp);
	}

	public static int dipToPx(Context context, int dp) {
		return dpToPx(context, dp);
	}
}
