/* Stand-in for the platform library's ColorProvider: colour decisions derived from a colour. */
package de.evbenia.core.ui.colors.control;

import de.evbenia.core.constants.RGB;

/**
 * Derives colour decisions from colours.
 */
public class ColorProvider {

	/**
	 * Checks whether text on the given background needs a light colour to stay readable, i.e.
	 * whether the perceived brightness of the background lies below the middle.
	 *
	 * @param bg	background colour; <code>null</code> counts as white
	 * @return <code>true</code> for dark backgrounds
	 */
	public static boolean needLightForeground(RGB bg) {
		if (bg == null)
			return false;
		return 299 * bg.red + 587 * bg.green + 114 * bg.blue < 128000;
	}
}
