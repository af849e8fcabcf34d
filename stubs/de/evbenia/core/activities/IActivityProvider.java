/* Stand-in for the platform library's IActivityProvider: gives the menu entries for a context. */
package de.evbenia.core.activities;

/**
 * Gives the entries of a context menu when it is opened.
 */
public interface IActivityProvider {

	/** @return whether there is a menu for the context; by default there is */
	default boolean hasEntries(ActivityContext context) {
		return true;
	}

	/** @return the entries for the context */
	MenuElementContainer getEntries(ActivityContext context);
}
