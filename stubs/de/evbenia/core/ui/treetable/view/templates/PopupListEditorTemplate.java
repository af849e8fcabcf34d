/* Stand-in for the platform library's PopupListEditorTemplate: edits a tree table cell by choosing from a list. */
package de.evbenia.core.ui.treetable.view.templates;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.treetable.control.RefreshHandler;
import de.evbenia.core.ui.treetable.control.TreeCell;
import de.evbenia.core.ui.treetable.control.TreeColumn;
import de.evbenia.core.ui.treetable.view.ICellEditorTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a cell by choosing one of the {@link TreeColumn#labels} of its column from a list shown
 * below (or, without room, above) the cell. A click or Enter applies the chosen label (and its
 * {@link TreeColumn#values value}); Escape, or a click elsewhere, cancels.
 */
public class PopupListEditorTemplate extends Figure implements ICellEditorTemplate {
	private static final RGB BORDER = new RGB(120, 120, 120), CHOSEN = new RGB(51, 153, 255);
	private static final int ROW = 18;
	/** The edited cell. */
	protected TreeCell cell;
	private final List<String> texts = new ArrayList<>();
	private int chosen;
	private RefreshHandler refreshHandler;

	public PopupListEditorTemplate() {
		opaque = true;
		bgColor = new RGB(255, 255, 255);
		addMouseListener(new MouseListener() {
			public void mouseMoved(MouseEvent me) {
				choose(indexAt(me.loc));
			}

			public void mousePressed(MouseEvent me) {
				me.consume();
				int i = indexAt(me.loc);
				if (i >= 0) {
					apply(i);
				}
			}
		});
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				ke.consume();
				if (ke.keyCode == java.awt.event.KeyEvent.VK_UP || ke.keyCode == java.awt.event.KeyEvent.VK_DOWN) {
					choose(Math.floorMod(chosen + (ke.keyCode == java.awt.event.KeyEvent.VK_UP ? -1 : 1), texts.size()));
				} else if (ke.character == '\n' || ke.character == '\r') {
					apply(chosen);
				} else if (ke.character == 27) {
					close(null);
				}
			}
		});
	}

	private int indexAt(Point parentLoc) {
		int i = (parentLoc.y - bounds.y - 1) / ROW;
		return parentLoc.y > bounds.y && i < texts.size() ? i : -1;
	}

	private void choose(int index) {
		if (index >= 0 && index != chosen) {
			chosen = index;
			repaint();
		}
	}

	/** Shows the list below the cell, or above it if the lines area has no room below. */
	@Override
	public void setCell(TreeCell cell, Rectangle bounds) {
		this.cell = cell;
		texts.clear();
		int width = bounds.width;
		for (II18nMsg label : cell.getColumn().labels) {
			String s = label == null ? "" : I18NMessages.getMessage(label); //$NON-NLS-1$
			texts.add(s);
			width = Math.max(width, Graphics.textExtent(s, getFont()).width + 12);
		}
		chosen = Math.max(0, texts.indexOf(cell.getText()));
		Dimension size = new Dimension(width, texts.size() * ROW + 2);
		boolean below = parent == null || bounds.bottom() + size.height <= parent.bounds.height
				|| bounds.y < size.height;
		setBounds(new Point(bounds.x, below ? bounds.bottom() : bounds.y - size.height), size);
	}

	@Override
	public void startEditing(MouseEvent me, RefreshHandler refreshHandler) {
		this.refreshHandler = refreshHandler;
		requestFocus();
	}

	/** Chooses the first label starting with the typed character. */
	@Override
	public void insert(List<KeyEvent> kes) {
		for (KeyEvent ke : kes) {
			for (int i = 0; i < texts.size(); i++) {
				if (!texts.get(i).isEmpty() && Character.toLowerCase(texts.get(i).charAt(0)) == Character.toLowerCase(ke.character)) {
					choose(i);
					break;
				}
			}
		}
	}

	private void apply(int index) {
		if (index >= texts.size()) {
			return;
		}
		List<Object> values = cell.getColumn().values;
		close(values != null && index < values.size() ? values.get(index) : texts.get(index));
	}

	/** Ends editing with the chosen value; {@code null} cancels. */
	private void close(Object value) {
		RefreshHandler handler = refreshHandler;
		refreshHandler = null;
		if (handler == null) {
			return;
		}
		if (value == null || texts.get(chosen).equals(cell.getText())) {
			handler.cancel();
		} else {
			handler.setData(cell, value instanceof String ? null : value, texts.get(chosen));
		}
	}

	@Override
	public void focusLost(FocusEvent fe) {
		close(null);
	}

	@Override
	public boolean shouldClose(Point loc) {
		Point p = new Point(loc);
		translateToRelative(p);
		return !bounds.contains(p);
	}

	@Override
	public void close() {
		close(null);
	}

	@Override
	public void cleanup() {
		refreshHandler = null;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.pushState();
		g.clipRect(bounds);
		g.setFont(getFont());
		for (int i = 0; i < texts.size(); i++) {
			int y = bounds.y + 1 + i * ROW;
			if (i == chosen) {
				g.setBackground(CHOSEN);
				g.fillRectangle(new Rectangle(bounds.x + 1, y, bounds.width - 2, ROW));
			}
			g.setForeground(i == chosen ? new RGB(255, 255, 255) : new RGB(0, 0, 0));
			g.drawText(texts.get(i), bounds.x + 6, y + 2);
		}
		g.setForeground(BORDER);
		g.drawRectangle(new Rectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1));
		g.popState();
	}
}
