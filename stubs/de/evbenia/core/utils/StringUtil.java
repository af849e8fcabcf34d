/* Stand-in for the platform library's StringUtil: small string helpers. */
package de.evbenia.core.utils;

import java.util.Arrays;
import java.util.Collection;

/**
 * Small string helpers.
 */
public class StringUtil {

	/** the line break in texts */
	public static final String CRLF = "\n";

	/**
	 * @return the text with its leading capitals in lower case, keeping the last one if a lower
	 *         case letter follows it ("Order" gives "order", "TYPE2" "type2", "URLPath" "urlPath";
	 *         null and "" as they are)
	 */
	public static String decapitalize(String s) {
		if (s == null || s.isEmpty())
			return s;
		int n = 1;
		while (n < s.length() && Character.isUpperCase(s.charAt(n)))
			n++;
		if (n > 1 && n < s.length() && Character.isLowerCase(s.charAt(n)))
			n--;
		return s.substring(0, n).toLowerCase() + s.substring(n);
	}

	/** @return the text with its first character in upper case (null and "" as they are) */
	public static String firstUpperCase(String s) {
		return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/** @return the parts joined with the separator between them */
	public static String join(Collection<String> parts, String separator) {
		return String.join(separator, parts);
	}

	/** @return the parts joined with the separator between them */
	public static String join(String[] parts, String separator) {
		return join(Arrays.asList(parts), separator);
	}

	/** @return whether both are equal, null counting as "" */
	public static boolean equal(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}
}
