package de.evbenia.model.history.entities;

import de.evbenia.model.elements.entities.IEntryWrapper;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.history.entities.events.AbstractHistoryEvent;
import de.evbenia.model.metamodel.entities.PropertyDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a property together with the history of its changes, oldest first.
 */
public class HistoryEntry implements IFieldEntry, IEntryWrapper {

	/** the property whose value this is */
	public final PropertyDefinition pd;

	/** the changes of the value, oldest first */
	public final List<AbstractHistoryEvent> events = new ArrayList<AbstractHistoryEvent>();

	private IFieldEntry entry;

	public HistoryEntry(PropertyDefinition pd, IFieldEntry entry) {
		this.pd = pd;
		this.entry = entry;
	}

	@Override
	public IFieldEntry getEntry() {
		return entry;
	}

	public void setEntry(IFieldEntry entry) {
		this.entry = entry;
	}

	/**
	 * @return the current value; without one the default value of the property type
	 */
	@Override
	public Object getValue() {
		IFieldEntry e = entry != null ? entry : pd.getType().getDefaultValue();
		return e != null ? e.getValue() : null;
	}

	@Override
	public String toString() {
		return entry != null ? entry.toString() : "";
	}
}
