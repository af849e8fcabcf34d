package de.evbenia.model.elements.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a to-many property: the related elements in their order.
 */
public class PropertyList implements IFieldEntry {

	/** the entries (elements, or wrappers of elements) */
	public final List<IListEntry> list = new ArrayList<IListEntry>();

	@Override
	public List<IListEntry> getValue() {
		return list;
	}

	@Override
	public String toString() {
		return list.toString();
	}
}
