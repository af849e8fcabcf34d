/* Stand-in for the platform library's Font: a font for figures (an AWT font). */
package de.evbenia.core.fonts;

/**
 * A font for figures, handed out by the {@link FontManager}.
 */
public class Font extends java.awt.Font {

	private static final long serialVersionUID = 1L;

	Font(java.awt.Font font) {
		super(font);
	}
}
