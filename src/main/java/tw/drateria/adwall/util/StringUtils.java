package tw.drateria.adwall.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 欄位沒有內容（null 或空字串）時為 true。
	 * OfferHelper 以此判斷 webUrl、marketUrl 與錯誤訊息是否未填。
	 */
	public static boolean hasNoText(String s) {
		return isEmpty(s);
	}

	public static boolean isEqual(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	public static boolean equals(String a, String b) {
		return isEqual(a, b);
	}
}
