/*
 * Holds a fixed double as a field entry; toString gives Java's text, e.g. 1e10 as "1.0E10".
 */
package de.evbenia.model.elements.entities;

/**
 * A decimal value.
 */
public class DecimalElement implements IFieldEntry {

	private final double value;

	public DecimalElement(double value) {
		this.value = value;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
