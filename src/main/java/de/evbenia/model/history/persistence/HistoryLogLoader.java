package de.evbenia.model.history.persistence;

import de.evbenia.core.notification.EventType;
import de.evbenia.core.notification.Notifier;
import de.evbenia.model.metamodel.persistence.DataFiles;

/**
 * Reads the stored data history at start.
 */
public class HistoryLogLoader {

	/** sent when the stored data history has been read */
	public static final EventType HISTORY_LOADED = new EventType();

	/**
	 * Reads the stored history into the persistor and sends {@link #HISTORY_LOADED} and
	 * {@link DataHistoryPersistor#DATA_HISTORY_CHANGED}.
	 */
	public static void load(DataHistoryPersistor dPers) {
		DataFiles.read(dPers.mmm.dataDir, DataHistoryPersistor.FILE, in -> dPers.readBlocks(in, dPers::addLoaded));
		Notifier.notify(HISTORY_LOADED, dPers);
		Notifier.notify(DataHistoryPersistor.DATA_HISTORY_CHANGED);
	}
}
