package de.evbenia.model.elements.entities;

/**
 * A field entry that wraps the actual entry, e.g. to keep its history.
 */
public interface IEntryWrapper {

	/**
	 * @return the wrapped entry, or null
	 */
	IFieldEntry getEntry();
}
