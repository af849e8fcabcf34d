/* Stand-in for the platform library's ResizeTracker: lets the user move a figure or resize it at its borders. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.system.events.MouseEvent;
import de.evbenia.core.ui.system.events.MouseListener;
import de.evbenia.core.ui.system.ui.Cursor;

/**
 * Moves or resizes its figure with the mouse. The owner arms it by calling
 * {@link #checkPosition(Point)} for the pointer location (e.g. from getRespondingFigure): near a
 * border the next drag resizes there (corners only with {@link #diagonal}), elsewhere it moves
 * the figure. Sizes stay at least {@link #minWidth} x {@link #minHeight}; without
 * {@link #dontFit} the figure is kept inside its parent. At the end the figure hears of the change.
 */
public class ResizeTracker {
	private static final int BORDER = 6;

	public boolean diagonal, dontFit;
	public int minWidth = 10, minHeight = 10;
	/** True if the current (or last) drag moves the figure rather than resizing it. */
	public boolean move;
	/** True while a drag is tracked. */
	public boolean resizing;
	private final Figure figure;
	private final ITrackedFigure tracked;
	private boolean armed;
	/** Borders being dragged: -1 left/top, 1 right/bottom, 0 none. */
	private int dx, dy;
	private Point start;
	private Rectangle startBounds;

	public ResizeTracker(ITrackedFigure tracked) {
		this.tracked = tracked;
		this.figure = (Figure) tracked;
		figure.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
				if (!armed || me.button != 1)
					return;
				resizing = true;
				move = dx == 0 && dy == 0;
				start = me.getLocation();
				startBounds = figure.bounds.getCopy();
			}

			public void mouseDragged(MouseEvent me) {
				if (resizing)
					track(me.getLocation());
			}

			public void mouseReleased(MouseEvent me) {
				armed = false;
				if (!resizing)
					return;
				resizing = false;
				Rectangle b = figure.bounds;
				if (!b.equals(startBounds))
					tracked.handleResized(new Rectangle(b.x - startBounds.x, b.y - startBounds.y, b.width - startBounds.width, b.height - startBounds.height));
			}
		});
	}

	/** Arms the tracker for the location (parent coordinates) and shows the fitting pointer. */
	public void checkPosition(Point loc) {
		if (resizing)
			return;
		Rectangle b = figure.bounds;
		dx = loc.x < b.x + BORDER ? -1 : loc.x >= b.right() - BORDER ? 1 : 0;
		dy = loc.y < b.y + BORDER ? -1 : loc.y >= b.bottom() - BORDER ? 1 : 0;
		if (dx != 0 && dy != 0 && !diagonal)
			dx = dy = 0;
		armed = true;
		figure.cursor = dx == 0 && dy == 0 ? null : dx == 0 ? Cursor.SIZE_NS : dy == 0 ? Cursor.SIZE_WE : dx == dy ? Cursor.SIZE_NWSE : Cursor.SIZE_NESW;
	}

	private void track(Point loc) {
		int mx = loc.x - start.x, my = loc.y - start.y;
		Rectangle r = startBounds.getCopy();
		if (move)
			r.translate(mx, my);
		else {
			if (dx < 0) {
				mx = Math.min(mx, r.width - minWidth);
				r.x += mx;
				r.width -= mx;
			} else if (dx > 0)
				r.width = Math.max(minWidth, r.width + mx);
			if (dy < 0) {
				my = Math.min(my, r.height - minHeight);
				r.y += my;
				r.height -= my;
			} else if (dy > 0)
				r.height = Math.max(minHeight, r.height + my);
		}
		if (!dontFit && figure.parent != null) {
			Rectangle p = figure.parent.bounds;
			r.x = Math.max(0, Math.min(r.x, p.width - r.width));
			r.y = Math.max(0, Math.min(r.y, p.height - r.height));
		}
		figure.setBounds(r);
		tracked.mouseDragged(loc);
		figure.revalidate();
	}
}
