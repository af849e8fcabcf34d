/* Stand-in for the platform library's FigureMoveListener: an IFigureMoveListener that does nothing. */
package de.evbenia.core.ui.system.events;

import de.evbenia.core.ui.figures.Figure;

/**
 * Empty {@link IFigureMoveListener}; override what is needed.
 */
public class FigureMoveListener implements IFigureMoveListener {
	public void coordinateSystemChanged(Figure reference) {}
}
