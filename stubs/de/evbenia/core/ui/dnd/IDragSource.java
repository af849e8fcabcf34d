/* Stand-in for the platform library's IDragSource: a figure whose content can be dragged. */
package de.evbenia.core.ui.dnd;

import de.evbenia.core.graphics.Dimension;
import de.evbenia.core.graphics.Point;
import de.evbenia.core.ui.system.ui.Image;

/**
 * Supplies the image that follows the mouse pointer while the content of a figure is dragged.
 */
public interface IDragSource {

	/**
	 * @param loc	location where the drag started
	 * @return offset of the image's top left corner from the mouse pointer
	 */
	Dimension getDNDImageOffset(Point loc);

	/**
	 * @param loc	location where the drag started
	 * @return the image shown at the pointer during the drag
	 */
	Image getDNDImage(Point loc);
}
