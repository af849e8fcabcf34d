/* Stand-in for the platform library's ViewHandler: moves dragged tabs between frames and into new windows. */
package de.evbenia.core.ui.tabbedviews.process;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.logging.CompositeProblemException;
import de.evbenia.core.logging.Logger;
import de.evbenia.core.ui.tabbedviews.view.IViewArea;
import de.evbenia.core.ui.tabbedviews.view.IViewTabWindow;
import de.evbenia.core.ui.tabbedviews.view.ViewFrame;
import de.evbenia.core.ui.tabbedviews.view.ViewFrameBlock;
import de.evbenia.core.ui.tabbedviews.view.ViewTab;
import de.evbenia.core.ui.tabbedviews.view.ViewTabWindow;
import de.evbenia.core.ui.workbench.control.WindowsManager;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

import javax.swing.JFrame;

/**
 * Handles the tabs of one window: a tab released over the frame of another tab moves its view
 * there; a tab released outside its window moves its view into a secondary window, if the
 * handler makes one (see {@link #createSecondaryWindow(ViewTab)}).
 */
public class ViewHandler {

	/** The tab whose view goes into the secondary window being opened. */
	private static ViewTab dragged;

	/** The window whose tabs this handler moves. */
	protected final IViewTabWindow window;

	public ViewHandler(IViewTabWindow window) {
		this.window = window;
	}

	/** @return a new block for the frames of a window */
	public ViewFrameBlock createViewFrameBlock() {
		return new ViewFrameBlock();
	}

	/**
	 * @return a new window for a tab dragged out of its window, or null if tabs stay in their
	 *         window
	 */
	public IViewTabWindow createSecondaryWindow(ViewTab viewTab) {
		return null;
	}

	/**
	 * @param tab		a tab of any window
	 * @param gridLoc	the point the dragged tab was released at, on the screen
	 * @return whether the point lies on the frame of the tab, so that a dragged tab is moved there
	 */
	public boolean findTarget(ViewTab tab, Point gridLoc) {
		ViewFrame frame = tab.getFrame();
		Point origin = frame != null ? getClientOrigin(tab.getWindow()) : null;
		if (origin == null)
			return false;
		Rectangle r = frame.bounds.getCopy();
		frame.translateToRoot(r);
		return r.translate(origin).contains(gridLoc);
	}

	/**
	 * Moves the view of a tab released after a drag: into the frame of the first tab found by
	 * {@link #findTarget(ViewTab, Point)}, else into another window under the point that takes
	 * the tab, else, outside its window, into a secondary window.
	 *
	 * @param tab		the dragged tab
	 * @param gridLoc	the point of release, on the screen
	 */
	public void dropTab(ViewTab tab, Point gridLoc) {
		WorkbenchWindow source = tab.getWindow();
		for (WorkbenchWindow w : WindowsManager.getDefault().getWindowsInSequence()) {
			if (w instanceof IViewTabWindow && w.isVisible()) {
				for (ViewTab target : ((IViewTabWindow) w).getAllViewTabs()) {
					if (target != tab && findTarget(target, gridLoc)) {
						ViewFrame frame = target.getFrame();
						if (frame != tab.getFrame() && ((ViewFrameBlock) frame.parent).acceptsTab(tab)) {
							frame.addView(moveOut(tab));
							closeIfEmpty(source);
						}
						return;
					}
				}
			}
		}
		// Over another window without a tab there, the view goes into that window's block if its
		// handler may take the tab.
		for (WorkbenchWindow w : WindowsManager.getDefault().getWindowsInSequence()) {
			if (w != source && w instanceof IViewTabWindow && w.isVisible() && w.getShellBounds().contains(gridLoc)) {
				IViewTabWindow tw = (IViewTabWindow) w;
				if (tab.acceptsHandler(tw.getViewHandler()) && tw.getRootBlock().acceptsTab(tab)) {
					tw.getRootBlock().addView(moveOut(tab));
					closeIfEmpty(source);
					return;
				}
			}
		}
		if (source != null && !source.getShellBounds().contains(gridLoc)) {
			IViewTabWindow secondary = createSecondaryWindow(tab);
			if (secondary != null) {
				WorkbenchWindow sw = (WorkbenchWindow) secondary;
				Rectangle b = source.getShellBounds();
				sw.setBounds(new Rectangle(gridLoc.x - 40, gridLoc.y - 10, b.width * 2 / 3, b.height * 2 / 3));
				dragged = tab;
				try {
					WindowsManager.getDefault().openSubWindow(sw, source);
				} catch (CompositeProblemException e) {
					Logger.logError(e);
				}
				closeIfEmpty(source);
			}
		}
	}

	/**
	 * Shows the view of the tab being dragged into a new window in the block of that window.
	 * Called while the new window builds its content.
	 */
	public void prepareDropInNewWindow(ViewFrameBlock block) {
		if (dragged != null) {
			ViewTab tab = dragged;
			dragged = null;
			block.addView(moveOut(tab));
		}
	}

	/** Takes the tab out of its frame without closing its view. */
	private static IViewArea moveOut(ViewTab tab) {
		if (tab.getFrame() != null)
			tab.getFrame().removeTab(tab);
		return tab.view;
	}

	/** Closes a secondary window whose last tab was moved away. */
	private static void closeIfEmpty(WorkbenchWindow w) {
		if (w instanceof ViewTabWindow && ((ViewTabWindow) w).getAllViewTabs().isEmpty())
			w.closeWithNotify();
	}

	/** @return the screen location of the window's client area, or null if it is not shown */
	private static Point getClientOrigin(WorkbenchWindow w) {
		if (w == null || !w.isVisible())
			return null;
		Rectangle b = w.getShellBounds();
		for (java.awt.Frame f : java.awt.Frame.getFrames()) {
			if (f instanceof JFrame && f.isShowing() && f.getBounds().equals(new java.awt.Rectangle(b.x, b.y, b.width, b.height))) {
				java.awt.Point p = ((JFrame) f).getContentPane().getLocationOnScreen();
				return new Point(p.x, p.y);
			}
		}
		return null;
	}
}
