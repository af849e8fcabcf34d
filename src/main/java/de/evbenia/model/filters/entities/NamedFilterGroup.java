package de.evbenia.model.filters.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A parametric filter: a named group of {@link TypeFilter type filters}.
 */
public class NamedFilterGroup {
	public String name = "";
	public final List<TypeFilter> typeFilters = new ArrayList<TypeFilter>();

	/** @return true if the group filters no type */
	public boolean isEmpty() {
		return typeFilters.isEmpty();
	}
}
