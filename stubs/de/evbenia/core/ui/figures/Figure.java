/* Stand-in for the platform library's Figure: a node of the figure tree that lays out, paints and takes events. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.activities.MenuElementContainer;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.ui.figures.frames.Frame;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.IFigureMoveListener;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A rectangular element of the figure tree. {@link #bounds} are given in the coordinates of the
 * parent; children are placed relative to the top left corner of their parent. {@link #layout()}
 * places the children, it runs from {@link #validate()} while the figure is invalid.
 * {@link #paint(Graphics)} draws the figure at its bounds in parent coordinates.
 */
public class Figure {
	/** Location and size in parent coordinates. */
	public Rectangle bounds = new Rectangle();
	public Figure parent;
	/** The children in paint order; safe to iterate while other threads change it. */
	public final ChildList children = new ChildList();
	public boolean visible = true;
	/** Opaque figures fill their bounds with {@link #bgColor}. */
	public boolean opaque;
	public RGB bgColor, fgColor;
	/** Placement hints for the parent's layout, e.g. a {@link GridData}. */
	public Object layoutData;
	/** Entries of the context menu shown on right click, or null. */
	public MenuElementContainer menuEntries;
	/** False while the layout must be redone. */
	protected boolean valid;
	/** Where the context menu was last opened, in local coordinates. */
	protected Point contextMenuOpenPosition;
	/** Pointer shape over this figure, null for the parent's. */
	public Cursor cursor;
	protected java.awt.Font font;
	protected final List<Frame> frames = new ArrayList<>(0);
	private boolean paintEnabled = true;
	private final List<MouseListener> mouseListeners = new ArrayList<>(0);
	private final List<KeyListener> keyListeners = new ArrayList<>(0);
	private final List<IFigureMoveListener> moveListeners = new ArrayList<>(0);

	/**
	 * The list of children: iterators work on a snapshot, so the tree may change meanwhile.
	 */
	public static class ChildList extends CopyOnWriteArrayList<Figure> {
		private static final long serialVersionUID = 1L;

		/** Ends an iteration left before its end; a snapshot holds nothing, so there is nothing to free. */
		public void finished(Iterator<Figure> it) {
		}
	}

	// --- tree

	public void add(Figure child) {
		add(children.size(), child);
	}

	/** Adds the child at the index in the paint order (later ones paint on top); a child of this figure moves there. */
	public void add(int index, Figure child) {
		if (child.parent == this && children.indexOf(child) < index)
			index--;
		if (child.parent != null)
			child.parent.remove(child);
		child.parent = this;
		children.add(index, child);
		child.invalidateTree();
		revalidate();
	}

	public void remove(Figure child) {
		if (children.remove(child)) {
			child.parent = null;
			revalidate();
		}
	}

	public void removeAll() {
		for (Figure child : children)
			child.parent = null;
		children.clear();
		revalidate();
	}

	// --- layout

	/** Places the children; does nothing by default. */
	protected void layout() {
	}

	/** Lays out this figure if invalid, then validates the children. */
	public void validate() {
		if (!valid) {
			valid = true;
			layout();
		}
		for (Figure child : children)
			child.validate();
	}

	public void invalidate() {
		valid = false;
	}

	/** Invalidates this figure and all descendants. */
	public void invalidateTree() {
		valid = false;
		for (Figure child : children)
			child.invalidateTree();
	}

	/** Invalidates this figure and its ancestors and asks the window for a new layout and paint. */
	public void revalidate() {
		for (Figure f = this; f != null; f = f.parent)
			f.valid = false;
		repaint();
	}

	public void revalidateAndPaint() {
		revalidate();
	}

	public Dimension getPreferredSize() {
		return getPreferredSize(-1, -1);
	}

