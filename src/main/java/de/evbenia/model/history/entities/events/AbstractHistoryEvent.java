package de.evbenia.model.history.entities.events;

import de.evbenia.model.history.entities.HistoryEntry;
import de.evbenia.model.metamodel.entities.TypeDefinition;

/**
 * One change kept in a {@link HistoryEntry}: who made it when, and how to take it back.
 */
public abstract class AbstractHistoryEvent {

	/** the entry whose value changed */
	public final HistoryEntry entry;

	/** time of the change, milliseconds since 1970 */
	public final long time;

	/** id of the user who made the change, or null */
	public final String userId;

	protected AbstractHistoryEvent(HistoryEntry entry, long time, String userId) {
		this.entry = entry;
		this.time = time;
		this.userId = userId;
	}

	/** Sets the entry back to the value before this change. */
	public abstract void undo();

	/**
	 * Converts the values kept by this event into the current type of the property, after it
	 * was changed from the old type.
	 */
	public abstract void adaptValues(TypeDefinition oldType);
}
