/* Stand-in for the platform library's Text: an editable text figure with caret and selection. */
package de.evbenia.core.ui.text;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Insets;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A text that the user can edit once {@link #enableEdit()} ran or it was clicked. Enter applies
 * the text (Ctrl+Enter in multi line texts, where Enter breaks the line), Escape cancels it, and
 * losing the focus applies it. The edit listeners hear of both.
 */
public class Text extends Figure {
	/** Space between the border of a text figure and its text. */
	public static final Insets TEXT_INSETS = new Insets(2, 3, 2, 3);
	private static final RGB SELECTION = new RGB(170, 200, 240), DEFAULT_TEXT = new RGB(130, 130, 130);

	/** Told when the preferred size of the text changes while it is edited. */
	public interface IResizeListener {
		void resized(Dimension newSize);
	}

	/** Selection of the text: from {@link #anchor} to the caret. */
	public class SelectionHandler {
		public int anchor, caret;

		public void selectAll() {
			anchor = 0;
			caret = text.length();
			repaint();
		}

		int from() {
			return Math.min(anchor, caret);
		}

		int to() {
			return Math.max(anchor, caret);
		}
	}

	public final SelectionHandler selHandler = new SelectionHandler();
	protected String text = "";
	protected final boolean multiline;
	/** True while the text takes key strokes. */
	public boolean editing;
	/** False keeps clicks from starting an edit. */
	public boolean editable = true;
	/** Smallest preferred width. */
	public int minWidth;
	/** Handles a lost focus while editing; by default the text is applied. */
	public Consumer<FocusEvent> focusLostHandler;
	private String original;
	private boolean defaultMode;
	private final List<EditListener> editListeners = new ArrayList<>(1);
	private final List<EditListener> changeListeners = new ArrayList<>(0);
	private final List<IResizeListener> resizeListeners = new ArrayList<>(0);

	public Text(boolean multiline) {
		this("", multiline);
	}

	public Text(String text, boolean multiline) {
		this.text = text != null ? text : "";
		this.multiline = multiline;
		cursor = Cursor.TEXT;
		addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				if (editing)
					handleKey(ke);
			}
		});
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				if (me.button != 1 || !editable)
					return;
				if (!editing)
					enableEdit();
				Point p = me.getLocation();
				translateFromParent(p);
				selHandler.caret = selHandler.anchor = offsetAt(p);
				me.consume();
			}

			public void mouseDragged(MouseEvent me) {
				if (editing) {
					Point p = me.getLocation();
					translateFromParent(p);
					selHandler.caret = offsetAt(p);
					repaint();
				}
			}

			public boolean mouseDoubleClicked(MouseEvent me) {
				if (editing)
					selHandler.selectAll();
				return editing;
			}
		});
	}

	/** Shows the text greyed while it is a default value rather than one the user gave. */
	public void setDefaultMode(boolean defaultMode) {
		this.defaultMode = defaultMode;
		repaint();
	}

	public void setText(String text) {
		this.text = text != null ? text : "";
		selHandler.anchor = selHandler.caret = Math.min(selHandler.caret, this.text.length());
		revalidate();
	}

	public String getText() {
		return text;
	}

	public void addEditListener(EditListener l) {
		editListeners.add(l);
	}

	/** @param onEachChange true to apply the listener at each change of the text, not only at the end */
	public void addEditListener(boolean onEachChange, EditListener l) {
		(onEachChange ? changeListeners : editListeners).add(l);
	}

	public void addResizeListener(IResizeListener l) {
		resizeListeners.add(l);
	}

	/** Starts editing: takes the focus and puts the caret at the end. */
	public void enableEdit() {
		if (!editing) {
			editing = true;
			original = text;
		}
		selHandler.anchor = selHandler.caret = text.length();
		requestFocus();
		repaint();
	}

	/** Ends editing and tells the listeners to take the text. */
	public boolean applyEditorValue() {
		boolean ok = true;
		editing = false;
		for (EditListener l : new ArrayList<>(editListeners))
			ok &= l.applyEditorValue();
		for (EditListener l : new ArrayList<>(changeListeners))
			ok &= l.applyEditorValue();
		repaint();
		return ok;
	}

	/** Ends editing, restores the text from before and tells the listeners. */
	public void cancelEditing() {
		if (editing && original != null)
			setText(original);
		editing = false;
		for (EditListener l : new ArrayList<>(editListeners))
			l.cancelEditing();
		repaint();
	}

	public void focusLost(FocusEvent fe) {
		if (!editing)
			return;
		if (focusLostHandler != null)
			focusLostHandler.accept(fe);
		else
			applyEditorValue();
	}

	/** Replaces the selection with the string. */
	public void insert(String s) {
		int from = selHandler.from();
		Dimension old = getPreferredSize();
		text = text.substring(0, from) + s + text.substring(selHandler.to());
		selHandler.anchor = selHandler.caret = from + s.length();
		changed(old);
	}

	private void changed(Dimension old) {
		for (EditListener l : new ArrayList<>(changeListeners))
			l.applyEditorValue();
		Dimension now = getPreferredSize();
		if (!now.equals(old))
			for (IResizeListener l : new ArrayList<>(resizeListeners))
				l.resized(now);
		revalidate();
	}

	protected void handleKey(KeyEvent ke) {
		int c = ke.character, code = ke.keyCode;
		SelectionHandler s = selHandler;
		ke.consume();
		if (c == 27)
			cancelEditing();
		else if (c == '\n' || c == '\r') {
			if (multiline && !ke.ctrl)
				insert("\n");
			else
				applyEditorValue();
		} else if (c == 8 || c == 127) {
			if (s.anchor == s.caret) {
				if (c == 8 && s.caret > 0)
					s.anchor = s.caret - 1;
				else if (c == 127 && s.caret < text.length())
					s.anchor = s.caret + 1;
			}
			insert("");
		} else if (ke.ctrl && (c == 1 || code == java.awt.event.KeyEvent.VK_A))
			s.selectAll();
		else if (code == java.awt.event.KeyEvent.VK_LEFT || code == java.awt.event.KeyEvent.VK_RIGHT) {
			s.caret = Math.max(0, Math.min(text.length(), s.caret + (code == java.awt.event.KeyEvent.VK_LEFT ? -1 : 1)));
			if (!ke.shift)
				s.anchor = s.caret;
			repaint();
		} else if (code == java.awt.event.KeyEvent.VK_HOME || code == java.awt.event.KeyEvent.VK_END) {
			s.caret = code == java.awt.event.KeyEvent.VK_HOME ? 0 : text.length();
			if (!ke.shift)
				s.anchor = s.caret;
			repaint();
		} else if (c >= 32 && c != java.awt.event.KeyEvent.CHAR_UNDEFINED && !ke.ctrl)
			insert(String.valueOf((char) c));
		else
			ke.consumed = false;
	}

	/** @return the text offset nearest to the point given in local coordinates */
	protected int offsetAt(Point p) {
		FontMetrics fm = Graphics.metrics(getFont());
		Rectangle c = textArea();
		String[] lines = text.split("\n", -1);
		int line = Math.max(0, Math.min(lines.length - 1, (p.y - c.y) / fm.getHeight()));
		int off = 0;
		for (int i = 0; i < line; i++)
			off += lines[i].length() + 1;
		String l = lines[line];
		int i = 0;
		while (i < l.length() && c.x + fm.stringWidth(l.substring(0, i)) + fm.charWidth(l.charAt(i)) / 2 < p.x)
			i++;
		return off + i;
	}

	/** @return the area of the text in local coordinates */
	protected Rectangle textArea() {
		Rectangle c = getClientArea();
		return new Rectangle(c.x + TEXT_INSETS.left, c.y + TEXT_INSETS.top, c.width - TEXT_INSETS.getWidth(), c.height - TEXT_INSETS.getHeight());
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension d = Graphics.textExtent(text.isEmpty() ? " " : text, getFont());
		d.width = Math.max(d.width + TEXT_INSETS.getWidth() + 1, minWidth);
		d.height += TEXT_INSETS.getHeight();
		return addInsets(d);
	}

	public void paint(Graphics g) {
		if (bgColor != null) {
			g.setBackground(bgColor);
			g.fillRectangle(bounds);
		}
		boolean o = opaque;
		opaque = false;
		super.paint(g);
		opaque = o;
		Rectangle c = textArea();
		c.translate(bounds.x, bounds.y);
		g.pushState();
		g.clipRect(bounds);
		g.setFont(getFont());
		FontMetrics fm = g.getAWT().getFontMetrics();
		if (editing && selHandler.anchor != selHandler.caret) {
			g.setBackground(SELECTION);
			for (Rectangle r : rangeBoxes(fm, selHandler.from(), selHandler.to(), c))
				g.fillRectangle(r);
		}
		g.setForeground(defaultMode && !editing ? DEFAULT_TEXT : getForegroundColor());
		g.drawText(text, c.x, c.y);
		if (editing) {
			Rectangle r = rangeBoxes(fm, selHandler.caret, selHandler.caret, c).get(0);
			g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
		}
		g.popState();
	}

	private List<Rectangle> rangeBoxes(FontMetrics fm, int from, int to, Rectangle c) {
		List<Rectangle> boxes = new ArrayList<>();
		int start = 0, y = c.y;
		for (String l : text.split("\n", -1)) {
			int end = start + l.length();
			if (to >= start && from <= end) {
				int a = Math.max(from, start) - start, b = Math.min(to, end) - start;
				int x = c.x + fm.stringWidth(l.substring(0, a));
				boxes.add(new Rectangle(x, y, fm.stringWidth(l.substring(a, b)), fm.getHeight()));
			}
			start = end + 1;
			y += fm.getHeight();
		}
		return boxes;
	}
}
