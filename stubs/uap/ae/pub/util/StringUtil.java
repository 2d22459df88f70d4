// Stand-in for the application server's uap.ae.pub.util.StringUtil: null-safe string checks.
package uap.ae.pub.util;

public class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** Whether the array holds the text (both may be null), optionally ignoring case. */
	public static boolean contains(String[] array, String s, boolean ignoreCase) {
		if (array == null) {
			return false;
		}
		for (String item : array) {
			if (item == null ? s == null : (ignoreCase ? item.equalsIgnoreCase(s) : item.equals(s))) {
				return true;
			}
		}
		return false;
	}
}
