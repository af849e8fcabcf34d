/* Stand-in for the platform library's Checkbox: a check box with a translated text beside it. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * A check box: its two states are the images "checkbox" and "checkbox_checked"; a click toggles
 * it (see {@link SwitchableImageFigure#addListener}). The box is drawn, the text follows it.
 */
public class Checkbox extends SwitchableImageFigure {
	private static final int BOX = 13;
	public II18nMsg msg;

	public Checkbox(II18nMsg msg) {
		super(new String[] { "checkbox", "checkbox_checked" });
		this.msg = msg;
		addListener(new ISwitchImageListener.Stub());
		bounds.setSize(getPreferredSize());
	}

	public boolean isChecked() {
		return isActive();
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension d = Graphics.textExtent(msg != null ? I18NMessages.getMessage(msg) : "", getFont());
		return new Dimension(BOX + 6 + d.width, Math.max(BOX, d.height));
	}

	public void paint(Graphics g) {
		Rectangle box = new Rectangle(bounds.x, bounds.y + (bounds.height - BOX) / 2, BOX, BOX);
		g.pushState();
		g.setBackground(new RGB(255, 255, 255));
		g.fillRectangle(box);
		g.setForeground(new RGB(110, 110, 110));
		g.drawRectangle(box);
		g.setForeground(getForegroundColor());
		if (isChecked()) {
			g.setAntialias(true);
			g.setLineWidth(2);
			g.drawPolyline(new int[] { box.x + 3, box.y + 6, box.x + 5, box.y + 9, box.x + 10, box.y + 3 });
			g.setLineWidth(1);
		}
		g.setFont(getFont());
		g.drawText(I18NMessages.getMessage(msg), box.right() + 6, bounds.y + (bounds.height - Graphics.textExtent("X", getFont()).height) / 2);
		g.popState();
	}
}
