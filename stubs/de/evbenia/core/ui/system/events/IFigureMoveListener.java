/* Stand-in for the platform library's IFigureMoveListener: told when a figure moves or resizes. */
package de.evbenia.core.ui.system.events;

import de.evbenia.core.ui.figures.Figure;

/**
 * Called when the bounds of the observed figure change.
 */
public interface IFigureMoveListener {
	void coordinateSystemChanged(Figure reference);
}
