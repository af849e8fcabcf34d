/* Stand-in for the platform library's SelectionListFigure: a drop-down list of translated entries. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.text.EditListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the chosen entry and an arrow; a click opens the list of entries below it, and choosing
 * one tells the edit listeners. Null entries show as empty text.
 */
public class SelectionListFigure extends Figure {
	private static final int ARROW = 14;
	private static final RGB HOVER = new RGB(200, 215, 240);

	/** The entries, in list order. */
	public List<? extends II18nMsg> labelKeys = new ArrayList<>();
	/** True if the text may also be typed; entries are chosen from the list either way. */
	public final boolean editable;
	private II18nMsg msg;
	private int index = -1;
	private final List<EditListener> listeners = new ArrayList<>(1);

	public SelectionListFigure(boolean editable) {
		this.editable = editable;
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				if (me.button == 1) {
					openList();
					me.consume();
				}
			}
		});
	}

	public void setLabels(List<? extends II18nMsg> labels) {
		labelKeys = labels != null ? labels : new ArrayList<>();
		index = labelKeys.indexOf(msg);
		revalidate();
	}

	public void setLabels(II18nMsg[] labels) {
		setLabels(Arrays.asList(labels));
	}

	/** Shows the message; it selects the equal entry, if any. */
	public void setMsg(II18nMsg msg) {
		this.msg = msg;
		index = labelKeys.indexOf(msg);
		revalidate();
	}

	public II18nMsg getMsg() {
		return msg;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
		msg = index >= 0 && index < labelKeys.size() ? labelKeys.get(index) : null;
		revalidate();
	}

	public void addEditListener(EditListener l) {
		listeners.add(l);
	}

	private static String text(II18nMsg m) {
		return m != null ? I18NMessages.getMessage(m) : "";
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension d = Graphics.textExtent(" ", getFont());
		for (II18nMsg m : labelKeys)
			d.width = Math.max(d.width, Graphics.textExtent(text(m), getFont()).width);
		d.width = Math.max(d.width, Graphics.textExtent(text(msg), getFont()).width);
		return addInsets(d.expand(ARROW + 8, 4));
	}

	public void paint(Graphics g) {
		super.paint(g);
		Rectangle c = getClientArea();
		c.translate(bounds.x, bounds.y);
		g.pushState();
		g.clipRect(bounds);
		g.setFont(getFont());
		g.setForeground(getForegroundColor());
		g.drawText(text(msg), c.x + 3, c.y + 2);
		int x = c.right() - ARROW + 3, y = c.y + c.height / 2 - 2;
		g.setBackground(getForegroundColor());
		g.setAntialias(true);
		g.fillPolygon(new int[] { x, y, x + 8, y, x + 4, y + 5 });
		g.popState();
	}

	/** Opens the list of entries below this figure. */
	protected void openList() {
		if (labelKeys.isEmpty())
			return;
		Rectangle r = bounds.getCopy();
		translateToRoot(r);
		ListPopup popup = new ListPopup();
		Dimension d = popup.getPreferredSize();
		popup.openPopup(this, new Rectangle(r.x, r.bottom(), Math.max(r.width, d.width), d.height));
	}

	private void select(int i) {
		setIndex(i);
		for (EditListener l : new ArrayList<>(listeners))
			l.applyEditorValue();
	}

	/** The open list of entries. */
	private class ListPopup extends PopupFigure {
		private int hover = -1;

		ListPopup() {
			opaque = true;
			bgColor = new RGB(255, 255, 255);
			addMouseListener(new MouseListener() {
				public void mouseMoved(MouseEvent me) {
					hover = entryAt(me.loc);
					repaint();
				}

				public void mouseReleased(MouseEvent me) {
					int i = entryAt(me.loc);
					if (i >= 0) {
						close();
						select(i);
					}
				}
			});
		}

		private int lineHeight() {
			return Graphics.textExtent(" ", SelectionListFigure.this.getFont()).height + 2;
		}

		private int entryAt(Point p) {
			int i = (p.y - bounds.y - 1) / lineHeight();
			return bounds.contains(p) && i < labelKeys.size() ? i : -1;
		}

		public Dimension getPreferredSize(int wHint, int hHint) {
			int w = 0;
			for (II18nMsg m : labelKeys)
				w = Math.max(w, Graphics.textExtent(text(m), SelectionListFigure.this.getFont()).width);
			return new Dimension(w + 10, labelKeys.size() * lineHeight() + 2);
		}

		public void paint(Graphics g) {
			super.paint(g);
			g.pushState();
			g.clipRect(bounds);
			g.setFont(SelectionListFigure.this.getFont());
			for (int i = 0; i < labelKeys.size(); i++) {
				Rectangle line = new Rectangle(bounds.x + 1, bounds.y + 1 + i * lineHeight(), bounds.width - 2, lineHeight());
				if (i == hover || (hover < 0 && i == index)) {
					g.setBackground(HOVER);
					g.fillRectangle(line);
				}
				g.setForeground(new RGB(0, 0, 0));
				g.drawText(text(labelKeys.get(i)), line.x + 4, line.y + 1);
			}
			g.setForeground(new RGB(120, 120, 120));
			g.drawRectangle(bounds);
			g.popState();
		}
	}
}
