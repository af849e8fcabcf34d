/*
 * Holds a fixed text as a field entry; the constructor turns null into "", so getValue and
 * toString never return null.
 */
package de.evbenia.model.elements.entities;

/**
 * A text value.
 */
public class StringElement implements IFieldEntry {

	private final String value;

	public StringElement(String value) {
		this.value = value == null ? "" : value;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
