/* Stand-in for the platform library's IDataLoader: the event sent when all stored data is loaded. */
package de.evbenia.persistence.repository;

import de.evbenia.core.notification.EventType;

/**
 * Loading of the stored data at start.
 */
public interface IDataLoader {

	/** sent once all stored data is loaded */
	EventType ALL_DATA_LOADED = new EventType();
}
