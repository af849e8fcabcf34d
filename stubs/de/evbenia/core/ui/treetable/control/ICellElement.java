/* Stand-in for the platform library's ICellElement: data that a single table cell carries. */
package de.evbenia.core.ui.treetable.control;

/**
 * Data attached to one {@link TreeCell}, e.g. the raw value an editor works on instead of the
 * shown text.
 */
public interface ICellElement {

	/** Returns the data of the cell. */
	Object getData();
}
