/* Stand-in for the platform library's frame base: a border decoration of a figure. */
package de.evbenia.core.ui.figures.frames;

import de.evbenia.core.graphics.Insets;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * A border around a figure: it takes {@link #insets} of space and paints over the figure.
 */
public class Frame {
	public Insets insets;

	public Frame(Insets insets) {
		this.insets = insets;
	}

	/** Paints below the figure's content; the graphics is in the figure's parent coordinates. */
	public void paintBackground(Figure figure, Graphics g) {
	}

	/** Paints the frame around the figure; the graphics is in the figure's parent coordinates. */
	public void paint(Figure figure, Graphics g) {
	}
}
