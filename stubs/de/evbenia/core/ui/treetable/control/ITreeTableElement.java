/* Stand-in for the platform library's ITreeTableElement: the wrapper of the data of one table line. */
package de.evbenia.core.ui.treetable.control;

/**
 * Wrapper of the data shown in one {@link TreeLine}. Connectors create new wrappers on every
 * refresh; a line keeps its state (expansion, selection) when a new wrapper is equal to its old one.
 */
public interface ITreeTableElement {

	/** Returns the wrapped data. */
	Object getData();

	/**
	 * Returns {@code true} if the element is of the given type: a class given as type matches its
	 * instances, any other type matches all.
	 */
	default boolean isOfType(Object type) {
		return !(type instanceof Class) || ((Class<?>) type).isInstance(getData());
	}

	/**
	 * Returns {@code true} if this element replaces {@code element} in an existing line, i.e. both
	 * wrap the same data but are different wrappers.
	 */
	default boolean takeoverContent(ITreeTableElement element) {
		return element != this && equals(element);
	}
}
