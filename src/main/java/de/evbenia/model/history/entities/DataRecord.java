package de.evbenia.model.history.entities;

import de.evbenia.core.logging.I18NMessage;
import de.evbenia.core.logging.I18NMessages;
import de.evbenia.model.I18NKeys;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;

/**
 * One change of an element as kept in the data history.
 */
public class DataRecord {

	/** the type of the changed element */
	public final TypeDefinition td;

	/** the key of the changed element */
	public final int pk;

	/** the changed property, or null (element created or deleted, or property gone) */
	public final PropertyDefinition pd;

	/** the kind of change (chTypeSet, chTypeLinked, chTypeCut, chTypeCreated, chTypeDeleted) */
	public final I18NKeys changeType;

	/** the new value as text, for a link or cut the key of the related element; or null */
	public final String value;

	public DataRecord(TypeDefinition td, int pk, PropertyDefinition pd, I18NKeys changeType, String value) {
		this.td = td;
		this.pk = pk;
		this.pd = pd;
		this.changeType = changeType;
		this.value = value;
	}

	public boolean isChangeType(I18NKeys changeType) {
		return this.changeType == changeType;
	}

	/**
	 * @return e.g. "Order 12.state: set open"
	 */
	@Override
	public String toString() {
		return I18NMessages.getMessage(new I18NMessage(I18NKeys.dataRecord, td.getName(), String.valueOf(pk),
				pd != null ? "." + pd.getName() : "", I18NMessages.getMessage(changeType), value != null ? value : ""));
	}
}
