/* Stand-in for the platform library's FontManager: hands out the fonts of the user interface. */
package de.evbenia.core.fonts;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the fonts of the user interface, all of the sans-serif family. Styles are those of
 * {@link java.awt.Font} (0 plain, 1 bold, 2 italic).
 */
public class FontManager {

	/** size of the standard font in points */
	public static final int DEFAULT_SIZE = 12;

	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	/** @return the standard font scaled by factor, in the style */
	public static Font getFont(double factor, int style) {
		return get((float) (DEFAULT_SIZE * factor), style);
	}

	/** @return the font of the size in points, in the style */
	public static Font getFont(int size, int style) {
		return get(size, style);
	}

	private static synchronized Font get(float size, int style) {
		return fonts.computeIfAbsent(size + "/" + style,
				k -> new Font(new java.awt.Font(java.awt.Font.SANS_SERIF, style, DEFAULT_SIZE).deriveFont(size)));
	}
}
