/* Stand-in for the platform library's Label: a figure showing one translated or plain text. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.system.ui.Graphics;

/**
 * Shows a text, either plain or the translation of {@link #msg}, in the foreground colour.
 */
public class Label extends Figure {
	/** Message whose translation is shown; null for the plain text. */
	public II18nMsg msg;
	protected String text = "";

	public Label() {
	}

	public Label(II18nMsg msg) {
		this.msg = msg;
	}

	public Label(String text) {
		this.text = text != null ? text : "";
	}

	public void setText(String text) {
		this.msg = null;
		this.text = text != null ? text : "";
		revalidate();
	}

	public void setMsg(II18nMsg msg) {
		this.msg = msg;
		revalidate();
	}

	/** @return the shown text */
	public String getText() {
		return msg != null ? I18NMessages.getMessage(msg) : text;
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return addInsets(Graphics.textExtent(getText(), getFont()));
	}

	public void paint(Graphics g) {
		super.paint(g);
		Rectangle c = getClientArea();
		g.pushState();
		g.clipRect(bounds);
		g.setFont(getFont());
		g.setForeground(getForegroundColor());
		g.drawText(getText(), bounds.x + c.x, bounds.y + c.y);
		g.popState();
	}
}
