package de.evbenia.model.elements.entities;

/**
 * An entry of a {@link PropertyList}.
 */
public interface IListEntry extends IFieldEntry {
}
