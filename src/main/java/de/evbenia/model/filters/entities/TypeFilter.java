package de.evbenia.model.filters.entities;

/**
 * Filter of the elements of one type by a navigation rule.
 */
public class TypeFilter {
	/** name of the filtered type */
	public String type = "";
	/** the rule text, a path starting at {@link #type} */
	public String path = "";
}
