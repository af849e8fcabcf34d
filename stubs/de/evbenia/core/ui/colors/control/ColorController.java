/* Stand-in for the platform library's ColorController: the events of the colour dialog. */
package de.evbenia.core.ui.colors.control;

import de.evbenia.core.notification.EventType;

/**
 * Events of the colour dialog.
 */
public class ColorController {

	/**
	 * The colour dialog closed. The data is the chosen {@link de.evbenia.core.constants.RGB}, or
	 * <code>null</code> if the dialog was cancelled. Listeners count for one closing only.
	 */
	public static final EventType CLOSED = new EventType();
}
