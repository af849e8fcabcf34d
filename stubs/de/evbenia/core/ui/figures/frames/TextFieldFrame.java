/* Stand-in for the platform library's TextFieldFrame: the sunken white box of an input field. */
package de.evbenia.core.ui.figures.frames;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * Draws a grey border with 3 pixels of space around the content.
 */
public class TextFieldFrame extends Frame {
	private static final RGB BORDER = new RGB(150, 150, 150);

	public TextFieldFrame() {
		super(new Insets(3));
	}

	public void paintBackground(Figure figure, Graphics g) {
		g.setBackground(new RGB(255, 255, 255));
		g.fillRectangle(figure.bounds);
	}

	public void paint(Figure figure, Graphics g) {
		g.setForeground(BORDER);
		g.drawRectangle(new Rectangle(figure.bounds.x, figure.bounds.y, figure.bounds.width, figure.bounds.height));
	}
}