	/** @return by default the extent of the children plus the frame insets */
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension d = new Dimension();
		for (Figure c : children) {
			if (c.visible) {
				d.width = Math.max(d.width, c.bounds.x + c.bounds.width);
				d.height = Math.max(d.height, c.bounds.y + c.bounds.height);
			}
		}
		return addInsets(d);
	}

	/** Adds the insets of the frames to the size and returns it. */
	protected Dimension addInsets(Dimension d) {
		for (Frame f : frames) {
			d.width += f.insets.left + f.insets.right;
			d.height += f.insets.top + f.insets.bottom;
		}
		return d;
	}

	/** @return the area inside the frames, in local coordinates */
	public Rectangle getClientArea() {
		Rectangle r = new Rectangle(0, 0, bounds.width, bounds.height);
		for (Frame f : frames) {
			r.x += f.insets.left;
			r.y += f.insets.top;
			r.width -= f.insets.left + f.insets.right;
			r.height -= f.insets.top + f.insets.bottom;
		}
		return r;
	}

	/** Adds a decoration that takes space at the border and paints over the figure. */
	public void addFrame(Frame frame) {
		frames.add(frame);
		revalidate();
	}

	// --- bounds

	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}

	public void setBounds(Point loc, Dimension size) {
		setBounds(loc.x, loc.y, size.width, size.height);
	}

	public void setBounds(int x, int y, Dimension size) {
		setBounds(x, y, size.width, size.height);
	}

	public void setBounds(int x, int y, int width, int height) {
		if (bounds.x == x && bounds.y == y && bounds.width == width && bounds.height == height)
			return;
		boolean resized = bounds.width != width || bounds.height != height;
		bounds = new Rectangle(x, y, width, height);
		if (resized)
			invalidate();
		fireFigureMoved();
		repaint();
	}

	public void setSize(Dimension size) {
		setBounds(bounds.x, bounds.y, size.width, size.height);
	}

	public void setSize(int width, int height) {
		setBounds(bounds.x, bounds.y, width, height);
	}

	public void setLocation(Point loc) {
		setBounds(loc.x, loc.y, bounds.width, bounds.height);
	}

	public void setLocation(int x, int y) {
		setBounds(x, y, bounds.width, bounds.height);
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			if (parent != null)
				parent.revalidate();
		}
	}

	/** @return true if this figure and all ancestors are visible and the root is in a shown window */
	public boolean isShowing() {
		Figure f = this;
		for (; f.parent != null; f = f.parent)
			if (!f.visible)
				return false;
		return f.visible && f instanceof RootPane && ((RootPane) f).window != null && ((RootPane) f).window.isVisible();
	}

	// --- coordinates

	/** Converts a point from parent coordinates to local ones. */
	public void translateFromParent(Point p) {
		p.x -= bounds.x;
		p.y -= bounds.y;
	}

	public void translateFromParent(Rectangle r) {
		r.x -= bounds.x;
		r.y -= bounds.y;
	}

	/** Converts a point from local coordinates to parent ones. */
	public void translateToParent(Point p) {
		p.x += bounds.x;
		p.y += bounds.y;
	}

	public void translateToParent(Rectangle r) {
		r.x += bounds.x;
		r.y += bounds.y;
	}

	/** Converts a point from parent coordinates (those of the bounds) to root coordinates. */
	public void translateToRoot(Point p) {
		for (Figure f = parent; f != null; f = f.parent)
			f.translateToParent(p);
	}

	public void translateToRoot(Rectangle r) {
		for (Figure f = parent; f != null; f = f.parent)
			f.translateToParent(r);
	}

	/** Converts a point from root coordinates to parent coordinates (those of the bounds). */
	public void translateToRelative(Point p) {
		if (parent != null) {
			parent.translateToRelative(p);
			parent.translateFromParent(p);
		}
	}

	public void translateToRelative(Rectangle r) {
		if (parent != null) {
			parent.translateToRelative(r);
			parent.translateFromParent(r);
		}
	}

	/** @return the scale at which this figure is shown */
	public double getScale() {
		return parent != null ? parent.getScale() : 1;
	}

	// --- painting

	/** Paints background, children and frames; the graphics is in parent coordinates. */
	public void paint(Graphics g) {
		if (opaque && bgColor != null) {
			g.setBackground(bgColor);
			g.fillRectangle(bounds);
		}
		for (Frame f : frames)
			f.paintBackground(this, g);
		paintChildren(g);
		paintForeground(g);
	}

	protected void paintChildren(Graphics g) {
		if (children.isEmpty())
			return;
		g.pushState();
		g.clipRect(bounds);
		g.translate(bounds.x, bounds.y);
		for (Figure c : children)
			if (c.visible && c.paintEnabled)
				c.paint(g);
		g.popState();
	}

	/** Paints over the children: the frames. */
	protected void paintForeground(Graphics g) {
		for (Frame f : frames)
			f.paint(this, g);
	}

	/** Switches painting of this figure off and on. */
	public void enablePaint(boolean enable) {
		paintEnabled = enable;
		if (enable)
			repaint();
	}

	public void repaint() {
		WorkbenchWindow w = getWindow();
		if (w != null)
			w.repaint();
	}

	/** @return the foreground colour, inherited from the parent when unset */
	public RGB getForegroundColor() {
		return fgColor != null ? fgColor : parent != null ? parent.getForegroundColor() : new RGB(0, 0, 0);
	}

	/** Sets the font of this figure and of the children without their own; null inherits it. */
	public void setFont(java.awt.Font font) {
		this.font = font;
		revalidate();
	}

	/** @return the font, inherited from the parent when unset */
	public java.awt.Font getFont() {
		return font != null ? font : parent != null ? parent.getFont() : Graphics.DEFAULT_FONT;
	}

	// --- window

	public RootPane getRootPane() {
		Figure f = this;
		while (f.parent != null)
			f = f.parent;
		return f instanceof RootPane ? (RootPane) f : null;
	}

	public WorkbenchWindow getWindow() {
		RootPane root = getRootPane();
		return root != null ? root.window : null;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	/** Makes this figure the focus of its window, which gets the key events. */
	public void requestFocus() {
		WorkbenchWindow w = getWindow();
		if (w != null)
			w.setFocus(this);
	}

	/** Called by the window when this figure gets the focus. */
	public void focusGained(FocusEvent fe) {
	}

	/** Called by the window when this figure loses the focus. */
	public void focusLost(FocusEvent fe) {
	}

	// --- events

	public void addMouseListener(MouseListener l) {
		mouseListeners.add(l);
	}

	public List<MouseListener> getMouseListeners() {
		return mouseListeners;
	}

	public void addKeyListener(KeyListener l) {
		keyListeners.add(l);
	}

	public List<KeyListener> getKeyListeners() {
		return keyListeners;
	}

	public void addFigureMoveListener(IFigureMoveListener l) {
		moveListeners.add(l);
	}

	public void removeFigureMoveListener(IFigureMoveListener l) {
		moveListeners.remove(l);
	}

	/** Tells the move listeners that the bounds changed. */
	public void fireFigureMoved() {
		for (IFigureMoveListener l : new ArrayList<>(moveListeners))
			l.coordinateSystemChanged(this);
	}

	/**
	 * @param loc location in parent coordinates; not changed
	 * @param eventType one of the event types of {@link MouseEvent}
	 * @return the deepest visible figure at the location, or null if it is outside
	 */
	public Figure getRespondingFigure(Point loc, int eventType) {
		return getRespondingFigure(loc, eventType, null);
	}

	public Figure getRespondingFigure(Point loc, int eventType, Collection<Figure> ignoredFigures) {
		if (!visible || !bounds.contains(loc))
			return null;
		Point p = new Point(loc);
		translateFromParent(p);
		for (int i = children.size() - 1; i >= 0; i--) {
			Figure c = children.get(i);
			Figure r = ignoredFigures == null ? c.getRespondingFigure(new Point(p), eventType) : c.getRespondingFigure(new Point(p), eventType, ignoredFigures);
			if (r != null)
				return r;
		}
		return ignoredFigures != null && ignoredFigures.contains(this) ? null : this;
	}

	/** @return the tooltip shown while the mouse rests on this figure, or null */
	public II18nMsg getToolTip(MouseEvent me) {
		return null;
	}

	/** Opens the context menu of {@link #menuEntries} at the location given in parent coordinates. */
	public void openIconMenu(Point pos, boolean toolTip) {
		WorkbenchWindow w = getWindow();
		if (w != null && menuEntries != null) {
			contextMenuOpenPosition = new Point(pos);
			translateFromParent(contextMenuOpenPosition);
			Point p = new Point(pos);
			translateToRoot(p);
			w.showMenu(this, p);
		}
	}
}
