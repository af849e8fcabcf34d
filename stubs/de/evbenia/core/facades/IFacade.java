/* Stand-in for the platform library's IFacade: an editable UI stand-in of a model element. */
package de.evbenia.core.facades;

import de.evbenia.core.activities.IDataWrapper;

/**
 * The UI side of a model element, kept in step with it by a {@link ListRefreshHelper}.
 *
 * @param <T> type of the element
 */
public interface IFacade<T> extends IDataWrapper<T> {

	/** Reloads the facade from its element; called by {@link ListRefreshHelper} for each facade kept or made. */
	default void refresh() {
	}
}
