package de.evbenia.model.elements.persistence;

import de.evbenia.model.I18NKeys;
import de.evbenia.model.elements.entities.IEntryWrapper;
import de.evbenia.model.elements.entities.IFieldEntry;
import de.evbenia.model.elements.entities.TypedElement;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.persistence.changeRecords.IChangeItem;

/**
 * One change of an element: a value set, or a relation to another element linked or cut.
 */
public class ModelChangeItem implements IChangeItem {

	/** the changed element */
	public final TypedElement te;

	/** the changed property, or null if the element itself was created or deleted */
	public final PropertyDefinition pd;

	/** the kind of change: chTypeSet, chTypeLinked, chTypeCut, chTypeCreated or chTypeDeleted */
	public final I18NKeys changeType;

	/** the value before and after a set; for a link or cut the related element is the new entry */
	public final IFieldEntry oldEntry, newEntry;

	/** time of the change, milliseconds since 1970 */
	public final long time = System.currentTimeMillis();

	public ModelChangeItem(TypedElement te, PropertyDefinition pd, I18NKeys changeType,
			IFieldEntry oldEntry, IFieldEntry newEntry) {
		this.te = te;
		this.pd = pd;
		this.changeType = changeType;
		this.oldEntry = unwrap(oldEntry);
		this.newEntry = unwrap(newEntry);
	}

	private static IFieldEntry unwrap(IFieldEntry entry) {
		return entry instanceof IEntryWrapper ? ((IEntryWrapper) entry).getEntry() : entry;
	}

	/**
	 * @return the new value as text in the format of the property (the key of the related
	 *         element for a link or cut), or null
	 */
	public String getValueText() {
		if (newEntry instanceof TypedElement)
			return String.valueOf(((TypedElement) newEntry).pk);
		return newEntry == null ? null : pd.getFormatter().format(newEntry.getValue());
	}

	@Override
	public String toString() {
		return te + (pd != null ? "." + pd.getName() : "") + " " + changeType.name() + " " + getValueText();
	}
}
