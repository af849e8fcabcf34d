/* Stand-in for the platform library's FocusEvent: the focus moving from one figure to another. */
package de.evbenia.core.ui.system.events;

import de.evbenia.core.ui.figures.Figure;

/**
 * Focus change; {@link #gainer} gets the focus (may be null), {@link #loser} loses it.
 */
public class FocusEvent {
	public final Figure gainer, loser;

	public FocusEvent(Figure loser, Figure gainer) {
		this.loser = loser;
		this.gainer = gainer;
	}
}
