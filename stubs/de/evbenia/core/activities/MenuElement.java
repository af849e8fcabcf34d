/* Stand-in for the platform library's MenuElement: an entry of a context menu or icon bar. */
package de.evbenia.core.activities;

import de.evbenia.core.logging.II18nMsg;

/**
 * An entry of a context menu or icon bar, shown with its text.
 */
public abstract class MenuElement {

	/** the text shown */
	public II18nMsg text;

	public MenuElement(II18nMsg text) {
		this.text = text;
	}
}
