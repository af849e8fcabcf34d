/* Stand-in for the platform library's StretchAnimation: stretches a popup menu open from one of its entries. */
package de.evbenia.core.ui.animation;

import de.evbenia.core.graphics.Rectangle;
import de.evbenia.core.ui.figures.popups.StretchingPopupFigure;

/**
 * Opens a popup menu by stretching it: it starts as a line {@link #upper} pixels below its top,
 * and its top and bottom edges then move out to the full bounds.
 */
public class StretchAnimation extends Animation {

	/** Distance from the top of the menu to the line it is stretched open from. */
	public int upper;

	private final StretchingPopupFigure popup;

	public StretchAnimation(StretchingPopupFigure popup) {
		this.popup = popup;
	}

	public void setUpper(int upper) {
		this.upper = upper;
	}

	/** Stretches the popup open from its current bounds. */
	public void start() {
		Rectangle full = popup.bounds.getCopy();
		Action action = new Action() {
			public boolean step(long velocity, long elapsed) {
				// velocity 1000 gives the line, 0 the full bounds
				int top = (int) (upper * velocity / 1000);
				int bottom = (int) (upper + (full.height - upper) * (1000 - velocity) / 1000);
				popup.setBounds(full.x, full.y + top, full.width, Math.max(1, bottom - top));
				popup.repaint();
				return true;
			}
		};
		action.duration = 200;
		start(action);
	}
}
