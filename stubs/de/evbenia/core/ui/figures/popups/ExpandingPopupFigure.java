/* Stand-in for the platform library's ExpandingPopupFigure: an editor popup that grows open from a point. */
package de.evbenia.core.ui.figures.popups;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.animation.Action;
import de.evbenia.core.ui.animation.Animation;
import de.evbenia.core.ui.figures.Figure;
import de.evbenia.core.ui.figures.ITrackedFigure;
import de.evbenia.core.ui.figures.ImageFigure;
import de.evbenia.core.ui.figures.ResizeTracker;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;

/**
 * A popup that expands from an anchor area of a figure to its full bounds, with a close image at
 * the top right. Subclasses build their figures in {@link #createContent()} and their listeners
 * in {@link #hookListeners()}, both called by the constructor. It can be resized at its borders
 * by the {@link #getResizeTracker() resize tracker}.
 */
public class ExpandingPopupFigure extends PopupFigure implements ITrackedFigure {

	/** Grows or shrinks the popup to {@link #endBnds}, given relative to its location at the start. */
	public class ExpandAnimation {
		public Rectangle endBnds;
		public volatile boolean running;
		private final Animation animation = new Animation();

		/** Starts the animation; the runnable (may be null) runs at its end, after {@link #fullyExpanded()}. */
		public void startAnimation(Runnable whenDone) {
			Rectangle from = bounds.getCopy();
			Rectangle to = new Rectangle(from.x + endBnds.x, from.y + endBnds.y, endBnds.width, endBnds.height);
			running = true;
			animation.start(new Action() {
				public boolean step(long velocity, long elapsed) {
					double f = velocity / 1000.0;
					setBounds((int) (to.x + (from.x - to.x) * f), (int) (to.y + (from.y - to.y) * f), (int) (to.width + (from.width - to.width) * f),
							(int) (to.height + (from.height - to.height) * f));
					revalidate();
					return true;
				}

				public void finished() {
					setBounds(to);
					running = false;
					fullyExpanded();
					if (whenDone != null)
						whenDone.run();
				}
			});
		}
	}

	public final ExpandAnimation animation = new ExpandAnimation();
	/** Closes the popup when clicked. */
	public final ImageFigure closeImage = new ImageFigure("close");
	/** True while the popup is not open. */
	public boolean closed = true;
	/** True if the popup belongs to the view it was opened in. */
	public boolean isViewDependent;
	/** The figure the popup belongs to; a press into a popup linked to this one keeps it open. */
	protected Figure linkedFigure;
	private ResizeTracker resizeTracker;

	public ExpandingPopupFigure() {
		closeImage.cursor = Cursor.HAND;
		createContent();
		add(closeImage);
		hookListeners();
	}

	/** Adds the figures of the popup. */
	protected void createContent() {
	}

	/** Registers the listeners of the popup; the close image closes it. */
	protected void hookListeners() {
		closeImage.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent me) {
				close();
			}
		});
	}

	public void setLinkedFigure(Figure figure) {
		linkedFigure = figure;
	}

	protected boolean dependsOn(PopupFigure other) {
		return super.dependsOn(other) || inside(linkedFigure, other);
	}

	/**
	 * Opens the popup: it grows from the anchor area to its full bounds.
	 *
	 * @param parent the figure the popup is opened for
	 * @param anchor the area it grows from, in local coordinates of the parent
	 * @param relBounds the full bounds, relative to the location of the anchor
	 */
	public void openPopup(Figure parent, Rectangle anchor, Rectangle relBounds) {
		Rectangle r = anchor.getCopy();
		parent.translateToParent(r);
		parent.translateToRoot(r);
		Rectangle full = new Rectangle(r.x + relBounds.x, r.y + relBounds.y, relBounds.width, relBounds.height);
		closed = false;
		openPopup(parent, r);
		fitIntoPane(full);
		animation.endBnds = new Rectangle(full.x - r.x, full.y - r.y, full.width, full.height);
		animation.startAnimation(null);
		requestFocus();
	}

	/** Called when an expand or shrink animation has ended. */
	public void fullyExpanded() {
		revalidate();
	}

	/** Shows the labels in the current language. */
	public void refreshLabels() {
		invalidateTree();
		repaint();
	}

	/** Resizes the popup to its preferred size, kept inside the window. */
	public void resize() {
		Rectangle r = new Rectangle(bounds.getLocation(), getPreferredSize());
		fitIntoPane(r);
		setBounds(r);
		revalidate();
	}

	/** Moves (and if needed shrinks) the rectangle, given in root coordinates, into the window. */
	public void fitIntoPane(Rectangle r) {
		Figure root = owner != null && owner.getRootPane() != null ? owner.getRootPane() : getRootPane();
		if (root == null)
			return;
		r.width = Math.min(r.width, root.bounds.width);
		r.height = Math.min(r.height, root.bounds.height);
		r.x = Math.max(0, Math.min(r.x, root.bounds.width - r.width));
		r.y = Math.max(0, Math.min(r.y, root.bounds.height - r.height));
	}

	public ResizeTracker getResizeTracker() {
		if (resizeTracker == null) {
			resizeTracker = new ResizeTracker(this);
			resizeTracker.diagonal = true;
		}
		return resizeTracker;
	}

	public void close() {
		closed = true;
		super.close();
	}

	public void handleResized(Rectangle delta) {
		revalidate();
	}

	public void mouseDragged(Point pos) {
	}

	public Figure getRespondingFigure(Point loc, int eventType) {
		if (resizeTracker != null && bounds.contains(loc))
			resizeTracker.checkPosition(loc);
		return super.getRespondingFigure(loc, eventType);
	}

	protected void layout() {
		closeImage.setLocation(new Point(bounds.width - closeImage.bounds.width - 4, 4));
	}
}
