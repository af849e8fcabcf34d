package de.evbenia.model.elements.entities;

/**
 * A value held by a property of an element: a base value, an element, a list of elements or a
 * wrapper of one of them.
 */
public interface IFieldEntry {

	/**
	 * @return the plain value (String, Integer, Double, Boolean, Date, an element or a list)
	 */
	Object getValue();
}
