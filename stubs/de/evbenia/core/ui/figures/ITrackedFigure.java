/* Stand-in for the platform library's ITrackedFigure: a figure that a ResizeTracker moves and resizes. */
package de.evbenia.core.ui.figures;

import de.evbenia.core.graphics.Point;
import de.evbenia.core.graphics.Rectangle;

/**
 * Told by its {@link ResizeTracker} about drags and finished moves or resizes.
 */
public interface ITrackedFigure {
	/**
	 * A move or resize has ended.
	 *
	 * @param delta change of location (x, y) and size (width, height)
	 */
	void handleResized(Rectangle delta);

	/** The figure is being dragged; the position is the mouse location in parent coordinates. */
	void mouseDragged(Point pos);
}
