/* Stand-in for the platform library's MarginFrame: empty space around a figure's content. */
package de.evbenia.core.ui.figures.frames;

import de.evbenia.core.graphics.Insets;

/**
 * Keeps the insets free around the content and paints nothing.
 */
public class MarginFrame extends Frame {
	public MarginFrame(Insets insets) {
		super(insets);
	}
}
