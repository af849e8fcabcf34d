/*
 * Records one value change of a history entry with the values before and after, so the change can
 * be undone; after the property's type changes, both values are converted into the new type.
 */
package de.evbenia.model.history.entities.events;

import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.evaluation.process.EvaluationException;
import de.evbenia.model.history.entities.HistoryEntry;
import de.evbenia.model.metamodel.entities.TypeDefinition;

/**
 * A value set: the value before and after.
 */
public class ValueSetEvent extends AbstractHistoryEvent {

	/** the values before and after the change (null for none) */
	public IFieldEntry oldValue, newValue;

	public ValueSetEvent(HistoryEntry entry, IFieldEntry oldValue, IFieldEntry newValue, long time,
			String userId) {
		super(entry, time, userId);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	@Override
	public void undo() {
		// A null old value leaves the entry without a value, so HistoryEntry.getValue falls back
		// to the default value of the property type.
		entry.setEntry(oldValue);
	}

	@Override
	public void adaptValues(TypeDefinition oldType) {
		oldValue = adapt(oldValue, oldType);
		newValue = adapt(newValue, oldType);
	}

	private IFieldEntry adapt(IFieldEntry value, TypeDefinition oldType) {
		if (value == null)
			return null;
		try {
			// A value the old type counts as its default is swapped for that type's default before
			// conversion; a value that fails to convert is kept as null.
			return entry.pd.adaptValue(oldType.isDefaultValue(value) ? oldType.getDefaultValue() : value);
		} catch (EvaluationException e) {
			return null;
		}
	}
}
