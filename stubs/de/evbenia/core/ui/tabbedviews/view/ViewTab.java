/* Stand-in for the platform library's ViewTab: the tab of one view; it activates, closes and drags the view. */
package de.evbenia.core.ui.tabbedviews.view;

import de.evbenia.core.constants.RGB;
import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.notification.Notifier;
import de.evbenia.core.ui.figures.CompositeImageFigure;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.Label;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Graphics;
import de.evbenia.core.ui.tabbedviews.process.ViewHandler;
import de.evbenia.core.ui.tabbedviews.process.ViewWindowsManager;
import de.evbenia.core.ui.treetable.view.TreeTable;

/**
 * The tab of one view in the {@link ViewTabPane} of a {@link ViewFrame}. A press activates it,
 * the cross closes it, and dragging it and releasing it elsewhere moves the view, see
 * {@link ViewHandler}.
 */
public class ViewTab extends Figure {

	private static final RGB ACTIVE = new RGB(255, 255, 255), INACTIVE = new RGB(222, 224, 228), MARK = new RGB(70, 110, 170);
	/** Distance the mouse must move with the button held before a tab drag starts. */
	private static final int DRAG_THRESHOLD = 10;

	/** The view shown under this tab. */
	public final IViewArea view;
	/** Whether the tab was opened as a temporary one. */
	public final boolean temp;
	/** Background images, if a subclass sets them, and title of the tab. */
	protected CompositeImageFigure bg;
	protected Label text;
	/** Cross that closes the tab, null for tabs that cannot be closed. */
	protected Label closeBox;
	/** Space left of and right of the title. */
	protected int leftMargin = 10, rightMargin = 10;

	/** The frame showing the tab, null once it is closed. */
	ViewFrame frame;
	private boolean active;
	private Point pressLoc;
	private boolean dragging;

	public ViewTab(IViewArea view, boolean temp) {
		this.view = view;
		this.temp = temp;
		view.setTab(this);
		opaque = true;
		bgColor = INACTIVE;
		createContent();
		hookListeners();
	}

	/** Adds title and close cross. */
	protected void createContent() {
		add(text = new Label(view.getTitle()));
		add(closeBox = new Label("\u00d7"));
	}

	/** Activates on press, closes on the cross and hands drags to the window's view handler. */
	protected void hookListeners() {
		addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				Point loc = me.getLocation();
				translateFromParent(loc);
				if (closeBox != null && closeBox.bounds.contains(loc)) {
					close();
				} else {
					setActive();
					pressLoc = me.getLocation();
					dragging = false;
				}
				me.consume();
			}

			public void mouseDragged(MouseEvent me) {
				Point loc = me.getLocation();
				if (pressLoc != null && Math.abs(loc.x - pressLoc.x) + Math.abs(loc.y - pressLoc.y) > DRAG_THRESHOLD)
					dragging = true;
			}

			public void mouseReleased(MouseEvent me) {
				pressLoc = null;
				if (dragging && getWindow() instanceof IViewTabWindow) {
					dragging = false;
					java.awt.Point p = java.awt.MouseInfo.getPointerInfo().getLocation();
					((IViewTabWindow) getWindow()).getViewHandler().dropTab(ViewTab.this, new Point(p.x, p.y));
				}
			}
		});
	}

	@Override
	protected void layout() {
		if (bg != null)
			bg.setBounds(0, 0, bounds.width, bounds.height);
		Dimension size = text.getPreferredSize();
		text.setBounds(leftMargin, (bounds.height - size.height) / 2, size);
		if (closeBox != null) {
			Dimension cSize = closeBox.getPreferredSize();
			closeBox.setBounds(bounds.width - rightMargin - cSize.width, (bounds.height - cSize.height) / 2, cSize);
		}
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension size = text.getPreferredSize();
		int width = leftMargin + size.width + rightMargin;
		if (closeBox != null)
			width += closeBox.getPreferredSize().width + 8;
		return new Dimension(width, Math.max(24, size.height + 8));
	}

	@Override
	protected void paintForeground(Graphics g) {
		super.paintForeground(g);
		// The active tab is marked by a bar along its top edge.
		if (active) {
			g.setBackground(MARK);
			g.fillRectangle(new Rectangle(bounds.x, bounds.y, bounds.width, 3));
		}
	}

	/** Shows this tab's view in its frame and tells the view and the listeners of {@link ViewTabPane#ACTIVE_TAB_CHANGED}. */
	public void setActive() {
		if (frame == null)
			return;
		frame.setActiveTab(this);
		view.activated();
		Notifier.notify(ViewTabPane.ACTIVE_TAB_CHANGED, this);
	}

	void setActiveState(boolean active) {
		this.active = active;
		bgColor = active ? ACTIVE : INACTIVE;
		repaint();
	}

	/** @return whether this tab is the active one of its frame */
	public boolean isActive() {
		return active;
	}

	/** @return whether this tab is active and its window is the active window */
	public boolean isActiveWindowTab() {
		return active && getWindow() == ViewWindowsManager.getDefault().getActiveWindow();
	}

	/** @return whether the handler may move this tab */
	public boolean acceptsHandler(ViewHandler handler) {
		return true;
	}

	/** @return the frame showing this tab, null once it is closed */
	public ViewFrame getFrame() {
		return frame;
	}

	/** Shows the view's current title. */
	public void titleChanged() {
		text.setMsg(view.getTitle());
		revalidate();
	}

	/**
	 * Lays out the tab again and has the tables of its view read their cells anew, so that the view
	 * shows its current content (e.g. the rules of a filter editor after names were taken over).
	 */
	@Override
	public void revalidateAndPaint() {
		revalidate();
		refreshTables((Figure) view);
	}

	private static void refreshTables(Figure figure) {
		if (figure instanceof TreeTable)
			((TreeTable) figure).refresh();
		for (Figure child : figure.children)
			refreshTables(child);
	}

	/** Removes the tab and its view from the frame and closes the view, dropping its listeners. */
	public void close() {
		if (frame == null)
			return;
		frame.removeTab(this);
		view.closed();
		Notifier.removeListener(view);
	}
}
