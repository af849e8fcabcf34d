/* Stand-in for the platform library's HyperlinkFigure: an underlined, clickable text. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * A label shown as a link: blue, underlined and with the hand pointer. Clicks reach its mouse
 * listeners.
 */
public class HyperlinkFigure extends Label {
	private static final RGB LINK = new RGB(20, 60, 180);

	public HyperlinkFigure(II18nMsg msg) {
		super(msg);
		fgColor = LINK;
		cursor = Cursor.HAND;
	}

	public void paint(Graphics g) {
		super.paint(g);
		Dimension d = Graphics.textExtent(getText(), getFont());
		int y = bounds.y + getClientArea().y + d.height - 2;
		g.setForeground(getForegroundColor());
		g.drawLine(bounds.x + getClientArea().x, y, bounds.x + getClientArea().x + d.width, y);
	}
}
