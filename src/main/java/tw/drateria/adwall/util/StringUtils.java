/*
 * Null-tolerant string helpers: isEmpty treats null as empty, and two null strings count as equal.
 */
package tw.drateria.adwall.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEqual(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	public static boolean equals(String a, String b) {
		return isEqual(a, b);
	}
}
