/* Stand-in for the platform library's popup base: a figure shown above a window's content. */
package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.workbench.view.RootPane;
import de.evbenia.core.ui.workbench.view.WorkbenchWindow;

/**
 * A figure laid over the content of the owner's window, in root coordinates. A press outside
 * it closes it (see {@link #shouldClose(Point)}).
 */
public class PopupFigure extends Figure {
	/** The figure the popup was opened for. */
	public Figure owner;

	/**
	 * Shows the popup at the bounds given in root coordinates of the owner's window.
	 */
	public void openPopup(Figure owner, Rectangle bounds) {
		this.owner = owner;
		RootPane root = owner.getRootPane();
		if (root == null)
			return;
		setBounds(bounds);
		root.add(this);
		visible = true;
		invalidateTree();
		repaint();
	}

	/**
	 * @return true if a press at the location (root coordinates) is to close the popup: it lies
	 *         outside it and outside every popup opened from it
	 */
	public boolean shouldClose(Point loc) {
		if (bounds.contains(loc))
			return false;
		WorkbenchWindow w = getWindow();
		if (w != null)
			for (PopupFigure q : w.getPopups())
				if (q != this && q.bounds.contains(loc) && q.dependsOn(this))
					return false;
		return true;
	}

	/** @return true if this popup was opened from the other one (through its owner) */
	protected boolean dependsOn(PopupFigure other) {
		return inside(owner, other);
	}

	/** @return true if the figure lies in the popup or in a popup opened from it */
	protected static boolean inside(Figure f, PopupFigure popup) {
		for (; f != null; f = f.parent)
			if (f == popup || (f instanceof PopupFigure && f != popup && ((PopupFigure) f).dependsOn(popup)))
				return true;
		return false;
	}

	/** Hides the popup; the focus goes back to the owner if it was inside. */
	public void close() {
		Figure p = parent;
		if (p == null)
			return;
		WorkbenchWindow w = getWindow();
		p.remove(this);
		if (w != null && isAncestorOf(w.getFocus()))
			w.setFocus(owner);
	}

	private boolean isAncestorOf(Figure f) {
		for (; f != null; f = f.parent)
			if (f == this)
				return true;
		return false;
	}
}
