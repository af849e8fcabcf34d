/*
 * Holds a fixed int as a field entry, boxed by getValue and printed in plain decimal by toString.
 */
package de.evbenia.model.elements.entities;

/**
 * An integer value.
 */
public class IntegerElement implements IFieldEntry {

	private final int value;

	public IntegerElement(int value) {
		this.value = value;
	}

	@Override
	public Integer getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
