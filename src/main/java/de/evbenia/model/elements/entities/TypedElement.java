package de.evbenia.model.elements.entities;

import de.evbenia.model.I18NKeys;
import de.evbenia.model.elements.persistence.ModelChangeItem;
import de.evbenia.model.elements.process.ModelKernelManager;
import de.evbenia.model.metamodel.entities.PropertyDefinition;
import de.evbenia.model.metamodel.entities.TypeDefinition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element of a user type, identified within its type by its primary key. It holds one entry
 * per property that has a value. As an entry itself it stands for a relation to it.
 */
public class TypedElement implements IListEntry {

	/** the type of the element */
	public final TypeDefinition td;

	/** the primary key, unique within the type */
	public final int pk;

	private final Map<PropertyDefinition, IFieldEntry> values = new LinkedHashMap<PropertyDefinition, IFieldEntry>();

	public TypedElement(TypeDefinition td, int pk) {
		this.td = td;
		this.pk = pk;
	}

	/**
	 * @return the element itself
	 */
	@Override
	public TypedElement getValue() {
		return this;
	}

	/**
	 * @return the entry of the property, or null if it has none (an empty list counts as none)
	 */
	public synchronized IFieldEntry getValueIfExist(PropertyDefinition pd) {
		IFieldEntry entry = values.get(pd);
		return entry instanceof PropertyList && ((PropertyList) entry).list.isEmpty() ? null : entry;
	}

	/**
	 * @return the entry of the property; without one the default value of a base type, or null
	 *         for a relation
	 */
	public synchronized IFieldEntry getProperty(PropertyDefinition pd) {
		IFieldEntry entry = values.get(pd);
		if (entry == null && pd.getType() != null && pd.getType().isBaseType())
			return pd.getType().getDefaultValue();
		return entry;
	}

	/**
	 * Sets the entry of the property as it is (without relating the reverse side) and announces
	 * the change.
	 */
	public void setProperty(PropertyDefinition pd, IFieldEntry entry) {
		IFieldEntry old = getValueIfExist(pd);
		setPropertyInternal(pd, entry);
		ModelKernelManager.notifyChange(new ModelChangeItem(this, pd, I18NKeys.chTypeSet, old, entry));
	}

	/**
	 * Sets the entry of the property as it is, without any notification; null removes it.
	 */
	public synchronized void setPropertyInternal(PropertyDefinition pd, IFieldEntry entry) {
		if (entry == null)
			values.remove(pd);
		else
			values.put(pd, entry);
	}

	/**
	 * Replaces the entry of the property by a new empty list, without any notification.
	 * 
	 * @return the new list
	 */
	public PropertyList newPropertyList(PropertyDefinition pd) {
		PropertyList list = new PropertyList();
		setPropertyInternal(pd, list);
		return list;
	}

	@Override
	public String toString() {
		return td.getName() + " " + pk;
	}
}
