// Stand-in for the shared common library: small string helpers.
package de.vw.exam.shared.common.util;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
		// utility class
	}

	/**
	 * @return true for null or ""
	 */
	public static boolean isEmpty(final String text) {
		return text == null || text.isEmpty();
	}

	/**
	 * @return the text cut to at most maxLength characters; null stays null
	 */
	public static String limitLength(final String text, final int maxLength) {
		return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
	}

	/**
	 * @return the text, or "" for null
	 */
	public static String nonNull(final String text) {
		return text == null ? "" : text;
	}
}
