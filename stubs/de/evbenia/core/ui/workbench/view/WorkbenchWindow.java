/* Stand-in for the platform library's WorkbenchWindow: a Swing window that shows and drives a figure tree. */
package de.evbenia.core.ui.workbench.view;

import de.evbenia.core.activities.Activity;
import de.evbenia.core.activities.ActivityContext;
import de.evbenia.core.activities.MenuElement;
import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.core.logging.II18nMsg;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.popups.PopupFigure;
import de.evbenia.core.ui.system.events.FocusEvent;
import de.evbenia.core.ui.system.events.KeyEvent;
import de.evbenia.core.ui.system.events.KeyListener;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.events.MouseWheelEvent;
import de.evbenia.core.ui.system.ui.Cursor;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.workbench.control.WindowKey;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.explorer.ExplorerPane;

import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A top level window whose client area shows the figure tree below {@link #root}. The client
 * area validates and paints the root, and hands mouse events to the figure under the pointer
 * (while a button is held, to the one that got the press) and key events to the focused figure.
 * Right click opens the context menu of the nearest figure with menu entries. Content is built
 * once by {@link #addContent()}; {@link #open()} refreshes and shows the window.
 */
public abstract class WorkbenchWindow {
	private static final RGB BACKGROUND = new RGB(240, 240, 240);

	/** Root figure of the client area. */
	public final RootPane root = new RootPane(this);
	/** False keeps {@link #createContent()} from showing the window; {@link #open()} shows it anyway. */
	public boolean visible = true;
	/** True while the client area follows a resize of the window. */
	public boolean resizing;
	/** Resizes the shell to a requested size within the screen. */
	public final ShellConnector shellConnector = new ShellConnector();
	/** Images of a drawn window border (N, E, S, W, NW, NE, SE, SW), null while the system border is used. */
	protected Figure[] frameImages;
	protected Figure frameTop, frameRight, frameBottom, frameLeft, frameTl, frameTr, frameBr, frameBl;

	/** The explorer at the left edge, if the window has one; see {@link #layoutExplorerPane()}. */
	public ExplorerPane explorerPane;
	/** Width of the explorer. */
	protected int explorerWidth = 200;
	protected final int style;
	protected JFrame shell;
	private final Canvas canvas = new Canvas();
	private String title = "";
	private Rectangle shellBounds;
	private boolean listenersHooked, opening;
	private Cursor cursor;
	private Figure focus, pressed, hover;

	/**
	 * @param style window style bits; 16 makes the window resizable
	 */
	public WorkbenchWindow(int style) {
		this.style = style;
		root.bgColor = BACKGROUND;
	}

	/** @return the key the window is registered under */
	public abstract WindowKey getKey();

	/** Adds the content figures to {@link #root}. */
	protected void addContent() {
	}

	/** Registers the listeners of the window; runs once, at the first open. */
	protected void hookListeners() {
	}

	/** Lays out the content in {@link #root}. */
	protected void layout() {
	}

	/** Sets the border images into {@link #frameImages}; none by default. */
	protected void initFrameImages() {
	}

	/** Builds the shell and the content, once. */
	public void createContent() {
		if (shell != null)
			return;
		shell = new JFrame(title);
		shell.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		shell.setResizable((style & 16) != 0);
		shell.setContentPane(canvas);
		shell.addWindowListener(new WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				closeWithNotify();
			}

			public void windowActivated(java.awt.event.WindowEvent e) {
				Notifier.notify(WindowsManager.WINDOW_ACTIVATED, WorkbenchWindow.this);
			}
		});
		initFrameImages();
		if (frameImages != null) {
			frameTop = frameImages[0];
			frameRight = frameImages[1];
			frameBottom = frameImages[2];
			frameLeft = frameImages[3];
			frameTl = frameImages[4];
			frameTr = frameImages[5];
			frameBr = frameImages[6];
			frameBl = frameImages[7];
		}
		addContent();
		if (shellBounds != null) {
			shell.addNotify();
			shell.setBounds(shellBounds.x, shellBounds.y, shellBounds.width, shellBounds.height);
			shell.validate();
		} else
			fitToContent();
		syncRootSize();
		if (visible && !opening)
			shell.setVisible(true);
	}

	private void fitToContent() {
		Dimension d = getPreferredClientSize(-1, -1);
		canvas.setPreferredSize(new java.awt.Dimension(Math.max(d.width, 200), Math.max(d.height, 100)));
		shell.pack();
		shell.setLocationRelativeTo(null);
	}

	/** Builds the content if needed, refreshes it and shows the window in front. */
	public void open() {
		visible = true;
		build();
		refresh();
		if (!listenersHooked) {
			listenersHooked = true;
			hookListeners();
		}
		shell.setVisible(true);
		shell.toFront();
	}

	/** Builds the content without showing the window. */
	private void build() {
		opening = true;
		try {
			createContent();
		} finally {
			opening = false;
		}
	}

	/** Opens the window, placed beside the other window at its first showing. */
	public void openBeside(WorkbenchWindow other) {
		boolean first = shell == null && shellBounds == null;
		build();
		if (first && other != null && other.shell != null && other != this) {
			java.awt.Rectangle o = other.shell.getBounds();
			shell.setLocation(o.x + 40, o.y + 40);
		}
		open();
	}

	/** Lays out the content anew and repaints it. */
	public void refresh() {
		root.invalidateTree();
		repaint();
	}

	/** Closes the window; subclasses may refuse by not calling this. */
	public void doClose() {
		visible = false;
		if (focus != null)
			setFocus(null);
		if (shell != null)
			shell.setVisible(false);
	}

	/** Closes the window as the close button does. */
	public void closeWithNotify() {
		doClose();
	}

	public boolean isVisible() {
		return shell != null && shell.isVisible();
	}

	public void setTitle(II18nMsg msg) {
		setTitle(I18NMessages.getMessage(msg));
	}

	public void setTitle(String title) {
		this.title = title;
		if (shell != null)
			shell.setTitle(title);
	}

	public void setSize(Dimension size) {
		setSize(size.width, size.height);
	}

	public void setSize(int width, int height) {
		Rectangle b = getShellBounds();
		setBounds(new Rectangle(b.x, b.y, width, height));
	}

	/** Sets location and size of the window on the screen. */
	public void setBounds(Rectangle bounds) {
		shellBounds = bounds.getCopy();
		if (shell != null)
			shell.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/** @return location and size of the window on the screen */
	public Rectangle getShellBounds() {
		if (shell != null) {
			java.awt.Rectangle r = shell.getBounds();
			return new Rectangle(r.x, r.y, r.width, r.height);
		}
		return shellBounds != null ? shellBounds.getCopy() : new Rectangle(100, 100, 800, 600);
	}

	/** Resizes the window so that its client area gets the size. */
	public void setClientSize(Dimension size) {
		if (shell == null)
			return;
		canvas.setPreferredSize(new java.awt.Dimension(size.width, size.height));
		shell.pack();
	}

	/** @return the size the content needs: by default the extent of the root's children at their preferred sizes */
	public Dimension getPreferredClientSize(int wHint, int hHint) {
		Dimension d = new Dimension();
		for (Figure c : root.children) {
			Dimension p = c.getPreferredSize();
			d.width = Math.max(d.width, c.bounds.x + p.width);
			d.height = Math.max(d.height, c.bounds.y + p.height);
		}
		return d;
	}

	public void setExplorerWidth(int width) {
		explorerWidth = width;
		if (explorerPane != null)
			explorerPane.setExplorerWidth(width);
	}

	/**
	 * Places the explorer along the left edge of the client area.
	 *
	 * @return the rest of the client area, right of the explorer
	 */
	protected Rectangle layoutExplorerPane() {
		Rectangle r = new Rectangle(0, 0, root.bounds.width, root.bounds.height);
		if (explorerPane != null && explorerPane.parent == root) {
			int w = Math.min(explorerWidth, r.width);
			explorerPane.setBounds(0, 0, w, r.height);
			r.x = w;
			r.width -= w;
		}
		return r;
	}

	/** Sets the pointer for the whole window, e.g. {@link Cursor#WAIT}; null gives the figures' pointers back. */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		SwingUtilities.invokeLater(() -> canvas.setCursor(Cursor.toAWT(cursor != null ? cursor : cursorAt(hover))));
	}

	/** @return this window, as figures give their window */
	public WorkbenchWindow getWindow() {
		return this;
	}

	/** @return the status line of the window, or null */
	public StatuslineArea getStatuslineArea() {
		return null;
	}

	public void validate() {
		syncRootSize();
		root.validate();
	}

	/** Gives the root the size of the client area. */
	private void syncRootSize() {
		if (shell != null && (root.bounds.width != canvas.getWidth() || root.bounds.height != canvas.getHeight()))
			root.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	}

	public void revalidate() {
		root.revalidate();
	}

	public void repaint() {
		canvas.repaint();
	}

	/** @return the figure that gets the key events, or null */
	public Figure getFocus() {
		return focus;
	}

	/** Moves the focus to the figure (null for none), telling the old and the new one. */
	public void setFocus(Figure figure) {
		if (figure == focus)
			return;
		FocusEvent fe = new FocusEvent(focus, figure);
		Figure old = focus;
		focus = figure;
		if (old != null)
			old.focusLost(fe);
		if (figure != null)
			figure.focusGained(fe);
		repaint();
	}

	/** Shows the context menu of the figure's entries at the point in root coordinates. */
	public void showMenu(Figure figure, Point p) {
		List<MenuElement> entries = figure.menuEntries.getElements(new ActivityContext(figure));
		if (entries.isEmpty())
			return;
		JPopupMenu menu = new JPopupMenu();
		for (MenuElement e : entries) {
			JMenuItem item = new JMenuItem(I18NMessages.getMessage(e.text));
			if (e instanceof Activity)
				item.addActionListener(a -> ((Activity) e).run());
			menu.add(item);
		}
		SwingUtilities.invokeLater(() -> menu.show(canvas, p.x, p.y));
	}

	/** @return the popups open in this window */
	public List<PopupFigure> getPopups() {
		List<PopupFigure> list = new ArrayList<>();
		for (Figure c : root.children)
			if (c instanceof PopupFigure)
				list.add((PopupFigure) c);
		return list;
	}

	private static Cursor cursorAt(Figure f) {
		for (; f != null; f = f.parent)
			if (f.cursor != null)
				return f.cursor;
		return null;
	}

	private static Figure withMouseListeners(Figure f) {
		for (; f != null; f = f.parent)
			if (!f.getMouseListeners().isEmpty())
				return f;
		return null;
	}

	/** A mouse event for the figure: the location converted from root to its parent coordinates. */
	private static MouseEvent event(Figure f, java.awt.event.MouseEvent e, int button) {
		Point p = new Point(e.getX(), e.getY());
		f.translateToRelative(p);
		if (e instanceof java.awt.event.MouseWheelEvent)
			return new MouseWheelEvent(p, ((java.awt.event.MouseWheelEvent) e).getWheelRotation(), e.isControlDown(), e.isShiftDown(), e.isAltDown());
		return new MouseEvent(p, button, e.isControlDown(), e.isShiftDown(), e.isAltDown());
	}

	private static int button(java.awt.event.MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e))
			return 1;
		if (SwingUtilities.isMiddleMouseButton(e))
			return 2;
		return SwingUtilities.isRightMouseButton(e) ? 3 : 0;
	}

	/** The client area: paints the root and dispatches the input to figures. */
	private class Canvas extends JComponent {
		private int button;

		Canvas() {
			setFocusable(true);
			setFocusTraversalKeysEnabled(false);
			setToolTipText("");
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(java.awt.event.MouseEvent e) {
					requestFocusInWindow();
					button = button(e);
					Point p = new Point(e.getX(), e.getY());
					for (PopupFigure popup : getPopups())
						if (popup.shouldClose(new Point(p)))
							popup.close();
					Figure target = root.getRespondingFigure(p, e.getClickCount() == 2 ? MouseEvent.DOUBLE_CLICKED : MouseEvent.PRESSED);
					setFocus(target);
					if (e.getClickCount() == 2) {
						for (Figure f = target; f != null; f = f.parent)
							for (MouseListener l : new ArrayList<>(f.getMouseListeners()))
								if (l.mouseDoubleClicked(event(f, e, button)))
									return;
						return;
					}
					pressed = withMouseListeners(target);
					if (pressed != null) {
						MouseEvent me = event(pressed, e, button);
						for (MouseListener l : new ArrayList<>(pressed.getMouseListeners()))
							if (!me.consumed)
								l.mousePressed(me);
					}
					if (button == 3) {
						for (Figure f = target; f != null; f = f.parent) {
							if (f.menuEntries != null) {
								Point loc = new Point(p);
								f.translateToRelative(loc);
								f.openIconMenu(loc, false);
								break;
							}
						}
					}
				}

				public void mouseReleased(java.awt.event.MouseEvent e) {
					Figure f = pressed;
					pressed = null;
					if (f != null) {
						MouseEvent me = event(f, e, button(e));
						for (MouseListener l : new ArrayList<>(f.getMouseListeners()))
							if (!me.consumed)
								l.mouseReleased(me);
					}
					button = 0;
				}

				public void mouseDragged(java.awt.event.MouseEvent e) {
					if (pressed != null) {
						MouseEvent me = event(pressed, e, button);
						for (MouseListener l : new ArrayList<>(pressed.getMouseListeners()))
							if (!me.consumed)
								l.mouseDragged(me);
					}
				}

				public void mouseMoved(java.awt.event.MouseEvent e) {
					Figure target = root.getRespondingFigure(new Point(e.getX(), e.getY()), MouseEvent.MOVED);
					Figure receiver = withMouseListeners(target);
					if (receiver != hover) {
						if (hover != null)
							for (MouseListener l : new ArrayList<>(hover.getMouseListeners()))
								l.mouseExited(event(hover, e, 0));
						hover = receiver;
						if (hover != null)
							for (MouseListener l : new ArrayList<>(hover.getMouseListeners()))
								l.mouseEntered(event(hover, e, 0));
					}
					if (receiver != null) {
						MouseEvent me = event(receiver, e, 0);
						for (MouseListener l : new ArrayList<>(receiver.getMouseListeners()))
							if (!me.consumed)
								l.mouseMoved(me);
					}
					setCursor(Cursor.toAWT(cursor != null ? cursor : cursorAt(target)));
				}

				public void mouseExited(java.awt.event.MouseEvent e) {
					if (hover != null && pressed == null) {
						for (MouseListener l : new ArrayList<>(hover.getMouseListeners()))
							l.mouseExited(event(hover, e, 0));
						hover = null;
					}
				}

				public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
					Figure f = withMouseListeners(root.getRespondingFigure(new Point(e.getX(), e.getY()), MouseEvent.WHEEL));
					for (; f != null; f = withMouseListeners(f.parent)) {
						MouseWheelEvent me = (MouseWheelEvent) event(f, e, 0);
						for (MouseListener l : new ArrayList<>(f.getMouseListeners()))
							if (!me.consumed)
								l.mouseWheelRotated(me);
						if (me.consumed)
							break;
					}
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
			addMouseWheelListener(mouse);
			addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {
					dispatchKey(e, true);
				}

				public void keyReleased(java.awt.event.KeyEvent e) {
					dispatchKey(e, false);
				}
			});
			addComponentListener(new ComponentAdapter() {
				public void componentResized(java.awt.event.ComponentEvent e) {
					resizing = true;
					try {
						WorkbenchWindow.this.validate();
					} finally {
						resizing = false;
					}
				}
			});
		}

		private void dispatchKey(java.awt.event.KeyEvent e, boolean pressed) {
			char c = e.getKeyChar();
			KeyEvent ke = new KeyEvent(c == java.awt.event.KeyEvent.CHAR_UNDEFINED ? 0 : c, e.getKeyCode(),
					(e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0, e.isShiftDown(), e.isAltDown());
			for (Figure f = focus; f != null && !ke.consumed; f = f.parent)
				for (KeyListener l : new ArrayList<>(f.getKeyListeners()))
					if (!ke.consumed) {
						if (pressed)
							l.keyPressed(ke);
						else
							l.keyReleased(ke);
					}
		}

		public String getToolTipText(java.awt.event.MouseEvent e) {
			Point p = new Point(e.getX(), e.getY());
			for (Figure f = root.getRespondingFigure(p, MouseEvent.HOVER); f != null; f = f.parent) {
				II18nMsg tip = f.getToolTip(event(f, e, 0));
				if (tip != null)
					return I18NMessages.getMessage(tip);
			}
			return null;
		}

		protected void paintComponent(java.awt.Graphics g) {
			WorkbenchWindow.this.validate();
			Graphics gc = new Graphics((Graphics2D) g.create());
			root.paint(gc);
			gc.dispose();
		}
	}

	/** Fits the shell to sizes asked for by the window. */
	public class ShellConnector {
		/** Resizes the window to the size, moved and shrunk to stay on the screen. */
		public void fit(Dimension size) {
			if (shell == null)
				return;
			java.awt.Rectangle screen = shell.getGraphicsConfiguration().getBounds();
			int w = Math.min(size.width, screen.width), h = Math.min(size.height, screen.height);
			int x = Math.max(screen.x, Math.min(shell.getX(), screen.x + screen.width - w));
			int y = Math.max(screen.y, Math.min(shell.getY(), screen.y + screen.height - h));
			shell.setBounds(x, y, w, h);
		}
	}
}
